/*
 * Turns glucose readings into one line data set whose points are colored one by one by grading.
 * The readings are sorted by date and keyed by the reference's date pattern in insertion order, so
 * the x labels, y entries and colors all follow that sorted order. Returns null when there are no
 * readings.
 */
package fr.sybenex.bewellconnect.mygluco.charts;

import com.github.mikephil.charting.data.ChartData;
import com.github.mikephil.charting.data.CombinedData;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;

import fr.sybenex.bewellconnect.R;
import fr.sybenex.bewellconnect.goals.gluco.GlucoGrading;
import fr.sybenex.bewellconnect.mygluco.data.holders.GlucoGraphResponse;
import fr.sybenex.bewellconnect.zbase.charts.ChartGeneralSetup;
import fr.sybenex.bewellconnect.zbase.charts.parsers.ChartDataParser;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;

public class LineChartDataParser extends ChartDataParser<LineChartArgsHolder> {

    public LineChartDataParser(LineChartArgsHolder argHolders){
        super(argHolders);
    }

    @Override
    public ChartData createChartData() {
        List<GlucoGraphResponse> dataList = (List<GlucoGraphResponse>) argsHolder.getDataList();
        if (dataList == null || dataList.size() == 0) {
            return null;
        }

        Collections.sort(dataList, new GlucoGraphResponse.DateComparator());
        // LinkedHashMap keeps insertion order, so the keySet loop below yields the points in date
        // order.
        LinkedHashMap<String, Entry> dataItems = new LinkedHashMap<>();
        SimpleDateFormat sdf = new SimpleDateFormat(argsHolder.getReference().getChartDateLabelFormat(), Locale.getDefault());

        List<String> gradings = new ArrayList<>();
        // The x-indices start at 1, not 0, and rise by one per reading.
        int index = 1;
        for (GlucoGraphResponse data : dataList) {
            String label = sdf.format(new Date(data.getDate()));
            // Pad duplicate labels with spaces so every point keeps its own key
            while (dataItems.containsKey(label)) {
                // For example, a third reading with label L is stored under L followed by two
                // spaces.
                label += " ";
            }
            dataItems.put(label, new Entry((float) data.getValue(), index));
            gradings.add(data.getGradeing());
            index++;
        }

        // gradings has one entry per reading, and each reading gets its own key, so gradingColors
        // lines up index by index with yValues.
        int[] gradingColors = new int[dataItems.size()];
        int i = 0;
        List<Entry> yValues = new ArrayList<>();

        for (String xValue : dataItems.keySet()) {
            yValues.add(dataItems.get(xValue));
        }

        for (String grading : gradings) {
            // The grading string is mapped to a color resource, which is resolved here to a color
            // value.
            gradingColors[i] = argsHolder.getContext().getResources().getColor(GlucoGrading.getGrading(grading));
            i++;
        }
        String label = argsHolder.getContext().getString(R.string.mygluco_blood_glucose);
        LineDataSet dataSet = new LineDataSet(yValues, label);

        ChartGeneralSetup.customizeDataSet(dataSet, ChartGeneralSetup.SIMPLE_VALUE_FORMATER, gradingColors, R.color.gluco);

        // createXValues is called twice, so the combined data and the line data get separate label
        // lists built from the same keys.
        CombinedData data = new CombinedData(createXValues(dataItems, argsHolder.getReference()));
        LineData d = new LineData(createXValues(dataItems, argsHolder.getReference()));
        d.addDataSet(dataSet);
        data.setData(d);
        return data;
    }
}
