/*
 * Classifies systolic and diastolic readings against goals loaded from a profile response and
 * stored by name in GoalRegistry. Each value is first range-checked, then passed to classify under
 * the same name that the goal getters use.
 */
package fr.sybenex.bewellconnect.goals.bloodpressure;

import fr.sybenex.bewellconnect.goals.GoalRegistry;
import fr.sybenex.bewellconnect.goals.GoalSettings;
import fr.sybenex.bewellconnect.goals.MeasurementColor;
import fr.sybenex.bewellconnect.profile.data.holders.ProfileListResponse;

public class BloodPressureGoal extends GoalRegistry implements BloodPressureGoals {


    public BloodPressureGoal(ProfileListResponse responseBody) {
        loadGoals(responseBody);
    }

    /**
     * Integers from 0 to 299 inclusive reach classify. For example, -1 or 300 return
     * OUTSIDE_BOUNDS without consulting the goal.
     */
    public MeasurementColor diastolicColor(int value) {

        if (value < 0 || value > 299) {
            return MeasurementColor.OUTSIDE_BOUNDS;
        }

        return classify("Diastolic blood pressure", value);
    }

    public MeasurementColor systolicColor(int value) {

        if (value < 0 || value > 299) {
            return MeasurementColor.OUTSIDE_BOUNDS;
        }

        return classify("Systolic blood pressure", value);
    }

    @Override
    public GoalSettings getSystolicGoal() {
        return getGoal("Systolic blood pressure").copy();
    }

    @Override
    public GoalSettings getDiastolicGoal() {
        return getGoal("Diastolic blood pressure").copy();
    }
}
