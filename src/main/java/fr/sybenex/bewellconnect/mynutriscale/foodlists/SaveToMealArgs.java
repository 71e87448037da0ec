/*
 * Serializable, read-only bundle of profile id, date and meal type. The list activity receives it
 * under KEY_SAVE_TO_MEAL_ARGS and passes the three values to MealSaver.start for the meal being
 * built.
 */
package fr.sybenex.bewellconnect.mynutriscale.foodlists;

import fr.sybenex.bewellconnect.mynutriscale.data.MealType;

import java.io.Serializable;
import java.util.Date;

public class SaveToMealArgs implements Serializable {
	private String profileId;
	private Date date;
	private MealType mealType;

	public SaveToMealArgs(String profileId, Date date, MealType mealType) {
		this.profileId = profileId;
		this.date = date;
		this.mealType = mealType;
	}

	public Date getDate() {
		return date;
	}

	public MealType getMealType() {
		return mealType;
	}

	public String getProfileId() {
		return profileId;
	}
}
