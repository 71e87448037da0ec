/*
 * Maps gender between the "M", "F" and "UN" strings, string resources and integer codes whose
 * meaning differs between targets.
 */
package fr.sybenex.bewellconnect.profile.data.holders;

import fr.sybenex.bewellconnect.R;

public enum Gender {

    MALE("M", R.string.profile_gender_male),
    FEMALE("F", R.string.profile_gender_female),
    UNDECIDED("UN", R.string.profile_undecided);

    public String genderStr;
    public int genderNameRes;

    Gender(String gender, int genderNameRes) {
        this.genderStr = gender;
        this.genderNameRes = genderNameRes;
    }

    /**
     * Exact match on genderStr; null or any other string, such as "m", throws
     * IllegalArgumentException.
     */
    public static Gender fromStr(String str) {
        for (Gender gender : Gender.values()) {
            if (gender.genderStr.equals(str)) {
                return gender;
            }
        }

        throw new IllegalArgumentException("gender could not be created from: " + str);
    }

    /**
     * Only MALE gives 1; FEMALE and UNDECIDED both give 0.
     */
    public int toInt() {
        return (this == MALE) ? 1 : 0;
    }

    /**
     * Reverses toInt: MALE gives 0, and FEMALE and UNDECIDED give 1.
     */
    public int toIntForV2Coach() {
        return (this == MALE) ? 0 : 1;
    }

    public int toIntForScaleV2() {
        return (this == MALE) ? 0 : 1;
    }

    /**
     * 1 gives "M"; any other value, including 0 or 2, gives "F", so "UN" is never returned.
     */
    public static String getGender(int gender) {
        return ((gender == 1) ? MALE : FEMALE).genderStr;
    }

	/**
	 * Inverse mapping of {@link #getGender(int)}: 1 means female.
	 */
	public static String getGenderForV2Coach(int gender) {
		return ((gender == 1) ? FEMALE : MALE).genderStr;
	}

}
