/*
 * Pairs each profile field's one-letter code with the string resource used to label it.
 */
package fr.sybenex.bewellconnect.mycoach.data;

import fr.sybenex.bewellconnect.R;

public enum MismatchKey {
    GENDER("G", R.string.mycoach_gender_key),
    AGE("A", R.string.mycoach_age_key),
    HEIGHT("H", R.string.general_height_key),
    STEP_LENGTH("S", R.string.mycoach_steplenght_key),
    WEIGHT("W",R.string.mycoach_weight_key);

    public int keyResId;
    public String key;

    MismatchKey(String key, int keyResId) {
        this.keyResId = keyResId;
        this.key = key;
    }

    /**
     * Scans the values, comparing codes with equals. An unknown or null code falls back to the
     * height label, so a resource is always returned.
     */
    public static int getResource(String key) {
        for(MismatchKey mismatchKey: MismatchKey.values()) {
            if(mismatchKey.key.equals(key)) {
                return mismatchKey.keyResId;
            }
        }
        return R.string.general_height_key;
    }
}
