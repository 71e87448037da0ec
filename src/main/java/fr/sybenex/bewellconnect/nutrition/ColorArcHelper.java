/*
 * Turns a nutrient value into an indicator color for a consumption arc: green in a target band,
 * yellow in the margins around it, red past the alert bounds, and a fallback color otherwise.
 * Energy is judged by percent of target, while proteins, lipids and carbs take bands chosen by
 * weight goal and all go through pickColor. The four colors are read from app resources once, when
 * the class initializes.
 */
package fr.sybenex.bewellconnect.nutrition;

import androidx.core.content.ContextCompat;

import fr.sybenex.bewellconnect.R;
import fr.sybenex.bewellconnect.application.BWCApp;
import fr.sybenex.bewellconnect.mynutriscale.data.WeightGoalType;

public final class ColorArcHelper {
    public static final String  KCAL    = "Kcal";
    public static final String  G       = "g";
    public static final String  MG      = "mg";
    public static final String  MCG     = "mcg";
    public static final String  ML      = "ml";
    public static final String  FL_OZ   = "fl oz";
    public static final String  OZ      = "oz";
    /**
     * Class initialization reads these through BWCApp's context, so that context must exist before
     * any method here is first called.
     */
    private static final int RED    = ContextCompat.getColor(BWCApp.getAppContext(), R.color.nutri_indicator_red);
    private static final int YELLOW = ContextCompat.getColor(BWCApp.getAppContext(), R.color.nutri_indicator_yellow);
    private static final int GREEN  = ContextCompat.getColor(BWCApp.getAppContext(), R.color.nutri_indicator_green);
    private static final int INVALID= ContextCompat.getColor(BWCApp.getAppContext(), R.color.black_50);

    public static final float FACTOR_DEJ_LOSE = 0.9f;
    public static final float FACTOR_DEJ_GAIN = 1.1f;

    // Outside [alertMin, alertMax] is red, the low/high margins are yellow, the best range is green.
    private static int pickColor(double currentValue, double alertMin, double alertMax,
                                         double lowM, double lowSup, double highInf, double highM,
                                         double bestInf, double bestSup) {
        // Red is tested first, so a value sitting on an alert bound, such as 10 for proteins,
        // passes on to the yellow and green tests.
        if (currentValue < alertMin || currentValue > alertMax) {
            return RED;
        }
        if ((currentValue >= lowM && currentValue < lowSup)
                || (currentValue > highInf && currentValue <= highM)) {
            return YELLOW;
        }
        // The margin checks exclude lowSup and highInf, so a value exactly there lands here: with
        // the KEEP protein bands, 13 and 17 are green while 12.9 is yellow. A NaN fails every
        // comparison and falls through to INVALID.
        if (currentValue >= bestInf && currentValue <= bestSup) {
            return GREEN;
        }
        return INVALID;
    }

    public static int getKcalColorConsumptionArc(int percent) {
        // Example: 100 is green, 90 or 110 is yellow, and 80 or 120 is red.
        if (percent >= 95 && percent <= 105) {
            return GREEN;
        }
        if ((percent >= 85 && percent < 95) || (percent > 105 && percent <= 115)) {
            return YELLOW;
        }
        if (percent >= 85 && percent <= 115) {
            return INVALID;
        }
        return RED;
    }

    public static int getProteinsColorConsumptionArc(WeightGoalType weightGoalType,
                                                     double currentProteins) {
        // A null goal makes this enum switch throw NullPointerException, and a goal constant
        // without a case here returns INVALID.
        switch (weightGoalType) {
            case LOSE:
            case GAIN:
                return pickColor(currentProteins, 10, 25, 10, 15, 20, 25, 15, 20);
            case KEEP:
                return pickColor(currentProteins, 10, 20, 10, 13, 17, 20, 13, 17);
        }
        return INVALID;
    }

    public static int getLipidsColorConsumptionArc(WeightGoalType weightGoalType,
                                                   double currentLipids) {
        switch (weightGoalType) {
            case LOSE:
                return pickColor(currentLipids, 25, 40, 25, 30, 35, 40, 30, 35);
            case KEEP:
                return pickColor(currentLipids, 30, 43, 30, 35, 40, 43, 35, 40);
            case GAIN:
                return pickColor(currentLipids, 30, 45, 30, 35, 40, 45, 35, 40);
        }
        return INVALID;
    }

    public static int getGlucidsColorConsumptionArc(WeightGoalType weightGoalType,
                                                    double currentGlucids) {
        switch (weightGoalType) {
            case LOSE:
                return pickColor(currentGlucids, 35, 55, 35, 40, 50, 55, 40, 50);
            case KEEP:
            case GAIN:
                return pickColor(currentGlucids, 35, 60, 35, 40, 55, 60, 40, 55);

        }
        return INVALID;
    }



}
