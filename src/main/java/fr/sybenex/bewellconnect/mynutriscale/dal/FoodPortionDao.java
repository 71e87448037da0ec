/*
 * Stores food portions, with each one's id as the key part after the "FoodPortionData:" prefix.
 */
package fr.sybenex.bewellconnect.mynutriscale.dal;

import com.snappydb.DB;

import fr.sybenex.bewellconnect.mynutriscale.data.FoodPortionData;

public class FoodPortionDao extends BaseDao2<FoodPortionData> {
	FoodPortionDao(final DB db) {
		super(FoodPortionData.class, db);
	}

	@Override
	public String getKey(final FoodPortionData value) {
		return value.getId();
	}
}
