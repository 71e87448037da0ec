/*
 * Maps a grading name to the background drawable for an indicator.
 */
package fr.sybenex.bewellconnect.profile.data.holders;

import fr.sybenex.bewellconnect.R;

public enum Grading {

	GREEN(R.drawable.bkg_indicator_green),
	ORANGE(R.drawable.bkg_indicator_orange),
	RED(R.drawable.bkg_indicator_red);

	public int backRes;

	Grading(int backRes) {
		this.backRes = backRes;
	}

	/**
	 * Matches only the lower-case name, such as "red"; "RED", null or an unknown name gives GREEN.
	 */
	public static Grading fromName(String name) {
		for (Grading g : Grading.values()) {
			if (g.name().toLowerCase().equals(name)) {
				return g;
			}
		}
		return GREEN;
	}

}
