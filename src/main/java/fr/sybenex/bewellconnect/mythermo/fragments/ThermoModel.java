/*
 * Names the two thermometer models used by the tutorial pages, each with the integer id stored in
 * fragment arguments.
 */
package fr.sybenex.bewellconnect.mythermo.fragments;

public enum ThermoModel {
    FIRST(0), SECOND(1);

    private int id;

    ThermoModel(int id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }

    /**
     * Looks through the values; any id other than 0 or 1 throws.
     */
    public static ThermoModel fromId(int id) {
        for (ThermoModel thermoModel : values()) {
            if (thermoModel.id == id) {
                return thermoModel;
            }
        }

        throw new IllegalArgumentException("id is not recognized");
    }
}
