/*
 * A food as stored by FoodDao: its ids, titles in two languages, its family, base quantity and
 * calories, and unit. It also holds conversion data, portion ids, profile, quantity and
 * composition. The copy constructor is how callers can get an independent copy of most fields. The
 * id is the storage key, and for FoodDao.getDefaultQuantityFoods to pick a food, the id must
 * contain the suffix formatId builds.
 */
package fr.sybenex.bewellconnect.mynutriscale.data;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class FoodData implements Serializable {
	private String id;
	private String originalId;
	private String titleEn;
	private String titleFr;
	private String foodFamilyId;
	private double volumeToMassFactor;
	private int quantityBase;
	private double kCalBase;
	/**
	 * Defaults to GRAMS, and portionIds to an empty list, so a new object never has them null.
	 */
	private QuantityUnit quantityUnit = QuantityUnit.GRAMS;
	private List<String> portionIds = new ArrayList<>();
	private String profileId;
	private double quantity;
	private FoodCompositionData composition;

	public FoodData() {
	}

	/**
	 * All fields are copied. portionIds gets a new list, so changing the copy's list leaves the
	 * source's alone.
	 */
	public FoodData(final FoodData other) {
		id = other.getId();
		originalId = other.getOriginalId();
		titleEn = other.getTitleEn();
		titleFr = other.getTitleFr();
		foodFamilyId = other.getFoodFamilyId();
		quantityBase = other.getQuantityBase();
		kCalBase = other.getKCalBase();
		volumeToMassFactor = other.getVolumeToMassFactor();
		quantityUnit = other.getQuantityUnit();
		profileId = other.getProfileId();
		quantity = other.getQuantity();
		portionIds = new ArrayList<>(other.getPortionIds());
		// The composition reference is assigned as is, so both objects share one
		// FoodCompositionData.
		composition = other.getComposition();
	}

	public FoodCompositionData getComposition() {
		return composition;
	}

	public void setQuantity(double quantity) {
		this.quantity = quantity;
	}

	public void setQuantityBase(int quantityBase) {
		this.quantityBase = quantityBase;
	}

	public void setComposition(FoodCompositionData composition) {
		this.composition = composition;
	}

	public void setQuantityUnit(QuantityUnit quantityUnit) {
		this.quantityUnit = quantityUnit;
	}

	public void setFoodFamilyId(String foodFamilyId) {
		this.foodFamilyId = foodFamilyId;
	}

	public String getFoodFamilyId() {
		return foodFamilyId;
	}

	public void setVolumeToMassFactor(double volumeToMassFactor) {
		this.volumeToMassFactor = volumeToMassFactor;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getId() {
		return id;
	}

	public void setKCalBase(double kCalBase) {
		this.kCalBase = kCalBase;
	}

	public void setOriginalId(String originalId) {
		this.originalId = originalId;
	}

	public String getOriginalId() {
		return originalId;
	}

	public void setProfileId(String profileId) {
		this.profileId = profileId;
	}

	public List<String> getPortionIds() {
		return portionIds;
	}

	public void setTitleEn(final String titleEn) {
		this.titleEn = titleEn;
	}

	public String getProfileId() {
		return profileId;
	}

	public void setTitleFr(final String titleFr) {
		this.titleFr = titleFr;
	}

	public double getQuantity() {
		return quantity;
	}

	public int getQuantityBase() {
		return quantityBase;
	}

	public QuantityUnit getQuantityUnit() {
		return quantityUnit;
	}

	public String getTitleEn() {
		return titleEn;
	}

	public String getTitleFr() {
		return titleFr;
	}

	public double getVolumeToMassFactor() {
		return volumeToMassFactor;
	}

	public double getKCalBase() {
		return kCalBase;
	}

	@Override
	public String toString() {
		// Covers only id, originalId, titleEn, quantityBase, kCalBase and quantity.
		return "FoodData{" + "id='" + id + '\'' + ", originalId='" + originalId + '\'' + ", titleEn='" + titleEn + '\''
				+ ", quantityBase=" + quantityBase + ", kCalBase=" + kCalBase + ", quantity=" + quantity + '}';
	}
}
