/*
 * Lets the user enter a temperature as a whole part and one decimal digit on two number pickers,
 * separated by the locale's decimal separator, and reports the combined value through
 * TemperatureSetListener on OK. The constructor gives default bounds and a default start value,
 * which setRange and setCurrentTemperature can override before the view is built. onCreateFinished
 * sets up the pickers, colours them with the TERMO module and adds the buttons. Whenever the whole
 * part changes, limitTenthsPicker narrows the decimal picker so the pair cannot leave the range.
 */
package fr.sybenex.bewellconnect.mytensio.dialogs;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import fr.sybenex.bewellconnect.R;
import fr.sybenex.bewellconnect.application.BWCApp;
import fr.sybenex.bewellconnect.util2.DisplayUtils2;
import fr.sybenex.bewellconnect.util2.ViewUtils;
import fr.sybenex.bewellconnect.dashboard.controllers.modules.Module;
import fr.sybenex.bewellconnect.settings.units.UnitValue;
import fr.sybenex.bewellconnect.settings.units.Units;
import fr.sybenex.bewellconnect.zbase.dialogs.BaseRoundDialog;

import java.text.DecimalFormatSymbols;

public class NumberPickerForTemperatureDialog extends BaseRoundDialog {
    private NumberPicker firstPicker;
    private NumberPicker secondPicker;
    private TextView separatorView, unitLabel, titleView;
    private TemperatureSetListener valueListener;
    private double minTemperature;
    private double maxTemperature;
    private double currentTemperature;
    private View.OnClickListener okListener;
    private View.OnClickListener cancelListener;

    /**
     * Each value is set on a fresh Units.temp() through setFromDefaultUnit and read back with
     * getValue, so 30, 43 and 37 come out in whatever unit that object reports.
     */
    public NumberPickerForTemperatureDialog() {
        UnitValue u = Units.temp();
        u.setFromDefaultUnit(30.0);
        minTemperature = u.getValue();
        u = Units.temp();
        u.setFromDefaultUnit(43.0);
        maxTemperature = u.getValue();
        u = Units.temp();
        u.setFromDefaultUnit(37.0);
        currentTemperature = u.getValue();

    }

    // Limits the decimal digit picker so the value stays within the temperature range
    private void limitTenthsPicker(int selected) {
        // At the lowest whole part, the tenths start at the minimum's own tenth: a minimum of 30.0
        // gives 0..9, and a minimum of 35.5 gives 5..9.
        if (selected == (int) minTemperature) {
            secondPicker.setMinValue((int) (minTemperature * 10.0 % 10.0));
        } else if (selected == (int) maxTemperature) {
            secondPicker.setMinValue(0);
            secondPicker.setMaxValue((int) (maxTemperature * 10.0 % 10.0));
            return;
        } else
            secondPicker.setMinValue(0);
        secondPicker.setMaxValue(9);
    }

    @Override
    protected void setDialogStyle() {
        setStyle(STYLE_NORMAL, android.R.style.Theme_Holo_Light);
    }

    public void setCurrentTemperature(double currentTemperature) {
        this.currentTemperature = currentTemperature;
    }

    public void setValueListener(TemperatureSetListener alertDialogListener) {
        valueListener = alertDialogListener;
    }

    /**
     * Expects at least two entries, lower bound first; the fractional parts matter because
     * limitTenthsPicker reads them.
     */
    public void setRange(double[] range) {
        minTemperature = range[0];
        maxTemperature = range[1];
    }

    @Override
    protected int getLayoutRedId() {
        return R.layout.picker_dialog_for_two_numbers;
    }

    @Override
    protected void linkUI() {
        super.linkUI();
        firstPicker = (NumberPicker) views.get(R.id.np_firstPicker);
        secondPicker = (NumberPicker) views.get(R.id.np_secondPicker);
        separatorView = views.getTextView(R.id.np_separator);
        unitLabel = views.getTextView(R.id.txt_unit);
        titleView = views.getTextView(R.id.txt_title);
    }


    @Override
    protected void onCreateFinished() {
        String unit = Units.temp().getLabel();
        titleView.setText(R.string.mythermo_enter_temperature);
        unitLabel.setText(unit);
        unitLabel.setVisibility(View.VISIBLE);
        // Uses the decimal separator from DecimalFormatSymbols for the default locale, so the two
        // pickers read as one number.
        separatorView.setText(String.valueOf(DecimalFormatSymbols.getInstance().getDecimalSeparator()));
        // Whole parts are truncated: a range of 30.0 to 43.0 gives 30..43 on the first picker.
        firstPicker.setMinValue((int) minTemperature);
        firstPicker.setMaxValue((int) maxTemperature);
        secondPicker.setMinValue(0);
        secondPicker.setMaxValue(9);
        firstPicker.setValue((int) currentTemperature);
        // The start tenth is the first decimal digit of the current value; e.g. 36.5 gives 36 on
        // the first picker and 5 on the second.
        secondPicker.setValue((int) (currentTemperature * 10.0 % 10.0));
        Module module = Module.TERMO;
        titleColorRes = module.color;
        ViewUtils.setNumberPickerDividerColor(firstPicker,
                ContextCompat.getColor(BWCApp.getAppContext(), module.color));
        ViewUtils.setNumberPickerDividerColor(secondPicker,
                ContextCompat.getColor(BWCApp.getAppContext(), module.color));
        cornerRadius = DisplayUtils2.fromDpToPx(4);
        BaseRoundDialog.Builder builder = new BaseRoundDialog.Builder(BWCApp.getAppContext(), module);
        builder.setButtonsOrientation(LinearLayout.HORIZONTAL);
        this.builder = builder;
        Button btnOk = createButton(BWCApp.getApp().getString(android.R.string.ok), titleColorRes,
                false, okListener, true);
        Button btnCancel = createButton(BWCApp.getApp().getString(R.string.general_cancel),
                titleColorRes, true, cancelListener, true);
        views.getViewGroup(R.id.lay_btn_container).addView(btnCancel);
        views.getViewGroup(R.id.lay_btn_container).addView(btnOk);
        applyBackgrounds();
        // Applies the limit for the starting whole part, because the change listener fires only on
        // later user changes.
        limitTenthsPicker(firstPicker.getValue());
    }

    @Override
    protected void setListeners() {
        super.setListeners();
        okListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (valueListener != null) {
                    // Combines the pickers as whole + tenths / 10.0: 37 and 4 give 37.4.
                    valueListener.onTemperatureSet(firstPicker.getValue() + secondPicker.getValue() / 10.0);
                }
                dismiss();
            }
        };
        cancelListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        };
        firstPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                limitTenthsPicker(newVal);
            }
        });

        secondPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {

            }
        });
    }

    /**
     * Receives the combined value, in the same unit as the range and the start value.
     */
    public interface TemperatureSetListener {
        void onTemperatureSet(double temperatureValue);
    }
}
