/*
 * Maps a BLE device type to the activity class that shows its measurement console; only MYTHERMO
 * has one, and every other type yields null, which callers must check.
 */
package fr.sybenex.bewellconnect.zbase.activities;

import fr.sybenex.bewellconnect.mythermo.activities.TermoMeasurementActivity;
import fr.sybenex.bewellconnect.zbase.ble.BLECenterOld;

public class ConsoleActivityResolver {

    public static Class getConsoleActivity(BLECenterOld.DeviceType type) {
        switch (type) {
            case MYTHERMO:
                return TermoMeasurementActivity.class;

            default:
                return null;
        }
    }
}
