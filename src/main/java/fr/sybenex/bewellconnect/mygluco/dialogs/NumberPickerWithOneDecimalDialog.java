/*
 * Lets the user choose a number with one decimal between a minimum and a maximum, using one
 * NumberPicker for the whole part and one for the tenths. The value goes to a
 * ValueSelectedListener on OK. onCreateFinished reads the bounds, title, module and start value
 * from the arguments, sets both pickers and builds the Cancel and OK buttons. The buttons receive
 * okClickListener and cancelClickListener as they stand at that moment, so setListeners must have
 * assigned them first. When the whole part reaches the whole part of a bound, the tenths picker is
 * narrowed so the pair cannot leave the range.
 */
package fr.sybenex.bewellconnect.mygluco.dialogs;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import androidx.core.content.ContextCompat;

import fr.sybenex.bewellconnect.R;
import fr.sybenex.bewellconnect.application.BWCApp;
import fr.sybenex.bewellconnect.util2.DisplayUtils2;
import fr.sybenex.bewellconnect.util2.ViewUtils;
import fr.sybenex.bewellconnect.dashboard.controllers.modules.Module;
import fr.sybenex.bewellconnect.zbase.dialogs.BaseRoundDialog;

import java.text.DecimalFormatSymbols;

public class NumberPickerWithOneDecimalDialog extends BaseRoundDialog {

    /**
     * Receives the whole part plus the tenths over ten, e.g. 7 and 4 give 7.4.
     */
    public interface ValueSelectedListener {
        void onValueSelected(double value);
    }

    private Module module;
    private double minValue, maxValue, initialValue;
    private String title;
    private ValueSelectedListener valueSelectedListener;

    private NumberPicker wholePartPicker;
    private NumberPicker decimalPartPicker;

    private View.OnClickListener okClickListener;
    private View.OnClickListener cancelClickListener;

    @Override
    protected void setDialogStyle() {
        // Normal dialog style with the Holo Light theme.
        setStyle(STYLE_NORMAL, android.R.style.Theme_Holo_Light);
    }

    /**
     * Must be called before the dialog is created; module must be non-null because its color is
     * read when the dialog is created. The values are kept in the arguments bundle, so an instance
     * made anew by the system (a rotation) shows them again. The listener lives in a field, so
     * such an instance has none.
     */
    public void configure(double minVal, double maxVal, String title, final Module module, double initialValue) {
        Bundle args = new Bundle();
        args.putDouble("minValue", minVal);
        args.putDouble("maxValue", maxVal);
        args.putString("title", title);
        args.putSerializable("module", module);
        args.putDouble("initialValue", initialValue);
        setArguments(args);
    }

    public void setOnValueSelectedListener(ValueSelectedListener valueSelectedListener) {
        this.valueSelectedListener = valueSelectedListener;
    }

    @Override
    protected int getLayoutRedId() {
        return R.layout.dialog_number_picker_one_decimal;
    }

    @Override
    protected void linkUI() {
        super.linkUI();
        wholePartPicker = (NumberPicker)views.get(R.id.np_whole_part);
        decimalPartPicker = (NumberPicker)views.get(R.id.np_decimal_part);
    }

    @Override
    protected void onCreateFinished() {
        minValue = getArguments().getDouble("minValue");
        maxValue = getArguments().getDouble("maxValue");
        title = getArguments().getString("title");
        module = (Module) getArguments().getSerializable("module");
        titleColorRes = module.color;
        initialValue = getArguments().getDouble("initialValue");
        // The casts drop the fraction, so bounds 2.5 and 12.3 give whole parts 2 to 12.
        wholePartPicker.setMinValue((int)minValue);
        wholePartPicker.setMaxValue((int)maxValue);
        wholePartPicker.setValue((int)initialValue);
        // Starts with the tenths allowed at the initial whole part, e.g. 2 in 2.5–12.3 gives 5..9.
        updateDecimalRange(wholePartPicker.getValue());
        // The start tenth is the first digit after the point, e.g. 7.5 gives 75 % 10 = 5. It is
        // set only after the tenths range is fixed for the start whole part.
        decimalPartPicker.setValue((int)(initialValue * 10 % 10));
        ViewUtils.setNumberPickerDividerColor(wholePartPicker, ContextCompat.getColor(BWCApp.getAppContext(), module.color));
        ViewUtils.setNumberPickerDividerColor(decimalPartPicker, ContextCompat.getColor(BWCApp.getAppContext(), module.color));

        //Set separator as the decimal separator from current locale
        views.getTextView(R.id.np_separator).setText(
                String.valueOf(DecimalFormatSymbols.getInstance().getDecimalSeparator()));

        cornerRadius = DisplayUtils2.fromDpToPx(4);
        // A builder is made here from the module, with the buttons laid out side by side.
        builder = new Builder(BWCApp.getAppContext(), module);
        ((Builder) builder).setButtonsOrientation(LinearLayout.HORIZONTAL);

        Button btnOK = createButton(BWCApp.getApp().getString(android.R.string.ok), titleColorRes, false, okClickListener, true);
        Button btnCancel = createButton(BWCApp.getApp().getString(R.string.general_cancel), titleColorRes, true, cancelClickListener, true);
        // Cancel is added before OK, so it comes first in the row.
        views.getViewGroup(R.id.lay_btn_container).addView(btnCancel);
        views.getViewGroup(R.id.lay_btn_container).addView(btnOK);

        applyBackgrounds();

        views.getTextView(R.id.txt_title).setText(title);
    }

    /**
     * Sets the tenths range for a whole part the same way the whole-part listener does; for bounds
     * 3.0 to 3.5 and whole part 3, the range is 0..5.
     */
    private void updateDecimalRange(int whole) {
        decimalPartPicker.setMinValue(0);
        // A bound times 10, modulo 10, gives its tenth, e.g. 12.5 gives 125 % 10 = 5.
        decimalPartPicker.setMaxValue(whole == (int) maxValue ? (int) (maxValue * 10 % 10) : 9);
        decimalPartPicker.setMinValue(whole == (int) minValue ? (int) (minValue * 10 % 10) : 0);
    }

    @Override
    protected void setListeners() {
        super.setListeners();

        okClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Dividing by 10.0 keeps the result a double. With no listener, as in an instance
                // recreated by the system, the dialog just closes.
                double value = wholePartPicker.getValue() + decimalPartPicker.getValue() / 10.0;

                if (valueSelectedListener != null) {
                    valueSelectedListener.onValueSelected(value);
                }

                dismiss();
            }
        };

        cancelClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        };

        decimalPartPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
            }
        });

        // allow only values between the range [minVal, maxVal]
        wholePartPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                // At the minimum's whole part, tenths start at its tenth; at the maximum's, they
                // end at its tenth. For 2.5–12.3: 2 gives 5..9 and 12 gives 0..3. When both bounds
                // share one whole part, both limits apply in the minimum branch.
                if(newVal == (int) minValue) {
                    decimalPartPicker.setMaxValue(newVal == (int) maxValue ? (int) (maxValue * 10 % 10) : 9);
                    decimalPartPicker.setMinValue((int) (minValue * 10 % 10));
                } else if(newVal == (int) maxValue) {
                    decimalPartPicker.setMaxValue((int) (maxValue * 10 % 10));
                    decimalPartPicker.setMinValue(0);
                } else {
                    // Strictly between the bounds' whole parts, all ten tenths, 0..9, are allowed.
                    decimalPartPicker.setMaxValue(9);
                    decimalPartPicker.setMinValue(0);
                }
            }
        });
    }
}
