/*
 * Builds the reader's settings panel from alert_reader_option and keeps it in step with the
 * "Prefs" SharedPreferences. Each control saves its value and then calls one of two static slots.
 * Background buttons are saved and reported even when changeOptionListener is null, but the size,
 * spacing and reset buttons do nothing without it. While the dialog is built it also installs a
 * sizeDisableListener on ReadBookAdapter, so the adapter can enable or disable the plus and minus
 * buttons as it reaches its limits. The initial state of those buttons comes from the saved
 * FONT_STATE and LINE_SPACE_STATE strings.
 */
package views;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.Arrays;
import java.util.List;

import app.meltatix.madras.R;
import app.meltatix.madras.hozebook.interfaces.backgroundListener;
import app.meltatix.madras.hozebook.interfaces.optionListeners;
import app.meltatix.madras.hozebook.interfaces.sizeDisableListener;
import app.meltatix.madras.rederbook.adapter.ReadBookAdapter;
import app.meltatix.madras.rederbook.adapter.fontAdapter;

/**
 * The reader's options: text size, line spacing, background colour, font, highlights and erabs on
 * or off, and reset. The page adapter installs the two static listeners on every bind; this dialog
 * writes the preferences the adapter re-reads and then calls them.
 */
public class optionDialog extends AlertDialog implements View.OnClickListener {

    /**
     * Both slots are static and may be null, so every call below checks them first.
     */
    public static optionListeners changeOptionListener;
    public static backgroundListener changeFontColorListener;

    /**
     * Font names in the order fontAdapter maps the saved "font" preference to rows.
     */
    private static final List<String> FONTS = Arrays.asList("وزیر", "نازنین", "پرستو", "دوبی", "امیری", "چهرآزاد", "مرکزی");

    /**
     * Provides the preferences and the font list's context; it is kept apart from the Context
     * given to the superclass.
     */
    private final Activity activity;
    private SharedPreferences shared;
    private TextView sizePlus, sizeMines, lineSpacePlus, lineSpaceMines, reset;
    private View whiteBg, grayBg, blackBg, brownBg;
    private SwitchCompat showHighlight, showErab;

    public optionDialog(Context context, Activity activity) {
        super(context);
        this.activity = activity;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.alert_reader_option);
        // Must be set before any listener below runs, since every click handler writes through it.
        shared = activity.getSharedPreferences("Prefs", Context.MODE_PRIVATE);

        sizePlus = findViewById(R.id.sizePlus);
        sizeMines = findViewById(R.id.sizeMines);
        lineSpacePlus = findViewById(R.id.lineSpacePlus);
        lineSpaceMines = findViewById(R.id.lineSpaceMines);
        reset = findViewById(R.id.reset);
        whiteBg = findViewById(R.id.whiteBg);
        grayBg = findViewById(R.id.grayBg);
        blackBg = findViewById(R.id.blackBg);
        brownBg = findViewById(R.id.brownBg);
        showHighlight = findViewById(R.id.showHighlight);
        showErab = findViewById(R.id.showErab);

