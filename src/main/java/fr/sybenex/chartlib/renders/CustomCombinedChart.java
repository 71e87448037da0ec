/*
 * CombinedChart with helpers that place multi-line titles through arrow axis renderers, plus thin
 * pass-throughs for axis and legend settings. The overridden renderer getters cast to
 * ArrowYAxisRenderer and ArrowXAxisRenderer, so renderers of those types must be installed before
 * any title is set; the getters ending in Original return the renderer without the cast. An axis
 * title is split on newlines, its lines go to the renderer, and then the chart's extra offsets are
 * widened.
 */
package fr.sybenex.chartlib.renders;

import android.content.Context;
import android.graphics.Paint;
import android.util.AttributeSet;

import com.github.mikephil.charting.charts.CombinedChart;
import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.formatter.YAxisValueFormatter;
import com.github.mikephil.charting.renderer.XAxisRenderer;
import com.github.mikephil.charting.renderer.YAxisRenderer;

public class CustomCombinedChart extends CombinedChart {


    public CustomCombinedChart(Context context) {
        super(context);
    }

    public CustomCombinedChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomCombinedChart(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    private void applyChartOffsets() {
        float chartYOffset = 15f;
        float chartXOffset = 80f;
        float chartBottomYOffset = 5f;

        // Arguments go left, top, right, bottom: left and right get 15, top gets 80 and bottom
        // gets 5, so most of the extra room is above the plot.
        setExtraOffsets(chartYOffset, chartXOffset, chartYOffset, chartBottomYOffset);
    }

    private void applyAxisTitle(String[] labels, ArrowYAxisRenderer labelsAlign) {
        labelsAlign.setLabels(labels);
        applyChartOffsets();
    }

    @Override
    public ArrowYAxisRenderer getRendererLeftYAxis() {
        // Throws ClassCastException unless an ArrowYAxisRenderer was installed with
        // setRendererLeftYAxis.
        return (ArrowYAxisRenderer) super.getRendererLeftYAxis();
    }

    public YAxisRenderer getRendererLeftYAxisOriginal() {
        return super.getRendererLeftYAxis();
    }

    @Override
    public ArrowYAxisRenderer getRendererRightYAxis() {
        return (ArrowYAxisRenderer) super.getRendererRightYAxis();
    }

    public YAxisRenderer getRendererRightYAxisOriginal() {
        return super.getRendererRightYAxis();
    }

    @Override
    public ArrowXAxisRenderer getRendererXAxis() {
        // Same cast rule for the X axis; every setChartTitle overload and setChartTitleTextSize
        // goes through it.
        return ((ArrowXAxisRenderer) super.getRendererXAxis());
    }


    public XAxisRenderer getRendererXAxisOriginal() {
        return super.getRendererXAxis();
    }


    public void setAxisLineColorForAxis(int paramInt, AxisBase axis) {
        axis.setAxisLineColor(paramInt);
    }

    public void setAxisLineWidthForAxis(float paramFloat, AxisBase axis) {
        axis.setAxisLineWidth(paramFloat);
    }

    public void setAxisMinValueForAxis(float paramFloat, AxisBase axis) {
        axis.setAxisMinValue(paramFloat);
    }


    public void setChartTitle(String title) {
        // Each newline starts a new label, so "a\nb" gives two labels.
        String[] titles = title.split("\n");
        setChartTitle(titles);
    }

    public void setChartTitle(String[] labels) {
        getRendererXAxis().setLabels(labels);
    }

    public void setChartTitle(String[] labels, Paint.Align align) {
        getRendererXAxis().setLabelsWithAlign(labels, align);
    }

    public void setChartTitleTextSize(float size) {
        getRendererXAxis().setLabelTextSize(size);
    }


    public void setCustomForLegend(int[] paramArrayOfInt, String[] paramArrayOfString) {
        // Colors and labels are paired by index in the legend.
        getLegend().setCustom(paramArrayOfInt, paramArrayOfString);
    }

    public void setDrawAxisLineForAxis(boolean vis, AxisBase axis) {
        axis.setDrawAxisLine(vis);
    }

    public void setDrawTopYLabelEntryForAxis(boolean paramBoolean, YAxis axis) {
        axis.setDrawTopYLabelEntry(paramBoolean);
    }

    public void setEnabledForAxis(boolean enabled, AxisBase axis) {
        axis.setEnabled(enabled);
    }

    public void setLabelCountForAxis(float rotation, boolean force, XAxis axis) {
        // Sets only the X axis label rotation in degrees; the YAxis overload below sets the label
        // count.
        axis.setLabelRotationAngle(rotation);
    }

    public void setLabelCountForAxis(int count, boolean force, YAxis axis) {
        axis.setLabelCount(count, force);
    }

    public void setLeftAxisTitle(String title) {
        // The title must not be null, because split runs before the try. Any exception from the
        // cast or the renderer is printed, and the title is not applied.
        String[] titles = title.split("\n");
        try {
            applyAxisTitle(titles, getRendererLeftYAxis());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setPositionForLegend(Legend.LegendPosition paramLegendPosition) {
        getLegend().setPosition(paramLegendPosition);
    }

    public void setRendererLeftYAxis(ArrowYAxisRenderer paramYAxisRenderer) {
        super.setRendererLeftYAxis(paramYAxisRenderer);
    }

    public void setRendererRightYAxis(ArrowYAxisRenderer paramYAxisRendererRight) {
        super.setRendererRightYAxis(paramYAxisRendererRight);
    }

    public void setRightAxisTitle(String title)
    {
        // A null title is ignored; otherwise this matches setLeftAxisTitle for the right axis.
        if (title!=null) {
            String[] titles = title.split("\n");
            try {
                applyAxisTitle(titles, getRendererRightYAxis());
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
    }

    public void setSpaceBottomForAxis(float paramFloat, YAxis paramYAxis) {
        paramYAxis.setSpaceBottom(paramFloat);
    }

    public void setStartAtZeroForAxis(boolean vis, YAxis axis) {
        axis.setStartAtZero(vis);
    }

    public void setTextColorForAxis(int paramInt, AxisBase axis) {
        axis.setTextColor(paramInt);
    }

    public void setTextColorForLegend(int color) {
        getLegend().setTextColor(color);
    }

    public void setValueFormatterForAxis(YAxisValueFormatter paramYAxisValueFormatter, YAxis axis) {
        axis.setValueFormatter(paramYAxisValueFormatter);
    }

    public void setXAxisRenderer(BaseXAxisRenderer paramXAxisRenderer) {
        super.setXAxisRenderer(paramXAxisRenderer);
    }
}
