/*
 * Shows the outcome of a Leitner session: a list of the answered cards and a grouped bar chart of
 * how many cards of each of the four types were known and not known. Both read the static list
 * CreateLeitnerActivity.finalLeitners, which must be filled before this activity starts. onCreate
 * binds the views, builds the list, tallies the counters and then draws the chart. The tally has
 * to run before setChartData because the chart reads the counter fields. The back icon and the end
 * button both close the screen.
 */
package app.meltatix.madras.hozebook.activitys;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.meltatix.madras.R;
import app.meltatix.madras.hozebook.adapter.LeitnerResultAdapter;
import app.meltatix.madras.models.Leitner;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.formatter.IndexAxisValueFormatter;
import com.github.mikephil.charting.formatter.ValueFormatter;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import java.util.ArrayList;
import java.util.List;

public class LeitnerResultActivity extends AppCompatActivity {

    BarChart chart;
    RecyclerView answerRv;
    LeitnerResultAdapter resultAdapter;
    AppCompatImageView back;
    TextView endLearning;
    List<String> leitnerList = new ArrayList<>();
    /**
     * Per-type tallies. As fields they start at 0, and only initChartCount adds to them, once per
     * onCreate.
     */
    int wordKnow, wordDoNotKnow, highlightKnow, highlightDoNotKnow, testKnow, testDoNotKnow, descriptiveKnow, descriptiveDoNotKnow;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_result_leitner);
        if (Build.VERSION.SDK_INT >= 21) {
            Window window = this.getWindow();
            window.setStatusBarColor(this.getResources().getColor(R.color.colorPrimaryDark));
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            getWindow().setNavigationBarColor(getResources().getColor(android.R.color.transparent));
            getWindow().getDecorView().setSystemUiVisibility(0x80000000 | View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR);
        }
        findViews();
        initList();
        // Must stay before setChartData, which reads the counters filled here.
        initChartCount();
        setChartData();
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        endLearning.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void initList() {
        // The adapter uses the shared static list directly, so it shows the same cards the chart
        // counts.
        resultAdapter = new LeitnerResultAdapter(this, CreateLeitnerActivity.finalLeitners);
        answerRv.setLayoutManager(new LinearLayoutManager(this));
        answerRv.setAdapter(resultAdapter);
    }

    private void initChartCount() {
        // Each card adds 1 to exactly one counter, chosen by its type and by isiKnow. For example,
        // three known words and one unknown test card give wordKnow 3 and testDoNotKnow 1, and
        // every other counter stays 0.
        for (Leitner leitner : CreateLeitnerActivity.finalLeitners) {
            switch (leitner.getLeitnerType()) {
                case WORD:
                    if (leitner.isiKnow())
                        wordKnow++;
                    else
                        wordDoNotKnow++;
                    break;
                case HIGHLIGHT:
                    if (leitner.isiKnow())
                        highlightKnow++;
                    else
                        highlightDoNotKnow++;
                    break;
                case TEST:
                    if (leitner.isiKnow())
                        testKnow++;
                    else
                        testDoNotKnow++;
                    break;
                case DESCRIPTIVE:
                    if (leitner.isiKnow())
                        descriptiveKnow++;
                    else
                        descriptiveDoNotKnow++;
                    break;
            }
        }
    }

    private void findViews() {
        answerRv = findViewById(R.id.answerRv);
        chart = findViewById(R.id.barChart);
        back = findViewById(R.id.back);
        endLearning = findViewById(R.id.endLearning);
    }

    private void setChartData() {

        // Loads vazir.ttf from assets. The same typeface is applied to the axis labels, the legend
        // and the bar values.
        Typeface tf = Typeface.createFromAsset(getAssets(), "vazir.ttf");
        List<BarEntry> entries = new ArrayList<>();
        List<BarEntry> entries2 = new ArrayList<>();

        // X position i is the same card type in both data sets (0 word, 1 highlight, 2 test, 3
        // descriptive). groupBars relies on this to place each known and not-known pair side by
        // side.
        entries.add(new BarEntry(0, wordKnow));
        entries.add(new BarEntry(1, highlightKnow));
        entries.add(new BarEntry(2, testKnow));
        entries.add(new BarEntry(3, descriptiveKnow));

        entries2.add(new BarEntry(0, wordDoNotKnow));
        entries2.add(new BarEntry(1, highlightDoNotKnow));
        entries2.add(new BarEntry(2, testDoNotKnow));
        entries2.add(new BarEntry(3, descriptiveDoNotKnow));
        BarDataSet rightBar = new BarDataSet(entries, "بلد بودم");
        rightBar.setColor(getResources().getColor(R.color.green));
        BarDataSet wrongBar = new BarDataSet(entries2, "بلد نبودم");
        wrongBar.setColor(getResources().getColor(R.color.red));
        BarData bardata = new BarData(rightBar, wrongBar);
        // Labels are looked up by x position, in the same type order as the entries above.
        String[] labels = {"لغت", "یادداشت", "سوال تستی", "سوال تشریحی", ""};
        chart.getXAxis().setValueFormatter(new IndexAxisValueFormatter(labels));
        chart.getXAxis().setTypeface(tf);
        chart.getXAxis().setTextColor(getResources().getColor(R.color.black));
        chart.getXAxis().setDrawGridLines(false);
        chart.getXAxis().setPosition(XAxis.XAxisPosition.BOTTOM);
        chart.getXAxis().setGranularity(1);
        // With grouped bars, centred labels put each type name under the middle of its pair
        // instead of at the group's left edge.
        chart.getXAxis().setCenterAxisLabels(true);
        // The axis spans 0 to 4, one unit per group, which matches the group width that groupBars
        // produces below.
        chart.getXAxis().setAxisMinimum(0);
        chart.getXAxis().setAxisMaximum(4);
        chart.getAxisLeft().setTypeface(tf);
        chart.getAxisRight().setTypeface(tf);
        chart.getAxisRight().setEnabled(false);
        chart.getAxisLeft().setEnabled(false);
        chart.getDescription().setEnabled(false);
        chart.getLegend().setTypeface(tf);
        chart.setDrawGridBackground(false);
        chart.setDrawBorders(false);
        chart.setScaleEnabled(false);
        chart.setPinchZoom(false);
        chart.setDoubleTapToZoomEnabled(false);
        chart.setData(bardata);
        chart.getData().setValueTypeface(tf);
        chart.getData().setValueTextSize(12);
        chart.getData().setValueTextColor(getResources().getColor(R.color.black));
        // The bar width must be set before groupBars, which uses it to size each group.
        chart.getData().setBarWidth(0.15f);
        chart.getData().setHighlightEnabled(false);
        chart.getData().setValueFormatter(new ValueFormatter() {
            @Override
            public String getFormattedValue(float value) {
                // Counts are whole numbers, so the float is cast to show, for example, 3 rather
                // than 3.0.
                return String.valueOf((int) value);
            }
        });
        chart.setExtraBottomOffset(16f);
        // groupBars(fromX 0, groupSpace 0.7, barSpace 0) gives each group a width of 2 × (0.15 +
        // 0) + 0.7 = 1.0, so the four groups exactly fill x from 0 to 4.
        chart.groupBars(0, 0.7f, 0);
        chart.invalidate();
    }

    /**
     * Wraps the base context with ViewPump, so view inflation for this screen passes through
     * ViewPump's interceptors.
     */
    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }
}
