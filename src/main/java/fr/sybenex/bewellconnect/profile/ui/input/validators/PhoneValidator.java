/*
 * Checks a phone number input after the base MeasurementValidator checks, setting a localized
 * error on the field when AppUtils rejects the number and clearing it otherwise. The unit is empty
 * and the numeric bounds and decimals are zero, as no number range applies.
 */
package fr.sybenex.bewellconnect.profile.ui.input.validators;

import android.content.Context;
import android.util.AttributeSet;

import fr.sybenex.bewellconnect.R;
import fr.sybenex.bewellconnect.util2.AppUtils;
import fr.sybenex.bewellconnect.profile.ui.input.MeasurementValidator;

public class PhoneValidator extends MeasurementValidator {

    public PhoneValidator(Context context) {
        super(context);
    }

    public PhoneValidator(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PhoneValidator(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public boolean validate() {
        // Because of the short-circuit, the phone format is tested only when the base check
        // succeeds.
        return super.validate() && validatePhone(getValue());
    }

    @Override
    public void setUnit() {
        unit = "";
    }
    
    private boolean validatePhone(String phone) {
        if (AppUtils.isValidPhone(phone)) {
            // Passing null removes an error left on the field by an earlier failed attempt.
            inputField.setError(null);
            return true;
        }
        else {
            inputField.setError(getContext().getString(R.string.profile_phone_invalid));
            return false;
        }
    }

    @Override
    public double getMinValue() {
        return 0;
    }

    @Override
    public double getMaxValue() {
        return 0;
    }

    @Override
    public int getNumberOfDigitsAfterSeparator() {
        return 0;
    }
}
