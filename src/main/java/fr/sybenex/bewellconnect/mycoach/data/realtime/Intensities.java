/*
 * Maps a set of three IntensityValues from the JSON keys "1", "2" and "3" into low, medium and
 * high through Gson. A key that is absent leaves its field null.
 */
package fr.sybenex.bewellconnect.mycoach.data.realtime;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Intensities implements Serializable {

    @Expose
    @SerializedName("1")
    private IntensityValues low;

    @SerializedName("2")
    @Expose
    private IntensityValues medium;

    @Expose
    @SerializedName("3")
    private IntensityValues high;

    public Intensities() {
    }

    public IntensityValues getHigh() {
        return high;
    }

    public IntensityValues getLow() {
        return low;
    }

    public IntensityValues getMedium() {
        return medium;
    }

    /**
     * Looks only at medium: JSON holding just "1" and "3" gives false, and JSON holding "2" alone
     * gives true.
     */
    public boolean hasIntensity() {
        return medium != null;
    }

    public void setHigh(IntensityValues high) {
        this.high = high;
    }

    public void setLow(IntensityValues low) {
        this.low = low;
    }

    public void setMedium(IntensityValues medium) {
        this.medium = medium;
    }
}
