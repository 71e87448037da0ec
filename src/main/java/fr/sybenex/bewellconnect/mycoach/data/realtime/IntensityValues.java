/*
 * Holds three ints bound by Gson to the JSON keys "60", "70" and "85". They are exposed through
 * get60, get70 and get85 and matching setters, which apply no checks or ranges.
 */
package fr.sybenex.bewellconnect.mycoach.data.realtime;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class IntensityValues implements Serializable {

    @Expose
    @SerializedName("60")
    private int percent60;

    @SerializedName("70")
    @Expose
    private int percent70;

    @Expose
    @SerializedName("85")
    private int percent85;

    /**
     * Arguments follow the order of the JSON keys, so new IntensityValues(a, b, c) gives get60()
     * == a, get70() == b and get85() == c.
     */
    public IntensityValues(int percent60, int percent70, int percent85) {
        this.percent60 = percent60;
        this.percent70 = percent70;
        this.percent85 = percent85;
    }

    public int get60() {
        return percent60;
    }

    public int get70() {
        return percent70;
    }

    public int get85() {
        return percent85;
    }

    public void set60(int percent60) {
        this.percent60 = percent60;
    }

    public void set70(int percent70) {
        this.percent70 = percent70;
    }

    public void set85(int percent85) {
        this.percent85 = percent85;
    }
}
