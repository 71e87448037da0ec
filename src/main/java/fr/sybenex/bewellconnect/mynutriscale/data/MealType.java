/*
 * Meal kinds, each with a numeric code used in MealDao ids and an Android string resource id for
 * its label.
 */
package fr.sybenex.bewellconnect.mynutriscale.data;

import fr.sybenex.bewellconnect.R;

public enum MealType {
	BREAKFAST(0, R.string.nutriscale_breakfast), LUNCH(1, R.string.nutriscale_lunch),
	DINNER(2, R.string.nutriscale_dinner), SNACK(3, R.string.nutriscale_snack), USER(4, R.string.nutriscale_user);

	public final int code;
	public final int textResId;

	MealType(final int code, final int textResId) {
		this.code = code;
		this.textResId = textResId;
	}

	/**
	 * Searches values() in order and returns null for a code no constant has, such as 5.
	 */
	public static MealType getByCode(final int presentCode) {
		for (MealType value : values()) {
			if (value.code == presentCode) {
				return value;
			}
		}
		return null;
	}
}
