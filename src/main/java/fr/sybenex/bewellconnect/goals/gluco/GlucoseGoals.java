package fr.sybenex.bewellconnect.goals.gluco;

import fr.sybenex.bewellconnect.goals.GoalMapper;
import fr.sybenex.bewellconnect.goals.GoalRegistry;
import fr.sybenex.bewellconnect.goals.GoalSettings;
import fr.sybenex.bewellconnect.goals.MeasurementColor;
import fr.sybenex.bewellconnect.mygluco.data.logic.TimeSlot;
import fr.sybenex.bewellconnect.profile.data.holders.Goal;
import fr.sybenex.bewellconnect.profile.data.holders.ProfileListResponse;
import fr.sybenex.bewellconnect.settings.units.UnitValue;
import fr.sybenex.bewellconnect.settings.units.Units;
import fr.sybenex.bewellconnect.zbase.data.GoalLimit;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class GlucoseGoals extends GoalRegistry implements GlucoseGoalSource {

    /**
     * Default red limits are filled in before loading, so the loaded goals already carry them.
     */
    public GlucoseGoals(ProfileListResponse profileListResponse) {
        List<Goal> goals = applyDefaultLimits(profileListResponse.getGoal().toArray(new Goal[]{}));
        profileListResponse.setGoals(goals.toArray(goals.toArray(new Goal[]{})));
        loadGoals(profileListResponse);
    }

    public MeasurementColor getColor(int value) {
        return classify("Glucose", value);
    }

    public GoalSettings getGoalForSlot(TimeSlot slot) {
        int time = slot.getTime();
        int meal = slot.getMeal();

        // time 0 is before a meal, 1 after; otherwise meal 3 is evening and 4 is night
        switch (time) {
            case 0:
                return getPreMealGoal();
            case 1:
                return getPostMealGoal();
        }

        switch (meal) {
            case 3:
                return getEveningGoal();
            case 4:
                return getNightGoal();
        }

        // Any other time, with a meal other than 3 or 4, falls back to the pre-meal goal.
        return getPreMealGoal();
    }

    /**
     * Goals are changed in place; the returned list holds the same Goal objects. Fields with no
     * goal are skipped. A missing orange list becomes empty. An empty red list gets two ranges
     * built from the first green range, e.g. green 70–180 gives red 20–70 and 180–601. Otherwise
     * MIN_VALUE and MAX_VALUE bounds in the first two red ranges become 20 and 601, so a non-empty
     * red list needs at least two entries. Green needs at least one entry.
     */
    @Override
    public List<Goal> applyDefaultLimits(Goal[] goals) {
        List<Goal> processedGoals = new ArrayList<>(Arrays.asList(goals));
        String[] goalFields = {"Glucose", "Pre-meal glucose", "Post-meal glucose", "Evening glucose", "Night glucose"};

        for (String field : goalFields) {
            Goal goal = GoalMapper.findOldGoal(processedGoals, field);
            if (goal != null) {

                if (goal.getGoalLimits().getOrange() == null) {
                    goal.getGoalLimits().setOrange(new ArrayList<>());
                }

                GoalLimit greenLimit = goal.getGoalLimits().getGreen().get(0);
                if (goal.getGoalLimits().getRed().isEmpty()) {
                    goal.getGoalLimits().getRed().add(new GoalLimit(20, greenLimit.getFrom()));
                    goal.getGoalLimits().getRed().add(new GoalLimit(greenLimit.getTo(), 601));
                } else {
                    for (int i = 0; i <= 1; i++) {
                        if (goal.getGoalLimits().getRed().get(i).getFrom() == Double.MIN_VALUE) {
                            goal.getGoalLimits().getRed().get(i).setFrom(20);
                        }

                        if (goal.getGoalLimits().getRed().get(i).getTo() == Double.MAX_VALUE) {
                            goal.getGoalLimits().getRed().get(i).setTo(601);
                        }
                    }
                }
            }
        }
        return processedGoals;
    }

    @Override
    public GoalSettings getPreMealGoal() {
        return getGoal("Pre-meal glucose").copy();
    }

    @Override
    public GoalSettings getNightGoal() {
        return getGoal("Night glucose").copy();
    }

    @Override
    public GoalSettings getPostMealGoal() {
        return getGoal("Post-meal glucose").copy();
    }

    @Override
    public GoalSettings getEveningGoal() {
        return getGoal("Evening glucose").copy();
    }

    @Override
    public GoalSettings getGlucoseGoal() {
        return getGoal("Glucose").copy();
    }

    /**
     * The default 20–600 bounds are converted from the default unit by UnitValue. Red ranges end
     * at 601, one above this upper bound.
     */
    @Override
    public double[] getLimits() {
        int[] lowHigh = getDefaultLimits();

        UnitValue lowLimit = Units.glucose();
        lowLimit.setFromDefaultUnit(lowHigh[0]);
        // read before the next use of the shared glucose UnitValue overwrites it
        double low = lowLimit.getValue();

        UnitValue highLimit = Units.glucose();
        highLimit.setFromDefaultUnit(lowHigh[1]);
        return new double[]{low, highLimit.getValue()};

    }

    public int[] getDefaultLimits() {
        return new int[]{20, 600};
    }

}
