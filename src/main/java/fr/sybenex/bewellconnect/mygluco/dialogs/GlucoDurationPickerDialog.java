/*
 * Lets the user pick a duration as hours from 0 to 3 plus a minute entry taken from the string
 * array R.array.minute_duration_values. The listeners on both pickers keep the choice between 30
 * minutes and 3 hours by moving the minute picker back to a fixed index. Save parses the selected
 * minute string and passes hours and minutes to the OnDurationSetListener, then dismisses. The
 * pickers are found in linkUI and used by onCreateFinished and setListeners.
 */
package fr.sybenex.bewellconnect.mygluco.dialogs;

import android.view.View;
import android.widget.NumberPicker;

import com.dralerio.dialogs.BaseDialog;

import fr.sybenex.bewellconnect.R;
import fr.sybenex.bewellconnect.util2.ViewUtils;

public class GlucoDurationPickerDialog extends BaseDialog {

    /**
     * The hour picker spans 0 to 3. DURATION_MIN, which is 0, is also the lowest minute index.
     */
    private static final int DURATION_HOUR_MAX = 3;
    private static final int DURATION_MIN = 0;
    /**
     * Smallest number of minutes allowed when the hour is 0.
     */
    private static final int MIN_MINUTES = 30;
    private NumberPicker hourPicker, minutePicker;
    /**
     * Loaded in onCreateFinished. Each entry is read with Integer.parseInt, so it must be a plain
     * integer string, or save and the picker listeners throw NumberFormatException.
     */
    private String[] minuteValues;
    private OnDurationSetListener listener;

    /**
     * Returns this so the call can be chained after construction.
     */
    public GlucoDurationPickerDialog setDurationListener(OnDurationSetListener listener) {
        this.listener = listener;
        return this;
    }

    @Override
    protected int getLayoutRedId() {
        return R.layout.gluco_duration_picker;
    }

    @Override
    protected void linkUI() {
        super.linkUI();
        hourPicker = (NumberPicker) views.get(R.id.np_hour);
        minutePicker = (NumberPicker) views.get(R.id.np_minute);


    }

    @Override
    protected void onCreateFinished() {
        super.onCreateFinished();
        minuteValues = getResources().getStringArray(R.array.minute_duration_values);
        hourPicker.setMinValue(DURATION_MIN);
        hourPicker.setMaxValue(DURATION_HOUR_MAX);
        // The dialog opens at hour 0 and minute index 2. Index 2 is also the fallback the
        // listeners use, so the array needs at least three entries.
        hourPicker.setValue(DURATION_MIN);

        minutePicker.setMinValue(DURATION_MIN);
        // The minute picker value is an index into minuteValues, and the text shown is the entry
        // at that index.
        minutePicker.setMaxValue(minuteValues.length - 1);
        minutePicker.setValue(2);
        minutePicker.setDisplayedValues(minuteValues);
        int glucoColor = getResources().getColor(R.color.gluco);
        ViewUtils.setNumberPickerDividerColor(hourPicker, glucoColor);
        ViewUtils.setNumberPickerDividerColor(minutePicker, glucoColor);
        ViewUtils.setDialogBackground(views.get(R.id.lay_root_dialog), getResources().getColor(R.color.gluco));
        views.getTextView(R.id.txt_picker_title).setText(R.string.mygluco_post_prand_duration);
    }

    @Override
    protected void setListeners() {
        super.setListeners();
        views.getButton(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        views.getButton(R.id.btn_save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // The hour is passed as is. The minutes are the parsed entry at the selected
                    // index, not the index itself.
                    listener.onDurationSet(hourPicker.getValue(), Integer.parseInt(minuteValues[minutePicker.getValue()]));
                }
                dismiss();
            }
        });

        minutePicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
            }
        });

        hourPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                // Moving the hour to 0 while the minutes are under 30 resets the minutes to index
                // 2. For example, 1 hour 15 minutes scrolled down to 0 hours would give 0:15, so
                // index 2 is selected.
                if (newVal == DURATION_MIN && Integer.parseInt(minuteValues[minutePicker.getValue()]) < MIN_MINUTES) {
                    minutePicker.setValue(2);
                }
                // At 3 hours the minutes go to index 0, whatever was selected.
                if (newVal == DURATION_HOUR_MAX) {
                    minutePicker.setValue(0);
                }

            }
        });

        minutePicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                // The same limits are checked when the minutes change. At 0 hours an entry below
                // 30 snaps to index 2, and at 3 hours any entry above 0 snaps to index 0.
                if (hourPicker.getValue() == DURATION_MIN && Integer.parseInt(minuteValues[newVal]) < MIN_MINUTES) {
                    minutePicker.setValue(2);
                }
                if (hourPicker.getValue() == DURATION_HOUR_MAX && Integer.parseInt(minuteValues[newVal]) > DURATION_MIN) {
                    minutePicker.setValue(0);
                }
            }
        });
    }

    public interface OnDurationSetListener {

        /**
         * hour is 0 to 3. minutes is the parsed array entry, not a picker index.
         */
        void onDurationSet(int hour, int minutes);
    }
}
