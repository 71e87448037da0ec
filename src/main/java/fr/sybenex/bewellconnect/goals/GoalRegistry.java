/*
 * Classifies measured values against per-label GoalSettings held in a single map. loadGoals
 * replaces the whole map with GoalMapper's conversion of the profile response. putGoal and getGoal
 * write and read single entries. classify looks up a label's settings and returns the first band
 * whose range contains the value.
 */
package fr.sybenex.bewellconnect.goals;

import fr.sybenex.bewellconnect.profile.data.holders.ProfileListResponse;
import fr.sybenex.bewellconnect.util2.DecimalUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * Provides a set of boundaries for each supported measurement (glucose, pulse, etc.).
 * These boundaries allow us to classify a measurement at runtime into GREEN/ORANGE/RED.
 *
 * The static String constants below are read by reflection as the goal labels to load.
 */
@SuppressWarnings("unused")
public abstract class GoalRegistry
{
    // glucose
    public static final String GLUCO_GLUCOSE              = "Glucose";
    public static final String GLUCO_EVENING_GLUCOSE      = "Evening glucose";
    public static final String GLUCO_NIGHT_GLUCOSE        = "Night glucose";
    public static final String GLUCO_PRE_MEAL_GLUCOSE     = "Pre-meal glucose";
    public static final String GLUCO_POST_MEAL_GLUCOSE    = "Post-meal glucose";

    // blood pressure
    public static final String TENSIO_SYS                   = "Systolic blood pressure";
    public static final String TENSIO_SYS_LESS_THAN_80      = "Systolic blood pressure LT 80.0";
    public static final String TENSIO_SYS_MORE_THAN_80      = "Systolic blood pressure GTE 80.0";

    public static final String TENSIO_DIA                   = "Diastolic blood pressure";
    public static final String TENSIO_DIA_LESS_THAN_80      = "Diastolic blood pressure LT 80.0";
    public static final String TENSIO_DIA_MORE_THAN_80      = "Diastolic blood pressure GTE 80.0";
    // weight
    public static final String SCALE_WEIGHT                 = "WEIGHT";
    public static final String SCALE_BMI                    = "BMI";
    // steps
    public static final String COACH_STEPS_DAY              = "Steps day";
    public static final String COACH_STEPS_15MIN            = "Steps 15min";
    // sleep
    public static final String COACH_SLEEP_QUANTITY         = "Sleep quantity";
    public static final String COACH_SLEEP_QUALITY          = "Sleep quality";

    // temperature
    public static final String THERMO_TEMPERATURE           = "Temperature";
    // pulse
    public static final String PULSE                        = "Heart Rate";
    // oximeter
    public static final String OXY_SATURATION               = "Oxygen saturation";

    /**
     * Starts empty, so classify throws for every label until loadGoals or putGoal fills the map.
     */
    private Map<String, GoalSettings> goalsByLabel = new HashMap<>();

    /**
     * Replaces the map rather than merging into it. Entries added earlier by putGoal are dropped,
     * and a null goal list yields an empty map.
     */
    protected void loadGoals(ProfileListResponse profileListResponse)
    {
        goalsByLabel = GoalMapper.readAllGoals(profileListResponse.getGoal());
    }

    protected void putGoal(String goalLabel, GoalSettings goalSettings)
    {
        goalsByLabel.put(goalLabel, goalSettings);
    }

    /**
     * Returns the stored instance rather than a copy, so a caller's edits change later
     * classifications. Returns null for an unknown label.
     */
    protected GoalSettings getGoal(String goalLabel)
    {
        return goalsByLabel.get(goalLabel);
    }

    /**
     * Checks green, then orange, then red, returning the first band with a range that contains the
     * value, so where ranges overlap the greener band wins. Example: with green [70,110) and
     * orange [110,140), the value 110 is ORANGE because upper bounds are exclusive.
     */
    protected MeasurementColor classify(String goalLabel, double value)
    {
        GoalSettings goalSettings = goalsByLabel.get(goalLabel);
        if (goalSettings == null)
        {
            // An unknown label throws instead of returning a colour.
            throw new RuntimeException("Invalid goals: " + goalSettings + " " + goalLabel);
        }

        // Only temperature readings are rounded to one decimal before the range checks, so its
        // bounds are compared against the rounded value.
        if (goalLabel.equals(THERMO_TEMPERATURE)) value = DecimalUtils.round(value, 1);

        for (ValueRange range : goalSettings.green)
        {
            if (range.contains(value)) return MeasurementColor.GREEN;
        }
        for (ValueRange range : goalSettings.orange)
        {
            if (range.contains(value)) return MeasurementColor.ORANGE;
        }
        for (ValueRange range : goalSettings.red)
        {
            if (range.contains(value)) return MeasurementColor.RED;
        }
        // Values in gaps between bands or beyond the outermost bounds fall through to here.
        return MeasurementColor.OUTSIDE_BOUNDS;
    }
}
