/*
 * Loads summary measurements for the current profile and a fixed period and hands them to a
 * MeasurementGroupView. loadMeasurements shows the loading wheel first. On success it converts the
 * result through the SummaryConverter and passes it to the view together with the period. On error
 * it logs, hides loading and shows the no-summary text.
 */
package fr.sybenex.bewellconnect.common.summary;

import com.dralerio.utils.Logs;

import fr.sybenex.bewellconnect.zbase.data.Dao;
import fr.sybenex.bewellconnect.zbase.data.DataOperationListener;
import fr.sybenex.bewellconnect.zbase.data.SummaryMeasurements;

public class MeasurementsPresenter {

    private SummaryConverter converter;
    private MeasurementGroupView view;
    private String period;

    public MeasurementsPresenter(MeasurementGroupView view, SummaryConverter converter, String period) {
        this.converter = converter;
        this.period = period;
        this.view = view;
    }

    private void applyMeasurements(SummaryMeasurements summaryMeasurements) {
        SummaryValues summaryValues = converter.convertFrom(summaryMeasurements);
        // The period also becomes the text of the TextEvent the view posts when there is nothing
        // to show.
        view.addMeasurements(summaryValues,period);
    }

    public void loadMeasurements() {
        view.showLoading();
        Dao.summary().getSummaryMeasurements(
                Dao.profile().getCurrentProfileId(),
                period,
                new DataOperationListener<SummaryMeasurements, Exception>() {

                    @Override
                    public void onDataSuccess(SummaryMeasurements measurements) {
                        applyMeasurements(measurements);
                        view.hideLoading();
                    }

                    @Override
                    public void onDataError(Exception error) {
                        Logs.e(error);
                        view.hideLoading();
                        view.displayNoMeasurement();
                    }
                });
    }
}
