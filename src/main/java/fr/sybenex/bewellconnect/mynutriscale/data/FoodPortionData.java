/*
 * A food portion with its volume, mass and titles. Only its id has a getter here, and
 * FoodPortionDao uses that id as the key.
 */
package fr.sybenex.bewellconnect.mynutriscale.data;

import java.io.Serializable;

public class FoodPortionData implements Serializable {
	private String id;
	private double volume;
	private double mass;
	private String titleEn;
	private String titleFr;

	public String getId() {
		return id;
	}

	public void setMass(double mass) {
		this.mass = mass;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setVolume(double volume) {
		this.volume = volume;
	}

	public void setTitleEn(String titleEn) {
		this.titleEn = titleEn;
	}

	public void setTitleFr(String titleFr) {
		this.titleFr = titleFr;
	}
}
