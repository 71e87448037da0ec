/*
 * A stored meal. MealDao uses its id as the key, and MealDao.formatId or formatIdUserMeal builds
 * that id. The meal holds its owner profile, creation time, type and name, plus lists of meal ids
 * and food ids.
 */
package fr.sybenex.bewellconnect.mynutriscale.data;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class MealData implements Serializable {
	private String id;
	private String profileId;
	private Date createTime;
	private MealType mealType;
	private String name;
	/**
	 * Both lists start empty, and their setters replace the list reference instead of copying it.
	 */
	private List<String> mealIds = new ArrayList<>();
	private List<String> foodIds = new ArrayList<>();
	private boolean deleted;
	/**
	 * Null unless setSourceEditMealId sets it; deleted starts false.
	 */
	private String sourceEditMealId = null;

	public Date getCreateTime() {
		return createTime;
	}

	public void setMealType(MealType mealType) {
		this.mealType = mealType;
	}

	public void setId(final String id) {
		this.id = id;
	}

	public void setCreateTime(final Date createTime) {
		this.createTime = createTime;
	}
	
	public void setFoodIds(final List<String> foodIds) {
		this.foodIds = foodIds;
	}

	public void setDeleted(final boolean deleted) {
		this.deleted = deleted;
	}

	public List<String> getFoodIds() {
		return foodIds;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setMealIds(List<String> mealIds) {
		this.mealIds = mealIds;
	}

	public String getId() {
		return id;
	}

	public void setProfileId(String profileId) {
		this.profileId = profileId;
	}

	public List<String> getMealIds() {
		return mealIds;
	}

	public void setSourceEditMealId(String sourceEditMealId) {
		this.sourceEditMealId = sourceEditMealId;
	}

	public MealType getMealType() {
		return mealType;
	}

	public String getName() {
		return name;
	}

	public String getProfileId() {
		return profileId;
	}

	public String getSourceEditMealId() {
		return sourceEditMealId;
	}

	public boolean isDeleted() {
		return deleted;
	}
}
