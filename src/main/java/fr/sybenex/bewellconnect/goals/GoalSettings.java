/*
 * Holds one goal's green, orange and red value ranges, the weight-goal dates and start value, and
 * two flags, and can produce a deep copy of them.
 */
package fr.sybenex.bewellconnect.goals;

import java.util.ArrayList;
import java.util.List;

public final class GoalSettings
{
    /**
     * The list references are final but the lists themselves are mutable. GoalMapper fills them,
     * and GoalRegistry.classify scans them in index order.
     */
    public final List<ValueRange> red = new ArrayList<>();
    public final List<ValueRange> orange = new ArrayList<>();
    public final List<ValueRange> green = new ArrayList<>();
    public float startValue;
    public String creationDate;
    public String completionDate;
    public boolean locked;
    public boolean resetValuesAtEnd;

    /**
     * Copies every range into new lists, so changes to the copy's lists leave this instance
     * unchanged. The date strings are shared references.
     */
    public GoalSettings copy()
    {
        GoalSettings goalSettings = new GoalSettings();
        for (ValueRange range : red)
        {
            goalSettings.red.add(range.copy());
        }
        for (ValueRange range : orange)
        {
            goalSettings.orange.add(range.copy());
        }
        for (ValueRange range : green)
        {
            goalSettings.green.add(range.copy());
        }
        goalSettings.startValue = this.startValue;
        goalSettings.creationDate = this.creationDate;
        goalSettings.completionDate = this.completionDate;
        goalSettings.locked = this.locked;
        goalSettings.resetValuesAtEnd = this.resetValuesAtEnd;
        return goalSettings;
    }

    /**
     * Prints only the three bands; the dates, start value and flags are left out.
     */
    @Override
    public String toString()
    {
        return "GoalsV2{" +
                "red=" + red +
                ", orange=" + orange +
                ", green=" + green +
                '}';
    }
}
