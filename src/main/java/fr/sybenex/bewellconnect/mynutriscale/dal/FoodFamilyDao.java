/*
 * Stores food families, with each one's id as the key part after the "FoodFamilyData:" prefix.
 */
package fr.sybenex.bewellconnect.mynutriscale.dal;

import com.snappydb.DB;

import fr.sybenex.bewellconnect.mynutriscale.data.FoodFamilyData;

public class FoodFamilyDao extends BaseDao2<FoodFamilyData> {
	FoodFamilyDao(final DB db) {
		super(FoodFamilyData.class, db);
	}

	@Override
	public String getKey(final FoodFamilyData value) {
		return value.getId();
	}
}
