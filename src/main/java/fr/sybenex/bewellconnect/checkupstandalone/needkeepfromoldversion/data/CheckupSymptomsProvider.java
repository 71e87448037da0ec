/*
 * Grades a CheckupModuleMeasurement against the current profile's goals. getSeverity picks a
 * branch by module and type code. It asks isAboveGreen whether the reading lies past the green
 * range, and isAboveGreen reads blood-pressure, heart-rate or temperature goals through
 * Dao.profile(). getInstance creates a single instance on first use and then shares it.
 */
package fr.sybenex.bewellconnect.checkupstandalone.needkeepfromoldversion.data;

import fr.sybenex.bewellconnect.goals.GoalSettings;
import fr.sybenex.bewellconnect.goals.bloodpressure.BloodPressureGoal;
import fr.sybenex.bewellconnect.goals.heartrate.HeartRateGoals;
import fr.sybenex.bewellconnect.goals.temperature.TemperatureGoal;
import fr.sybenex.bewellconnect.profile.data.holders.ProfileListResponse;
import fr.sybenex.bewellconnect.settings.units.UnitValue;
import fr.sybenex.bewellconnect.settings.units.Units;
import fr.sybenex.bewellconnect.zbase.data.Dao;

public class CheckupSymptomsProvider{

    /**
     * Type codes compared with CheckupModuleMeasurement.getType(); the module decides which of
     * them apply.
     */
    public static final int TYPE_PULSE = 0;
    public static final int TERMO_TYPE = 2;
    public static final int OXY_TYPE_OXYGEN = 1;
    public static final int TENSIO_TYPE_PREASURE = 3;
    /**
     * Severity labels; getSeverity returns an empty string when no branch assigns one.
     */
    private static final String LOW_SEVERITY = "low";
    private static final String HIGH_SEVERITY = "high";

    private static CheckupSymptomsProvider instance;

    private CheckupSymptomsProvider(){

    }

    public static CheckupSymptomsProvider getInstance() {
        if (instance == null) {
            instance = new CheckupSymptomsProvider();
        }
        return instance;
    }


    /**
     * For TENSIO, both type branches give high when the reading is above green and low otherwise.
     * TERMO is graded only for type 2, and OXY type 1 is always low. Any other module, or TERMO of
     * another type, gives an empty string.
     */
    public String getSeverity(CheckupModuleMeasurement measurement) {
        String severity = "";

        // A null module throws NullPointerException, as switching on a null enum does.
        switch (measurement.getModule()) {
            case TENSIO:
                int type = measurement.getType();
                boolean isAboveGreen = isAboveGreen(measurement);
                if (type == TERMO_TYPE) {
                    severity = isAboveGreen ? HIGH_SEVERITY : LOW_SEVERITY;
                } else {
                    severity = isAboveGreen ? HIGH_SEVERITY : LOW_SEVERITY;
                }
                break;
            case TERMO:
                if (measurement.getType() == TERMO_TYPE) {
                    severity = isAboveGreen(measurement) ? HIGH_SEVERITY : LOW_SEVERITY;
                }
                break;
            case OXY:
                if (measurement.getType() == OXY_TYPE_OXYGEN) {
                    severity = LOW_SEVERITY;
                } else {
                    severity = isAboveGreen(measurement) ? HIGH_SEVERITY : LOW_SEVERITY;
                }
                break;
            default:
                break;
        }

        return severity;
    }

    /**
     * Returns false for modules not listed and for OXY type 1, since isGoalMet keeps its initial
     * value there.
     */
    public boolean isAboveGreen(CheckupModuleMeasurement measurement) {
        float green;
        boolean isGoalMet = false;

        switch (measurement.getModule()) {
            case TENSIO:
                if (measurement.getType() == TENSIO_TYPE_PREASURE) {
                    ProfileListResponse pl = Dao.profile().getCurrentProfile();
                    // Goals are rebuilt from the current profile on every call; nothing is cached
                    // here.
                    BloodPressureGoal bloodPressureGoal=new BloodPressureGoal(pl);
                    GoalSettings goalSettings=bloodPressureGoal.getSystolicGoal();
                    // Requires at least one green range. A systolic value equal to its end, the
                    // first value past green, already counts.
                    green = (float) goalSettings.green.get(0).to;
                    isGoalMet = measurement.getValue() >= green;
                } else {
                    // Any TENSIO type other than 3 is compared with the heart-rate green maximum
                    // instead.
                    HeartRateGoals heartRateGoals = new HeartRateGoals(Dao.profile().getCurrentProfile());
                    // The maximum keeps its fractional part. With a maximum of 100.7, a reading of
                    // 100.5 does not count as above.
                    green = (float) heartRateGoals.getGreenMax();
                    isGoalMet = measurement.getValue() > green;
                }
                break;
            case OXY:
                if (measurement.getType() != OXY_TYPE_OXYGEN) {
                    HeartRateGoals heartRateGoals = new HeartRateGoals(Dao.profile().getCurrentProfile());
                    green = (float) heartRateGoals.getGreenMax();
                    isGoalMet = measurement.getValue() > green;
                }
                break;
            case TERMO:
                // The reading is converted from the user's selected temperature unit before the
                // goal check. Here the result is whatever isOutOfRange reports, not a comparison
                // with a maximum.
                UnitValue ut = Units.temp();
                ut.setFromSelectedUnit(measurement.getValue());
                float value = (float)ut.getValue();
                TemperatureGoal tempGoalSettings = new TemperatureGoal(Dao.profile().getCurrentProfile());
                isGoalMet = tempGoalSettings.isOutOfRange(value);
                break;
        }

        return isGoalMet;
    }

}
