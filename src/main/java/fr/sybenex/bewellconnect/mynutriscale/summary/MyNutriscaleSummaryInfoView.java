/*
 * Container for the summary screen's data. The presenter fills one instance with today's info, the
 * seven-day food summary and the activity summary, and the fragment binds each part.
 */
package fr.sybenex.bewellconnect.mynutriscale.summary;

import java.io.Serializable;

public class MyNutriscaleSummaryInfoView {

    /**
     * Serializable because the fragment passes it in a Bundle to the goals editor.
     */
    public static class TodayInfo implements Serializable {

        public double dailyCaloricIntake;
        public int caloriesConsumedColorCompletionArc;
        public double caloriesConsumedRounded;
        public int carbsColorCompletionArc;
        public double carbsConsumed;
        public double carbsCalculated;
        public double carbsConsumedProcent;
        public String carbsDescription;

        public int proteinsColorCompletionArc;
        public double proteinsConsumed;
        public double proteinsCalculated;
        public double proteinsConsumedProcent;
        public String proteinsDescription;

        public int lipidsColorCompletionArc;
        public double lipidsConsumed;
        public double lipidsCalculated;
        public double lipidsConsumedProcent;
        public String lipidsDescription;

        public String dailyCaloricDescription;
        public double caloriesConsumedProcentRounded;
    }

    static class FoodSummary {
        int averageKcal;
        int averageCarbs;
        int averageProteins;
        int averageLipids;

        /**
         * Both food names stay null when no food was found in the week, which the fragment treats
         * as no data.
         */
        String highestFoodName;
        int highestFoodKcal;
        String highestFoodUnits;

        String lowestFoodName;
        int lowestFoodKcal;
        String lowestFoodUnits;
    }

    static class ActivitySummary {

        /**
         * Hours texts, all null when the profile has no activity data.
         */
        String withoutActivityText;
        String sittingPositionText;
        String standingPositionText;
        String lowActivityText;
        String mediumActivityText;
        String highActivityText;
    }

    TodayInfo todayInfo;
    FoodSummary foodInfo;
    ActivitySummary activityInfo;

}
