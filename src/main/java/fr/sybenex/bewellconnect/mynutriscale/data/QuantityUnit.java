/*
 * Base units for food quantities; their names appear in FoodDao ids.
 */
package fr.sybenex.bewellconnect.mynutriscale.data;

public enum QuantityUnit {
	GRAMS, ML;
}
