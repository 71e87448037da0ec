/*
 * Stand-in for the chart library's LegendRenderer (MPAndroidChart 2.x API, which no registry here serves),
 * written for this project from its callers.
 */
package com.github.mikephil.charting.renderer;

import android.graphics.Canvas;
import android.graphics.Paint;

import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.data.ChartData;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;
import com.github.mikephil.charting.interfaces.datasets.IDataSet;
import com.github.mikephil.charting.interfaces.datasets.IPieDataSet;
import com.github.mikephil.charting.utils.Utils;
import com.github.mikephil.charting.utils.ViewPortHandler;

import java.util.ArrayList;
import java.util.List;

/** Draws the legend in one row under the chart: a coloured square, then its label. */
public class LegendRenderer extends Renderer {

    protected Legend mLegend;
    protected Paint mLegendLabelPaint;
    protected Paint mLegendFormPaint;

    public LegendRenderer(ViewPortHandler viewPortHandler, Legend legend) {
        super(viewPortHandler);
        mLegend = legend;
        mLegendLabelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mLegendFormPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mLegendFormPaint.setStyle(Paint.Style.FILL);
    }

    /** Takes the colours and labels from the data sets: stacked bars by stack, pies by slice. */
    public void computeLegend(ChartData<?> data) {
        List<Integer> colors = new ArrayList<>();
        List<String> labels = new ArrayList<>();
        for (IDataSet<?> set : data.getDataSets()) {
            List<Integer> setColors = set.getColors();
            if (set instanceof IBarDataSet && ((IBarDataSet) set).getStackLabels().length > 1) {
                String[] stack = ((IBarDataSet) set).getStackLabels();
                for (int j = 0; j < stack.length && j < setColors.size(); j++) {
                    colors.add(setColors.get(j));
                    labels.add(stack[j]);
                }
            } else if (set instanceof IPieDataSet) {
                for (int j = 0; j < set.getEntryCount() && j < data.getXValCount(); j++) {
                    colors.add(set.getColor(j));
                    labels.add(data.getXVals().get(j));
                }
            } else {
                colors.add(set.getColor());
                labels.add(set.getLabel());
            }
        }
        int[] c = new int[colors.size()];
        for (int i = 0; i < c.length; i++) c[i] = colors.get(i);
        mLegend.setComputedColorsAndLabels(c, labels.toArray(new String[0]));
    }

    private void applyStyle() {
        mLegendLabelPaint.setTypeface(mLegend.getTypeface());
        mLegendLabelPaint.setTextSize(mLegend.getTextSize());
        mLegendLabelPaint.setColor(mLegend.getTextColor());
    }

    /** The room the legend takes under the chart, in pixels. */
    public float getNeededHeight() {
        if (!mLegend.isEnabled() || mLegend.getLabels().length == 0) return 0f;
        applyStyle();
        return Math.max(Utils.calcTextHeight(mLegendLabelPaint, "ABC"), Utils.convertDpToPixel(mLegend.getFormSize()))
                + mLegend.getYOffset() * 2f;
    }

    public void renderLegend(Canvas c) {
        if (!mLegend.isEnabled()) return;
        applyStyle();
        int[] colors = mLegend.getColors();
        String[] labels = mLegend.getLabels();
        float form = Utils.convertDpToPixel(mLegend.getFormSize());
        float formToText = Utils.convertDpToPixel(mLegend.getFormToTextSpace());
        float entrySpace = Utils.convertDpToPixel(mLegend.getXEntrySpace());
        int n = Math.min(colors.length, labels.length);
        float total = 0f;
        for (int i = 0; i < n; i++) {
            total += form + formToText + (labels[i] != null ? mLegendLabelPaint.measureText(labels[i]) : 0f);
            if (i < n - 1) total += entrySpace;
        }
        // Every position other than BELOW_CHART_CENTER starts at the content's left edge in the
        // bottom row, while the library puts the legend to the right of, above or inside the chart
        // for its other positions.
        float x = mLegend.getPosition() == Legend.LegendPosition.BELOW_CHART_CENTER
                ? (mViewPortHandler.getChartWidth() - total) / 2f
                : mViewPortHandler.contentLeft();
        float textHeight = Utils.calcTextHeight(mLegendLabelPaint, "ABC");
        float centerY = mViewPortHandler.getChartHeight() - mLegend.getYOffset() - Math.max(textHeight, form) / 2f;
        for (int i = 0; i < n; i++) {
            mLegendFormPaint.setColor(colors[i]);
            // Each entry is drawn as a filled square whatever legend form is set, unlike the
            // library, which can also draw circles and lines.
            c.drawRect(x, centerY - form / 2f, x + form, centerY + form / 2f, mLegendFormPaint);
            x += form + formToText;
            if (labels[i] != null) {
                c.drawText(labels[i], x, centerY + textHeight / 2f, mLegendLabelPaint);
                x += mLegendLabelPaint.measureText(labels[i]);
            }
            x += entrySpace;
        }
    }
}
