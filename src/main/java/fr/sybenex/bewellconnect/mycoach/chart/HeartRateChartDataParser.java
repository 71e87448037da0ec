/*
 * Builds a single smooth heart-rate line from the measurement list held by a GeneralArgsHolder,
 * with one point per measurement in list order. Each x label is the measurement's timestamp
 * formatted with the reference's chart date label format. It returns null when the list is null or
 * empty, so callers must handle a missing chart.
 */
package fr.sybenex.bewellconnect.mycoach.chart;

import com.github.mikephil.charting.data.ChartData;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

import fr.sybenex.bewellconnect.R;
import fr.sybenex.bewellconnect.mycoach.data.DayHRData;
import fr.sybenex.bewellconnect.zbase.charts.ChartGeneralSetup;
import fr.sybenex.bewellconnect.zbase.charts.parsers.ChartDataParser;
import fr.sybenex.bewellconnect.zbase.charts.parsers.argsholder.GeneralArgsHolder;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class HeartRateChartDataParser extends ChartDataParser<GeneralArgsHolder<List<DayHRData.DayHRMeasurement>>> {

    public HeartRateChartDataParser(GeneralArgsHolder<List<DayHRData.DayHRMeasurement>> args) {
        super(args);
    }

    @Override
    public ChartData buildChartData() {

        List<DayHRData.DayHRMeasurement> hrMeasures = viewFinder.getDataList();
        if (hrMeasures == null || hrMeasures.size() == 0) {
            return null;
        }

        SimpleDateFormat format = new SimpleDateFormat(viewFinder.getReference().getChartDateLabelFormat(), Locale.getDefault());
        List<Entry> entries = new ArrayList<Entry>();
        List<String> labels = new ArrayList<String>();

        // Sized to the measurement count and left all zero when passed to customizeDataSet.
        int[] colorIndices = new int[hrMeasures.size()];

        // empty initial label handles the alignment logic
        labels.add("");

        // Each entry's x equals its label's index, which starts at 1 after the leading blank.
        int i = 1;

        for (DayHRData.DayHRMeasurement item : hrMeasures) {
            entries.add(new Entry(item.getHrValue(), i));
            labels.add(format.format(item.getTimestamp()));
            i++;
        }

        // add an empty last dateSwitcherValue
        labels.add("");

        // line data
        ArrayList<ILineDataSet> list = new ArrayList<>();
        LineDataSet lineDataSetLabel1 = new LineDataSet(entries, "");
        ChartGeneralSetup.customizeDataSet(lineDataSetLabel1, ChartGeneralSetup.SIMPLE_VALUE_FORMATER, colorIndices, R.color.coach);
        lineDataSetLabel1.setDrawCircles(false);
        lineDataSetLabel1.setDrawCircleHole(false);
        // Cubic mode draws a smooth curve through the points instead of straight segments.
        lineDataSetLabel1.setDrawCubic(true);
        list.add(lineDataSetLabel1);

        return new LineData(labels, list);
    }
}
