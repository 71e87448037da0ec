/*
 * One profile's recent foods, which RecentFoodDao stores under the profile id. The list is ordered
 * newest first and replaced as a whole through its setter.
 */
package fr.sybenex.bewellconnect.mynutriscale.data;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class RecentFoodListData implements Serializable {
	private String profileId;
	private List<RecentFoodInfoData> recentFoodInfoList = new ArrayList<>();

	public String getProfileId() {
		return profileId;
	}

	public void setProfileId(String profileId) {
		this.profileId = profileId;
	}

	public void setRecentFoodInfoList(final List<RecentFoodInfoData> recentFoodInfoList) {
		this.recentFoodInfoList = recentFoodInfoList;
	}

	public List<RecentFoodInfoData> getRecentFoodInfoList() {
		return recentFoodInfoList;
	}

	/**
	 * One recent use of a food: its food id, the original food id, a whole-number quantity and a
	 * unit.
	 */
	static public class RecentFoodInfoData implements Serializable {
		private String foodId;
		private String originalFoodId;
		private int quantity;
		private QuantityUnit quantityUnit;

		public String getFoodId() {
			return foodId;
		}

		public void setQuantity(int quantity) {
			this.quantity = quantity;
		}

		public void setQuantityUnit(QuantityUnit quantityUnit) {
			this.quantityUnit = quantityUnit;
		}

		public void setFoodId(String foodId) {
			this.foodId = foodId;
		}

		/**
		 * Stores into originalFoodId, which equals compares.
		 */
		public void setOriginalId(String originalId) {
			this.originalFoodId = originalId;
		}

		/**
		 * Two entries are equal when quantity, originalFoodId (both may be null) and quantityUnit
		 * match. foodId is ignored, so the same original food at the same quantity counts as one
		 * entry.
		 */
		@Override public boolean equals(Object o) {
			if (this == o)
				return true;
			if (o == null || getClass() != o.getClass())
				return false;

			RecentFoodInfoData that = (RecentFoodInfoData) o;

			if (quantity != that.quantity)
				return false;
			return (originalFoodId != null ? originalFoodId.equals(that.originalFoodId) : that.originalFoodId == null)
					&& quantityUnit == that.quantityUnit;

		}
	}
}
