/*
 * Removes duplicate samples from each measurement of a dashboard response, changing the holder in
 * place and returning it. Samples are grouped by field name and then by start date. Within each
 * group the first sample seen is kept, and later ones are logged and dropped. A null measurement
 * list is replaced by an empty one.
 */
package fr.sybenex.bewellconnect.dashboard.clean;

import com.dralerio.utils.Logs;

import fr.sybenex.bewellconnect.dashboard.data.holders.DashboardResponseItem;
import fr.sybenex.bewellconnect.dashboard.data.holders.Measurements;
import fr.sybenex.bewellconnect.zbase.data.holders.ValueUnitPair;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DashboardMeasurementCleaner {

    private static final String TAG = "a";

    public DashboardResponseItem cleanDuplicates(DashboardResponseItem holder) {
        List<Measurements> measurements = holder.getMeasurements();
        if(measurements == null) {
            List<Measurements> newMeasurements = new ArrayList<Measurements>();
            holder.setMeasurements(newMeasurements);
            return holder;
        }
        // Measurements with null or empty data are left as they are; every other one gets a new
        // list built from the grouped maps.
        for(Measurements measurement : measurements) {
            List<ValueUnitPair> data = measurement.getData();
            if((data == null) || (data.isEmpty()))
                continue;
            List<ValueUnitPair> newData = new ArrayList<ValueUnitPair>();
            Map<String, Map<Date, ValueUnitPair>> fieldMap = new HashMap<String, Map<Date, ValueUnitPair>>();

            for(ValueUnitPair sample : data) {
                Date date = sample.getStartDate();
                String field = sample.getFieldName();
                Map<Date, ValueUnitPair> sampleMap = fieldMap.get(field);
                if(sampleMap == null)
                    sampleMap = new HashMap<Date, ValueUnitPair>();

                // Keeps the earliest sample in input order: with three samples for one field at
                // the same date, only the first survives.
                if(!sampleMap.containsKey(date)) {
                    sampleMap.put(date, sample);
                }
                else {
                    Logs.e(TAG, "clean() duplicate? "+date+" value "+sample.getFloatValue(0.0F));
                }

                if(!sampleMap.isEmpty())
                    fieldMap.put(field, sampleMap);
            }

            // The rebuilt list follows HashMap iteration order, so the input order of fields and
            // dates is not kept.
            for(String field : fieldMap.keySet()) {
                Map<Date, ValueUnitPair> sampleMap = fieldMap.get(field);
                newData.addAll(sampleMap.values());
            }

            measurement.setData(newData);
        }
        return holder;
    }
}
