/*
 * Immutable, serializable record of one oximetry reading: when it was taken, the oxygen level and
 * pulse as integers, a measure mode limited to MeasureMode.Values, and the MAC and model of the
 * device. The constructor copies each argument straight into its final field.
 */
package fr.sybenex.bewellconnect.myoxy.data.holders;

import fr.sybenex.bewellconnect.dashboard.data.holders.MeasureMode;

import java.io.Serializable;
import java.util.Date;

public class OxyHolder implements Serializable {

    public final Date date;

    public final int oxygenLevel;

    public final int pulse;

    @MeasureMode.Values
    public final String measureMode;

    public final String deviceMac;

    public final String deviceModel;

    public OxyHolder(final Date date, final int oxygenLevel, final int pulse,
                     @MeasureMode.Values final String mode,
                     final String deviceMac, final String deviceModel) {

        this.date = date;
        this.oxygenLevel = oxygenLevel;
        this.pulse = pulse;
        this.measureMode = mode;
        this.deviceMac = deviceMac;
        this.deviceModel = deviceModel;
    }
}
