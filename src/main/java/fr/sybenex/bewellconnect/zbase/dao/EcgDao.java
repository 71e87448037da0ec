/*
 * Persists one current ECG measurement state, a list of ECG sync records and a last sync time as a
 * long. It offers no bulk delete.
 */
package fr.sybenex.bewellconnect.zbase.dao;

import fr.sybenex.bewellconnect.myecg.data.assign.EcgMeasurementData;
import fr.sybenex.bewellconnect.myecg.holders.ECGSyncData;

import java.util.ArrayList;

public interface EcgDao {

    void saveState(EcgMeasurementData state);

    EcgMeasurementData getState();

    void saveSyncData(ArrayList<ECGSyncData> data);

    ArrayList<ECGSyncData> getSyncData();

    void setLastSyncTime(long time);

}
