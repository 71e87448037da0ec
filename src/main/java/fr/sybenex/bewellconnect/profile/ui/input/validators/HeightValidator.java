/*
 * Validates a height entry against bounds that follow the user's length unit setting, read from
 * the local settings store on every call. validate runs the base checks first, then parses the
 * value and tests it against getMinValue and getMaxValue, writing a range message into the field
 * on failure. The metric and imperial bounds describe the same span, 10 to 250 cm, in centimetres
 * or feet.
 */
package fr.sybenex.bewellconnect.profile.ui.input.validators;

import android.content.Context;
import android.util.AttributeSet;

import fr.sybenex.bewellconnect.R;
import fr.sybenex.bewellconnect.util2.AppUtils;
import fr.sybenex.bewellconnect.profile.ui.input.MeasurementValidator;
import fr.sybenex.bewellconnect.settings.units.UnitTable;
import fr.sybenex.bewellconnect.zbase.data.Dao;

public class HeightValidator extends MeasurementValidator {

    private static final double METRIC_MIN_VALUE = 10;
    private static final double METRIC_MAX_VALUE = 250;
    /**
     * 10 cm / 30.48 = 0.328084 ft and 250 cm / 30.48 = 8.2021 ft, so both unit systems allow the
     * same physical range.
     */
    private static final double IMPERIAL_MIN_VALUE = 0.328084;
    private static final double IMPERIAL_MAX_VALUE = 8.2021;

    private static final int METRIC_DECIMALS = 1;
    private static final int IMPERIAL_DECIMALS = 1;

    public HeightValidator(Context context) {
        super(context);
    }

    public HeightValidator(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HeightValidator(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public boolean validate() {
        return super.validate() && validateRange(getDoubleValue());
    }

    @Override
    public void setUnit() {
        // length unit 7 is centimetres
        unit = Dao.settings().localDao().getInt("length", UnitTable.getDefaultUnit("length")) == 7
                ? getContext().getString(R.string.unit_cm)
                : getContext().getString(R.string.unit_ft);
    }
    
    private boolean validateRange(double value) {
        // The test is inclusive and written as a negation so that NaN also fails; in centimetres
        // 250 passes while 250.1 or 5 shows the message with the limits 10 and 250.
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
        
        // Reading the setting on each call means a unit change takes effect at the next validation
        // without recreating the validator.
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
