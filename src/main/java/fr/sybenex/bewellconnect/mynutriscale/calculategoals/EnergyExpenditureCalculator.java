/*
 * Estimates a profile's daily energy expenditure from minutes spent at six activity levels plus
 * age, gender, height and weight. activityHoursByLevel turns the minutes into hours.
 * calculateDailyEnergy weights those hours by fixed coefficients into a daily average, then scales
 * it by a body-size factor and a product of mass, height and age terms. The profile is fixed at
 * construction and read on each call.
 */
package fr.sybenex.bewellconnect.mynutriscale.calculategoals;

import fr.sybenex.bewellconnect.profile.data.holders.Gender;
import fr.sybenex.bewellconnect.profile.data.holders.ProfileListResponse;

import java.util.HashMap;

public class EnergyExpenditureCalculator {
    /**
     * Per-hour weights for the six levels, in the array order used below: without activity 1,
     * sitting 1.5, standing 2.2, low 3, medium 3.5, high 5.
     */
    private static final float MEDIUM_ACTIVITY_COEFFICIENT = 3.5f;
    private static final float HIGH_ACTIVITY_COEFFICIENT = 5.0f;
    private static final float LOW_ACTIVITY_COEFFICIENT = 3.0f;
    private static final float WITHOUT_ACTIVITY_COEFFICIENT = 1f;
    private static final float SITTING_POSITION_COEFFICIENT = 1.5f;
    private static final float STANDING_POSITION_COEFFICIENT = 2.2f;
    private static final float HOURS_IN_A_DAY = 24f;
    private static final int MINUTES_IN_HOUR = 60;
    private static final int MALE = 1;
    private static final int FEMALE = 2;
    private ProfileListResponse profile;

    public EnergyExpenditureCalculator(ProfileListResponse profile) {
        this.profile = profile;
    }

    /**
     * Expects all six keys to be present, since each get is unboxed for the comparison; zero or
     * negative minutes become 0 hours. For example, 90 minutes standing gives 1.5 hours at index
     * 2.
     */
    private float[] activityHoursByLevel(HashMap<String, Float> dailyActivity) {
        float[] hoursInActivitiesArray = new float[6];
        hoursInActivitiesArray[0] = dailyActivity.get("withoutActivity") > 0 ? dailyActivity.get("withoutActivity") / MINUTES_IN_HOUR : 0;
        hoursInActivitiesArray[1] = dailyActivity.get("sittingPosition") > 0 ? dailyActivity.get("sittingPosition") / MINUTES_IN_HOUR : 0;
        hoursInActivitiesArray[2] = dailyActivity.get("standingPosition") > 0 ? dailyActivity.get("standingPosition") / MINUTES_IN_HOUR : 0;
        hoursInActivitiesArray[3] = dailyActivity.get("lowActivity") > 0 ? dailyActivity.get("lowActivity") / MINUTES_IN_HOUR : 0;
        hoursInActivitiesArray[4] = dailyActivity.get("mediumActivity") > 0 ? dailyActivity.get("mediumActivity") / MINUTES_IN_HOUR : 0;
        hoursInActivitiesArray[5] = dailyActivity.get("highActivity") > 0 ? dailyActivity.get("highActivity") / MINUTES_IN_HOUR : 0;
        return hoursInActivitiesArray;
    }

    public float calculateDailyEnergy() {
        HashMap<String, Float> dailyActivity = profile.getDailyActivity();
        float basalEnergyExpenditure = 0f;
        if (dailyActivity != null) {
            float[] hoursInActivitiesArray = activityHoursByLevel(dailyActivity);
            float[] activityCoefficientArray = {WITHOUT_ACTIVITY_COEFFICIENT, SITTING_POSITION_COEFFICIENT, STANDING_POSITION_COEFFICIENT, LOW_ACTIVITY_COEFFICIENT, MEDIUM_ACTIVITY_COEFFICIENT, HIGH_ACTIVITY_COEFFICIENT};

            // Runs once per map entry, so with exactly the six keys each level is summed once.
            // Example: 8 h without activity, 8 h sitting, 4 h standing, 2 h low, 1 h medium and 1
            // h high give 8 + 12 + 8.8 + 6 + 3.5 + 5 = 43.3.
            for (int i = 0; i < dailyActivity.size(); i++) {
                basalEnergyExpenditure += hoursInActivitiesArray[i] * activityCoefficientArray[i];
            }
            // A zero sum, as when no minutes are recorded, skips the body terms and returns 0; a
            // null activity map also returns 0.
            if (Float.compare(basalEnergyExpenditure, 0f) != 0) {
                // 43.3 / 24 ≈ 1.80, the average weight per hour over the day.
                float averageActivityExpended = basalEnergyExpenditure / HOURS_IN_A_DAY;
                int age = profile.getAgeInYears();
                int gender = Gender.fromStr(profile.getGender()) == Gender.MALE ? MALE : FEMALE;
                float height = profile.getFloatHeight();
                float weight = profile.getFloatWeight();
                float maleNeumannCoeficient = 1.083f;
                float femaleNeumannCoeficient = 0.963f;
                double neumannCoefficient = gender == FEMALE ? femaleNeumannCoeficient : maleNeumannCoeficient;
                // Weight over height squared, with height taken in centimetres: 70 kg and 175 cm
                // give 10000 * 70 / 30625 ≈ 22.86. broca then becomes 1 - 0.86 * 0.01 ≈ 0.991, so
                // values above 22 lower the factor and values below 22 raise it.
                float mifflinGeorgiefConstant = 10000f * weight / (height * height);
                float broca = 1f - (mifflinGeorgiefConstant - 22f) * 0.01f;
                double watsonIndexInverse = Math.pow(age, -0.13);
                double taylorAgillGalapongArgument = Math.pow((height / 100), 0.5);
                double harwWestmoerenKatchMcardleArgument = Math.pow(weight, 0.48);
                // The product is rounded to a whole number before the final multiplication, and
                // that result is rounded again, so this branch returns a whole number.
                long harwWestmoerenKatchMcardle = Math.round(neumannCoefficient * harwWestmoerenKatchMcardleArgument * taylorAgillGalapongArgument * watsonIndexInverse * 239.23444976076556);

                basalEnergyExpenditure = Math.round(averageActivityExpended * broca * harwWestmoerenKatchMcardle);
            }
        }
        return basalEnergyExpenditure;
    }
}
