/*
 * Turns heart-rate measurement lists into display values: the rate, a lowercase beats-per-minute
 * unit and a grading colour. convertFrom(SummaryMeasurements) stores its input and builds the
 * last, min and max values through getMeasurement. getMeasurement reads the first pair of the
 * first measurement and colours it from that measurement's stored grading. convertFrom(List)
 * instead rounds the first value and colours it against the current profile's HeartRateGoals.
 */
package fr.sybenex.bewellconnect.mytensio.data;

import android.content.res.Resources;

import com.dralerio.utils.Logs;

import fr.sybenex.bewellconnect.R;
import fr.sybenex.bewellconnect.common.summary.MeasurementListConverter;
import fr.sybenex.bewellconnect.common.summary.MeasurementValue;
import fr.sybenex.bewellconnect.common.summary.SummaryConverter;
import fr.sybenex.bewellconnect.common.summary.SummaryValues;
import fr.sybenex.bewellconnect.dashboard.data.holders.Measurements;
import fr.sybenex.bewellconnect.goals.MeasurementColor;
import fr.sybenex.bewellconnect.goals.heartrate.HeartRateGoals;
import fr.sybenex.bewellconnect.zbase.data.Dao;
import fr.sybenex.bewellconnect.zbase.data.SummaryMeasurements;

import java.util.Date;
import java.util.List;
import java.util.Locale;

public class PulseConverter implements SummaryConverter, MeasurementListConverter{

    private SummaryMeasurements summaryMeasurements;
    private String bpm;

    public PulseConverter(Resources resources) {
        // Lowercased with a fixed locale so that the unit text does not change with the device
        // language.
        bpm = resources.getString(R.string.unit_bpm).toLowerCase(Locale.US);
    }

    /**
     * Returns null for a null or empty list. Otherwise everything comes from the first entry and
     * its first pair; any exception, such as an entry without data, is logged and gives null. The
     * colour is 0 when no grading is stored.
     */
    private MeasurementValue getMeasurement(List<Measurements> measurements) {
        if (measurements == null || measurements.size() == 0) return null;
        try {
            int hb = measurements.get(0).getData().get(0).getIntValue();

            Date date = measurements.get(0).getDate();
            String tendency = measurements.get(0).getTendency();
            String bwGrading = measurements.get(0).bwGrading;
            int color = 0;
            if (bwGrading != null) color = MeasurementColor.from(bwGrading).color;
            MeasurementValue value = new MeasurementValue();
            value.setDate(date);
            value.setValueText(hb + " " + bpm);
            value.setGradingColor(color);
            value.setTendency(tendency);
            return value;
        } catch (Exception e) {
            Logs.e(e);
            return null;
        }
    }

    @Override
    public SummaryValues convertFrom(SummaryMeasurements summaryMeasurements) {
        // Stored before the getters below run, since each of them reads it.
        this.summaryMeasurements = summaryMeasurements;

        SummaryValues summaryValues = new SummaryValues();
        summaryValues.setLastMeasure(getLastMeasure());
        summaryValues.setMinMeasure(getMinMeasurement());
        summaryValues.setMaxMeasure(getMaxMeasurement());

        return summaryValues;
    }

    /**
     * For example, a first value of 72.6 rounds to 73, which is both shown and graded. Only
     * NullPointerException is caught; it is logged and gives null.
     */
    @Override
    public MeasurementValue convertFrom(List<Measurements> measurementValues) {
        if (measurementValues == null || measurementValues.isEmpty()) {
            return null;
        }

        try {
            MeasurementValue value = new MeasurementValue();
            float f = measurementValues.get(0).getData().get(0).getFloatValue(0);
            int d = Math.round(f);
            HeartRateGoals goals = new HeartRateGoals(Dao.profile().getCurrentProfile());
            int color = goals.getColor(d).color;
            value.setValueText(d + " " + bpm);
            value.setGradingColor(color);

            return value;
        } catch (NullPointerException e) {
            Logs.e(e);
        }
        return null;
    }

    /**
     * These three getters need convertFrom(SummaryMeasurements) to have set summaryMeasurements
     * first.
     */
    public MeasurementValue getLastMeasure() {
        return getMeasurement(summaryMeasurements.getLastMeasurements());
    }

    public MeasurementValue getMaxMeasurement() {
        return getMeasurement(summaryMeasurements.getMaxMeasurements());
    }

    public MeasurementValue getMinMeasurement() {
        return getMeasurement(summaryMeasurements.getMinMeasurements());
    }
}
