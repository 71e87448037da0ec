/*
 * Mutable list row; the activity treats a null foodId as a meal.
 */
package fr.sybenex.bewellconnect.mynutriscale.foodlists;

public class FoodListItem {
	public String mealId;
	public String title;
	public String calories;
	public String foodId;
	public boolean isFavorite;
}
