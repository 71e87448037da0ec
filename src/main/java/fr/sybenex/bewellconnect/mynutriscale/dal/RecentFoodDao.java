/*
 * Keeps, for each profile, a list of recently used foods with the newest first. It holds at most
 * MAX_ELEMENTS entries, and an entry equal to an existing one moves that entry to the front.
 */
package fr.sybenex.bewellconnect.mynutriscale.dal;

import com.snappydb.DB;

import fr.sybenex.bewellconnect.mynutriscale.data.QuantityUnit;
import fr.sybenex.bewellconnect.mynutriscale.data.RecentFoodListData;

import java.util.ArrayList;
import java.util.List;

public class RecentFoodDao extends BaseDao2<RecentFoodListData> {
	/**
	 * Upper bound on the stored list length per profile.
	 */
	final static private int MAX_ELEMENTS = 20;

	RecentFoodDao(final DB db) {
		super(RecentFoodListData.class, db);
	}

	@Override
	public String getKey(final RecentFoodListData value) {
		return value.getProfileId();
	}

	public void addRecentFood(final String profileId, final String foodId, final String originalId, final double value,
							  final QuantityUnit quantityUnit) {
		// Reads the profile's list through the shared manager's instance; null means the profile
		// has no list yet.
		RecentFoodListData recentFoodList = DaoManager.get().recentFoodDao.getById(profileId);

		final RecentFoodListData.RecentFoodInfoData newREcentFoodInfoData = new RecentFoodListData.RecentFoodInfoData();
		newREcentFoodInfoData.setFoodId(foodId);
		newREcentFoodInfoData.setOriginalId(originalId);
		// The quantity is truncated to an int, so 12.7 is stored as 12.
		newREcentFoodInfoData.setQuantity((int) value);
		newREcentFoodInfoData.setQuantityUnit(quantityUnit);
		if (recentFoodList == null) {
			recentFoodList = new RecentFoodListData();
			recentFoodList.setProfileId(profileId);
		}
		List<RecentFoodListData.RecentFoodInfoData> recentFoodListUpdated = recentFoodList.getRecentFoodInfoList();
		// Removes the first entry equal to the new one by RecentFoodInfoData.equals, which
		// compares the original id, the quantity and the unit but not the food id.
		recentFoodListUpdated.remove(newREcentFoodInfoData);
		// After the removal a full list of 20 is cut to its first 19, so adding one at the front
		// keeps the total at 20.
		if (recentFoodListUpdated.size() == MAX_ELEMENTS) {
			recentFoodListUpdated = new ArrayList<>(recentFoodListUpdated.subList(0, MAX_ELEMENTS - 1));
		}
		recentFoodListUpdated.add(0, newREcentFoodInfoData);
		recentFoodList.setRecentFoodInfoList(recentFoodListUpdated);
		save(recentFoodList);
	}
}
