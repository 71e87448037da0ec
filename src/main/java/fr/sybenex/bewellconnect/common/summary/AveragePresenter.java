/*
 * Loads the average measurement for the current profile and shows it in an AverageViewHolder.
 * loadAverage shows the loading indicator and queries averages for the view's current start and
 * end dates and the fixed period. On success it converts the average list into one
 * MeasurementValue for the view. On error it logs, hides loading and the average layout, and shows
 * the no-data text.
 */
package fr.sybenex.bewellconnect.common.summary;

import com.dralerio.utils.Logs;

import fr.sybenex.bewellconnect.zbase.data.Dao;
import fr.sybenex.bewellconnect.zbase.data.DataOperationListener;
import fr.sybenex.bewellconnect.zbase.data.SummaryMeasurements;

public class AveragePresenter {

  private MeasurementListConverter converter;
  private AverageViewHolder view;
  private String period;

  public AveragePresenter(AverageViewHolder view, MeasurementListConverter converter, String period) {
    this.converter = converter;
    this.period = period;
    this.view = view;
  }

  private void applySummary(SummaryMeasurements summaryMeasurements) {
    // A null result from the converter makes displayAverage hide the layout and show the no-data
    // text.
    MeasurementValue avg = converter.convertFrom(summaryMeasurements.getAvgMeasurements());
    view.displayAverage(avg);
  }

  public void loadAverage() {
    view.showLoading();
    Dao.summary().getSummaryAvgMeasurements(Dao.profile().getCurrentProfileId(),
        view.getStartDate(),
        view.getEndDate(),
        this.period,

        new DataOperationListener<fr.sybenex.bewellconnect.zbase.data.SummaryMeasurements,Exception>() {

          @Override
          public void onDataSuccess(fr.sybenex.bewellconnect.zbase.data.SummaryMeasurements summaryMeasurements) {
            applySummary(summaryMeasurements);
            view.hideLoading();
          }

          @Override
          public void onDataError(Exception e) {
            Logs.e(e);
            view.hideLoading();
            view.hideAvgLayout();
            view.showNoData();
          }
        }
    );
  }
}
