/*
 * Keeps tensio measurements for each key in heap storage and the last dashboard item on disk, both
 * through the inherited LocalDao load and save. putMeasurements merges new measurements into the
 * stored set, and getMeasurements reads that set back, filtered to a date range.
 */
package fr.sybenex.bewellconnect.mytensio.data.dao;

import android.content.Context;

import fr.sybenex.bewellconnect.dashboard.data.holders.DashboardResponseItem;
import fr.sybenex.bewellconnect.mytensio.data.TensioMeasurement;
import fr.sybenex.bewellconnect.zbase.dao.LocalDao;
import fr.sybenex.bewellconnect.zbase.data.MeasurementInterpreter;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class TensioLocalDao extends LocalDao {

    public static final String KEY_LAST_TENSIO_DATA = "last_tensio_data";

    public TensioLocalDao(Context context) {
        super(context);
    }

    private Set<TensioMeasurement> getAllMeasurements(String key) {
        // The unchecked cast assumes the key holds a Set of TensioMeasurement; a key with nothing
        // stored yields null, which both callers test for.
        return (Set<TensioMeasurement>) load(key, StorageType.Heap);
    }

    public List<TensioMeasurement> getMeasurements(String key, Date startDate, Date endDate) {
        Set<TensioMeasurement> allMeasurements = getAllMeasurements(key);
        List<TensioMeasurement> filteredMeasurements = new ArrayList<>();
        if (allMeasurements != null) {
            for (TensioMeasurement tensval : allMeasurements) {
                // measurementIsBetween decides, for each stored measurement, whether it falls in
                // the range. The result follows the set's iteration order, which the HashSet
                // created in putMeasurements does not fix.
                if (MeasurementInterpreter.measurementIsBetween(tensval,
                                                                startDate,
                                                                endDate))
                    filteredMeasurements.add(tensval);
            }
        }
        return filteredMeasurements;
    }

    public void putMeasurements(String key, List<TensioMeasurement> tensioMeasurements) {
        Set<TensioMeasurement> allUnitMeasurements = getAllMeasurements(key);
        if (allUnitMeasurements == null) {
            allUnitMeasurements = new HashSet<>();
        }
        // Adding to the set merges the new measurements with the stored ones, so one equal to a
        // stored measurement under its equals and hashCode is kept only once; the whole set is
        // then saved back.
        allUnitMeasurements.addAll(tensioMeasurements);
        save(key, allUnitMeasurements, StorageType.Heap);
    }

    public void putTensioData(DashboardResponseItem data) {
        save(KEY_LAST_TENSIO_DATA, data, StorageType.Disk);
    }
}
