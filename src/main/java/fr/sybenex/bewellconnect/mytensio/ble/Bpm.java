/*
 * Holds one blood-pressure reading as fixed systolic, diastolic, pulse and irregular-heartbeat
 * values, and is serializable so it can be passed between components.
 */
package fr.sybenex.bewellconnect.mytensio.ble;

import fr.sybenex.bewellconnect.mytensio.data.TensioMeasurement;

import java.io.Serializable;

public class Bpm implements Serializable {
    public final int systolic;
    public final int diastolic;
    public final int pulse;
    public final boolean irregular;

    public Bpm(int systolic, int diastolic, int pulse, boolean irregular) {
        this.systolic = systolic;
        this.diastolic = diastolic;
        this.pulse = pulse;
        this.irregular = irregular;
    }

    /**
     * Builds a reading from the integer values of the SBP, DBP and HB fields and the
     * irregular-heartbeat flag of a stored measurement.
     */
    public static Bpm convert(TensioMeasurement tensioMeasurement) {
        return new Bpm(tensioMeasurement.getSBP().getIntValue(), tensioMeasurement.getDBP().getIntValue(), tensioMeasurement.getHB().getIntValue(), tensioMeasurement.isIrregularHb());
    }
}
