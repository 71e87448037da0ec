/*
 * Groups up to five displayable measurements of one summary: last, minimum, maximum, average and
 * previous, each possibly null. BaseSummaryConverter fills only the first three, and
 * MeasurementGroupView reads those three by default.
 */
package fr.sybenex.bewellconnect.common.summary;

public class SummaryValues {

    private MeasurementValue lastMeasure;
    private MeasurementValue minMeasure;
    private MeasurementValue maxMeasure;
    private MeasurementValue avgMeasure;
    private MeasurementValue prevMeasure;


    public MeasurementValue getAvgMeasure() {
        return avgMeasure;
    }

    public void setAvgMeasure(MeasurementValue avgMeasure) {
        this.avgMeasure = avgMeasure;
    }

    public MeasurementValue getPrevMeasure() {
        return prevMeasure;
    }

    public void setPrevMeasure(MeasurementValue prevMeasure) {
        this.prevMeasure = prevMeasure;
    }

    public MeasurementValue getLastMeasure() {
        return lastMeasure;
    }

    public void setLastMeasure(MeasurementValue lastMeasure) {
        this.lastMeasure = lastMeasure;
    }

    public MeasurementValue getMaxMeasure() {
        return maxMeasure;
    }

    public void setMaxMeasure(MeasurementValue maxMeasure) {
        this.maxMeasure = maxMeasure;
    }

    public MeasurementValue getMinMeasure() {
        return minMeasure;
    }

    public void setMinMeasure(MeasurementValue minMeasure) {
        this.minMeasure = minMeasure;
    }


    /**
     * True only when all five slots are null; a single set value, even an average or previous one
     * that the default cells do not show, makes it non-empty and so hides the no-summary text.
     */
    public boolean isEmpty() {
        return lastMeasure == null
                && minMeasure == null
                && maxMeasure == null
                && avgMeasure == null
                && prevMeasure == null;
    }
}
