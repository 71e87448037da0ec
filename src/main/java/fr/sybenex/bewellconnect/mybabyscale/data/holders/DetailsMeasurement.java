/*
 * Serializable pairing of a time string with the FeedingInfo recorded at that time.
 */
package fr.sybenex.bewellconnect.mybabyscale.data.holders;

import java.io.Serializable;

public class DetailsMeasurement implements Serializable {

    /**
     * Kept as a String rather than a Date, so any parsing or formatting is left to the caller.
     */
    private String      time;

    private FeedingInfo babyScaleDetails;

    public FeedingInfo getBabyScaleDetails() {
        return babyScaleDetails;
    }

    public String getTime() {
        return time;
    }

    public void setBabyScaleDetails(FeedingInfo babyScaleDetails) {
        this.babyScaleDetails = babyScaleDetails;
    }

    public void setTime(String time) {
        this.time = time;
    }
}
