/*
 * Holds one feeding record: bottle quantities of powder milk and breast milk, and left and right
 * breastfeeding durations in milliseconds, with seconds derived on read. Gson maps the JSON keys
 * named in @SerializedName onto these fields. The setters return this so that calls can be
 * chained, as in new FeedingInfo().setLeftSideFeedingMillis(60000).setLastSideRight(false).
 */
package fr.sybenex.bewellconnect.mybabyscale.data.holders;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class FeedingInfo implements Serializable {

    /**
     * Divisor from milliseconds to seconds, used by the two seconds getters.
     */
    private static final long TOSECOND = 1000;

    @SerializedName("bottlePowderMilkQuantity")
    private double  powderMilkQuantity;

    @SerializedName("bottleBreastMilkQuantity")
    private double  breastMilkQuantity;

    /**
     * Durations are held in milliseconds and converted only on read, so the stored value keeps
     * full precision.
     */
    @SerializedName("rightBreastFeedingDuration")
    private long    rightSideFeedingMillis;

    @SerializedName("leftBreastFeedingDuration")
    private long    leftSideFeedingMillis;

    private Boolean isLastSideRight;

    public double getBreastMilkQuantity() {
        return breastMilkQuantity;
    }

    public long getLeftSideFeedingMillis() {
        return leftSideFeedingMillis;
    }

    /**
     * Integer division truncates: 1999 ms gives 1 second and 999 ms gives 0. The right-side getter
     * below works the same way.
     */
    public long getLeftSideFeedingSeconds() {
        return leftSideFeedingMillis / TOSECOND;
    }

    public double getPowderMilkQuantity() {
        return powderMilkQuantity;
    }

    public long getRightSideFeedingMillis() {
        return rightSideFeedingMillis;
    }

    public long getRightSideFeedingSeconds() {
        return rightSideFeedingMillis / TOSECOND;
    }

    public Boolean isLastSideRight() {
        return isLastSideRight;
    }

    public FeedingInfo setBreastMilkQuantity(double breastMilkQuantity) {
        this.breastMilkQuantity = breastMilkQuantity;

        return this;
    }

    public FeedingInfo setLastSideRight(boolean lastSideRight) {
        isLastSideRight = lastSideRight;

        return this;
    }

    public FeedingInfo setLeftSideFeedingMillis(long leftSideFeedingMillis) {
        this.leftSideFeedingMillis = leftSideFeedingMillis;

        return this;
    }

    public FeedingInfo setPowderMilkQuantity(double powderMilkQuantity) {
        this.powderMilkQuantity = powderMilkQuantity;

        return this;
    }

    public FeedingInfo setRightSideFeedingMillis(long rightSideFeedingMillis) {
        this.rightSideFeedingMillis = rightSideFeedingMillis;

        return this;
    }
}
