/*
 * Static helpers for body metrics and weight-goal tracking. The BMI helpers divide weight by the
 * square of height converted from centimetres to metres and return 0 when height is zero. The goal
 * helpers each fetch the current profile from Dao and its WeightGoal limits on every call,
 * deriving the goal weight, days left and 0–100 progress values from them. validateScaleData
 * rebuilds a reading, keeping percentages only when they are at most 100.
 */
package fr.sybenex.bewellconnect.myscale.data.logic;

import android.text.TextUtils;

import fr.sybenex.bewellconnect.goals.GoalSettings;
import fr.sybenex.bewellconnect.goals.ValueRange;
import fr.sybenex.bewellconnect.goals.weight.WeightGoal;
import fr.sybenex.bewellconnect.myscale.data.holders.ScaleBleData;
import fr.sybenex.bewellconnect.profile.data.holders.Gender;
import fr.sybenex.bewellconnect.profile.data.holders.ProfileListResponse;
import fr.sybenex.bewellconnect.util2.DateUtils2;
import fr.sybenex.bewellconnect.zbase.data.Dao;

import java.util.Date;
import java.util.List;

public class ScaleLogic {


    /**
     * Zero is what the BMI helpers return for a zero height; SendScaleDataJsonBuilder checks bmi
     * != 0 for the same reason.
     */
    public static final  int    BMI_CANNOT_BE_COMPUTED    = 0;
    public static final  String NO_DATA                   = "-";
    private static final float GOAL_ACHIEVED = 0;
    /**
     * 86,400,000 ms per day; dividing by it truncates partial days.
     */
    private static final long  MILLIS_TO_DAYS_FACTOR = 24L * 60L * 60L * 1000L;
    /**
     * Returned by getWeightLeftToAchieveGoal when current or goal weight is missing.
     */
    private static final Float    WEIGHT_CANNOT_BE_COMPUTED = null;

    /**
     * Returns 0 unless shouldDisplayBmi allows it, e.g. 80 kg at 180 cm gives 80 / 3.24 ≈ 24.69.
     */
    public static float getBMI(ProfileListResponse profile) {
        float bmi = 0;
        if (profile.shouldDisplayBmi()) {
            float weight = profile.getFloatWeight();
            float height = profile.getFloatHeight()/100;
            if (height != 0) {
                bmi = (float)( weight / Math.pow(height, 2));
            }
        }
        return bmi;
    }

    /**
     * Same formula as the profile overload, but with height given directly in centimetres.
     */
    public static float getBMIFromWeight(double weight, float height) {
        float bmi = 0;
        if (height != 0) {
            bmi = (float) (weight / Math.pow(height/100f, 2));
        }
        return bmi;
    }

    /**
     * Takes weight from the caller, such as a fresh scale reading, and only height from the
     * profile.
     */
    public static float getBMIFromWeight(float weight, ProfileListResponse profile) {
        float bmi = 0;
        float height = profile.getFloatHeight();
        if (height != 0) {
            bmi = (float) (weight / Math.pow(height/100f, 2));
        }
        return bmi;
    }

    /**
     * Progress is the elapsed share of the goal period, e.g. 90 total days with 30 left gives
     * round(100 − 33.33) = 67; no due date or a zero-length period gives 0.
     */
    public static int getDateProgress() {
        ProfileListResponse    profile      = Dao.profile().getCurrentProfile();
        GoalSettings goalSettings = new WeightGoal(profile).getWeightLimits();
        if (goalSettings != null) {
            Date startDate = DateUtils2.parseDate(goalSettings.creationDate);
            Date goalDueDate  = DateUtils2.parseDate(goalSettings.completionDate);
            Integer daysLeft = getDaysLeft();
            if (daysLeft == null) {
                return 0;
            }
            if (daysLeft < 0) {
                return 100;
            }
            // Whole days between creation and completion, truncated toward zero.
            int totalDays = (int) ((goalDueDate.getTime() - startDate.getTime()) / (MILLIS_TO_DAYS_FACTOR));
            if (totalDays != 0) {
                int     progress  = Math.round(100.0f - (100.0f * (float) daysLeft / totalDays));
                if (progress > 100) return 100;
                if (progress < 0) return 0;
                return progress;
            }
        }
        return 0;
    }

