package views;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.NumberPicker;
import android.widget.TextView;

import app.meltatix.madras.R;
import app.meltatix.madras.hozebook.interfaces.LeitnerReminderListener;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import java.util.Locale;

/**
 * Picks the hour and minute of the daily Leitner reminder. It starts from the saved time (the same
 * Prefs keys and defaults as LeitnerSettingActivity) and only reports the choice; saving and
 * closing are left to the listener.
 */
public class LeitnerReminderBottomSheet extends BottomSheetDialogFragment {
    LeitnerReminderListener leitnerReminderListener;
    View view;
    private NumberPicker hourPicker;
    private NumberPicker minutePicker;
    private TextView setTimeText;
    private TextView closeText;

    /**
     * Used when the system re-creates the sheet; such a copy is dismissed in onCreate.
     */
    public LeitnerReminderBottomSheet() {
    }

    public LeitnerReminderBottomSheet(LeitnerReminderListener leitnerReminderListener) {
        this.leitnerReminderListener = leitnerReminderListener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A sheet rebuilt by the system after a rotation or restore has no listener to act on.
        if (leitnerReminderListener == null) dismissAllowingStateLoss();
        setStyle(BottomSheetDialogFragment.STYLE_NORMAL, R.style.CustomBottomSheetDialogTheme);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.bottom_sheet_leitner_reminder, container, false);
        init();
        return view;
    }

    private void init() {
        hourPicker = view.findViewById(R.id.hourPicker);
        minutePicker = view.findViewById(R.id.minutePicker);
        setTimeText = view.findViewById(R.id.setTimeText);
        closeText = view.findViewById(R.id.closeText);

        // The same "Prefs" file that the settings screen writes the reminder time to.
        SharedPreferences shared = requireContext().getSharedPreferences("Prefs", Context.MODE_PRIVATE);
        // Two-digit ASCII labels, matching the "%02d:%02d" text of the settings screen.
        NumberPicker.Formatter twoDigits = new NumberPicker.Formatter() {
            @Override
            public String format(int value) {
                return String.format(Locale.US, "%02d", value);
            }
        };
        // The range is set before the value because the picker starts at 0..0 and setValue keeps
        // the value inside the current range. Set first, a saved 20 would come back as 0.
        hourPicker.setMinValue(0);
        hourPicker.setMaxValue(23);
        hourPicker.setFormatter(twoDigits);
        // Falls back to 20:00 when no time has been saved.
        hourPicker.setValue(shared.getInt("LEITNER_NOTIF_HOURE", 20));
        minutePicker.setMinValue(0);
        minutePicker.setMaxValue(59);
        minutePicker.setFormatter(twoDigits);
        minutePicker.setValue(shared.getInt("LEITNER_NOTIF_MINUTE", 0));

        setTimeText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The values are reported as picked, hour 0..23 and minute 0..59, e.g. 7 and 5,
                // which show as 07:05.
                leitnerReminderListener.onSetTime(hourPicker.getValue(), minutePicker.getValue());
            }
        });
        closeText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing also goes through the listener, so this sheet never calls dismiss()
                // itself.
                leitnerReminderListener.onClose();
            }
        });
    }
}
