/*
 * Validates a body weight entry against limits tied to the weight unit setting, where unit code 1
 * selects the metric limits and any other code the imperial ones. validate runs the base checks,
 * then parses the value and tests it inclusively, putting a message with both formatted limits on
 * the field when it falls outside. The unit label comes from Units.weight().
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

public class WeightValidator extends MeasurementValidator {

    private static final double METRIC_MIN_VALUE = 1;
    private static final double METRIC_MAX_VALUE = 300;
    /**
     * 1 kg is 2.20462 lb, and 300 × 2.20462 gives about the 661.387 maximum, so both systems cover
     * 1 to 300 kg.
     */
    private static final double IMPERIAL_MIN_VALUE = 2.20462;
    private static final double IMPERIAL_MAX_VALUE = 661.387; // 300kg

    private static final int METRIC_DECIMALS = 1;
    private static final int IMPERIAL_DECIMALS = 1;

    public WeightValidator(Context context) {
        super(context);
    }

    public WeightValidator(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public WeightValidator(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public boolean validate() {
        return super.validate() && validateRange(getDoubleValue());
    }

    @Override
    public void setUnit() {
        unit = Units.weight().getLabel();
    }

    private boolean validateRange(double value) {
        // Written as a negated range so NaN fails; with metric limits, 0.5 fails while 1 and 300
        // pass.
        if (!(value >= getMinValue() && value <= getMaxValue())) {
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

        // The setting is read anew on every call, so the limits follow a unit change without
        // recreating the validator.
        return Dao.settings().localDao().getInt("weight", UnitTable.getDefaultUnit("weight")) == 1 ? METRIC_MIN_VALUE : IMPERIAL_MIN_VALUE;
    }

    @Override
    public double getMaxValue() {
        return Dao.settings().localDao().getInt("weight", UnitTable.getDefaultUnit("weight")) == 1 ? METRIC_MAX_VALUE : IMPERIAL_MAX_VALUE;
    }

    @Override
    public int getNumberOfDigitsAfterSeparator() {
        return Dao.settings().localDao().getInt("weight", UnitTable.getDefaultUnit("weight")) == 1 ? METRIC_DECIMALS : IMPERIAL_DECIMALS;
    }
}
