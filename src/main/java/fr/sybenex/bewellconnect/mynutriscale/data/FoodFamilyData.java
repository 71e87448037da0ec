/*
 * A food family with an id that serves as its storage key, and a French and an English title.
 */
package fr.sybenex.bewellconnect.mynutriscale.data;

import java.io.Serializable;

public class FoodFamilyData implements Serializable {
	private String id;
	private String titleFr;
	private String titleEn;

	public String getId() {
		return id;
	}

	public void setId(final String id) {
		this.id = id;
	}

	public String getTitleEn() {
		return titleEn;
	}

	public void setTitleEn(final String titleEn) {
		this.titleEn = titleEn;
	}

	public String getTitleFr() {
		return titleFr;
	}

	public void setTitleFr(final String titleFr) {
		this.titleFr = titleFr;
	}

	/**
	 * Lists all three fields in a readable form.
	 */
	@Override public String toString() {
		return "FoodFamilyData{" +
				"id='" + id + '\'' +
				", titleFr='" + titleFr + '\'' +
				", titleEn='" + titleEn + '\'' +
				'}';
	}
}
