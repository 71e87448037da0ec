/*
 * Lets the user enter a baby weight with two NumberPickers, one for the whole part and one for
 * hundredths, in the user's weight unit. A Builder carries the title and colour through the
 * fragment arguments; onCreateFinished sets up the pickers, limits the whole part to 99.99 in the
 * default unit converted to the user's unit, and applies any values given through
 * setInitialValues. Done hands the two picker values to the listener as separate ints; Cancel only
 * dismisses.
 */
package fr.sybenex.bewellconnect.mybabyscale.dialogs;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.NumberPicker;

import fr.sybenex.bewellconnect.R;
import fr.sybenex.bewellconnect.dashboard.controllers.modules.Module;
import fr.sybenex.bewellconnect.settings.units.UnitValue;
import fr.sybenex.bewellconnect.settings.units.Units;
import fr.sybenex.bewellconnect.util2.DisplayUtils2;
import fr.sybenex.bewellconnect.util2.ViewUtils;
import fr.sybenex.bewellconnect.zbase.dialogs.BaseRoundDialog;

import java.io.Serializable;
import java.text.DecimalFormatSymbols;

public class EnterBabyWeightDialog extends BaseRoundDialog {
    private static final int DP_VALUE = 8;
    private static final String ARG_BUILDER = "argsHolderWeight";
    /**
     * Scales the fractional part of the maximum into hundredths.
     */
    private static final int MAGIC_100 = 100;
    private static final int MAX_WHOLE_VALUE = 99;
    private static final int MAX_DECIMAL_VALUE = 99;
    private static final int MAGIC_1 = 1;
    private WeightSelectionListener listener;
    /**
     * Null means no preset value; both are consumed once and reset to null in onCreateFinished.
     */
    private Integer wholeValue = null;
    private Integer decimalValue = null;
    private NumberPicker wholePicker;
    private NumberPicker decimalPicker;
    /**
     * Starts at 0 and is computed only while it is still 0, so the unit conversion runs once per
     * instance.
     */
    private double maxWhole;
    private NumberPicker.Formatter formatter;

    /**
     * Takes effect only if called before onCreateFinished, where the pending values are applied to
     * the pickers.
     */
    public void setInitialValues(int whole, int decimal) {
        this.wholeValue = whole;
        this.decimalValue = decimal;
    }

    public void setListener(WeightSelectionListener listener) {
        this.listener = listener;
    }

    @Override
    protected int getLayoutRedId() {
        return R.layout.mybabyscale_dialog_enter_weight;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setStyle(STYLE_NORMAL, android.R.style.Theme_Holo_Light);

    }

