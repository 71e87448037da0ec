/*
 * Groups goal ranges into green, orange and red lists and classifies a value against them.
 * Interval membership is the half-open check [from, to) across a list. The red checks look only at
 * the upper bound of the first red range, and isOrange combines the orange intervals with the
 * "below red" check.
 */
package fr.sybenex.bewellconnect.zbase.data;

import java.io.Serializable;
import java.util.Collections;
import java.util.List;

public class GoalLimits implements Serializable {

    /**
     * Each list starts empty, but the setters store whatever they receive, null included.
     */
    private List<GoalLimit> green = Collections.emptyList();
    private List<GoalLimit> orange = Collections.emptyList();
    private List<GoalLimit> red = Collections.emptyList();

    public List<GoalLimit> getGreen() {
        return green;
    }

    public List<GoalLimit> getOrange() {
        return orange;
    }

    public List<GoalLimit> getRed() {
        return red;
    }

    public boolean isGreen(double value) {
        return isInIntervals(value, green);
    }

    /**
     * Compares against the first red range's upper bound truncated to int. An empty or null red
     * list, or a null bound, throws inside the try, and the method returns false.
     */
    public boolean isLowerTheRedInterval(double value) {
        boolean isLower = false;
        try {
            isLower = value <= getRed().get(0).getToAsInt();
        } catch (Exception e) {

        }
        return isLower;
    }

    /**
     * Uses the same bound as isLowerTheRedInterval with >=, so a value equal to that bound
     * satisfies both.
     */
    public boolean isHightTheRedInterval(double value) {
        boolean isHight = false;
        try {
            isHight = value >= getRed().get(0).getToAsInt();
        } catch (Exception e) {

        }
        return isHight;
    }

    /**
     * Each range includes from and excludes to: with a single range 60 to 100, 60 matches and 100
     * does not. getFrom and getTo replace null bounds as they are read.
     */
    public boolean isInIntervals(double value, List<GoalLimit> goalLimits) {
        for (GoalLimit goalLimit : goalLimits) {
            if (value >= goalLimit.getFrom() && value < goalLimit.getTo()) {
                return true;
            }
        }
        return false;
    }

    /**
     * A null orange list returns false. Otherwise a value counts as orange if it falls in an
     * orange range or is at or below the first red range's upper bound, so either condition alone
     * is enough.
     */
    public boolean isOrange(double value) {
        if (orange == null) {
            return false;
        }

        boolean isInIntervals = isInIntervals(value, orange);
        boolean isInterval = isLowerTheRedInterval(value);
        return isInIntervals || isInterval;
    }

    public void setGreen(List<GoalLimit> green) {
        this.green = green;
    }

    public void setOrange(List<GoalLimit> orange) {
        this.orange = orange;
    }

    public void setRed(List<GoalLimit> red) {
        this.red = red;
    }

    @Override
    public String toString() {
        return "GoalLimits{" +
                "green=" + green +
                ", orange=" + orange +
                ", red=" + red +
                '}';
    }
}
