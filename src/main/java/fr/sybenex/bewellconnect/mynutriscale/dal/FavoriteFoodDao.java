/*
 * Keeps favourite food ids for each profile in one record, stored under the profile id. The last
 * loaded record is cached in memory, and each public method first calls ensureLoaded so it works
 * on the requested profile's record. Changes are written back at once with save.
 */
package fr.sybenex.bewellconnect.mynutriscale.dal;

import com.snappydb.DB;

import fr.sybenex.bewellconnect.mynutriscale.data.FavoriteFoodListData;
import fr.sybenex.bewellconnect.mynutriscale.data.FoodData;

import java.util.ArrayList;
import java.util.List;

public class FavoriteFoodDao extends BaseDao2<FavoriteFoodListData> {
	/**
	 * Cache for one profile at a time. Asking for a different profile reloads it from the DB and
	 * replaces it.
	 */
	private FavoriteFoodListData favoriteFoods;

	FavoriteFoodDao(final DB db) {
		super(FavoriteFoodListData.class, db);
	}

	/**
	 * Loads the record on first use and when another profile asks. If nothing is stored, an empty
	 * record is created and persisted at once.
	 */
	private void ensureLoaded(final String profileId) {
		if (favoriteFoods == null || !profileId.equals(favoriteFoods.getProfileId())) {
			favoriteFoods = getById(profileId);
		}
		if (favoriteFoods == null) {
			favoriteFoods = new FavoriteFoodListData();
			favoriteFoods.setProfileId(profileId);
			save(favoriteFoods);
		}
	}

	@Override
	public String getKey(final FavoriteFoodListData value) {
		return value.getProfileId();
	}

	public boolean isFavorite(final String profile, final FoodData food) {
		ensureLoaded(profile);
		final String id = food.getId();
		return favoriteFoods.getFavoriteFoodsIds().contains(id);
	}

	public List<String> getFavoriteFoodIds(final String profile) {
		ensureLoaded(profile);
		// Returns a copy, so callers cannot change the cached set without going through
		// toggleFavorite.
		return new ArrayList<>(this.favoriteFoods.getFavoriteFoodsIds());
	}

	public void toggleFavorite(final String profile, final FoodData food) {
		ensureLoaded(profile);
		final String id = food.getId();
		// The set holds each id at most once, so toggling adds a missing id or removes a present
		// one.
		if (favoriteFoods.getFavoriteFoodsIds().contains(id)) {
			favoriteFoods.getFavoriteFoodsIds().remove(id);
		} else {
			favoriteFoods.getFavoriteFoodsIds().add(id);
		}
		// The whole record is rewritten under the profile's key after each toggle.
		save(favoriteFoods);
	}
}
