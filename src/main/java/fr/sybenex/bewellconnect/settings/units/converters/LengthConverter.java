/*
 * Converts lengths between units 7 and 8 with the factor 0.393701, and splits a value into whole
 * feet and inches for the profile_height_displayed string.
 */
package fr.sybenex.bewellconnect.settings.units.converters;

import fr.sybenex.bewellconnect.R;
import fr.sybenex.bewellconnect.application.BWCApp;

public class LengthConverter implements UnitConverter {

    @Override
    public double convert(double value, int fromUnit, int toUnit) {
        if (fromUnit == toUnit) {
            return value;
        }
        switch (toUnit) {
            case 7: // to centimetres
                return value / 0.393701;
            case 8: // to inches
                return value * 0.393701;
            default:
                throw new IllegalArgumentException("toUnit must be LENGTH_CM or LENGTH_IN");
        }
    }

    @Override
    public String getKey() {
        return "length";
    }

    public String formatFeetInches(double value) {
        int ft = getFeet(value);
        int inch = getInches(value);

        return BWCApp.getApp().getString(R.string.profile_height_displayed, ft, inch);
    }

    /**
     * The value is divided by 2.54 and rounded to whole inches before the split, so 180 gives 71
     * inches, which is 5 feet 11. getInches rounds the same way, so 182.8 gives 72 inches, shown
     * as 6 feet 0 rather than 5 feet 12.
     */
    public int getFeet(double value) {
        int inch = (int) Math.round(value / 2.54);
        int ft = inch / 12;

        return ft;
    }

    public int getInches(double value) {
        int inch = (int) Math.round(value / 2.54);
        return inch % 12;
    }
}
