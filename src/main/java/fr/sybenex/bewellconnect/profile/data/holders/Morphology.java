/*
 * Maps body morphology between the strings "-", "Slim", "Average" and "Large" and their label
 * resources.
 */
package fr.sybenex.bewellconnect.profile.data.holders;

import fr.sybenex.bewellconnect.R;

public enum Morphology {

	NONE("-", R.string.profile_morphology_none),
	SLIM("Slim", R.string.profile_morphology_slim),
	AVERAGE("Average", R.string.profile_myscale_morphology_average),
	LARGE("Large", R.string.profile_morphology_large);

	/**
	 * The string that fromStr matches against and getMorphologyStr returns.
	 */
	private String morphologyStr;
	private int morphologyNameRes;

	private Morphology(String morphology, int morphologyNameRes) {
		this.morphologyStr = morphology;
		this.morphologyNameRes = morphologyNameRes;
	}

	/**
	 * Exact, case-sensitive match, where "-" gives NONE; null or any other string, such as "slim",
	 * throws IllegalArgumentException.
	 */
	public static Morphology fromStr(String str) {
		for (Morphology morphology : Morphology.values()) {
			if (morphology.morphologyStr.equals(str)) {
				return morphology;
			}
		}

		throw new IllegalArgumentException("morphology could not be created from: " + str);
	}

	public int getMorphologyNameRes() {
		return morphologyNameRes;
	}

	public String getMorphologyStr() {
		return morphologyStr;
	}

}
