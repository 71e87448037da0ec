/*
 * Round dialog for choosing a duration as 0 to 24 hours plus 0 or 30 minutes; on OK it reports
 * total minutes and a formatted string to an OnTimeSelectedListener. setInitialTime builds the
 * value arrays and start indexes through configure and must run before onCreateFinished, which
 * reads them to set up the pickers, labels and buttons. getFormattedValue is public and static,
 * and it turns minutes back into hours and minutes for display.
 */
package fr.sybenex.bewellconnect.profile.dialogs;

import android.view.View;
import android.widget.Button;
import android.widget.NumberPicker;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import fr.sybenex.bewellconnect.R;
import fr.sybenex.bewellconnect.application.BWCApp;
import fr.sybenex.bewellconnect.util2.DisplayUtils2;
import fr.sybenex.bewellconnect.util2.ViewUtils;
import fr.sybenex.bewellconnect.dashboard.controllers.modules.Module;
import fr.sybenex.bewellconnect.zbase.dialogs.BaseRoundDialog;

import java.text.DecimalFormatSymbols;
import java.util.Locale;

public class TimePickerForDailyActivityDialog extends BaseRoundDialog {

    private NumberPicker firstPicker;
    private NumberPicker secondPicker;
    private String[] firstValues;
    private String[] secondValues;
    private TextView separatorView;
    private TextView firstLabel;
    private TextView secondLabel;
    private View.OnClickListener okListener;
    private View.OnClickListener cancelListener;
    private OnTimeSelectedListener timeListener;
    private Module module;
    private String title;
    private int initialFirstIndex;
    private int initialSecondIndex;

    /**
     * Fills the profile_total_time_formatter resource with hours, then minutes.
     */
    private static String formatTotalTime(int hours, int minutes) {
        return BWCApp.getAppContext().getString(R.string.profile_total_time_formatter, hours, minutes);
    }

    private void configure(String title, Module module, String[] firstValues, String[] secondValues, int initialValueFirst, int initialValueSecond) {
        this.firstValues = firstValues;
        this.secondValues = secondValues;
        this.title = title;
        titleColorRes = module.color;
        this.module = module;
        this.initialFirstIndex = initialValueFirst;
        this.initialSecondIndex = initialValueSecond;
    }

    public static String getFormattedValue(int totalMinutes) {
        // Integer division splits the total: 135 gives 2 hours and 15 minutes.
        int hours = totalMinutes / 60;
        int minutes = totalMinutes - hours * 60;
        return formatTotalTime(hours, minutes);
    }

    @Override
    protected void setDialogStyle() {
        setStyle(STYLE_NORMAL, android.R.style.Theme_Holo_Light);
    }

    public void setTimeListener(OnTimeSelectedListener timeListener) {
        this.timeListener = timeListener;
    }

    public void setInitialTime(int initialTotalTime) {

        // Hour labels run from 0 through 24, so each index equals its hour; the minute picker has
        // two entries, index 0 for 0 and index 1 for 30.
        String[] firstPickerRes = new String[25];
        String[] secondPickerRes = {"0", "30"};

        for(int i=0; i<=24; i++) {
            firstPickerRes[i] = String.valueOf(i);
        }
        int initialHour = initialTotalTime / 60;
        // The second start index is the remainder in minutes, not a picker index: 90 gives hour 1
        // and 30, which setValue clamps to index 1. Any nonzero remainder lands on 30, and 0 stays
        // 0.
        configure(BWCApp.getAppContext().getString(R.string.profile_pick_time), Module.PROFILE, firstPickerRes, secondPickerRes, initialHour, initialTotalTime - initialHour * 60);
    }

    @Override
    protected int getLayoutRedId() {
        return R.layout.nutriscale_time_picker_for_daily_activity_dialog;
    }

    @Override
    protected void linkUI() {
        super.linkUI();
        firstPicker = (NumberPicker) views.get(R.id.np_firstPicker);
        secondPicker = (NumberPicker) views.get(R.id.np_secondPicker);
        separatorView = views.getTextView(R.id.np_separator);
        firstLabel = views.getTextView(R.id.txt_first_picker_label);
        secondLabel = views.getTextView(R.id.txt_second_picker_label);
    }

    @Override
    protected void onCreateFinished() {
        firstPicker.setMinValue(0);
        // Ranges are indexes into the label arrays, so setDisplayedValues must match their
        // lengths.
        firstPicker.setMaxValue(firstValues.length - 1);
        firstPicker.setDisplayedValues(firstValues);
        secondPicker.setMinValue(0);
        secondPicker.setMaxValue(secondValues.length - 1);
        secondPicker.setDisplayedValues(secondValues);

        // setValue clamps out-of-range start indexes; for example, an hour above 24 shows as 24.
        firstPicker.setValue(initialFirstIndex);
        secondPicker.setValue(initialSecondIndex);

        ViewUtils.setNumberPickerDividerColor(firstPicker, ContextCompat.getColor(BWCApp.getAppContext(), module.color));
        ViewUtils.setNumberPickerDividerColor(secondPicker, ContextCompat.getColor(BWCApp.getAppContext(), module.color));

        cornerRadius = DisplayUtils2.fromDpToPx(4);
        // Stored in the base class field before createButton; the buttons use the module color
        // chosen in configure.
        Builder builder = new Builder(BWCApp.getAppContext(), module);
        builder.setButtonsOrientation(android.widget.LinearLayout.HORIZONTAL);
        this.builder = builder;
        Button ok = createButton(BWCApp.getApp().getString(R.string.general_ok), titleColorRes, false, okListener, true);
        Button cancel = createButton(BWCApp.getApp().getString(R.string.general_cancel), titleColorRes, true, cancelListener, true);
        views.getViewGroup(R.id.lay_btn_container).addView(cancel);
        views.getViewGroup(R.id.lay_btn_container).addView(ok);
        applyBackgrounds();
        views.getTextView(R.id.txt_title).setText(title);

        // The separator between the pickers is the locale's decimal separator, such as a comma or
        // a dot.
        DecimalFormatSymbols symbols = new DecimalFormatSymbols(Locale.getDefault());
        separatorView.setText(String.valueOf(symbols.getDecimalSeparator()));

        firstLabel.setVisibility(View.VISIBLE);
        secondLabel.setVisibility(View.VISIBLE);

        firstLabel.setText(getString(R.string.profile_hour_label));
        secondLabel.setText(getString(R.string.profile_min_label));
    }

    @Override
    protected void setListeners() {
        super.setListeners();

        okListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Index times 60 plus index times 30: hour index 2 and minute index 1 give 150
                // minutes, formatted as 2 and 30.
                int totalMinutes = 60 * firstPicker.getValue() + 30 * secondPicker.getValue();
                String value = getFormattedValue(totalMinutes);
                if(timeListener != null) {
                    timeListener.onTimeSelected(totalMinutes, value);
                }
                dismiss();
            }
        };

        cancelListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        };

        // Both change listeners are empty, so the two pickers never constrain each other.
        secondPicker.setOnValueChangedListener((picker, oldVal, newVal) -> {

        });

        firstPicker.setOnValueChangedListener((picker, oldVal, newVal) -> {

        });

    }

    /**
     * Receives total minutes and the same value formatted by getFormattedValue.
     */
    public interface OnTimeSelectedListener {
        void onTimeSelected(int totalMinutes, String value);
    }
}
