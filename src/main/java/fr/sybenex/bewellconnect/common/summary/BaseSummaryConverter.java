/*
 * Turns a SummaryMeasurements into SummaryValues holding last, minimum and maximum values, each
 * built by the subclass from its list of raw measurements; average and previous stay null.
 * convertFrom stores its argument in a field that the three getters read. Those getters therefore
 * work only after convertFrom, and one instance must not convert two summaries at once.
 */
package fr.sybenex.bewellconnect.common.summary;

import fr.sybenex.bewellconnect.dashboard.data.holders.Measurements;
import fr.sybenex.bewellconnect.goals.MeasurementColor;
import fr.sybenex.bewellconnect.zbase.data.SummaryMeasurements;

import java.util.List;

public abstract class BaseSummaryConverter implements SummaryConverter {
  protected SummaryMeasurements summaryMeasurements;

  @Override
  public SummaryValues convertFrom(SummaryMeasurements summaryMeasurements) {
    this.summaryMeasurements = summaryMeasurements;
    SummaryValues summaryValues = new SummaryValues();
    summaryValues.setLastMeasure(getLastMeasure());
    summaryValues.setMinMeasure(getMinMeasurement());
    summaryValues.setMaxMeasure(getMaxMeasurement());
    return summaryValues;
  }

  protected int getGradingColor(Measurements measurements) {
    // Zero stands for no grading color and is returned whenever bwGrading is null.
    int gradingColorResId = 0;
    if (measurements.bwGrading != null) {
      gradingColorResId = MeasurementColor.from(measurements.bwGrading).color;
    }
    return gradingColorResId;
  }

  public MeasurementValue getLastMeasure() {
    return getMeasurement(this.summaryMeasurements.getLastMeasurements());
  }

  public MeasurementValue getMaxMeasurement() {
    return getMeasurement(this.summaryMeasurements.getMaxMeasurements());
  }

  protected abstract MeasurementValue getMeasurement(List<Measurements> measurements);

  public MeasurementValue getMinMeasurement() {
    return getMeasurement(this.summaryMeasurements.getMinMeasurements());
  }
}
