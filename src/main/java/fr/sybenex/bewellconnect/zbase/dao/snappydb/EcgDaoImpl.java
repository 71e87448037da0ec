/*
 * Persists ECG measurement state, pending sync records and a last-sync timestamp in SnappyDB.
 * Every key is "ecg:no-profile:<name>", so each value has a single slot shared by all profiles and
 * each save overwrites the previous one. Reads and writes lock on db; errors are logged rather
 * than thrown.
 */
package fr.sybenex.bewellconnect.zbase.dao.snappydb;

import com.dralerio.utils.Logs;
import com.snappydb.SnappydbException;

import fr.sybenex.bewellconnect.myecg.data.assign.EcgMeasurementData;
import fr.sybenex.bewellconnect.myecg.holders.ECGSyncData;
import fr.sybenex.bewellconnect.zbase.dao.EcgDao;

import java.util.ArrayList;

public class EcgDaoImpl extends BaseDaoImpl implements EcgDao {

    private static final String ECG_TIMESTAMP_LAST_SYNC = "ecgTimestampLastSync";
    private static final String PREFIX_ECG = "ecg";
    private static final String TEMP_ECG_DATA = "tempEcgData";
    private static final String RECORD_ECG_DATA = "recordEcgData";
    private static final String WAVE_ECG_DATA = "waveDataEcgData";
    private static final String NO_PROFILE = "no-profile";

    public EcgDaoImpl() {
        super(PREFIX_ECG);
    }

    /**
     * The time is stored boxed as a Long object.
     */
    @Override
    public void setLastSyncTime(long time) {
        synchronized (db) {
            String key = buildKey(PREFIX_ECG, NO_PROFILE, ECG_TIMESTAMP_LAST_SYNC);
            try {
                db.put(key, Long.valueOf(time));
            } catch (SnappydbException e) {
                Logs.e(e);
            }
        }
    }

    @Override
    public void saveState(EcgMeasurementData state) {
        synchronized (db) {
            String key = buildKey(PREFIX_ECG, NO_PROFILE, TEMP_ECG_DATA);
            try {
                db.put(key, state);
            } catch (SnappydbException e) {
                Logs.e(e);
            }
        }
    }

    @Override
    public void saveSyncData(ArrayList<ECGSyncData> data) {
        synchronized (db) {
            String key = buildKey(PREFIX_ECG, NO_PROFILE, RECORD_ECG_DATA);
            try {
                db.put(key, data);
            } catch (SnappydbException e) {
                Logs.e(e);
            }
        }
    }

    /**
     * Null when nothing is stored or the read fails.
     */
    @Override
    public EcgMeasurementData getState() {
        synchronized (db) {
            String key = buildKey(PREFIX_ECG, NO_PROFILE, TEMP_ECG_DATA);
            try {
                if (!db.exists(key))
                    return null;
                return db.get(key, EcgMeasurementData.class);
            } catch (SnappydbException e) {
                Logs.e(e);
            }
            return null;
        }
    }

    /**
     * Starts as an empty list so callers get an empty list when nothing is stored or the read
     * fails; the stored list is read with the raw ArrayList class, so its element type is not
     * checked here.
     */
    @Override
    public ArrayList<ECGSyncData> getSyncData() {
        ArrayList<ECGSyncData> toSync = new ArrayList<>();
        synchronized (db) {
            String key = buildKey(PREFIX_ECG, NO_PROFILE, RECORD_ECG_DATA);
            try {
                if (db.exists(key))
                    toSync = db.get(key, ArrayList.class);
            } catch (SnappydbException e) {
                Logs.e(e);
            }
            return toSync;
        }
    }
}
