/*
 * Immutable, serializable record of one food pick: the food, its amount and unit. A details screen
 * returns it under KEY_RESPONSE_SELECTION, and the list activity hands the three fields to its
 * MealSaver.
 */
package fr.sybenex.bewellconnect.mynutriscale.foodlists;

import fr.sybenex.bewellconnect.mynutriscale.data.FoodData;
import fr.sybenex.bewellconnect.mynutriscale.data.QuantityUnit;

import java.io.Serializable;

public final class FoodSelectionArg implements Serializable {
	public final FoodData foodData;
	public final double quantity;
	public final QuantityUnit quantityUnit;

	public FoodSelectionArg(FoodData foodData, double quantity, QuantityUnit quantityUnit) {
		this.foodData = foodData;
		this.quantity = quantity;
		this.quantityUnit = quantityUnit;
	}
}
