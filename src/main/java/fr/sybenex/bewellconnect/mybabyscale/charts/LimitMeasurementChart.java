/*
 * Builds the line data for a weight chart that draws growth reference limits around the measured
 * weights. The current profile's age range and gender select the reference curves, and the
 * resulting LimitData is stored on viewFinder before prepareData runs and the limit lines are
 * added. The measured weight series is appended last, and only when it has at least one point.
 */
package fr.sybenex.bewellconnect.mybabyscale.charts;

import android.content.res.Resources;

import com.github.mikephil.charting.data.ChartData;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;

import fr.sybenex.bewellconnect.R;
import fr.sybenex.bewellconnect.mybabyscale.charts.data.LimitData;
import fr.sybenex.bewellconnect.mybabyscale.charts.data.LimitFactory;
import fr.sybenex.bewellconnect.mybabyscale.data.holders.MeasurementType;
import fr.sybenex.bewellconnect.profile.data.holders.ProfileListResponse;
import fr.sybenex.bewellconnect.zbase.charts.ChartGeneralSetup;
import fr.sybenex.bewellconnect.zbase.data.Dao;

import java.util.ArrayList;

public class LimitMeasurementChart extends BabyScaleLimitChartBase {
    public LimitMeasurementChart(BabyScaleArgsHolder argsHolder) {
        super(argsHolder);
    }

    @Override
    public ChartData createData() {
        ProfileListResponse activeProfile = Dao.profile().getCurrentProfile();
        LimitFactory.LimitSpec spec = LimitFactory.weightLimit();
        spec.setAgeRange(activeProfile.getAgeRange());
        spec.setGender(activeProfile.getGenderEnum());

        LimitData limitData = spec.build();
        // The limit data must be set here, before the steps below, because the check on the weight
        // series reads it back from viewFinder.
        viewFinder.setLimitData(limitData);

        prepareData();

        LineData lineData = new LineData(getMonthLabels());

        addLimitLines(lineData);

        ArrayList<Entry> weight = getMonthlyEntries("Body weight Measured");

        // When limit data is present, the monthly entries built just above are replaced by the
        // measurement entries of the weight type.
        if (viewFinder.getLimitData() != null) {
            weight = getMeasurementEntries(MeasurementType.WEIGHT.getMeasurementType());
        }

        // An empty series adds no data set, so the returned LineData then carries no measured
        // weight line.
        if (!weight.isEmpty()) {
            Resources resources = getArgsHolder().getContext().getResources();
            LineDataSet lineDataSet = new LineDataSet(weight, resources.getString(R.string.general_weight).toUpperCase());
            ChartGeneralSetup.customizeDataSet(lineDataSet, ChartGeneralSetup.SIMPLE_VALUE_FORMATER, null, R.color.baby_scale);
            // Per-point values are hidden on this chart.
            lineDataSet.setDrawValues(false);
            lineData.addDataSet(lineDataSet);
        }

        return lineData;
    }

}
