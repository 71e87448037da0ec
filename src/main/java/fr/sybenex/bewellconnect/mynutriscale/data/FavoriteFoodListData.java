/*
 * One profile's favourite food ids, which FavoriteFoodDao stores under the profile id.
 */
package fr.sybenex.bewellconnect.mynutriscale.data;

import java.io.Serializable;
import java.util.HashSet;
import java.util.Set;

public class FavoriteFoodListData implements Serializable {
	/**
	 * The getter returns this live set, so callers change it in place; a HashSet ignores duplicate
	 * ids and keeps no order.
	 */
	private Set<String> favoriteFoodsIds = new HashSet<String>();
	private String profileId;

	public Set<String> getFavoriteFoodsIds() {
		return favoriteFoodsIds;
	}

	public void setProfileId(final String profileId) {
		this.profileId = profileId;
	}

	public String getProfileId() {
		return profileId;
	}
}
