/*
 * Validates a waist measurement that may be left blank, with bounds following the length unit
 * setting. After the base checks, the value is read as a nullable Double; null passes and clears
 * any error, while a number must fall within the inclusive limits or the field gets a range
 * message. The unit label comes from Units.length(), and the imperial limits are 10 and 250 cm
 * expressed in inches.
 */
package fr.sybenex.bewellconnect.profile.ui.input.validators;

import android.content.Context;
import android.util.AttributeSet;

import fr.sybenex.bewellconnect.R;
import fr.sybenex.bewellconnect.util2.AppUtils;
import fr.sybenex.bewellconnect.profile.ui.input.MeasurementValidator;
import fr.sybenex.bewellconnect.settings.units.UnitTable;
import fr.sybenex.bewellconnect.settings.units.Units;
import fr.sybenex.bewellconnect.zbase.data.Dao;

public class WaistValidator extends MeasurementValidator {

    private static final double METRIC_MIN_VALUE = 10;
    private static final double METRIC_MAX_VALUE = 250;
    /**
     * 10 cm / 2.54 = 3.93701 in and 250 cm / 2.54 = 98.4252 in.
     */
    private static final double IMPERIAL_MIN_VALUE = 3.93701;
    private static final double IMPERIAL_MAX_VALUE = 98.4252;

    private static final int METRIC_DECIMALS = 1;
    private static final int IMPERIAL_DECIMALS = 1;

    public WaistValidator(Context context) {
        super(context);
    }

    public WaistValidator(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public WaistValidator(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public boolean validate() {
        return super.validate() && validateRange(getDoubleValueOrNull());
    }

    @Override
    public void setUnit() {
        unit = Units.length().getLabel();
    }

    // an empty value is accepted
    private boolean validateRange(Double value) {
        // The null check comes first so the Double is never unboxed when empty; each negated
        // comparison is also true for NaN, which is therefore rejected.
        if (value != null && (!(value >= getMinValue()) || !(value <= getMaxValue()))) {
            String errorMessage = getContext().getString(R.string.profile_range_notification, AppUtils.formatDouble(getMinValue()), AppUtils.formatDouble(getMaxValue()));
            inputField.setError(errorMessage);
            return false;
        } else {
            inputField.setError(null);
            return true;
        }
    }

    @Override
    public double getMinValue() {
        // The setting is re-read on every call, so switching units changes the limits at the next
        // validation.
        return Dao.settings().localDao().getInt("length", UnitTable.getDefaultUnit("length")) == 7 ? METRIC_MIN_VALUE : IMPERIAL_MIN_VALUE;
    }

    @Override
    public double getMaxValue() {
        return Dao.settings().localDao().getInt("length", UnitTable.getDefaultUnit("length")) == 7 ? METRIC_MAX_VALUE : IMPERIAL_MAX_VALUE;
    }

    @Override
    public int getNumberOfDigitsAfterSeparator() {
        return Dao.settings().localDao().getInt("length", UnitTable.getDefaultUnit("length")) == 7 ? METRIC_DECIMALS : IMPERIAL_DECIMALS;
    }
}
