package fr.sybenex.bewellconnect.profile.data.holders;

import fr.sybenex.bewellconnect.R;
import fr.sybenex.bewellconnect.zbase.data.Dao;

/**
 * BMI bands, in increasing order of minimum value. UNDEFINED must stay last: it is not a band
 * and is never matched by value.
 */
public enum BmiIndicator {

    UNDERNUTRITION(0, 16.4f, R.string.profile_bmi_undernutrition, R.color.indicator_red),
    SKINNINESS(16.5f, 18.4f, R.string.profile_bmi_skinniness, R.color.indicator_orange),
    NORMAL(18.5f, 24.9f, R.string.profile_bmi_normal, R.color.indicator_green),
    OVERWEIGHT(25.0f, 29.9f, R.string.profile_bmi_overweight, R.color.indicator_orange),
    OBESITY(30.0f, Float.MAX_VALUE, R.string.profile_obesity, R.color.indicator_red),
	UNDEFINED(0f, 0f, R.string.profile_bmi_not_relevant_under_2, R.color.transparent);

    public float minValue;
    public float maxValue;
    public int stringResId;
    public int colorResId;

    BmiIndicator(float minValue, float maxValue, int stringResId, int colorResId) {
        this.minValue = minValue;
        this.maxValue = maxValue;
        this.stringResId = stringResId;
        this.colorResId = colorResId;
    }

    /**
     * Returns UNDEFINED unless a profile exists and allows showing BMI. A value in a gap between
     * bands, such as 18.45, belongs to the lower band; a negative value gives UNDEFINED.
     */
    public static BmiIndicator forValue(float bmi) {
		if(Dao.profile().getCurrentProfile() != null && Dao.profile().getCurrentProfile().shouldDisplayBmi()) {
			BmiIndicator[] bands = values();
			for (int i = bands.length - 2; i >= 0; i--) {
				if (bmi >= bands[i].minValue) {
					return bands[i];
				}
			}
			return UNDEFINED;
		}

		return UNDEFINED;
    }

}
