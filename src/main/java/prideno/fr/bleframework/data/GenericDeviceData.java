package prideno.fr.bleframework.data;

import java.io.Serializable;

/**
 * Base of every measurement the devices report: the MAC address of the device that sent it and
 * the time it stands for, in epoch milliseconds.
 */
public class GenericDeviceData implements Serializable {

    private String mac;
    private long timestamp;

    public GenericDeviceData(String mac, long timestamp) {
        this.mac = mac;
        this.timestamp = timestamp;
    }

    public String getMac() {
        return mac;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }
}
