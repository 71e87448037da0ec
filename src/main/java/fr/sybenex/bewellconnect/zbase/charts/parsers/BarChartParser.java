/*
 * Copies the holder's aggregations, sorts them by time date and turns each into one stacked bar
 * whose values come from getValuesArray with the holder's label, labelled on the x axis by its
 * date in the reference's chart format. The nested ArgsHolder carries the list, that label and the
 * y axis side; data and label must be set before buildChartData runs. CombinedChartParser reuses
 * this class for the bars under its average line.
 */
package fr.sybenex.bewellconnect.zbase.charts.parsers;

import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.ChartData;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;

import fr.sybenex.bewellconnect.R;
import fr.sybenex.bewellconnect.dashboard.data.holders.AggregationVO;
import fr.sybenex.bewellconnect.myoxy.historylevelgraphic.PulseOrSP02;
import fr.sybenex.bewellconnect.util2.DateUtils2;
import fr.sybenex.bewellconnect.zbase.charts.ChartDataComparators;
import fr.sybenex.bewellconnect.zbase.charts.parsers.argsholder.GeneralArgsHolder;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/**
 * Draws aggregated measurements as stacked bars, one per aggregation period in time order: the
 * number of normal, attention and danger readings of the holder's field in that period.
 */
public class BarChartParser extends ChartDataParser<BarChartParser.ArgsHolder> {

    public BarChartParser(ArgsHolder argsHolder) {
        super(argsHolder);
    }

    /**
     * Null when there is no aggregation.
     */
    @Override
    public ChartData buildChartData() {
        List<AggregationVO> data = argsHolder.getDataList();
        if (data == null || data.isEmpty()) {
            return null;
        }
        // The copy keeps the caller's list in its own order; the sort needs a non-null time date
        // on each aggregation, which the label format at the end of the loop needs too.
        List<AggregationVO> sorted = new ArrayList<>(data);
        Collections.sort(sorted, new ChartDataComparators.DateComparator());

        // The holder must carry a date reference; when its format is the short locale time
        // pattern, the AM/PM variant is used instead.
        String pattern = argsHolder.getReference().getChartDateLabelFormat();
        if (DateUtils2.getShortLocaleTimePattern().equals(pattern)) {
            pattern = DateUtils2.getShortLocaleTimePatternAmPm();
        }
        SimpleDateFormat labelFormat = new SimpleDateFormat(pattern, Locale.getDefault());

        List<String> labels = new ArrayList<>();
        List<BarEntry> entries = new ArrayList<>();
        // The entry is added before its label, so labels.size() is its x index and labels stay
        // aligned: three aggregations get x 0, 1 and 2 and a label list of three.
        for (AggregationVO aggregation : sorted) {
            entries.add(new BarEntry(aggregation.getValuesArray(argsHolder.getLabel()), labels.size()));
            labels.add(labelFormat.format(aggregation.getTimeDate()));
        }

        // The data set is named after the label, the same value that picks each aggregation's
        // stack values.
        BarDataSet set = new BarDataSet(entries, argsHolder.getLabel());
        // The colours and stack labels pair by grading: green, orange, red.
        set.setColors(new int[]{R.color.indicator_green, R.color.yellow, R.color.red}, argsHolder.getContext());
        set.setStackLabels(new String[]{argsHolder.getContext().getString(R.string.general_normal),
                argsHolder.getContext().getString(R.string.general_attention),
                argsHolder.getContext().getString(R.string.general_danger)});
        // LEFT unless the holder was given another side.
        set.setAxisDependency(argsHolder.getAxisDependency());

        List<IBarDataSet> dataSets = new ArrayList<>();
        dataSets.add(set);
        return new BarData(labels, dataSets);
    }

    /**
     * The aggregations to draw and the name of the field counted in them.
     */
    public static class ArgsHolder extends GeneralArgsHolder<List<AggregationVO>> {
        private String label;
        private YAxis.AxisDependency axisDependency = YAxis.AxisDependency.LEFT;
        private PulseOrSP02 pulseOrSP02;

        public ArgsHolder(@ParserAnnotations.ChartType int type) {
            super(type);
        }

        public String getLabel() {
            return label;
        }

        /**
         * The field name counted in each aggregation, also the data set's label.
         */
        public void setLabel(String label) {
            this.label = label;
        }

        /**
         * Another name for setLabel: a title becomes the counted field name and the data set's
         * label.
         */
        public void setTitle(String title) {
            setLabel(title);
        }

        /**
         * Stores the list that buildChartData reads through getDataList.
         */
        public void setData(List<AggregationVO> data) {
            setDataList(data);
        }

        public YAxis.AxisDependency getAxisDependency() {
            return axisDependency;
        }

        public void setAxisDependency(YAxis.AxisDependency axisDependency) {
            this.axisDependency = axisDependency;
        }

        public PulseOrSP02 getPulseOrSP02() {
            return pulseOrSP02;
        }

        public void setPulseOrSP02(PulseOrSP02 pulseOrSP02) {
            this.pulseOrSP02 = pulseOrSP02;
        }
    }
}
