/*
 * Shows a dialog with three snapping columns for day, month and year, each a RecyclerView filled
 * here with blank first and last rows around the real values. After a 50 ms delay each column
 * scrolls to a position restored from the "Prefs" file. Each column reports its snapped adapter
 * position through its own static listener when scrolling stops. The positive button reports all
 * three snapped positions at once, and the negative button closes the dialog.
 */
package views;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSnapHelper;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SnapHelper;

import app.meltatix.madras.R;
import app.meltatix.madras.hozebook.adapter.dateDayAdapter;
import app.meltatix.madras.hozebook.adapter.dateMonthAdapter;
import app.meltatix.madras.hozebook.adapter.dateYearAdapter;
import app.meltatix.madras.hozebook.interfaces.changePositionListener;
import app.meltatix.madras.hozebook.tools.Tools;

import java.util.ArrayList;
import java.util.List;

public class persianDatePickerDialog extends AlertDialog implements View.OnClickListener {
    private RecyclerView.LayoutManager dayLayoutManager;
    private dateDayAdapter dayAdapter;
    private RecyclerView dayRV;
    private SnapHelper daySnapHelper;

    private RecyclerView.LayoutManager monthLayoutManager;
    private dateMonthAdapter monthAdapter;
    private RecyclerView monthRV;
    private SnapHelper monthSnapHelper;

    private RecyclerView.LayoutManager yearLayoutManager;
    private dateYearAdapter yearAdapter;
    private RecyclerView yearRV;
    private SnapHelper yearSnapHelper;
    private TextView negative, positive;
    RelativeLayout parent;
    SharedPreferences shared;

    private List<String> dayList;
    private List<String> monthList;
    private List<String> yearList;
    Activity activity;

    /**
     * The three lists start empty and are filled in init, after their adapters are built.
     */
    public persianDatePickerDialog(Context context, Activity activity) {
        super(context);
        this.activity = activity;
        this.dayList = new ArrayList<>();
        this.monthList = new ArrayList<>();
        this.yearList = new ArrayList<>();
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.alert_date_picker);
        this.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Preferences are read here, before init, because the delayed scroll runnables in init
        // read saved positions from this field.
        shared = activity.getSharedPreferences("Prefs", Context.MODE_PRIVATE);

