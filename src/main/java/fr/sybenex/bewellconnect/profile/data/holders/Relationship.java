/*
 * Maps each relationship kind to a string resource label and a JSON code, looks values up by
 * either one, and falls back to FRIEND when nothing matches.
 */
package fr.sybenex.bewellconnect.profile.data.holders;

import android.content.Context;

import fr.sybenex.bewellconnect.R;

public enum Relationship {
    EMERGENCY(R.string.profile_relationship_emergency  , "Emergency"),
    FAMILY(R.string.profile_relationship_family        , "Family"),
    GUARDIAN(R.string.profile_relationship_guardian    , "Guardian"),
    FRIEND(R.string.profile_relationship_friend        , "Friend"),
    CAREGIVER(R.string.profile_relationship_caregiver  , "Caregiver");

    public int labelId;
    public String jsonCode;

    Relationship(int labelId, String jsonCode) {
        this.labelId = labelId;
        this.jsonCode = jsonCode;
    }

    /**
     * Exact, case-sensitive match on jsonCode; an unknown or null code gives FRIEND.
     */
    public static Relationship fromJsonCode(String role) {
        for (Relationship roleEnum : values()) {
            if (roleEnum.jsonCode.equals(role)) {
                return roleEnum;
            }
        }
        return FRIEND;
    }

    @Deprecated
    public static Relationship fromTranslatedString(String string, Context context) {
        for (Relationship value : values()) {
            if (string.equals(context.getString(value.labelId))) {
                return value;
            }
        }
        return FRIEND;
    }

    /**
     * Labels come in declaration order, so index i of the result matches values()[i].
     */
    public static String[] toStringArray(Context context) {
        String[] strings = new String[values().length];
        int i=0;
        for (Relationship relationshipEnum : values()) {
            strings[i++] = context.getString(relationshipEnum.labelId);
        }
        return strings;
    }

}
