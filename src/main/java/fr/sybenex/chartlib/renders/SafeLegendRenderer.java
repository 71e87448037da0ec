/*
 * Renders the legend with the library's legend renderer but catches any exception thrown while
 * drawing it.
 */
package fr.sybenex.chartlib.renders;

import android.graphics.Canvas;
import android.util.Log;

import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.renderer.LegendRenderer;
import com.github.mikephil.charting.utils.ViewPortHandler;

public class SafeLegendRenderer extends LegendRenderer {
    public SafeLegendRenderer(ViewPortHandler viewPortHandler, Legend legend) {
        super(viewPortHandler, legend);
    }

    @Override
    public void renderLegend(Canvas c) {
        // A failure is logged under the tag "LegendRender" and the method returns normally, so the
        // exception never reaches the chart's draw pass.
        try {
            super.renderLegend(c);
        } catch (Exception e) {
            Log.e("LegendRender", "renderLegend exception", e);
        }
    }
}