        RecyclerView fontList = findViewById(R.id.fontList);
        // The fonts scroll sideways in a single row.
        fontList.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false));
        fontList.setAdapter(new fontAdapter(activity, FONTS));

        // All nine views share one handler; onClick tells them apart by identity.
        for (View v : new View[]{sizePlus, sizeMines, lineSpacePlus, lineSpaceMines, reset, whiteBg, grayBg, blackBg, brownBg}) {
            v.setOnClickListener(this);
        }

        // A missing key reads as true, so highlights and erabs start shown.
        showHighlight.setChecked(shared.getBoolean("SHOW_HIGHLIGHT", true));
        showErab.setChecked(shared.getBoolean("SHOW_ERAB", true));
        // The listeners are attached after setChecked, so loading the saved state neither writes
        // it back nor calls the listener.
        showHighlight.setOnCheckedChangeListener((b, checked) -> {
            shared.edit().putBoolean("SHOW_HIGHLIGHT", checked).apply();
            if (changeOptionListener != null) changeOptionListener.showHighlights(checked);
        });
        showErab.setOnCheckedChangeListener((b, checked) -> {
            shared.edit().putBoolean("SHOW_ERAB", checked).apply();
            if (changeOptionListener != null) changeOptionListener.showErabs(checked);
        });

        // The adapter reports the limits it reaches; the matching button is disabled until the
        // value moves back.
        ReadBookAdapter.disableListener = new sizeDisableListener() {
            @Override
            public void sizeTopListener() {
                // At the size maximum only plus is disabled; minus stays usable so the value can
                // move back down.
                enable(sizePlus, false);
                enable(sizeMines, true);
            }

            @Override
            public void sizeBottomListener() {
                enable(sizePlus, true);
                enable(sizeMines, false);
            }

            @Override
            public void sizeBothListener() {
                enable(sizePlus, true);
                enable(sizeMines, true);
            }

            @Override
            public void lineSpaceTopListener() {
                enable(lineSpacePlus, false);
                enable(lineSpaceMines, true);
            }

            @Override
            public void lineSpaceBottomListener() {
                enable(lineSpacePlus, true);
                enable(lineSpaceMines, false);
            }

            @Override
            public void lineSpaceBothListener() {
                enable(lineSpacePlus, true);
                enable(lineSpaceMines, true);
            }
        };
        // Only the exact values "FONT_UP_OFF" or "FONT_DOWN_OFF" disable a button; an unset key
        // reads as "" and leaves both enabled.
        enable(sizePlus, !shared.getString("FONT_STATE", "").equals("FONT_UP_OFF"));
        enable(sizeMines, !shared.getString("FONT_STATE", "").equals("FONT_DOWN_OFF"));
        // The line-spacing buttons follow the same rule, using their own key and values.
        enable(lineSpacePlus, !shared.getString("LINE_SPACE_STATE", "").equals("LINE_SPACE_UP_OFF"));
        enable(lineSpaceMines, !shared.getString("LINE_SPACE_STATE", "").equals("LINE_SPACE_DOWN_OFF"));
    }

    private void enable(View v, boolean enabled) {
        v.setEnabled(enabled);
        // Disabled buttons are dimmed to 30% opacity as well as made untappable.
        v.setAlpha(enabled ? 1f : 0.3f);
    }

    @Override
    public void onClick(View v) {
        if (v == whiteBg || v == grayBg || v == blackBg || v == brownBg) {
            // Maps the tapped swatch to the string stored under BACKGROUND_COLOR, e.g. grayBg
            // becomes "GRAY_COLOR".
            String color = v == whiteBg ? "WHITE_COLOR" : v == grayBg ? "GRAY_COLOR" : v == blackBg ? "BLACK_COLOR" : "BROWN_COLOR";
            shared.edit().putString("BACKGROUND_COLOR", color).apply();
            if (changeFontColorListener != null) {
                if (v == whiteBg) changeFontColorListener.whiteListener();
                else if (v == grayBg) changeFontColorListener.grayListener();
                else if (v == blackBg) changeFontColorListener.blackListener();
                else changeFontColorListener.brownListener();
            }
            // Returns early so a background tap never reaches the option listener branch below.
            return;
        }
        // Without a listener, reset writes no preferences and touches no switches either.
        if (changeOptionListener == null) return;
        if (v == sizePlus) changeOptionListener.sizePlus();
        else if (v == sizeMines) changeOptionListener.sizeMines();
        else if (v == lineSpacePlus) changeOptionListener.lineSpacePlus();
        else if (v == lineSpaceMines) changeOptionListener.lineSpaceMines();
        else if (v == reset) {
            changeOptionListener.reset();
            // Writes the ON states so that a dialog opened later enables both size buttons from
            // the start.
            shared.edit().putString("FONT_STATE", "FONT_ON").putString("LINE_SPACE_STATE", "LINE_SPACE_ON").apply();
            enable(sizePlus, true);
            enable(sizeMines, true);
            // setChecked fires the switch listener only when the value actually changes, so a
            // switch that was off saves true and reports it again.
            showHighlight.setChecked(true);
            showErab.setChecked(true);
        }
    }
}
