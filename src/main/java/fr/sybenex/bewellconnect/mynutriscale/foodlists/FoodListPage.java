/*
 * Pairs rows with a total; meal loading sets the total to the row count.
 */
package fr.sybenex.bewellconnect.mynutriscale.foodlists;

import java.util.List;

class FoodListPage {
	final List<FoodListItem> items;
	final int totalCount;

	public FoodListPage(List<FoodListItem> items, int totalCount) {
		this.items = items;
		this.totalCount = totalCount;
	}
}
