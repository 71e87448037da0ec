/*
 * Collects every real-time sample of a measurement and keeps a running heart-rate sum, then builds
 * an EcgMeasurementData summary with the average pulse.
 */
package fr.sybenex.bewellconnect.ecg.device;

import fr.sybenex.bewellconnect.dashboard.data.holders.MeasureMode;
import fr.sybenex.bewellconnect.myecg.data.assign.EcgMeasurementData;

import java.util.ArrayList;
import java.util.List;

import prideno.fr.bleframework.data.ecg.ECGRealTimeData;

public class EcgDataAccumulator implements EcgSummaryCollector {

    private final List<ECGRealTimeData> samples = new ArrayList<>();
    private int heartRateSum;
    private int heartRateCount;

    @Override
    public EcgMeasurementData buildSummary(long timestamp, @MeasureMode.Values String measureMode) {
        // The sample list is copied, so adding samples later does not change a summary already
        // built.
        EcgMeasurementData energyMeasurement = new EcgMeasurementData(null, null, timestamp, new ArrayList<>(samples), measureMode);
        // Integer average, for example rates 70 and 71 give 141 / 2 = 70. The value is -1 when no
        // sample carried a heart rate.
        energyMeasurement.setPulse(heartRateCount > 0 ? heartRateSum / heartRateCount : -1);
        return energyMeasurement;
    }



    @Override
    public void addSample(ECGRealTimeData sample) {
        // A heart rate of -1 means none was reported: the sample is still stored but is left out
        // of the average.
        if (sample.getHeartRate() != -1) {
            heartRateSum += sample.getHeartRate();
            heartRateCount++;
        }
        samples.add(sample);
    }
}
