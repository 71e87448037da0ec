/*
 * Nutrient values for a food, each held as a double. A value stays 0.0 until its setter runs, and
 * the object is Serializable so it is stored as part of FoodData.
 */
package fr.sybenex.bewellconnect.mynutriscale.data;

import java.io.Serializable;

public class FoodCompositionData implements Serializable {
	/**
	 * Written only through setId in this class, and Java serialization stores it with the other
	 * fields.
	 */
	private String id;
	private double alcohol;
	private double calcium;
	private double carbs;
	private double cholesterol;
	private double fibers;
	private double iron;
	/**
	 * Its accessors are getKCal and setKCal.
	 */
	private double kCal;
	private double lipids;
	private double proteins;
	private double saturatedFat;
	private double sodium;
	private double sugar;
	private double vitaminA;
	private double vitaminC;

	public double getAlcohol() {
		return alcohol;
	}

	public void setAlcohol(double alcohol) {
		this.alcohol = alcohol;
	}

	public void setId(String id) {
		this.id = id;
	}

	public double getCalcium() {
		return calcium;
	}

	public void setCalcium(double calcium) {
		this.calcium = calcium;
	}

	public double getCarbs() {
		return carbs;
	}

	public void setCarbs(double carbs) {
		this.carbs = carbs;
	}

	public double getCholesterol() {
		return cholesterol;
	}

	public void setCholesterol(double cholesterol) {
		this.cholesterol = cholesterol;
	}

	public double getFibers() {
		return fibers;
	}

	public void setFibers(double fibers) {
		this.fibers = fibers;
	}

	public double getIron() {
		return iron;
	}

	public void setIron(double iron) {
		this.iron = iron;
	}

	public double getLipids() {
		return lipids;
	}

	public void setLipids(double lipids) {
		this.lipids = lipids;
	}

	public double getProteins() {
		return proteins;
	}

	public void setProteins(double proteins) {
		this.proteins = proteins;
	}

	public double getSaturatedFat() {
		return saturatedFat;
	}

	public void setSaturatedFat(double saturatedFat) {
		this.saturatedFat = saturatedFat;
	}

	public double getSodium() {
		return sodium;
	}

	public void setSodium(double sodium) {
		this.sodium = sodium;
	}

	public double getSugar() {
		return sugar;
	}

	public void setSugar(double sugar) {
		this.sugar = sugar;
	}

	public double getVitaminA() {
		return vitaminA;
	}

	public void setVitaminA(double vitaminA) {
		this.vitaminA = vitaminA;
	}

	public double getVitaminC() {
		return vitaminC;
	}

	public void setVitaminC(double vitaminC) {
		this.vitaminC = vitaminC;
	}

	public double getKCal() {
		return kCal;
	}

	public void setKCal(double kCal) {
		this.kCal = kCal;
	}
}
