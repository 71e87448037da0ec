/*
 * Serializable holder for one baby scale reading: integer body height and head circumference,
 * float body weight, the source device's MAC and model strings, and a flag marking the reading as
 * final.
 */
package fr.sybenex.bewellconnect.mybabyscale.data.holders;

import java.io.Serializable;

public class BabyScaleData implements Serializable {

    private int     bodyHeight;
    private float   bodyWeight;
    private int     headCirc;
    /**
     * Both device fields start null and are only written together, through setDeviceMacAndModel.
     */
    private String  deviceMac   = null;
    private String  deviceModel = null;
    /**
     * Defaults to false, so a reading counts as not final until setFinal(true) is called.
     */
    private boolean isFinal;

    public int getBodyHeight() {
        return bodyHeight;
    }

    public float getBodyWeight() {
        return bodyWeight;
    }

    public String getDeviceMac() {
        return deviceMac;
    }

    public String getDeviceModel() {
        return deviceModel;
    }

    public int getHeadCirc() {
        return headCirc;
    }

    public boolean isFinal() {
        return isFinal;
    }

    public void setBodyHeight(int bodyHeight) {
        this.bodyHeight = bodyHeight;
    }

    public void setBodyWeight(float bodyWeight) {
        this.bodyWeight = bodyWeight;
    }

    public void setDeviceMacAndModel(String deviceMac, String deviceModel) {
        this.deviceMac = deviceMac;
        this.deviceModel = deviceModel;
    }

    public void setFinal(boolean aFinal) {
        isFinal = aFinal;
    }

    public void setHeadCirc(int headCirc) {
        this.headCirc = headCirc;
    }
}
