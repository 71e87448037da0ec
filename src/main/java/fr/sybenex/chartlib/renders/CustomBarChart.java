/*
 * BarChart whose legend is drawn by SafeLegendRenderer in place of the library default.
 */
package fr.sybenex.chartlib.renders;

import android.content.Context;
import android.util.AttributeSet;

import com.github.mikephil.charting.charts.BarChart;

public class CustomBarChart extends BarChart {
    public CustomBarChart(Context context) {
        super(context);
    }

    public CustomBarChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomBarChart(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void init() {
        super.init();
        // Must follow super.init(), which creates the view-port handler and legend that this
        // renderer is built from.
        mLegendRenderer = new SafeLegendRenderer(mViewPortHandler, mLegend);

    }


}
