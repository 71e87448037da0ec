/*
 * Classifies a waist measurement for a gender into normal, attention or danger bands that carry
 * color and string resources; forValue returns the first constant, in declaration order, whose
 * inclusive range and gender both match.
 */
package fr.sybenex.bewellconnect.profile.data.holders;

import fr.sybenex.bewellconnect.R;

public enum WaistSizeIndicator {
    /**
     * Women: up to 79 is normal, 80–87 attention, 88 and up danger; men break at 93/94 and
     * 101/102, leaving no whole-number gaps.
     */
    NORMAL_WOMEN(Integer.MIN_VALUE, 79, R.color.indicator_green, R.string.general_normal, Gender.FEMALE),
    ATTENTION_WOMEN(80, 87, R.color.indicator_orange, R.string.general_attention, Gender.FEMALE),
    DANGER_WOMEN(88, Integer.MAX_VALUE, R.color.indicator_red, R.string.general_danger, Gender.FEMALE),
    NORMAL_MEN(Integer.MIN_VALUE, 93, R.color.indicator_green, R.string.general_normal, Gender.MALE),
    ATTENTION_MEN(94, 101, R.color.indicator_orange, R.string.general_attention, Gender.MALE),
    DANGER_MEN(102, Integer.MAX_VALUE, R.color.indicator_red, R.string.general_danger, Gender.MALE);

    public int minValue;
    public int maxValue;
    public int colorResId;
    public int stringResId;
    public Gender gender;

    WaistSizeIndicator(int minValue, int maxValue, int colorResId, int stringResId, Gender gender) {
        this.minValue = minValue;
        this.maxValue = maxValue;
        this.colorResId = colorResId;
        this.stringResId = stringResId;
        this.gender = gender;
    }

    public static WaistSizeIndicator forValue(int value, Gender gender) {
        for (WaistSizeIndicator waistSizeIndicator : values()) {
            if (value >= waistSizeIndicator.minValue && value <= waistSizeIndicator.maxValue && waistSizeIndicator.gender.equals(gender)) {
                return waistSizeIndicator;
            }
        }
        // Each gender's bands cover every int, so this runs only when gender matches none of them,
        // such as null.
        return ATTENTION_WOMEN;
    }
}
