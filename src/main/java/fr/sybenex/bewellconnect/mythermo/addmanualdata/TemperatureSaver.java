/*
 * Contract for sending a temperature reading, entered by hand or from a connected device, where
 * dispose() stops the pending result from being delivered.
 */
package fr.sybenex.bewellconnect.mythermo.addmanualdata;

import java.util.Date;

public interface TemperatureSaver {
    void saveTemperature(double temperature, Date date);

    void saveConnectedTemperature(String profileId, String monitoringKey,
                                  double temperature, Date date,
                                  String deviceSerial, String model);

    void dispose();
}
