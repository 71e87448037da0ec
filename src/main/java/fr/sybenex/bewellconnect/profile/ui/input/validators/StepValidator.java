/*
 * Validates a step length entry, with bounds chosen from the length unit setting each time they
 * are read. After the base checks pass, the parsed value must lie within the inclusive range,
 * otherwise the field shows a message built from the two formatted limits. Units are centimetres
 * or feet, both covering 20 to 250 cm.
 */
package fr.sybenex.bewellconnect.profile.ui.input.validators;

import android.content.Context;
import android.util.AttributeSet;

import fr.sybenex.bewellconnect.R;
import fr.sybenex.bewellconnect.util2.AppUtils;
import fr.sybenex.bewellconnect.profile.ui.input.MeasurementValidator;
import fr.sybenex.bewellconnect.settings.units.UnitTable;
import fr.sybenex.bewellconnect.zbase.data.Dao;

public class StepValidator extends MeasurementValidator {

    private static final double METRIC_MIN_VALUE = 20;
    private static final double METRIC_MAX_VALUE = 250;
    /**
     * 20 cm / 30.48 = 0.656168 ft; the maximum is the same 250 cm in feet, 8.2021.
     */
    private static final double IMPERIAL_MIN_VALUE = 0.656168;
    private static final double IMPERIAL_MAX_VALUE = 8.2021;

    private static final int METRIC_DECIMALS = 1;
    private static final int IMPERIAL_DECIMALS = 1;

    public StepValidator(Context context) {
        super(context);
    }

    public StepValidator(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public StepValidator(Context context, AttributeSet attrs, int defStyle) {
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
        // Negating the conjunction rejects NaN as well as out-of-range numbers; in feet, 0.5 fails
        // and the message carries the limits as formatted by AppUtils.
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
        // Each getter queries the settings store again, so a failing check reads the setting up to
        // four times, twice in the test and twice for the message.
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
