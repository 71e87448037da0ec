/*
 * Maps each professional role to a string resource label and a JSON code; an unknown code gives
 * null, but an unknown label gives DOCTOR.
 */
package fr.sybenex.bewellconnect.profile.data.holders;

import android.content.Context;

import fr.sybenex.bewellconnect.R;

public enum Role {
    NON_PROFESSIONAL(R.string.profile_non_professional, "non-professional"),
    DOCTOR(R.string.profile_role_doctor, "doctor"),
    NURSE(R.string.profile_nurse, "nurse"),
    PHARMACIST(R.string.profile_pharmacist, "pharmacist");

    private int labelId;
    public String jsonCode;

    Role(int labelId, String jsonCode) {
        this.labelId = labelId;
        this.jsonCode = jsonCode;
    }

    /**
     * Exact, case-sensitive match on jsonCode; an unknown or null code gives null, so callers must
     * handle a missing role.
     */
    public static Role fromJsonCode(String role) {
        for (Role roleEnum : values()) {
            if (roleEnum.jsonCode.equals(role)) {
                return roleEnum;
            }
        }

        return null;
    }

    /**
     * Matches against labels as resolved by context in the current locale; string must be
     * non-null.
     */
    public static Role fromTranslatedString(String string, Context context) {
        for (Role value : values()) {
            if (string.equals(context.getString(value.labelId))) {
                return value;
            }
        }

        return DOCTOR;
    }

    /**
     * Labels come in declaration order, so index i matches values()[i].
     */
    public static String[] toStringArray(Context context) {
        String[] strings = new String[values().length];
        int i = 0;
        for (Role relationshipEnum : values()) {
            strings[i++] = context.getString(relationshipEnum.labelId);
        }
        return strings;
    }

}