    /**
     * Returns days until completion, truncated and clamped so a past due date gives 0; null when
     * there is no goal or the date does not parse.
     */
    public static Integer getDaysLeft() {
        ProfileListResponse    profile      = Dao.profile().getCurrentProfile();
        GoalSettings goalSettings = new WeightGoal(profile).getWeightLimits();
        if (goalSettings == null) {
            return null;
        }
        String goalDueDateString = goalSettings.completionDate;
        Date   goalDueDate       = DateUtils2.parseDate(goalDueDateString);
        Date   currentDate       = new Date();
        if (goalDueDate != null) {
            long timeDifference = goalDueDate.getTime() - currentDate.getTime();
            long days           = timeDifference / (MILLIS_TO_DAYS_FACTOR);
            return days > 0 ? (int) days : 0;
        }
        return null;
    }

    /**
     * Returns NO_DATA ("-") when there is no goal or no completion date.
     */
    public static String getGoalDueDate() {
        ProfileListResponse    profile      = Dao.profile().getCurrentProfile();
        GoalSettings goalSettings = new WeightGoal(profile).getWeightLimits();
        if ((goalSettings == null) || (goalSettings.completionDate == null)) {
            return NO_DATA;
        }
        return DateUtils2.formatDateForDisplay(DateUtils2.parseDate(goalSettings.completionDate));
    }

    /**
     * E.g. start 90, goal 80, current 85: 100·(−5)/(−10) = 50 and ceil gives progress 50; a ratio
     * of 33.3 rounds up to 34, giving 66. Passing the goal in the intended direction gives 100,
     * and a zero current weight, a start equal to the goal or any exception gives 0.
     */
    public static int getGoalProgress() {
        ProfileListResponse    profile      = Dao.profile().getCurrentProfile();
        GoalSettings goalSettings = new WeightGoal(profile).getWeightLimits();

        if ((goalSettings != null) && (profile.getFloatWeight() != 0f)) {
            try {
                float startWeight = goalSettings.startValue;
                float currentWeight = profile.getFloatWeight();

                float goalWeight = getGoalWeight();

                float fullGoalDiff = goalWeight - startWeight;
                float goalDiff = goalWeight - currentWeight;

                if ((startWeight > goalWeight) && (currentWeight < goalWeight)) {
                    return 100;
                }
                if ((startWeight < goalWeight) && (currentWeight > goalWeight)) {
                    return 100;
                }
                if (fullGoalDiff != 0) {
                    int progress = 100 - (int) Math.ceil(
                                    (100f * goalDiff / fullGoalDiff));

                    if (progress > 100) return 100;
                    if (progress < 0) return 0;

                    return progress;
                }
            } catch (Exception ignore) {
            }
        }
        return 0;
    }

    /**
     * Goal weight is the upper bound ("to") of the first green range; an empty range list gives 0.
     */
    public static float getGoalWeight() {
        ProfileListResponse    profile      = Dao.profile().getCurrentProfile();
        GoalSettings goalSettings = new WeightGoal(profile).getWeightLimits();
        if(goalSettings != null) {
            List<ValueRange> values = goalSettings.green;
            if (!values.isEmpty()) {
                return (float) values.get(0).to;
            }
        }
        return 0.0f;
    }

    /**
     * BMI the profile would have at its ideal weight; 0 when height is zero or the ideal weight is
     * 0.
     */
    public static float getIdealBMI(ProfileListResponse profile) {
        float height      = profile.getFloatHeight();
        float idealWeight = getIdealWeight(profile);

        float bmi = 0;
        float meters = height / 100;
        if (meters != 0) {
            bmi = (float) (idealWeight / Math.pow(meters, 2));
        }
        return bmi;
    }

