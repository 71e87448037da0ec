/*
 * Plain holder pairing a goal label with its TemperatureGoalLimits; both fields stay null until
 * set, and the setters accept any value, null included.
 */
package fr.sybenex.bewellconnect.mythermo.data.holders;

public class TemperatureDefaultGoals {
    private String label;
    private TemperatureGoalLimits goalLimits;

    public TemperatureGoalLimits getGoalLimits() {
        return goalLimits;
    }

    public String getLabel() {
        return label;
    }

    public void setGoalLimits(TemperatureGoalLimits goalLimits) {
        this.goalLimits = goalLimits;
    }

    public void setLabel(String label) {
        this.label = label;
    }
}
