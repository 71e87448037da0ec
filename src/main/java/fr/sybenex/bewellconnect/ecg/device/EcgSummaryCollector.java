package fr.sybenex.bewellconnect.ecg.device;

import fr.sybenex.bewellconnect.dashboard.data.holders.MeasureMode;
import fr.sybenex.bewellconnect.myecg.data.assign.EcgMeasurementData;

import prideno.fr.bleframework.data.ecg.ECGRealTimeData;

/**
 * Collects real-time samples and builds a measurement summary from them.
 */
public interface EcgSummaryCollector {
    EcgMeasurementData buildSummary(long currentTimeMillis, @MeasureMode.Values String measureMode);

    void addSample(ECGRealTimeData ecgRealTimeData);
}