    /**
     * E.g. male at 180 cm: (−130.736 + 1.6·180)·0.454 = 157.264·0.454 ≈ 71.4 kg. The under-18
     * check runs only when height is positive, and a non-positive height also gives 0.
     */
    public static float getIdealWeight(ProfileListResponse profile) {
        int age    = profile.getAge();
        float height = profile.getFloatHeight();
        float baseValue;

        if (profile.getGender().equals(Gender.MALE.genderStr)) {
            baseValue = -130.736f;
        } else {
            baseValue = -111.62f;
        }
        float weight = 0;
        if (height > 0) {
            if (profile.getGender().equals(Gender.MALE.genderStr)) {
                weight = (float) ((float) (baseValue + 1.6f * (double) height) * 0.454);
            } else {
                weight = (float) ((float) (baseValue + 1.431 * height) * 0.454);
            }

            if (age < 18) {
                return 0;
            }
        }
        return weight;
    }

    /**
     * Returns three values for the current profile: [0] scaled by 1.375, [1] by 1.55, [2]
     * unscaled; any gender other than the male string uses 0.963. Age must be positive, since
     * pow(0, −0.13) is infinite.
     */
    public static float[] getRecommendedCalories() {
        ProfileListResponse profile = Dao.profile().getCurrentProfile();
        String    gender=profile.getGender();
        double weight= profile.getFloatWeight();
        double height= profile.getFloatHeight();
        double gender_const = 0.963 ;
        int age=profile.getAge();

        if (!TextUtils.isEmpty(gender)) {
            if(gender.equals(Gender.MALE.genderStr)) {
                gender_const=1.083 ;
            }
            else {gender_const=0.963;}
        }
        float calories[]=new float [3];
        calories[0]=(float) ((gender_const*Math.pow(weight,0.48)*Math.pow(height/100,0.5)*Math.pow(age,-0.13)*1.375)*238.9200812328276);
        calories[1]=(float) ((gender_const*Math.pow(weight,0.48)*Math.pow(height/100,0.5)*Math.pow(age,-0.13)*1.55)*238.9200812328276);
        calories[2]=(float) ((gender_const*Math.pow(weight,0.48)*Math.pow(height/100,0.5)*Math.pow(age,-0.13))*238.9200812328276);
        return calories;
    }

    /**
     * Inverse of BMI, e.g. BMI 22 at 170 cm gives 22·2.89 = 63.58 kg; a zero height gives 0.
     */
    public static float getWeightFromBMI(float bmi, float height) {
        if (height != 0) {
            return (float) (bmi * Math.pow(height/100f, 2));
        } else {
            return 0f;
        }
    }

    /**
     * Positive means above goal (current 85, goal 80 gives 5) and negative means below it; null if
     * either weight is zero.
     */
    public static Float getWeightLeftToAchieveGoal() {
        ProfileListResponse profile = Dao.profile().getCurrentProfile();

        float      currentWeight = profile.getFloatWeight();
        float      goalWeight    = getGoalWeight();

        if ((currentWeight == 0) || (goalWeight == 0)) {
            return WEIGHT_CANNOT_BE_COMPUTED;
        }
        return getWeightLeftToAchieveGoal(goalWeight, currentWeight);
    }

    private static Float getWeightLeftToAchieveGoal(float goalWeight, float currentWeight) {
        return currentWeight - goalWeight;
    }


    public static ScaleBleData validateScaleData(ScaleBleData scaleBleData) {
        // Type, MAC, model, gender, age, height, weight, bone, muscle, calories and error flag are
        // copied unchanged; only the three percentage fields are filtered below.
        ScaleBleData.Builder builder = new ScaleBleData.Builder(scaleBleData.scaleType, scaleBleData.deviceMac, scaleBleData.deviceModel);
        builder.gender(scaleBleData.gender).
                age(scaleBleData.age).
                height(scaleBleData.bodyHeight).
                weight(scaleBleData.bodyWeight).
                boneWeight(scaleBleData.boneWeight).
                muscle(scaleBleData.muscle).
                calories(scaleBleData.kCalories).
                error(scaleBleData.errorFlag);
        ScaleBleData data = new ScaleBleData(scaleBleData);
        // percentages above 100 are treated as invalid and left out
        if (data.fatPercentage <= 100) {
            builder.fatPercentage(scaleBleData.fatPercentage);
        }
        if (data.visceraFatPercentage <= 100) {
            builder.visceraFatPercentage(scaleBleData.visceraFatPercentage);
        }
        if (data.waterPercentage <= 100) {
            builder.waterPercentage(scaleBleData.waterPercentage);
        }
        return builder.build();
    }
}
