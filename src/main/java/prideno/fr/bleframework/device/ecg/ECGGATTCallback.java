package prideno.fr.bleframework.device.ecg;

import prideno.fr.bleframework.data.ecg.ECGExamData;
import prideno.fr.bleframework.data.ecg.ECGRealTimeData;

/**
 * Replies of the ECG recorder, called from the connection thread. Data objects are copies the
 * receiver may keep.
 */
public interface ECGGATTCallback {

    void onGetRealTimeData(ECGRealTimeData realTimeData);

    void onGetRecordNumber(int recordNumber);

    void onGetRecord(ECGExamData examData);

    /**
     * Each slice of wave data as it arrives.
     */
    void onGetRecordWaveDataSegment(byte[] waveDataSegment);

    /**
     * The whole wave of the record once the transfer is complete.
     */
    void onGetRecordWaveData(ECGExamData examData);

    void onSetDate(boolean success);

    void onSetTime(boolean success);
}
