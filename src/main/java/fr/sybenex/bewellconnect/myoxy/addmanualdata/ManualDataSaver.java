/*
 * Contract for saving one SpO2 and pulse reading, entered by hand or read from a connected device.
 */
package fr.sybenex.bewellconnect.myoxy.addmanualdata;

import java.util.Date;

public interface ManualDataSaver {

    void saveManualOxyData(int spo2, int pulse, Date dateTime);

    void saveConnectedDeviceData(String userId, String token, int spo2, int pulse, Date dateTime, String deviceName, String serialNumber);
}
