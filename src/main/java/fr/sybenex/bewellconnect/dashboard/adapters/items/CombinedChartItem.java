package fr.sybenex.bewellconnect.dashboard.adapters.items;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.ChartData;
import com.github.mikephil.charting.data.LineData;

import fr.sybenex.bewellconnect.R;
import fr.sybenex.bewellconnect.dashboard.controllers.modules.Module;
import fr.sybenex.bewellconnect.zbase.charts.ChartGeneralSetup;

import java.util.Locale;

/**
 * Shows either the line chart or the bar chart of the shared layout. BarData selects bars;
 * anything else, including null, is cast to LineData.
 */
public class CombinedChartItem extends ChartItem
{
    public CombinedChartItem(ChartData cd, Module module, Context c)
    {
        super(cd, module, c);
    }

    private void styleCharts(LineChart lineChart, BarChart barsChart)
    {
        ChartGeneralSetup.customizeBarChart(barsChart);
        ChartGeneralSetup.customizeLineChart(lineChart);

        /*
         * the right axis draws the y descriptions;
         * the left axis is kept for the label, zoom and center
         */

        lineChart.getAxisRight().setValueFormatter(ChartGeneralSetup.SIMPLE_VALUE_FORMATER_Y);
        lineChart.getAxisRight().setDrawGridLines(false); // avoid ploting the lines twice
        lineChart.getAxisLeft().setStartAtZero(false);
        // The right axis is enabled here only for its value labels. Its grid is off, so the left
        // axis grid is the only one drawn.
        lineChart.getAxisRight().setEnabled(true);

        // keep the minimums (bottom) of both axes equal: raise the lower one to the higher one
        if (lineChart.getAxisRight().getAxisMinimum() < lineChart.getAxisLeft().getAxisMinimum())
        {
            // Example: with a right minimum of 0 and a left minimum of 35, the right axis is
            // raised to 35.
            lineChart.getAxisRight().setAxisMinValue(lineChart.getAxisLeft().getAxisMinimum());
        }
        else
        {
            lineChart.getAxisLeft().setAxisMinValue(lineChart.getAxisRight().getAxisMinimum());
        }

        // setup custom legend
        int normalColor = getResources().getColor(R.color.indicator_green);
        int attColor = getResources().getColor(R.color.indicator_orange);
        int dangerColor = getResources().getColor(R.color.indicator_red);
        // getString returns null without a context, and then toUpperCase throws.
        String normalLabelUcase = getString(R.string.general_normal).toUpperCase(Locale.getDefault());
        String attLabelUcase = getString(R.string.general_attention).toUpperCase(Locale.getDefault());
        String dangerLabelUcase = getString(R.string.general_danger).toUpperCase(Locale.getDefault());

        // Colors and labels pair by index. Both arrays must keep the order normal/green,
        // attention/orange, danger/red.
        lineChart.getLegend().setCustom(new int[]{normalColor, attColor, dangerColor},
                            new String[]{normalLabelUcase, attLabelUcase, dangerLabelUcase});
        lineChart.getLegend().setTextColor(getResources().getColor(R.color.black_23));
    }

    /**
     * @param position     - the item position
     * @param convertView  - the view to prepare
     * @param c            - the context
     * @return the view with chart prepared
     */
    @Override
    public View getView(int position, View convertView, Context c)
    {

        ChartItemHolder holder;
        if (convertView == null)
        {

            convertView = LayoutInflater.from(c)
                        .inflate(R.layout.list_item_linechart, null);

            holder = new ChartItemHolder(convertView);
            convertView.setTag(holder);

        }
        else
        {
            holder = (ChartItemHolder) convertView.getTag();
        }

        holder.noDataText.setVisibility(hasData ? View.VISIBLE : View.INVISIBLE);
        holder.chartTypeText.setText(module.displayedName);

        // Null data is not BarData, so it takes the line path.
        boolean showingBars = data instanceof BarData;

        // Styling runs before setData; the line path matches the axis minimums again once its
        // data is set.
        styleCharts(holder.lineChart, holder.barChart);

        if (!showingBars)
        {
            holder.lineChart.setVisibility(View.VISIBLE);
            holder.barChart.setVisibility(View.GONE);

            holder.lineChart.getAxisLeft().resetAxisMinValue();
            holder.lineChart.getAxisRight().resetAxisMinValue();
            holder.lineChart.setData((LineData) data);
            styleCharts(holder.lineChart, holder.barChart);

            // Called before invalidate, so subclass changes appear in the same redraw.
            onChartReady(holder.lineChart);

            holder.lineChart.invalidate();
        }
        else
        {
            holder.lineChart.setVisibility(View.GONE);
            holder.barChart.setVisibility(View.VISIBLE);

            holder.barChart.setData((BarData) data);
            holder.barChart.invalidate();
        }

        return convertView;
    }

    protected void onChartReady(LineChart chart)
    { // do any action that you need in child class after the chart is setup and styled
    }

    @Override
    public String getItemType()
    {
        return CombinedChartItem.class.getName();
    }

    @Override
    public boolean equals(Object obj)
    {
        // Equality by module loader id only, matching hashCode.
        return (obj instanceof CombinedChartItem) && ((CombinedChartItem) obj).getId() == this.getId();
    }

    @Override
    public int hashCode()
    {
        return getId();
    }
}
