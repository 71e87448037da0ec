/*
 * Groups the average feeding figures for bottle feeding and breast feeding, each as a
 * FeedingAvgInfo. Either field is null until its setter is called.
 */
package fr.sybenex.bewellconnect.mybabyscale.data.holders;

public class FeedingAverages {

    private FeedingAvgInfo bottleFeeding;
    private FeedingAvgInfo breastFeeding;

    public FeedingAvgInfo getBottleFeeding() {
        return bottleFeeding;
    }

    public FeedingAvgInfo getBreastFeeding() {
        return breastFeeding;
    }

    public void setBottleFeeding(FeedingAvgInfo bottleFeeding) {
        this.bottleFeeding = bottleFeeding;
    }

    public void setBreastFeeding(FeedingAvgInfo breastFeeding) {
        this.breastFeeding = breastFeeding;
    }
}
