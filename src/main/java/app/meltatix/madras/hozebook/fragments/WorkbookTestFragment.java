/*
 * Shows the user's workbook of test results for one book: a list of result records plus a pie
 * chart of total correct, incorrect and unanswered answers. onCreateView calls init, which chooses
 * a source. A logged-in, online user gets a network fetch (testAnswerGetData). A logged-in,
 * offline user gets the rows cached in the local database, and a logged-out user gets a message. A
 * successful fetch replaces the cached rows for the book, so the offline path later shows the
 * latest server data. The list, counters and chart are shared fields that both load paths fill the
 * same way. onResume repeats the fetch only after the fragment has been paused.
 */
package app.meltatix.madras.hozebook.fragments;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.view.ViewCompat;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.meltatix.madras.R;
import app.meltatix.madras.hozebook.activitys.TestChooseTypeActivity;
import app.meltatix.madras.hozebook.adapter.WorkbookTestAdapter;
import app.meltatix.madras.hozebook.models.WorkbookTestModel;
import app.meltatix.madras.hozebook.tools.DisableSwipeBehavior;
import app.meltatix.madras.hozebook.tools.MpChartFormatter;
import app.meltatix.madras.hozebook.tools.Tools;
import app.meltatix.madras.rederbook.database.DatabaseManager;

import com.github.mikephil.charting.animation.Easing;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.PieEntry;
import com.google.android.material.snackbar.Snackbar;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;

import java.util.ArrayList;
import java.util.List;

public class WorkbookTestFragment extends Fragment {

    /**
     * The root inflated in onCreateView; init looks up every child view through it, so it must be
     * set before init runs.
     */
    View view;
    /**
     * Both stay null if the fragment had no activity when init ran; the offline path reads db, and
     * the network request reads the token from shared.
     */
    SharedPreferences shared;
    DatabaseManager db;

    /**
     * Stays -1 when the fragment has no arguments; it then goes as-is into the database queries
     * and the request body.
     */
    int bookID = -1;
    PieChart chart;
    TextView noWorkbookText;
    LinearLayout loaderParent;
    NestedScrollView mainScrollView;
    RecyclerView testAnswerRV;
    TextView testResult, testResultAccept, testMessage;
    RelativeLayout testResultParent;

    /**
     * Running totals summed over every record in workbookTestModelList; they feed the chart and
     * the pass/fail percentage.
     */
    int correct = 0, incorrect = 0, withoutAnswer = 0;
    /**
     * Always holds three entries after a load, in the fixed order correct, incorrect, unanswered,
     * which matches the order of the colour list.
     */
    List<PieEntry> chartList = new ArrayList<>();
    List<WorkbookTestModel> workbookTestModelList = new ArrayList<>();
    WorkbookTestAdapter workbookTestAdapter;

