/*
 * Records one TENS treatment session: position, program, pain level, strength, duration and review
 * values, with a device address and timestamp handed to GenericDeviceData. The constructor sets
 * all six values once, and they are only read back through getters; nothing here checks their
 * ranges.
 */
package prideno.fr.bleframework.data.tens;

import prideno.fr.bleframework.data.GenericDeviceData;

public class TENSTreatmentData extends GenericDeviceData {

    private int position;
    private int program;
    private int painLevel;
    private int everageStrength;
    private int duration;
    private int review;

    /**
     * The six int values are positional and share one type, so each call site must keep this exact
     * order; the compiler cannot catch a swap such as painLevel and program.
     */
    public TENSTreatmentData(String mac, long ts,
                             int position,
                             int program,
                             int painLevel,
                             int everageStrength,
                             int duration,
                             int review) {
        super(mac, ts);
        this.position = position;
        this.program = program;
        this.painLevel = painLevel;
        this.everageStrength = everageStrength;
        this.duration = duration;
        this.review = review;
    }

    public int getDuration() {
        return duration;
    }

    public int getEverageStrength() {
        return everageStrength;
    }

    public int getPainLevel() {
        return painLevel;
    }

    public int getPosition() {
        return position;
    }

    public int getProgram() {
        return program;
    }

    public int getReview() {
        return review;
    }
}
