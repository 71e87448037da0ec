/*
 * Converts goals between the profile's Goal/GoalLimits form and GoalSettings, whose green, orange
 * and red lists of ValueRange drive classification. readAllGoals takes the static String values of
 * GoalRegistry as labels, finds the Goal for each label in a list and converts it into a map keyed
 * by label. convert(String, GoalSettings) goes the other way, producing a new Goal. update edits
 * an existing Goal's limits in place. Weight goals also carry their dates and start value in both
 * directions.
 */
package fr.sybenex.bewellconnect.goals;

import com.dralerio.utils.Logs;

import fr.sybenex.bewellconnect.profile.data.holders.Goal;
import fr.sybenex.bewellconnect.util2.DateUtils2;
import fr.sybenex.bewellconnect.zbase.data.GoalLimit;
import fr.sybenex.bewellconnect.zbase.data.GoalLimits;
import fr.sybenex.bewellconnect.zbase.data.ListUtils;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GoalMapper
{
    private final static String TAG = "i";

    /**
     * Copies each band's limits into ValueRanges, then sorts every band by the midpoint of its
     * ranges so that lower ranges come first. For example, red ranges [180,300) and [0,70) have
     * midpoints 240 and 35, so [0,70) ends up at index 0.
     */
    public static GoalSettings convert(Goal goal)
    {
        GoalSettings goalSettings = new GoalSettings();

        if (!ListUtils.isEmpty(goal.getGoalLimits().getGreen()))
        {
            for (GoalLimit g : goal.getGoalLimits().getGreen())
            {
                goalSettings.green.add(new ValueRange(g.getFrom(), g.getToDouble()));
            }
        }
        if (!ListUtils.isEmpty(goal.getGoalLimits().getOrange()))
        {
            for (GoalLimit g : goal.getGoalLimits().getOrange())
            {
                goalSettings.orange.add(new ValueRange(g.getFrom(), g.getToDouble()));
            }
        }
        if (!ListUtils.isEmpty(goal.getGoalLimits().getRed()))
        {
            for (GoalLimit g : goal.getGoalLimits().getRed())
            {
                goalSettings.red.add(new ValueRange(g.getFrom(), g.getToDouble()));
            }
        }

        Comparator<ValueRange> averageCmp = (a, b) -> {
            double averageA = (a.from + a.to) / 2;
            double averageB = (b.from + b.to) / 2;
            return Double.compare(averageA, averageB);
        };
        Collections.sort(goalSettings.green, averageCmp);
        Collections.sort(goalSettings.orange, averageCmp);
        Collections.sort(goalSettings.red, averageCmp);

        // The label is compared ignoring case, and only the weight goal carries dates and a start
        // value. Other goals keep the GoalSettings defaults: null dates and a start value of 0.
        if (goal.getLabel().equalsIgnoreCase(GoalRegistry.SCALE_WEIGHT))
        {
            goalSettings.completionDate = goal.getCompletionDate();
            goalSettings.creationDate = goal.getCreationDate();
            goalSettings.startValue = goal.getStartValue();
        }
        goalSettings.locked = goal.isLocked();
        goalSettings.resetValuesAtEnd = goal.isResetValuesAtEnd();
        return goalSettings;
    }

    /**
     * Builds a fresh Goal stamped with today's date as its creation date. Red and orange
     * contribute at most their first two ranges, while green contributes only its first range.
     * Green must not be empty, because get(0) throws otherwise.
     */
    public static Goal convert(String label, GoalSettings goalSettings)
    {
        Goal goal = new Goal();
        goal.setLabel(label);
        goal.setCreationDate(DateUtils2.formatDate(new Date()));

        GoalLimits goalLimits = new GoalLimits();
        goalLimits.setGreen(new ArrayList<>());
        goalLimits.setOrange(new ArrayList<>());
        goalLimits.setRed(new ArrayList<>());

        if (!goalSettings.red.isEmpty())
        {
            ValueRange range = goalSettings.red.get(0);
            goalLimits.getRed().add(new GoalLimit(range.from, range.to));

            if (goalSettings.red.size() == 2)
            {
                range = goalSettings.red.get(1);
                goalLimits.getRed().add(new GoalLimit(range.from, range.to));
            }
        }
        if (!goalSettings.orange.isEmpty())
        {
            ValueRange range = goalSettings.orange.get(0);
            goalLimits.getOrange().add(new GoalLimit(range.from, range.to));

            if (goalSettings.orange.size() == 2)
            {
                range = goalSettings.orange.get(1);
                goalLimits.getOrange().add(new GoalLimit(range.from, range.to));
            }
        }
        ValueRange range = goalSettings.green.get(0);
        goalLimits.getGreen().add(new GoalLimit(range.from, range.to));

        goal.setGoalLimits(goalLimits);
        // For weight goals, the creation date stamped above is replaced by the one held in
        // goalSettings.
        if (label.equalsIgnoreCase(GoalRegistry.SCALE_WEIGHT))
        {
            goal.setCompletionDate(goalSettings.completionDate);
            goal.setCreationDate(goalSettings.creationDate);
            goal.setStartValue(goalSettings.startValue);
        }

        goal.setLocked(goalSettings.locked);
        goal.setResetValuesAtEnd(goalSettings.resetValuesAtEnd);

        return goal;
    }

    /**
     * Returns the first goal whose label equals goalLabel exactly, with case mattering. Returns
     * null for a null or empty list or when nothing matches.
     */
    public static Goal findOldGoal(List<Goal> oldGoals, String goalLabel)
    {
        if (oldGoals != null && !oldGoals.isEmpty())
        {
            for (Goal g : oldGoals)
            {
                if (g.getLabel().equals(goalLabel))
                {
                    return g;
                }
            }
        }
        return null;
    }

    /**
     * Collects the values of every static String field declared on GoalRegistry. f.get ignores its
     * argument for static fields. An IllegalAccessException ends the scan and returns the labels
     * gathered so far.
     */
    public static List<String> getStaticFinalFieldsFrom(Class<?> clazz)
    {
        List<String> fields = new ArrayList<>();
        try
        {
            for (Field f : GoalRegistry.class.getDeclaredFields())
            {
                if (f.getType().equals(String.class) && Modifier.isStatic(f.getModifiers()))
                    fields.add((String) f.get(clazz));
            }
        }
        catch (IllegalAccessException ignored) {}

        return fields;
    }

    /**
     * Reads all goals from {@code oldGoals} and converts them to the new format.
     */
    public static Map<String, GoalSettings> readAllGoals(List<Goal> oldGoals)
    {
        Map<String, GoalSettings> newGoals = new HashMap<>();

        // Labels with no matching goal are left out of the map. A goal whose conversion throws,
        // for instance when getGoalLimits() returns null, is logged and skipped, so the remaining
        // labels are still read.
        for (String label : getStaticFinalFieldsFrom(GoalRegistry.class))
        {
            Goal oldGoal = findOldGoal(oldGoals, label);
            if (oldGoal != null)
            {
                try
                {
                    newGoals.put(label, convert(oldGoal));
                }
                catch (Exception e)
                {
                    Logs.e(TAG, "readAllGoals() " + label);
                }
            }
        }
        return newGoals;
    }

    /**
     * Edits the goal in place and returns the same instance. Green needs at least one range, and
     * orange and red need at least two each, or set/get throw. Example: with green[0] = [0,20),
     * greenTo 25, orangeTo 30 and red[1] ending at 40, the result is green [0,25), orange[1]
     * [25,30) and red[1] [30,40).
     */
    public static Goal update(Goal oldGoal, double greenTo, double orangeTo)
    {
        oldGoal.getGoalLimits().getGreen().set(0, new GoalLimit(oldGoal.getGoalLimits().getGreen().get(0).getFrom(), greenTo));

        // These two steps together leave orange range 1 as [greenTo, orangeTo). The first step
        // moves its lower bound, and the next keeps that new lower bound while setting the upper
        // one.
        oldGoal.getGoalLimits().getOrange().set(1, new GoalLimit(greenTo, oldGoal.getGoalLimits().getOrange().get(1).getTo()));

        oldGoal.getGoalLimits().getOrange().set(1, new GoalLimit(oldGoal.getGoalLimits().getOrange().get(1).getFrom(), orangeTo));

        oldGoal.getGoalLimits().getRed().set(1, new GoalLimit(orangeTo, oldGoal.getGoalLimits().getRed().get(1).getTo()));

        // Reversing afterwards flips the index order of each list, so in a two-entry list the
        // edited entry at index 1 moves to index 0.
        Collections.reverse(oldGoal.getGoalLimits().getGreen());
        Collections.reverse(oldGoal.getGoalLimits().getOrange());
        Collections.reverse(oldGoal.getGoalLimits().getRed());

        return oldGoal;
    }
}
