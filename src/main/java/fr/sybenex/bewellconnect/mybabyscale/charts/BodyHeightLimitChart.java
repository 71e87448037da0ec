/*
 * Builds the body height chart plotted by age against reference curves. It builds LimitData for
 * the current profile's age range and gender, stores it in the args holder, prepares the data,
 * lays out the age labels and limit lines, and finally adds the measured heights as one more line.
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

public class BodyHeightLimitChart extends BabyScaleLimitChartBase {

    public BodyHeightLimitChart(BabyScaleArgsHolder argsHolder) {
        super(argsHolder);
    }

    @Override
    public ChartData buildChartData() {
        //Custom args holder filled here with limitData
        ProfileListResponse chosenProfile = Dao.profile().getCurrentProfile();
        LimitFactory.LimitSpec spec = LimitFactory.heightLimit();
        spec.setAgeRange(chosenProfile.getAgeRange());
        spec.setGender(chosenProfile.getGenderEnum());
        // The limit data fixes the number of positions and the month step used by the labels, the
        // limit lines and the monthly entries.
        LimitData limitData = spec.build();

        // Must be set before getMonthLabels, addLimitLines and getMonthlyEntries, which all read
        // it from the holder.
        argsHolder.setLimitData(limitData);
        prepareData();
        LineData data = new LineData(getMonthLabels());

        addLimitLines(data);
        // Points taken from aggregated or raw data; they are replaced below whenever prepared
        // chart series exist.
        ArrayList<Entry> valueEntries = getMonthlyEntries("Body height Measured");

        if (argsHolder.getChartData() != null) {
            // When the holder has prepared series, the HEIGHT series wins over the monthly entries
            // computed above.
            valueEntries = getMeasurementEntries(MeasurementType.HEIGHT.getMeasurementType());
        }

        if (!valueEntries.isEmpty()) {
            Resources res = getArgsHolder().getContext().getResources();
            LineDataSet lineDataSet = new LineDataSet(valueEntries, res.getString(R.string.babyscale_height)
                    .toUpperCase());
            ChartGeneralSetup.customizeDataSet(lineDataSet, ChartGeneralSetup.SIMPLE_VALUE_FORMATER, null,
                    R.color.baby_scale);
            // Values are hidden so that labels do not crowd the limit curves.
            lineDataSet.setDrawValues(false);
            data.addDataSet(lineDataSet);
        }

        return data;
    }
}