    /**
     * False until the first onPause, so the first onResume does not repeat the load that init has
     * just started.
     */
    Boolean ON_RESUME = false;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_test_workbook, container, false);
        init();
        return view;
    }

    private void init() {
        if (getActivity() != null) {
            db = new DatabaseManager(getActivity());
            shared = getActivity().getSharedPreferences("Prefs", Context.MODE_PRIVATE);
        }
        if (getArguments() != null) {
            // If the bundle exists but has no "bookID" key, getInt returns 0, not -1.
            bookID = getArguments().getInt("bookID");
        }

        noWorkbookText = view.findViewById(R.id.noWorkbookText);
        loaderParent = view.findViewById(R.id.loaderParent);
        mainScrollView = view.findViewById(R.id.mainScrollView);
        chart = view.findViewById(R.id.chart);
        testAnswerRV = view.findViewById(R.id.testAnswerRV);
        testResult = view.findViewById(R.id.testResult);
        testMessage = view.findViewById(R.id.testMessage);
        testResultParent = view.findViewById(R.id.testResultParent);
        testResultAccept = view.findViewById(R.id.testResultAccept);
        workbookTestAdapter = new WorkbookTestAdapter(getActivity(), workbookTestModelList);


        // The list is attached even when logged out, so a login before a return fills it.
        testAnswerRV.setAdapter(workbookTestAdapter);
        testAnswerRV.setNestedScrollingEnabled(false);
        testAnswerRV.setLayoutManager(new LinearLayoutManager(getActivity()));
        // Three outcomes: logged in and online fetches from the server, logged in and offline
        // reads the local cache, and logged out shows a sign-in message with the list hidden.
        if (Tools.login(getActivity())) {
            if (Tools.isOnline(getActivity())) {
                testAnswerGetData();
            } else {
                // Rows cached by an earlier successful fetch for this book; an empty result leads
                // to the "no workbook" view below.
                workbookTestModelList.addAll(db.readFromWorkbooks(bookID));
                workbookTestAdapter.notifyDataSetChanged();

                Tools.log("TAG", "LIST_SIZE : " + workbookTestModelList.size());
                if (workbookTestModelList.size() == 0) {
                    noWorkbookText.setVisibility(View.VISIBLE);
                    mainScrollView.setVisibility(View.GONE);
                } else {
                    noWorkbookText.setVisibility(View.GONE);
                    mainScrollView.setVisibility(View.VISIBLE);

                    // Counters are reset before summing, so a repeated load does not add onto the
                    // previous totals.
                    correct = 0;
                    incorrect = 0;
                    withoutAnswer = 0;
                    // Example: records with (correct, incorrect, unanswered) of (3,1,0) and
                    // (2,2,1) give totals 5, 3 and 1.
                    for (int a = 0; a < workbookTestModelList.size(); a++) {
                        correct += workbookTestModelList.get(a).getCorrectAnswer();
                        incorrect += workbookTestModelList.get(a).getIncorrectAnswer();
                        withoutAnswer += workbookTestModelList.get(a).getWithoutAnswer();
                    }
                    Tools.log("NUMBERS : ", correct + " --- " + incorrect + " --- " + withoutAnswer);

                    chartList.clear();
                    chartList.add(new PieEntry(correct, "درست"));
                    chartList.add(new PieEntry(incorrect, "نادرست"));
                    chartList.add(new PieEntry(withoutAnswer, "بدون پاسخ"));
                    final PieDataSet pieDataSet = new PieDataSet(chartList, "");
                    // Colours are matched to entries by position: green for correct, red for
                    // incorrect and a separate colour for unanswered.
                    List<Integer> chartColorList = new ArrayList<>();
                    chartColorList.add(getResources().getColor(R.color.green));
                    chartColorList.add(getResources().getColor(R.color.red));
                    chartColorList.add(getResources().getColor(R.color.chartWithoutAnswerColor));
                    pieDataSet.setColors(chartColorList);
                    if (getActivity() != null)
                        pieDataSet.setValueTypeface(Typeface.createFromAsset(getActivity().getAssets(), "vazir.ttf"));
                    // Converts 6 dp to pixels and truncates it; on a screen with density 2 that
                    // gives 12.
                    pieDataSet.setValueTextSize((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 6, getResources().getDisplayMetrics()));
                    // Transparent value text keeps the numbers on the slices from being seen; the
                    // legend names the slices instead.
                    pieDataSet.setValueTextColor(getResources().getColor(R.color.transparent));
                    pieDataSet.setLabel("");
                    pieDataSet.setValueFormatter(new MpChartFormatter(1));


                    chart.getDescription().setEnabled(false);
                    chart.setHighlightPerTapEnabled(false);
                    chart.setRotationEnabled(false);
                    Legend l = chart.getLegend();
                    l.setVerticalAlignment(Legend.LegendVerticalAlignment.TOP);
                    l.setHorizontalAlignment(Legend.LegendHorizontalAlignment.RIGHT);
                    l.setOrientation(Legend.LegendOrientation.VERTICAL);
                    if (getActivity() != null)
                        l.setTypeface(Typeface.createFromAsset(getActivity().getAssets(), "vazir.ttf"));
                    l.setDrawInside(false);
                    l.setDirection(Legend.LegendDirection.RIGHT_TO_LEFT);
                    l.setXEntrySpace(7f);
                    l.setYEntrySpace(0f);
                    l.setYOffset(0f);
                    l.setXOffset(7f);
                    // A label size of zero hides the slice names on the chart itself, leaving the
                    // vertical right-to-left legend to show them.
                    chart.setEntryLabelTextSize(0);
                    // Data is set and the 1400 ms Y animation starts 500 ms after init, not at
                    // once.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            chart.animateY(1400, Easing.EaseInOutQuad);
                            PieData data = new PieData(pieDataSet);
                            chart.setData(data);
                            chart.invalidate();
                        }
                    }, 500);
                }
                // Offline there is no response to wait for, so the loader hides as soon as the
                // cached data is shown.
                loaderParent.setVisibility(View.GONE);
            }
        } else {
            loaderParent.setVisibility(View.GONE);
            noWorkbookText.setText("برای دیدن کارنامه های خود ابتدا به حساب کاربری خود وارد شوید");
            mainScrollView.setVisibility(View.GONE);
            noWorkbookText.setVisibility(View.VISIBLE);
        }
        // Posted 50 ms later so the scroll to top happens after the content has been laid out.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                mainScrollView.scrollTo(0, 0);
            }
        }, 50);
    }

    /**
     * Sends a form-encoded POST with the stored token, the device MAC address and the book id,
     * then fills the list, cache and chart from the JSON reply in the callback.
     */
    private void testAnswerGetData() {
        Ion.with(getActivity()).load(Tools.getMainAddress() + "api/v2/GetUserAzmoon")
                .setBodyParameter("term", "1")
                .setBodyParameter("mac", Tools.getMacAddr(getActivity()))
                .setBodyParameter("token", shared.getString("token", ""))
                .setBodyParameter("bookid", String.valueOf(bookID))
                .setBodyParameter("azmoon_type", "1")
                .setBodyParameter("azmoon_time", "0")
                .asJsonObject().setCallback(new FutureCallback<JsonObject>() {
            @Override
            public void onCompleted(Exception e, JsonObject result) {
                // A fragment that has left its screen has no views to fill.
                if (!isAdded()) return;
                if (result != null) {
                    Tools.log("TAG", "RESULT2 : " + result.toString());
                    // Gson prints a JSON boolean true as the text true; a quoted string "true"
                    // would print with quotes and not match.
                    if (result.get("done").toString().equals("true")) {
                        // The in-memory list and this book's cached rows are both cleared before
                        // the new records are added, so neither keeps stale entries from an
                        // earlier load.
                        workbookTestModelList.clear();
                        db.deleteFromTableWorkbooksWithBookID(bookID);
                        for (int a = 0; a < result.getAsJsonObject("msg").getAsJsonArray("azmoon").size(); a++) {
                            Gson gson = new Gson();
                            WorkbookTestModel model = new WorkbookTestModel();
                            // Each element of msg.azmoon is mapped by Gson onto WorkbookTestModel
                            // fields, then added to the list and written to the database in the
                            // same pass.
                            model = gson.fromJson(result.getAsJsonObject("msg").getAsJsonArray("azmoon").get(a), WorkbookTestModel.class);
                            workbookTestModelList.add(model);
                            db.addTableWorkbook(model);
                        }
                        workbookTestAdapter.notifyDataSetChanged();

                        Tools.log("TAG", "LIST_SIZE : " + workbookTestModelList.size());
                        // The array size equals the list size here, since every array element was
                        // just added to the cleared list.
                        if (result.getAsJsonObject("msg").getAsJsonArray("azmoon").size() == 0) {
                            noWorkbookText.setVisibility(View.VISIBLE);
                            mainScrollView.setVisibility(View.GONE);
                        } else {
                            noWorkbookText.setVisibility(View.GONE);
                            mainScrollView.setVisibility(View.VISIBLE);

                            correct = 0;
                            incorrect = 0;
                            withoutAnswer = 0;
                            for (int a = 0; a < workbookTestModelList.size(); a++) {
                                correct += workbookTestModelList.get(a).getCorrectAnswer();
                                incorrect += workbookTestModelList.get(a).getIncorrectAnswer();
                                withoutAnswer += workbookTestModelList.get(a).getWithoutAnswer();
                            }
                            Tools.log("NUMBERS : ", correct + " --- " + incorrect + " --- " + withoutAnswer);

                            chartList.clear();
                            chartList.add(new PieEntry(correct, "درست"));
                            chartList.add(new PieEntry(incorrect, "نادرست"));
                            chartList.add(new PieEntry(withoutAnswer, "بدون پاسخ"));
                            final PieDataSet pieDataSet = new PieDataSet(chartList, "");
                            List<Integer> chartColorList = new ArrayList<>();
                            chartColorList.add(getResources().getColor(R.color.green));
                            chartColorList.add(getResources().getColor(R.color.red));
                            chartColorList.add(getResources().getColor(R.color.chartWithoutAnswerColor));
                            pieDataSet.setColors(chartColorList);
                            if (getActivity() != null)
                                pieDataSet.setValueTypeface(Typeface.createFromAsset(getActivity().getAssets(), "vazir.ttf"));
                            pieDataSet.setValueTextSize((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 6, getResources().getDisplayMetrics()));
                            pieDataSet.setValueTextColor(getResources().getColor(R.color.transparent));
                            pieDataSet.setLabel("");
                            pieDataSet.setValueFormatter(new MpChartFormatter(1));


                            chart.getDescription().setEnabled(false);
                            chart.setHighlightPerTapEnabled(false);
                            chart.setRotationEnabled(false);
                            Legend l = chart.getLegend();
                            l.setVerticalAlignment(Legend.LegendVerticalAlignment.TOP);
                            l.setHorizontalAlignment(Legend.LegendHorizontalAlignment.RIGHT);
                            l.setOrientation(Legend.LegendOrientation.VERTICAL);
                            if (getActivity() != null)
                                l.setTypeface(Typeface.createFromAsset(getActivity().getAssets(), "vazir.ttf"));
                            l.setDrawInside(false);
                            l.setDirection(Legend.LegendDirection.RIGHT_TO_LEFT);
                            l.setXEntrySpace(7f);
                            l.setYEntrySpace(0f);
                            l.setYOffset(0f);
                            l.setXOffset(7f);
                            chart.setEntryLabelTextSize(0);
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    chart.animateY(1400, Easing.EaseInOutQuad);
                                    PieData data = new PieData(pieDataSet);
                                    chart.setData(data);
                                    chart.invalidate();
                                }
                            }, 500);
                        }
                        // The loader hides one second after a successful response, after the 500
                        // ms chart animation has started. If done is not true, it hides at once.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                loaderParent.setVisibility(View.GONE);
                            }
                        }, 1000);


                        // Runs only when TestChooseTypeActivity.finalTest is set, using the totals
                        // just computed, so the pass/fail panel shows only after a successful
                        // response.
                        if (TestChooseTypeActivity.finalTest) {
                            Tools.log("aminFinalTestFrag", Float.valueOf(TestChooseTypeActivity.finalTestPercent) + "");
                            // The pass mark from TestChooseTypeActivity.finalTestPercent is
                            // compared against this percentage.
                            int numberTest = correct + incorrect + withoutAnswer;
                            // every three wrong answers cancel one correct answer
                            float percent = ((float) (correct - (incorrect / 3f)) / (numberTest)) * 100;
                            Tools.log("aminFinalTestFrag", correct + " " + incorrect + " " + withoutAnswer + " " + (numberTest) + " " + (percent));
                            testResultParent.setVisibility(View.VISIBLE);
                            if (percent >= Float.valueOf(TestChooseTypeActivity.finalTestPercent)) {
                                testMessage.setText("شمااین آزمون را با موفقیت به پایان رسانید.");
                                testMessage.setTextColor(getResources().getColor(R.color.green));
                            } else {
                                testMessage.setText("متاسفانه حد نصاب نمره قبولی را بدست نیاوردید.");
                                testMessage.setTextColor(getResources().getColor(R.color.red));
                            }
                            // %.2f prints the percentage and pass mark with two decimals, using
                            // the default locale.
                            testResult.setText(String.format("نتیجه آزمون: %.2f درصد", percent));
                            testResultAccept.setText(String.format("حداقل نمره قبولی: %.2f درصد", Float.valueOf(TestChooseTypeActivity.finalTestPercent)));
                        }
                    } else {
                        // When done is not true, the loader hides at once and the list, chart and
                        // cache are left as they were.
                        loaderParent.setVisibility(View.GONE);
                    }
                } else {
                    // A null result means the request failed; only a snackbar is shown, anchored
                    // on the chart view.
                    loaderParent.setVisibility(View.GONE);
                    final Snackbar snackbar = Snackbar.make(chart, getResources().getString(R.string.toast_server_problem), Snackbar.LENGTH_LONG);
                    snackbar.getView();
                    // Forces right-to-left layout on the snackbar so its text lines up with the
                    // rest of the screen.
                    ViewCompat.setLayoutDirection(snackbar.getView(), ViewCompat.LAYOUT_DIRECTION_RTL);
                    snackbar.show();
                    // Layout params are read in a global layout listener because they are reliably
                    // set once the snackbar has been attached and laid out. The listener removes
                    // itself so this runs once.
                    snackbar.getView().getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                        @Override
                        public void onGlobalLayout() {
                            ViewGroup.LayoutParams params = snackbar.getView().getLayoutParams();
                            if (params instanceof CoordinatorLayout.LayoutParams) {
                                ((CoordinatorLayout.LayoutParams) params).setBehavior(new DisableSwipeBehavior());
                                snackbar.getView().setLayoutParams(params);
                            }
                            snackbar.getView().getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        }
                    });
                }
            }
        });
    }

    @Override
    public void onPause() {
        // Marks that the fragment has been paused, so the next onResume reloads.
        ON_RESUME = true;
        super.onPause();
    }

    @Override
    public void onResume() {
        if (ON_RESUME) {
            // The login state is checked again because it may have changed while the fragment was
            // paused.
            if (!Tools.login(getActivity())) {
                loaderParent.setVisibility(View.GONE);
                noWorkbookText.setText("برای دیدن کارنامه های خود ابتدا به حساب کاربری خود وارد شوید");
                mainScrollView.setVisibility(View.GONE);
                noWorkbookText.setVisibility(View.VISIBLE);
            } else {
                // When offline after a pause, nothing is reloaded and whatever was shown before
                // stays on screen.
                if (Tools.isOnline(getActivity()))
                    testAnswerGetData();
            }
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    mainScrollView.scrollTo(0, 0);
                }
            }, 50);
        }
        super.onResume();
    }
}
