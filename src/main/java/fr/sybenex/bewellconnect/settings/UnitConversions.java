/*
 * Supplies a callback that rewrites dashboard response values in place into the units chosen in
 * settings. execute walks each response item and passes each measurement list and each aggregation
 * list to a converter. Each converter maps a field name to a unit type, reads that type's default
 * unit and the unit saved in local settings, and replaces the value with the converted number.
 * Fields whose names aren't listed are left unchanged.
 */
package fr.sybenex.bewellconnect.settings;

import com.android.volleyV2.PreProcessCallback;

import fr.sybenex.bewellconnect.dashboard.data.holders.AggregationVO;
import fr.sybenex.bewellconnect.dashboard.data.holders.DashboardResponseItem;
import fr.sybenex.bewellconnect.dashboard.data.holders.Measurements;
import fr.sybenex.bewellconnect.settings.units.UnitTable;
import fr.sybenex.bewellconnect.settings.units.converters.ConverterFactory;
import fr.sybenex.bewellconnect.zbase.data.Dao;
import fr.sybenex.bewellconnect.zbase.data.ListUtils;
import fr.sybenex.bewellconnect.zbase.data.holders.ValueUnitPair;

import java.util.List;

public class UnitConversions {

    /**
     * Single anonymous instance shared through a static field; it keeps no state of its own and
     * mutates the array it receives.
     */
    public static final PreProcessCallback<DashboardResponseItem[]> UNITS_PREPROCESS_CALLBACK = new PreProcessCallback<DashboardResponseItem[]>() {

        // Incoming values are taken to be in the type's default unit. Because the settings read
        // falls back to that same default, an unset preference converts from a unit to itself.
        private void convertMeasurements(final List<ValueUnitPair> measurements) {
            if (ListUtils.isEmpty(measurements)) {
                return;
            }

            for (ValueUnitPair measurement : measurements) {
                String type = null;
                // Matching is on the exact field-name text, so a name that differs in case or
                // spelling gets no type.
                switch (measurement.getFieldName()) {
                    case "Total bone mass":
                    case "Body weight Measured": {
                        type = "weight";
                        break;
                    }
                    case "Waist Circumference at umbilicus by Tape measure":
                    case "Head Occipital-frontal circumference": {
                        type = "length";
                        break;
                    }
                    case "Body temperature": {
                        type = "temperature";
                        break;
                    }
                }

                // Fields without a type are skipped, so only these five names are converted here.
                if (type == null) {
                    continue;
                }

                int measuredUnit = UnitTable.getDefaultUnit(type);
                // The settings key is the type string itself, the same "weight", "length" and
                // "temperature" keys the settings screen writes its unit ids under.
                int settingsUnit = Dao.settings().localDao().getInt(type, measuredUnit);

                // For example, if weight's default unit id is 1 and the saved id is 2, the
                // "weight" converter receives the value with from 1 and to 2, and its result
                // replaces the stored value.
                measurement.setValue(ConverterFactory.getInstance().getConverter(type)
                        .convert(measurement.getDoubleValue(), measuredUnit, settingsUnit));
            }
        }

        private void convertAggregations(final List<ValueUnitPair> aggregations) {
            if (ListUtils.isEmpty(aggregations)) {
                return;
            }

            for (ValueUnitPair aggregation : aggregations) {
                String type = null;
                // Aggregations map only the weight and length names; body temperature isn't
                // listed, so aggregated temperatures keep their received values.
                switch (aggregation.getFieldName()) {
                    case "Total bone mass":
                    case "Body weight Measured": {
                        type = "weight";
                        break;
                    }
                    case "Waist Circumference at umbilicus by Tape measure":
                    case "Head Occipital-frontal circumference": {
                        type = "length";
                        break;
                    }
                }

                if (type == null) {
                    continue;
                }

                int measuredUnit = UnitTable.getDefaultUnit(type);
                int settingsUnit = Dao.settings().localDao().getInt(type, measuredUnit);

                aggregation.setValue(ConverterFactory.getInstance().getConverter(type)
                        .convert(aggregation.getDoubleValue(), measuredUnit, settingsUnit));
            }
        }

        @Override
        public void execute(final DashboardResponseItem[] response) {
            // A null or empty response returns at once. Within each item, an empty measurement or
            // aggregation list is skipped on its own.
            if (ListUtils.isEmpty(response)) {
                return;
            }

            for (DashboardResponseItem item : response) {
                if (!ListUtils.isEmpty(item.getMeasurements())) {
                    for (Measurements measurement : item.getMeasurements()) {
                        convertMeasurements(measurement.getData());
                    }
                }

                if (!ListUtils.isEmpty(item.getAggregation())) {
                    for (AggregationVO aggregationVO : item.getAggregation()) {
                        convertAggregations(aggregationVO.getData());
                    }
                }
            }
        }

    };


}
