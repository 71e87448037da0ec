package fr.sybenex.bewellconnect.mythermo.data.holders;

import fr.sybenex.bewellconnect.R;

/**
 * Represents all the views of the temperature type widget of the dashboard.
 */
public enum ThermoItems {
    /**
     * Each view is paired with a string resource for its label; ordinal() follows declaration
     * order.
     */
    LIST(R.string.mythermo_level_list),
    GRAPHIC(R.string.mythermo_level_graphic),
    DISTRIBUTION(R.string.mythermo_level_distribution);

    public int thermoItemNameRes;

    ThermoItems(int thermoItemNameRes) {
        this.thermoItemNameRes = thermoItemNameRes;
    }
}
