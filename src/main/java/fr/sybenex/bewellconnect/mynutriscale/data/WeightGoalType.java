/*
 * Lists the three weight goals, each with a numeric code and protein, lipid and carb shares of
 * daily energy that sum to 1.
 */
package fr.sybenex.bewellconnect.mynutriscale.data;

import java.io.Serializable;

public enum WeightGoalType implements Serializable {
    KEEP(0, 0.14f, 0.36f, 0.5f),
    LOSE(1, 0.18f, 0.34f, 0.48f),
    GAIN(2, 0.16f, 0.36f, 0.48f);

    public final float proteins, lipids, carbs;
    public final int code;

    WeightGoalType(int code, float proteins, float lipids, float carbs) {
        this.code = code;
        this.proteins = proteins;
        this.lipids = lipids;
        this.carbs = carbs;
    }

    /**
     * Linear scan over the constants; an unknown code gives null.
     */
    public static WeightGoalType getByCode(int code) {
        for (WeightGoalType type : values()) {
            if (type.code == code)
                return type;
        }

        return null;
    }
}
