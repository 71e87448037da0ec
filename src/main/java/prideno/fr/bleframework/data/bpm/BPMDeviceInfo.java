package prideno.fr.bleframework.data.bpm;

import prideno.fr.bleframework.data.GenericDeviceData;

/**
 * What the monitor reports about itself: its serial number or its battery level, one per reply,
 * so the other field stays unset (null or -1).
 */
public class BPMDeviceInfo extends GenericDeviceData {

    private String serialNumber;
    private int batteryLevel = -1;

    public BPMDeviceInfo(String mac, long timestamp, String serialNumber) {
        super(mac, timestamp);
        this.serialNumber = serialNumber;
    }

    public BPMDeviceInfo(String mac, long timestamp, int batteryLevel) {
        super(mac, timestamp);
        this.batteryLevel = batteryLevel;
    }

    public String getSerialNumber() {
        return serialNumber;
    }

    public int getBatteryLevel() {
        return batteryLevel;
    }
}
