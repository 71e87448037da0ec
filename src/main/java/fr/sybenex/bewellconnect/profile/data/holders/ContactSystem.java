/*
 * Maps a telecom system string to an enum constant through the type field.
 */
package fr.sybenex.bewellconnect.profile.data.holders;

public enum ContactSystem {

    PHONE("phone"),
    FAX("fax"),
    EMAIL("email"),
    URL("url"),
    UNKNOWN("unknown");

    public String type;

    ContactSystem(String type) {
        this.type = type;
    }

    /**
     * The match is exact and case-sensitive; null or any unlisted string, such as "Phone", gives
     * UNKNOWN.
     */
    public static ContactSystem fromType(String type) {
        for (ContactSystem contactSystem : ContactSystem.values()) {
            if (contactSystem.type.equals(type)) {
                return contactSystem;
            }
        }
        return UNKNOWN;
    }

}
