/*
 * A single heart-rate sample: an int value together with the offset it was taken at.
 */
package prideno.fr.bleframework.data.pedometer.pedometerVF;

public class PedometerVFHRItem {
    private int offset;
    private int hr;

    public int getHr() {
        return hr;
    }

    public int getOffset() {
        return offset;
    }

    public void setHr(int hr) {
        this.hr = hr;
    }

    public void setOffset(int offset) {
        this.offset = offset;
    }
}
