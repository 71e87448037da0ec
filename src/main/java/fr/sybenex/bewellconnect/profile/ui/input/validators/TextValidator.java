/*
 * Configures a plain text input with no unit and zero numeric bounds and decimals; it does not
 * override validate, so acceptance rests entirely on the base MeasurementValidator rules.
 */
package fr.sybenex.bewellconnect.profile.ui.input.validators;

import android.content.Context;
import android.util.AttributeSet;

import fr.sybenex.bewellconnect.profile.ui.input.MeasurementValidator;

public class TextValidator extends MeasurementValidator {

    public TextValidator(Context context) {
        super(context);
    }

    public TextValidator(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TextValidator(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void setUnit() {
        unit = "";
    }

    @Override
    public double getMinValue() {
        // No code in this class compares the input against these zero limits.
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
