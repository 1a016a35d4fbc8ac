/*
 * Shows a dialog with one vertical list of caller-supplied strings, drawn by itemPickerAdapter and
 * snapped by a LinearSnapHelper so that one row settles at a time. On creation it sizes the dialog
 * to the screen width and scrolls to a saved position picked by TYPE. Each scroll state change
 * reports the snapped row's adapter position through the static listener.
 */
package views;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSnapHelper;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SnapHelper;

import app.meltatix.madras.R;
import app.meltatix.madras.hozebook.adapter.itemPickerAdapter;
import app.meltatix.madras.hozebook.interfaces.changePositionListener;
import app.meltatix.madras.hozebook.tools.Tools;

import java.util.List;

public class itemPickerDialog extends AlertDialog {
    private Activity activity;
    private List<String> list;
    /**
     * Picks both the adapter's mode and which saved position key init reads to set the starting
     * scroll.
     */
    private String TYPE;
    private RecyclerView.LayoutManager layoutManager;
    private RecyclerView recyclerView;
    private itemPickerAdapter adapter;
    RelativeLayout parent;
    private SnapHelper snapHelper;
    SharedPreferences shared;

    /**
     * The list is stored by reference and handed to the adapter unchanged, so the caller must fill
     * it before the dialog is shown.
     */
    public itemPickerDialog(Context context, Activity activity, List<String> list, String TYPE) {
        super(context);
        this.activity = activity;
        this.list = list;
        this.TYPE = TYPE;
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.alert_data_picker);
        // Replaces the default dialog window background with a transparent one, so only what the
        // inflated layout draws is visible.
        this.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        init();
    }
    private void init() {
        parent =  findViewById(R.id.parent);

        // The width is in dp, so the 600 threshold does not depend on screen density.
        int screenWidth = Tools.getScreenWidthDp(activity);
        if (screenWidth >= 600) {
            // 420dp becomes pixels at the device density; at density 2.0 it gives 840px.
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

        shared = activity.getSharedPreferences("Prefs", Context.MODE_PRIVATE);

        recyclerView = findViewById(R.id.educationLevelRV);
        adapter = new itemPickerAdapter(activity, list, TYPE);
        recyclerView.setAdapter(adapter);
        recyclerView.setNestedScrollingEnabled(false);
        layoutManager = new LinearLayoutManager(activity);
        recyclerView.setLayoutManager(layoutManager);
        // Stored positions are treated as one-based: a stored 1, which is also the default,
        // scrolls to row 0. A TYPE other than these four leaves the list at the top.
        if (TYPE.equals("AGE_ADAPTER")) {
            recyclerView.scrollToPosition(shared.getInt("AGE_POSITION", 1) - 1);
        }
        else if (TYPE.equals("CITY_ADAPTER")) {
            recyclerView.scrollToPosition(shared.getInt("CITY_POSITION", 1) - 1);
        }
        else if (TYPE.equals("STATE_ADAPTER")) {
            recyclerView.scrollToPosition(shared.getInt("STATE_POSITION", 1) - 1);
        }
        else if (TYPE.equals("COUNTRY_ADAPTER")) {
            recyclerView.scrollToPosition(shared.getInt("COUNTRY_POSITION", 1) - 1);
        }

        snapHelper = new LinearSnapHelper();
        snapHelper.attachToRecyclerView(recyclerView);
        // Fires on every scroll state change, not just when scrolling stops, so one fling can
        // report several times.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if (listener != null)
                    listener.positionListener(layoutManager.getPosition(snapHelper.findSnapView(layoutManager)));
            }
        });
    }

    /**
     * Static, so it is shared by every instance and outlives any one dialog; the most recently
     * assigned listener receives the reports.
     */
    public static changePositionListener listener;
}
