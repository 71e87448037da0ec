package fr.sybenex.bewellconnect.mybabyscale.data.holders;

/**
 * The growth chart asked of the server; the name is the chart's measurementType and chartType.
 */
public enum MeasurementType {
    WEIGHT("weight"),
    HEIGHT("height");

    private final String measurementType;

    MeasurementType(String measurementType) {
        this.measurementType = measurementType;
    }

    public String getMeasurementType() {
        return measurementType;
    }
}
