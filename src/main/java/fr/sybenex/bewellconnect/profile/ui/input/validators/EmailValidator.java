/*
 * Checks an email input on top of the base MeasurementValidator checks, marking the field with a
 * localized error or clearing it. It takes no unit, and its numeric bounds and decimal count are
 * zero because no number range applies to an address.
 */
package fr.sybenex.bewellconnect.profile.ui.input.validators;

import android.content.Context;
import android.util.AttributeSet;

import fr.sybenex.bewellconnect.R;
import fr.sybenex.bewellconnect.util2.AppUtils;
import fr.sybenex.bewellconnect.profile.ui.input.MeasurementValidator;

public class EmailValidator extends MeasurementValidator {

    public EmailValidator(Context context) {
        super(context);
    }

    public EmailValidator(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EmailValidator(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public boolean validate() {
        // The email check runs only when the base check passes, so a base failure keeps its own
        // outcome and the address is never tested.
        return super.validate() && validateEmail(getValue());
    }

    @Override
    public void setUnit() {
        unit = "";
    }
    
    public boolean validateEmail(String email) {
        if (AppUtils.isValidEmail(email)) {
            inputField.setError(null);
            return true;
        }
        else {
            inputField.setError(getContext().getString(R.string.email_invalid));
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