    @Override
    protected void onCreateFinished() {
        super.onCreateFinished();

        Builder builder = (Builder) getArguments().getSerializable(ARG_BUILDER);
        // Without a builder the dialog returns here, leaving the pickers without ranges or values.
        if (null == builder) {
            return;
        }

        views.getButton(R.id.btn_select).setBackground(createButtonDrawable(DisplayUtils2.fromDpToPx(DP_VALUE), R.color.baby_scale));
        views.getButton(R.id.btn_select).setText(getString(R.string.general_done));

        views.getButton(R.id.btn_cancel).setBackground(createButtonDrawable(DisplayUtils2.fromDpToPx(DP_VALUE), R.color.grey_85));

        this.titleColorRes = builder.titleColorRes;
        views.getTextView(R.id.txt_title).setText(builder.title);

        formatter = new NumberPicker.Formatter() {
            @SuppressLint("DefaultLocale")
            @Override
            public String format(int i) {
                // Pads one-digit values with a leading zero so the hundredths read correctly: 5 is
                // shown as "05", so 12 and 5 read as 12.05 rather than 12.5.
                if (String.valueOf(i).length() == 1) {
                    return "0" + i;
                }
                return String.valueOf(i);
            }
        };

        wholePicker = (NumberPicker) views.get(R.id.np_whole_part);
        decimalPicker = (NumberPicker) views.get(R.id.np_decimal_part);

        wholePicker.setWrapSelectorWheel(true);
        decimalPicker.setWrapSelectorWheel(true);

        ViewUtils.setNumberPickerDividerColor(wholePicker, R.color.baby_scale);
        ViewUtils.setNumberPickerDividerColor(decimalPicker, R.color.baby_scale);

        // 99.99 in the default unit
        double floatMax = MAX_WHOLE_VALUE + (Double.valueOf(MAX_DECIMAL_VALUE) /
                Math.pow(10, String.valueOf(MAX_DECIMAL_VALUE).length()));
        if (maxWhole == 0) {
            UnitValue u;
            u = Units.weight();
            // The limit is converted into the user's unit and its integer value becomes the whole
            // picker's maximum.
            u.setFromDefaultUnit(floatMax);
            maxWhole = u.getIntValue();
        }

        // The fraction of 99.99 is a little below 0.99 in floating point, so round rather than a
        // cast is needed: 0.98999... times 100 rounds to 99, where a cast would give 98. This
        // value comes from the default-unit limit, not the converted one.
        int maxDecimal = (int) Math.round((floatMax - Math.floor(floatMax)) * MAGIC_100);

        String unitText = Units.weight().getLabel();
        // The unit label is only overwritten when the unit is not kilograms; otherwise the
        // layout's own text stays.
        if (!unitText.equals(getString(R.string.unit_kg))) {
            views.getTextView(R.id.tv_label_unit).setText(unitText);
        }

        wholePicker.setMinValue(0);
        wholePicker.setMaxValue((int) maxWhole);

        decimalPicker.setMinValue(0);
        decimalPicker.setMaxValue(maxDecimal);
        decimalPicker.setFormatter(formatter);


        // Applied after the ranges are set, so each value is fitted to the final 0 to max range;
        // clearing it afterwards stops a later run from replacing what the user has picked.
        if (wholeValue != null) {
            wholePicker.setValue(wholeValue);
            wholeValue = null;
        }
        if (decimalValue != null) {
            decimalPicker.setValue(decimalValue);
            decimalValue = null;
        }

        // Shows the default locale's decimal separator, such as a comma in French, between the two
        // pickers.
        views.getTextView(R.id.np_separator).setText(String.valueOf(
                DecimalFormatSymbols.getInstance().getDecimalSeparator()));

        applyBackgrounds();
    }

    @Override
    protected void setListeners() {
        super.setListeners();

        views.getButton(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        views.getButton(R.id.btn_select).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    // Reports the raw picker values, so a weight shown as 3 and 07 arrives as 3
                    // and 7, and the caller must treat the second number as hundredths.
                    listener.onWeightSelected(wholePicker.getValue(), decimalPicker.getValue());
                }
                dismiss();
            }
        });

    }


    public static class Builder implements Serializable {

        String title;

        int titleColorRes;

        boolean cancelableTouchOutside;

        /**
         * Transient, so setTitleRes must be called before the builder is serialized; only title,
         * colour and the flag survive.
         */
        private transient Context context;

        public Builder(Context context, int titleColorRes) {
            this.title = "Dialog";
            this.titleColorRes = titleColorRes;
            this.context = context;
        }

        public Builder(Context context, Module module) {
            this(context, module.color);
        }

        public Builder setTitleRes(int titleRes) {
            this.title = context.getString(titleRes);
            return this;
        }

        public Builder setCancelableTouchOutside(boolean cancelableTouchOutside) {
            this.cancelableTouchOutside = cancelableTouchOutside;
            return this;
        }

        public EnterBabyWeightDialog build() {
            EnterBabyWeightDialog dialog = new EnterBabyWeightDialog();
            Bundle args = new Bundle();
            args.putSerializable(ARG_BUILDER, this);
            dialog.setArguments(args);
            return dialog;
        }
    }


    public interface WeightSelectionListener {

        void onWeightSelected(int wholePart, int decimalPart);
    }

}
