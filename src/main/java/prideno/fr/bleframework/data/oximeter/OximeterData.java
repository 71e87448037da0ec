/*
 * Holds one oximeter reading: an oxygen value and a pulse value, with the device MAC address and
 * timestamp passed on to GenericDeviceData.
 */
package prideno.fr.bleframework.data.oximeter;

import prideno.fr.bleframework.data.GenericDeviceData;

public class OximeterData extends GenericDeviceData {

    /**
     * Both values are plain ints with no range check, and the setters overwrite them freely.
     */
    private int oxygenContent, pulse;

    public OximeterData(String macAddress, long timeStamp, int oxygenContent, int pulse){
        super(macAddress, timeStamp);
        this.oxygenContent = oxygenContent;
        this.pulse = pulse;
    }

    public int getOxygenContent() {
        return oxygenContent;
    }

    public int getPulse() {
        return pulse;
    }

    public void setOxygenContent(int oxygenContent) {
        this.oxygenContent = oxygenContent;
    }

    public void setPulse(int pulse) {
        this.pulse = pulse;
    }
}
