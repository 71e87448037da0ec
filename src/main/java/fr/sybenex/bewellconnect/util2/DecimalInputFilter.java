/*
 * Vets each edit to a text field by building the text the edit would produce, turning commas into
 * dots and parsing it as a double. The edit is kept (null returned) only if the value is within
 * the upper limit, has at most maxDecimals fraction digits, and does not extend text already equal
 * to maxValue. Otherwise, or when the text does not parse, "" is returned and the inserted text is
 * dropped.
 */
package fr.sybenex.bewellconnect.util2;

import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;

public class DecimalInputFilter implements InputFilter {

    private double minValue;
    private double maxValue;
    private int    maxDecimals;

    public DecimalInputFilter(double minVal, double maxVal, int maxDecimal) {
        minValue = minVal;
        maxValue = maxVal;
        maxDecimals = maxDecimal;
    }

    // Only the upper bound is enforced, taken as the larger of the two limits.
    private boolean isWithinBounds(double min, double max, double value) {
        if (max > min) {
            return value <= max;
        }
        return value <= min;
    }

    private boolean hasTooManyDecimals(String value) {
        // Text ending in a dot, such as "12.", splits into one part, so a trailing separator is
        // allowed while decimals are still to be typed.
        return value.contains(".") && value.split("\\.").length > 1 &&
                value.split("\\.")[1].length() > maxDecimals;
    }

    /**
     * True when the current text already equals maxValue and the edit lengthens it; with maxValue
     * 300, "300" becoming "300." is refused.
     */
    private boolean isZeroBeingExtended(String dest, String source) {
        return matchesMaxValue(dest) && source.length() > dest.length();
    }

    private boolean matchesMaxValue(String value) {
        // Empty text counts as 0, and both sides go through String.valueOf(double), so "300" and
        // 300.0 both give "300.0" and match.
        double number = !TextUtils.isEmpty(value) ? Double.valueOf(value.replace(",", ".")) : 0;
        return String.valueOf(number).equals(String.valueOf(maxValue));
    }

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        try {
            String startValue = dest.toString().substring(0, dstart) + dest.toString().substring(dend, dest.toString().length());
            String resultingTxt = startValue.substring(0, dstart) + source.toString() + startValue.substring(dstart, startValue.length());

            resultingTxt = resultingTxt.replace(",", ".");
            double newVal = Double.parseDouble(resultingTxt);

            if (isWithinBounds(minValue, maxValue, newVal) && !hasTooManyDecimals(resultingTxt) &&
                    !isZeroBeingExtended(dest.toString(), resultingTxt)) {
                return null;
            }
        } catch (NumberFormatException nfe) {
            nfe.printStackTrace();
        }
        return "";
    }
}