        init();
    }
    private void init() {
        parent =  findViewById(R.id.parent);

        // Same width rule as the item picker: screens of 600dp or more get a fixed 420dp width,
        // and smaller ones fill the screen.
        int screenWidth = Tools.getScreenWidthDp(activity);
        if (screenWidth >= 600) {
            int pixels = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 420, activity.getResources().getDisplayMetrics());

            ViewGroup.LayoutParams params = parent.getLayoutParams();
            params.width = pixels;
            parent.setLayoutParams(params);
        }
        else {
            ViewGroup.LayoutParams params = parent.getLayoutParams();
            params.width = ViewGroup.LayoutParams.MATCH_PARENT;
            parent.setLayoutParams(params);
        }

        dayRV = findViewById(R.id.dayRV);
        // Day rows never change after they are filled, so a fixed size lets the list skip
        // re-measuring itself.
        dayRV.setHasFixedSize(true);
        dayAdapter = new dateDayAdapter(activity, dayList);
        dayRV.setAdapter(dayAdapter);
        dayRV.setNestedScrollingEnabled(false);
        dayLayoutManager = new LinearLayoutManager(activity);
        dayRV.setLayoutManager(dayLayoutManager);
        // The scroll is posted 50 ms later so that it runs after dayGetData below has filled the
        // list and the view has had a chance to lay out.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // The saved value is shifted forward by one; the default 1 scrolls to index 2,
                // which holds day "2" because index 0 is blank.
                dayRV.scrollToPosition(shared.getInt("DATE_DAY", 1) + 1);
            }
        }, 50);
        daySnapHelper = new LinearSnapHelper();
        daySnapHelper.attachToRecyclerView(dayRV);

        dayGetData();
        dayRV.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // State 0 is RecyclerView.SCROLL_STATE_IDLE, so only the position the snap finally
                // settles on is reported.
                if (newState == 0) {
                    if (dayListener != null)
                        dayListener.positionListener(dayLayoutManager.getPosition(daySnapHelper.findSnapView(dayLayoutManager)));
                }
            }
        });

        monthRV = findViewById(R.id.monthRV);
        monthAdapter = new dateMonthAdapter(activity, monthList);
        monthRV.setAdapter(monthAdapter);
        monthRV.setNestedScrollingEnabled(false);
        monthLayoutManager = new LinearLayoutManager(activity);
        monthRV.setLayoutManager(monthLayoutManager);
        Handler monthHandler = new Handler();
        monthHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Same shift as the day column: the default 1 scrolls to index 2, the second month
                // name.
                monthRV.scrollToPosition(shared.getInt("DATE_MONTH", 1) + 1);
            }
        }, 50);
        monthSnapHelper = new LinearSnapHelper();
        monthSnapHelper.attachToRecyclerView(monthRV);

        monthGetData();
        monthRV.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if (newState == 0) {
                    if (monthListener != null)
                        monthListener.positionListener(monthLayoutManager.getPosition(monthSnapHelper.findSnapView(monthLayoutManager)));
                }
            }
        });

        yearRV = findViewById(R.id.yearRV);
        yearAdapter = new dateYearAdapter(activity, yearList);
        yearRV.setAdapter(yearAdapter);
        yearRV.setNestedScrollingEnabled(false);
        yearLayoutManager = new LinearLayoutManager(activity);
        yearRV.setLayoutManager(yearLayoutManager);
        Handler yearHandler = new Handler();
        yearHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // The default 71 scrolls to index 72. Index 1 is year 1300, so index 72 holds
                // 1371.
                yearRV.scrollToPosition(shared.getInt("DATE_YEAR", 71) + 1);
            }
        }, 50);
        yearSnapHelper = new LinearSnapHelper();
        yearSnapHelper.attachToRecyclerView(yearRV);

        yearGetData();
        yearRV.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if (newState == 0) {
                    if (yearListener != null)
                        yearListener.positionListener(yearLayoutManager.getPosition(yearSnapHelper.findSnapView(yearLayoutManager)));
                }
            }
        });

        positive = findViewById(R.id.positive);
        negative = findViewById(R.id.negative);

        // Must run after positive and negative have been looked up, or the click listeners would
        // be set on null views.
        setListeners();
    }
    private void setListeners() {
        positive.setOnClickListener(this);
        negative.setOnClickListener(this);
    }
    /**
     * Builds 33 entries: a blank at index 0, days 1 to 31 at indexes 1 to 31, and a blank at 32.
     * Each day's index equals its number.
     */
    private void dayGetData() {
        dayList.add("");
        int maxIndex = 31;
        for (int i = 1; i <= maxIndex; i++) {
            dayList.add(i+"");
        }
        dayList.add("");

        // The adapter was created with the then-empty list, so it must be told the data changed.
        dayAdapter.notifyDataSetChanged();
    }
    /**
     * Builds 14 entries: a blank, twelve month names at indexes 1 to 12 in calendar order, and a
     * closing blank.
     */
    private void monthGetData() {
        String one = "فروردین";
        String two = "اریبهشت";
        String three = "خرداد", four = "تیر", five = "مرداد", six = "شهریور", seven = "مهر", eight = "آبان", nine = "آذر", ten = "دی", eleven = "بهمن", twelve = "اسفند";

        monthList.add("");
        monthList.add(one);
        monthList.add(two);
        monthList.add(three);
        monthList.add(four);
        monthList.add(five);
        monthList.add(six);
        monthList.add(seven);
        monthList.add(eight);
        monthList.add(nine);
        monthList.add(ten);
        monthList.add(eleven);
        monthList.add(twelve);
        monthList.add("");

        monthAdapter.notifyDataSetChanged();
    }
    private void yearGetData() {
        // The loop stops before maxIndex, so it adds 1300 through 1396, which is 97 years. With
        // both blanks, the list holds 99 entries.
        int minIndex = 1300, maxIndex = 1397;

        yearList.add("");
        for (int i = minIndex; i < maxIndex; i++) {
            yearList.add(i+"");
        }
        yearList.add("");
        yearAdapter.notifyDataSetChanged();
    }
    /**
     * These static listeners are shared by every instance and stay assigned after the dialog is
     * dismissed; the most recent assignment wins.
     */
    public static changePositionListener dayListener;
    public static changePositionListener monthListener;
    public static changePositionListener yearListener;
    /**
     * The positive listeners receive raw adapter positions that include the leading blank row, so
     * day 5 arrives as 5 and year 1300 arrives as 1.
     */
    public static changePositionListener positiveDayListener;
    public static changePositionListener positiveMonthListener;
    public static changePositionListener positiveYearListener;

    @Override
    public void onClick(View view) {
        // Reporting the snapped positions does not close the dialog; closing is left to whoever
        // receives the reports.
        if (view == positive){
            if (positiveDayListener != null)
                positiveDayListener.positionListener(dayLayoutManager.getPosition(daySnapHelper.findSnapView(dayLayoutManager)));
            if (positiveMonthListener != null)
                positiveMonthListener.positionListener(monthLayoutManager.getPosition(monthSnapHelper.findSnapView(monthLayoutManager)));
            if (positiveYearListener != null)
                positiveYearListener.positionListener(yearLayoutManager.getPosition(yearSnapHelper.findSnapView(yearLayoutManager)));
        }
        else if (view == negative) {
            // hide is followed by dismiss, which removes the dialog window itself.
            this.hide();
            this.dismiss();
        }
    }
}
