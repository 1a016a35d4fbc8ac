/*
 * Shows one book's descriptive test results as a list and as a pie chart of earned versus lost
 * score. When the user is logged in, init either asks the server for the results (online) or reads
 * cached rows from DatabaseManager (offline). A good server reply replaces both the in-memory list
 * and that book's cached rows, so a later offline visit shows the last fetched results. The
 * offline path and the server callback sum the scores and set up the chart the same way. onPause
 * sets a flag so that each later onResume checks the login again and fetches again when online.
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
import app.meltatix.madras.hozebook.adapter.WorkbookDescriptiveTestAdapter;
import app.meltatix.madras.hozebook.models.WorkbookDescriptiveTestModel;
import app.meltatix.madras.hozebook.tools.DisableSwipeBehavior;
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

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class WorkbookTestDescriptiveFragment extends Fragment {

    /**
     * Root of the inflated layout; init finds every child view through it, so init must run only
     * after onCreateView has assigned it.
     */
    View view;
    /**
     * Assigned only when the fragment has an activity; testAnswerGetData reads the saved token
     * from it, with an empty string when none is stored.
     */
    SharedPreferences shared;
    DatabaseManager db;

    WorkbookDescriptiveTestAdapter workbookTestAdapter;

    /**
     * Stays -1 when no arguments are given; it picks the cached rows and is sent to the server as
     * the bookid parameter.
     */
    int bookID = -1;

    /**
     * The three totals are zeroed before each sum, so repeated loads do not pile up: score is the
     * sum of possible scores, yourScore the sum of earned scores, and yourScoreFloat is yourScore
     * rounded to two decimals.
     */
    float yourScore = 0;
    float score = 0;
    float yourScoreFloat = 0;

    /**
     * Always rebuilt as exactly two slices, earned first and lost second, and cleared before each
     * rebuild.
     */
    List<PieEntry> chartList = new ArrayList<>();

    /**
     * The adapter keeps this same list instance, so it is changed in place and then
     * notifyDataSetChanged is called; assigning a new list here would cut it off from the
     * RecyclerView.
     */
    List<WorkbookDescriptiveTestModel> workbookTestModelList = new ArrayList<>();

    TextView noWorkbookText;
    LinearLayout loaderParent;
    NestedScrollView mainScrollView;
    RecyclerView descriptiveTestAnswerRV;
    PieChart chart;
    /**
     * False on the first onResume so the load done by init is not repeated; onPause sets it to
     * true.
     */
    Boolean ON_RESUME = false;
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment system adds the returned view to the
        // container itself.
        view = inflater.inflate(R.layout.fragment_test_descriptive_workbook, container, false);

        init();

        return view;
    }

    /**
     * Looks up the views and wires the list, then chooses among three paths: online fetch, offline
     * cache, or a message when the user is not logged in.
     */
    private void init() {
        if (getActivity() != null) {
            db = new DatabaseManager(getActivity());
            shared = getActivity().getSharedPreferences("Prefs", Context.MODE_PRIVATE);
        }

        if (getArguments() != null) {
            // Bundle.getInt returns 0 when the key is missing, so bookID then becomes 0 instead of
            // keeping -1.
            bookID = getArguments().getInt("bookID");
        }

        noWorkbookText = view.findViewById(R.id.noWorkbookText);
        loaderParent = view.findViewById(R.id.loaderParent);
        mainScrollView = view.findViewById(R.id.mainScrollView);
        chart = view.findViewById(R.id.chart);
        descriptiveTestAnswerRV = view.findViewById(R.id.descriptiveTestAnswerRV);

        // getActivity() is passed as is, even though db and shared above are assigned only when
        // the activity is present.
        workbookTestAdapter = new WorkbookDescriptiveTestAdapter(getActivity(), workbookTestModelList);

            // The adapter and layout manager are attached even without a login, so a login before
            // a return fills the list; without one nothing is loaded and the list stays empty.
            descriptiveTestAnswerRV.setAdapter(workbookTestAdapter);
            // Nested scrolling is off so the list scrolls along with the enclosing
            // NestedScrollView instead of scrolling on its own.
            descriptiveTestAnswerRV.setNestedScrollingEnabled(false);
            descriptiveTestAnswerRV.setLayoutManager(new LinearLayoutManager(getActivity()));
            if (Tools.login(getActivity())) {

                // On the online path the loader stays visible until the request callback hides it.
                if (Tools.isOnline(getActivity())) {
                    testAnswerGetData();
                } else {
                    // Cached rows are appended; on first creation the list is still empty, so no
                    // rows are doubled.
                    workbookTestModelList.addAll(db.readFromDescriptiveWorkbooks(bookID));
                    workbookTestAdapter.notifyDataSetChanged();

                    Tools.log("TAG", "LIST_SIZE : " + workbookTestModelList.size());

                    // An empty cache hides the scroll content and shows the message text instead.
                    if (workbookTestModelList.size() == 0) {
                        noWorkbookText.setVisibility(View.VISIBLE);
                        mainScrollView.setVisibility(View.GONE);
                    } else {
                        noWorkbookText.setVisibility(View.GONE);
                        mainScrollView.setVisibility(View.VISIBLE);

                        score = 0;
                        yourScore = 0;
                        yourScoreFloat = 0;

                        // For example, rows with possible scores 20 and 15 and earned scores 17.5
                        // and 10 give score 35 and yourScore 27.5.
                        for (int i = 0; i < workbookTestModelList.size(); i++) {
                            score += workbookTestModelList.get(i).getScore();
                            yourScore += workbookTestModelList.get(i).getYourScore();
                        }

                        DecimalFormat twoDForm = new DecimalFormat("#.##", DecimalFormatSymbols.getInstance(Locale.US));
                        // Earned total rounded to at most two decimals, e.g. 12.3456 formats as
                        // "12.35"; US symbols keep the text parseable by Float.valueOf in any
                        // locale.
                        yourScoreFloat = Float.valueOf(twoDForm.format(yourScore));

                        chartList.clear();
                        // With the example totals the slices are 27.5 earned and 35 - 27.5 = 7.5
                        // lost; the second slice uses the rounded earned value so the two slices
                        // add up to score.
                        chartList.add(new PieEntry(yourScoreFloat, "نمرۀ شما"));
                        chartList.add(new PieEntry((score - yourScoreFloat), "نمرۀ از دست داده"));

                        final PieDataSet pieDataSet = new PieDataSet(chartList, "");

                        List<Integer> colorList = new ArrayList<>();
                        // Colour order follows the entry order: green for the earned slice, red
                        // for the lost slice.
                        colorList.add(getResources().getColor(R.color.green));
                        colorList.add(getResources().getColor(R.color.red));
                        pieDataSet.setColors(colorList);

                        if (getActivity() != null) {
                            pieDataSet.setValueTypeface(Typeface.createFromAsset(getActivity().getAssets(), "vazir.ttf"));
                        }

                        // 6 dp is turned into pixels for this screen and cut to a whole number.
                        pieDataSet.setValueTextSize((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 6, getResources().getDisplayMetrics()));
                        // A transparent value colour, together with the zero entry label size set
                        // below, hides all text on the slices, so only the legend names them.
                        pieDataSet.setValueTextColor(getResources().getColor(R.color.transparent));

                        pieDataSet.setLabel("");

                        // The chart is static: no description, no tap highlight and no rotation.
                        chart.getDescription().setEnabled(false);
                        chart.setHighlightPerTapEnabled(false);
                        chart.setRotationEnabled(false);

                        // The legend sits vertically at the top right, outside the chart, and runs
                        // right to left to match the labels' script.
                        Legend l = chart.getLegend();
                        l.setVerticalAlignment(Legend.LegendVerticalAlignment.TOP);
                        l.setHorizontalAlignment(Legend.LegendHorizontalAlignment.RIGHT);
                        l.setOrientation(Legend.LegendOrientation.VERTICAL);
                        if (getActivity() != null) {
                            l.setTypeface(Typeface.createFromAsset(getActivity().getAssets(), "vazir.ttf"));
                        }
                        l.setDrawInside(false);
                        l.setDirection(Legend.LegendDirection.RIGHT_TO_LEFT);
                        l.setXEntrySpace(7f);
                        l.setYEntrySpace(0f);
                        l.setYOffset(0f);
                        l.setXOffset(7);
                        chart.setEntryLabelTextSize(0);

                        // Handler() binds to the current thread's looper, so the data is set 500
                        // ms later on the main thread, where the chart is animated, filled and
                        // redrawn.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                chart.animateY(1400, Easing.EaseInOutQuad);
                                PieData pieData = new PieData(pieDataSet);
                                chart.setData(pieData);
                                chart.invalidate();
                            }
                        }, 500);
                    }

                    // Offline, the loader is hidden at once because no request is pending.
                    loaderParent.setVisibility(View.GONE);
                }
            } else {
                // Without a login nothing is loaded; the loader and content are hidden and the
                // message text is replaced with the login prompt.
                loaderParent.setVisibility(View.GONE);
                noWorkbookText.setText("برای دیدن کارنامه های خود ابتدا به حساب کاربری خود وارد شوید");
                mainScrollView.setVisibility(View.GONE);
                noWorkbookText.setVisibility(View.VISIBLE);
            }

        // Runs on every path: 50 ms later the scroll view is moved back to the top once the posted
        // layout work has run.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                mainScrollView.scrollTo(0, 0);
            }
        }, 50);
    }

    /**
     * Sends the user's token, device address and bookID as form body parameters and expects a JSON
     * object back. The callback updates the views directly. On a good reply it overwrites the list
     * and this book's cached rows, then repeats the offline totals and chart setup.
     */
    private void testAnswerGetData() {
        Ion.with(getActivity())
                .load(Tools.getMainAddress() + "api/v2/GetUserAzmoon")
                .setBodyParameter("term", "1")
                .setBodyParameter("mac", Tools.getMacAddr(getActivity()))
                .setBodyParameter("token", shared.getString("token", ""))
                .setBodyParameter("bookid", String.valueOf(bookID))
                .setBodyParameter("azmoon_type", "2")
                .setBodyParameter("azmoon_time", "0")
                .asJsonObject()
                .setCallback(new FutureCallback<JsonObject>() {
                    @Override
                    public void onCompleted(Exception e, JsonObject result) {
                        // A fragment that has left its screen has no views to fill.
                        if (!isAdded()) return;
                        // A reply with no done member would fail at the lookup below.
                        if (result != null) {
                            Tools.log("TAG", "RESULT2 : " + result.toString());

                            // Only a literal JSON true (done.toString() equals "true") takes this
                            // branch; a false or string "true" leaves the list and the database
                            // rows untouched and only hides the loader.
                            if (result.get("done").toString().equals("true")) {
                                // Clearing the list and deleting this book's cached rows first
                                // makes each reply a full replacement instead of an addition.
                                workbookTestModelList.clear();
                                db.deleteFromTableDescriptiveWorkbooksWithBookID(bookID);

                                // Gson maps each msg.azmoon element onto the model; score is then
                                // overwritten with that element's azmoon_final read as a float.
                                for (int i = 0; i < result.getAsJsonObject("msg").getAsJsonArray("azmoon").size(); i++) {
                                    Gson gson = new Gson();
                                    WorkbookDescriptiveTestModel workbookTestModel = new WorkbookDescriptiveTestModel();
                                    workbookTestModel = gson.fromJson(result.getAsJsonObject("msg").getAsJsonArray("azmoon").get(i), WorkbookDescriptiveTestModel.class);
                                    workbookTestModel.setScore(result.getAsJsonObject("msg").getAsJsonArray("azmoon").get(i).getAsJsonObject().get("azmoon_final").getAsFloat());

                                    // Each parsed row goes both to the list shown and to the
                                    // database, which the offline path later reads.
                                    workbookTestModelList.add(workbookTestModel);
                                    db.addTableDescriptiveWorkbook(workbookTestModel);
                                }

                                workbookTestAdapter.notifyDataSetChanged();

                                Tools.log("TAG", "LIST_SIZE : " + workbookTestModelList.size());

                                // The list was cleared above and gets one row per array element,
                                // so this size equals the list size.
                                if (result.getAsJsonObject("msg").getAsJsonArray("azmoon").size() == 0) {
                                    noWorkbookText.setVisibility(View.VISIBLE);
                                    mainScrollView.setVisibility(View.GONE);
                                } else {
                                    noWorkbookText.setVisibility(View.GONE);
                                    mainScrollView.setVisibility(View.VISIBLE);

                                    // Same totals, rounding and chart setup as the offline path in
                                    // init, now over the freshly fetched rows.
                                    score = 0;
                                    yourScore = 0;
                                    yourScoreFloat = 0;

                                    for (int i = 0; i < workbookTestModelList.size(); i++) {
                                        score += workbookTestModelList.get(i).getScore();
                                        yourScore += workbookTestModelList.get(i).getYourScore();
                                    }

                                    DecimalFormat twoDForm = new DecimalFormat("#.##", DecimalFormatSymbols.getInstance(Locale.US));
                                    yourScoreFloat = Float.valueOf(twoDForm.format(yourScore));

                                    chartList.clear();
                                    chartList.add(new PieEntry(yourScoreFloat, "نمرۀ شما"));
                                    chartList.add(new PieEntry((score - yourScoreFloat), "نمرۀ از دست داده"));

                                    final PieDataSet pieDataSet = new PieDataSet(chartList, "");

                                    List<Integer> colorList = new ArrayList<>();
                                    colorList.add(getResources().getColor(R.color.green));
                                    colorList.add(getResources().getColor(R.color.red));
                                    pieDataSet.setColors(colorList);

                                    if (getActivity() != null) {
                                        pieDataSet.setValueTypeface(Typeface.createFromAsset(getActivity().getAssets(), "vazir.ttf"));
                                    }

                                    pieDataSet.setValueTextSize((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 6, getResources().getDisplayMetrics()));
                                    pieDataSet.setValueTextColor(getResources().getColor(R.color.transparent));

                                    pieDataSet.setLabel("");

                                    chart.getDescription().setEnabled(false);
                                    chart.setHighlightPerTapEnabled(false);
                                    chart.setRotationEnabled(false);

                                    Legend l = chart.getLegend();
                                    l.setVerticalAlignment(Legend.LegendVerticalAlignment.TOP);
                                    l.setHorizontalAlignment(Legend.LegendHorizontalAlignment.RIGHT);
                                    l.setOrientation(Legend.LegendOrientation.VERTICAL);
                                    if (getActivity() != null) {
                                        l.setTypeface(Typeface.createFromAsset(getActivity().getAssets(), "vazir.ttf"));
                                    }
                                    l.setDrawInside(false);
                                    l.setDirection(Legend.LegendDirection.RIGHT_TO_LEFT);
                                    l.setXEntrySpace(7f);
                                    l.setYEntrySpace(0f);
                                    l.setYOffset(0f);
                                    l.setXOffset(7);
                                    chart.setEntryLabelTextSize(0);

                                    new Handler().postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            chart.animateY(1400, Easing.EaseInOutQuad);
                                            PieData pieData = new PieData(pieDataSet);
                                            chart.setData(pieData);
                                            chart.invalidate();
                                        }
                                    }, 500);
                                }

                                // The loader stays for a second after the data arrives, covering
                                // the delayed chart setup.
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        loaderParent.setVisibility(View.GONE);
                                    }
                                }, 1000);
                            } else {
                                loaderParent.setVisibility(View.GONE);
                            }
                        } else {
                            // A null result means the request or JSON parse failed; the list and
                            // cache are left as they were, the loader hides and a message is shown.
                            loaderParent.setVisibility(View.GONE);
                            // The chart view is only the anchor Snackbar uses to find a parent to
                            // show in.
                            Snackbar snackbar = Snackbar.make(chart, getResources().getString(R.string.toast_server_problem), Snackbar.LENGTH_LONG);
                            snackbar.getView();
                            ViewCompat.setLayoutDirection(snackbar.getView(), ViewCompat.LAYOUT_DIRECTION_RTL);
                            snackbar.show();

                            // keep the snackbar from being swiped away
                            snackbar.getView().getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                                @Override
                                public void onGlobalLayout() {
                                    ViewGroup.LayoutParams lp = snackbar.getView().getLayoutParams();
                                    // The behaviour can be swapped only when the snackbar sits in
                                    // a CoordinatorLayout; in any other parent it stays swipeable.
                                    if (lp instanceof CoordinatorLayout.LayoutParams) {
                                        CoordinatorLayout.LayoutParams params = (CoordinatorLayout.LayoutParams) lp;
                                        params.setBehavior(new DisableSwipeBehavior());
                                        snackbar.getView().setLayoutParams(params);
                                    }

                                    // Removing itself makes the listener run only once, not on
                                    // every later layout.
                                    snackbar.getView().getViewTreeObserver().removeOnGlobalLayoutListener(this);
                                }
                            });
                        }
                    }
                });
    }

    @Override
    public void onPause() {
        // Marks that the fragment has been paused at least once, so every later onResume reloads.
        ON_RESUME = true;
        super.onPause();
    }

    @Override
    public void onResume() {
        // Skipped on the first resume, since init has already loaded. Later resumes pick up a
        // login or logout made elsewhere.
        if (ON_RESUME) {
            if (!Tools.login(getActivity())) {
                loaderParent.setVisibility(View.GONE);
                noWorkbookText.setText("برای دیدن کارنامه های خود ابتدا به حساب کاربری خود وارد شوید");
                mainScrollView.setVisibility(View.GONE);
                noWorkbookText.setVisibility(View.VISIBLE);
            } else {
                // Offline, nothing is reloaded and whatever content is already shown stays.
                if (Tools.isOnline(getActivity())) {
                    testAnswerGetData();
                }
            }

            // As in init, the scroll view returns to the top 50 ms after resuming.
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
