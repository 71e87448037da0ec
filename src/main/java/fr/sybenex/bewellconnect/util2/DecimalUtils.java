/*
 * Static helpers for decimal numbers: a list of one-decimal labels over a range, formatting with a
 * space as the grouping separator, parsing text in the default locale, and rounding. The parsing
 * helpers log a ParseException and return 0, so a failed parse looks like zero to the caller.
 */
package fr.sybenex.bewellconnect.util2;

import com.dralerio.utils.Logs;

import fr.sybenex.bewellconnect.settings.units.UnitFormat;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.text.ParseException;
import java.util.Locale;

public class DecimalUtils {

    public static String[] buildDecimalArray(double minVal, double maxVal) {
        // Size is the number of tenths in the range, inclusive: 1.0 to 2.0 gives 20 - 10 + 1 = 11
        // entries.
        int arraySize = ((int) Math.round(maxVal * 10)) - ((int) Math.round(minVal * 10)) + 1;
        String[] decimalValues = new String[arraySize];

        int index = 0;

        double interval = 0.1;
        double val = minVal;
        // Repeated addition of 0.1 drifts, so val can land just above maxVal; the 0.01 tolerance
        // still includes that last step, while the next one, about 0.1 beyond, ends the loop.
        while ((val - maxVal) <= 1.0 / 100) {
            decimalValues[index] = UnitFormat.format(val, 1);
            val += interval;
            index++;
        }

        return decimalValues;
    }

    public static String formatAsDoubleWithSpaceSeparator(float value) {
        DecimalFormatSymbols otherSymbols = DecimalFormatSymbols.getInstance();
        otherSymbols.setGroupingSeparator(' ');

        // Grouping by thousands with a space, up to two decimals, and the default locale's decimal
        // separator: 1234 gives "1 234".
        DecimalFormat f = new DecimalFormat("###,###.##",otherSymbols);
        return f.format(value);
    }

    public static String formatAsIntWithSpaceSeparator(float value) {
        DecimalFormatSymbols otherSymbols = DecimalFormatSymbols.getInstance();
        otherSymbols.setGroupingSeparator(' ');

        DecimalFormat f = new DecimalFormat("###,###",otherSymbols);
        // The cast truncates toward zero before formatting, so 1234.9f gives "1 234".
        return f.format((int)value);
    }

    /**
     * Whole numbers print without a fraction: 3.0 gives "3", 3.5 gives "3.5".
     */
    public static String formatDouble(double d) {
        if(d == (int) d)
            return String.valueOf((int)d);
        else
            return String.valueOf(d);
    }

    /**
     * Compares raw bits, so 0.0f and -0.0f are unequal while a NaN equals a NaN with the same
     * bits.
     */
    public static boolean isEqualToFloat(float a, float b) {
        return (Float.floatToRawIntBits(a) == Float.floatToRawIntBits(b));
    }

    public static double parseLocaleDouble(String value) {
        NumberFormat format = NumberFormat.getInstance(Locale.getDefault());
        try {
            return format.parse(value).doubleValue();
        } catch (ParseException e) {
            Logs.e(e);
        }
        return 0;
    }

    public static float parseLocaleFloat(String value) {
        NumberFormat format = NumberFormat.getInstance(Locale.getDefault());
        try {
            return format.parse(value).floatValue();
        } catch (ParseException e) {
            Logs.e(e);
        }
        return 0;
    }

    /**
     * Scales, rounds half up and scales back: value 1.26 with 1 place gives 12.6, rounded to 13,
     * then 1.3.
     */
    public static double round(double value, int places) {
        double scale = Math.pow(10, places);
        return Math.round(value * scale) / scale;
    }

    public static double roundToOneDecimal(double value) {
        // Formats to one decimal with the locale's symbols, then parses with the same locale so
        // the separator matches: 2.46 gives "2.5", then 2.5.
        DecimalFormat decimalFormat = new DecimalFormat("#.#", DecimalFormatSymbols.getInstance());
        NumberFormat numberFormat = NumberFormat.getInstance(Locale.getDefault());
        try {
            return numberFormat.parse(decimalFormat.format(value)).doubleValue();
        } catch (ParseException e) {
            Logs.e(e);
        }
        return 0;
    }

    /**
     * Rounds the hundredths of the fraction to tenths: 3.47 gives 47, then 4.7 rounds to 5, so
     * 3.5. The result passes through float, so 3.4 comes back as about 3.4000000953674316.
     */
    public static double trimToOneDecimal(double value) {
        double scale = Math.pow(10, 2);
        double decimalLong = (value - (int) value) * scale;
        decimalLong = Math.round(decimalLong / 10);
        double newAge = (int) value + (decimalLong / 10);
        return (float) newAge;
    }
}
