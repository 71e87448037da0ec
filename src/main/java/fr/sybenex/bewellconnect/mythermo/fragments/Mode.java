/*
 * Maps integer ids to modes: fromId scans every constant and throws IllegalArgumentException when
 * none carries the given id.
 */
package fr.sybenex.bewellconnect.mythermo.fragments;

public enum Mode {
    MANUAL(1),
    BLE(2);

    private int id;
    Mode(int id) {
        this.id = id;
    }

    public static Mode fromId(int id) {
        for (final Mode mode : Mode.values()) {
            if (mode.id == id)
                return mode;
        }
        throw new IllegalArgumentException("id is not recognized");
    }
}
