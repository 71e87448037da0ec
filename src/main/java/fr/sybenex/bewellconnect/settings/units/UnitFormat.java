/*
 * Formats numbers with up to a given count of fraction digits, optionally followed by a space and
 * the unit's label from UnitTable. The patterns use only '#', so trailing zeros are dropped, and
 * the decimal symbols follow the default locale.
 */
package fr.sybenex.bewellconnect.settings.units;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;

public class UnitFormat {

    private static DecimalFormat buildFormat(int precision) {
        // Precision 0 gives the pattern "#", with no fraction. Precision 3 builds "#.###", so
        // format(1.23456, 3) yields "1.235" in a locale that uses a dot separator.
        if (precision == 0) {
            return new DecimalFormat("#",  DecimalFormatSymbols.getInstance());
        }
        StringBuilder builder = new StringBuilder("#.");
        for (int i = 0; i < precision; i++) {
            builder.append("#");
        }

        return new DecimalFormat(builder.toString(),  DecimalFormatSymbols.getInstance());
    }

    public static String addLabel(double value, int unit, int precision) {
        // Throws IllegalArgumentException through UnitTable.getLabel when the unit has no labelIds
        // entry.
        String label = UnitTable.getStringLabel(unit, value);
        DecimalFormat DecimalFormat;
        // Precision 1 and 2 use fixed patterns; any other value goes through buildFormat, which
        // would build the same patterns for those two.
        switch (precision) {
            case 1:
                DecimalFormat = new DecimalFormat("#.#",  DecimalFormatSymbols.getInstance());
                break;
            case 2:
                DecimalFormat = new DecimalFormat("#.##",  DecimalFormatSymbols.getInstance());
                break;
            default:
                DecimalFormat = buildFormat(precision);
        }

        return DecimalFormat.format(value) + " " + label;
    }

    public static String format(double value, int precision) {
        DecimalFormat DecimalFormat;
        switch (precision) {
            case 1:
                DecimalFormat = new DecimalFormat("#.#",  DecimalFormatSymbols.getInstance());
                break;
            case 2:
                DecimalFormat = new DecimalFormat("#.##",  DecimalFormatSymbols.getInstance());
                break;
            default:
                DecimalFormat = buildFormat(precision);
        }

        return DecimalFormat.format(value);
    }
}
