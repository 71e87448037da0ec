/*
 * A LineChart that, after the base chart initialises, swaps its legend renderer for a
 * SafeLegendRenderer using the same viewport handler and legend.
 */
package fr.sybenex.chartlib.renders;

import android.content.Context;
import android.util.AttributeSet;

import com.github.mikephil.charting.charts.LineChart;

public class CustomLineChart extends LineChart {

    public CustomLineChart(Context context) {
        super(context);
    }

    public CustomLineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomLineChart(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void init() {
        super.init();
        // This must run after super.init(), which creates the viewport handler, the legend and the
        // default legend renderer; an assignment made earlier would be overwritten by that call.
        mLegendRenderer = new SafeLegendRenderer(mViewPortHandler, mLegend);

    }
}
