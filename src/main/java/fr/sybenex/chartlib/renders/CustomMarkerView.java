/*
 * Chart marker that shows the highlighted value of a CustomCombinedChart in a Tooltips bubble,
 * centered over the touched point. refreshContent writes the value text with the unit appended.
 * draw turns the bubble upside down when the point is too near the top for it to fit above. The
 * flip state is kept in rotated and yOffset, and getYOffset hands yOffset to the library for
 * positioning.
 */
package fr.sybenex.chartlib.renders;

import android.app.Activity;
import android.graphics.Canvas;

import com.github.mikephil.charting.charts.CombinedChart;
import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.data.CandleEntry;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;

import fr.sybenex.chartlib.R;

import java.util.Locale;

public class CustomMarkerView extends MarkerView {
    private static final int ROTATE_WALF_CIRCLE = 180;
    private static final int ROTATE_COMPLETE = 360;
    private static final String TAG = "CustomMarkerView";

    private static final int OFFSET_TOP_BOTTOM = 20;
    private static final int EXTRA_OFFSET_TOP_BOTTOM = 30;

    CustomCombinedChart chart;
    int yOffset = 0;
    boolean rotated = false;
    private Tooltips tooltips;
    private String label;
    private boolean roundValues;


    public CustomMarkerView(Activity context,
                            int layoutResource,
                            int module,
                            String unit,
                            CustomCombinedChart customCombinedChart, boolean roundValues) {
        super(context, layoutResource);

        this.label = unit;
        this.chart = customCombinedChart;
        // The inflated layout must hold a Tooltips with id tooltip; module is passed on as the
        // color resource id for its fill.
        tooltips = (Tooltips) this.findViewById(R.id.tooltip);
        tooltips.initPaints();
        tooltips.setModuleColor(module);
        // The default offset puts the marker's bottom edge 20 px above the point.
        yOffset = -getHeight() - OFFSET_TOP_BOTTOM;
        this.roundValues = roundValues;
    }

    public static String formatDouble(double d) {
        return String.format(Locale.getDefault(), "%.1f", d);
    }

    public static String formatFloat(float f) {
        return String.format(Locale.getDefault(), "%.1f", f);
    }


    @Override
    public void draw(Canvas canvas, float posx, float posy) {
        if (chart == null || chart.getLineData() == null) return;
        String message = "canvas.height= " + canvas.getHeight() + ",   canvas.width= " + canvas.getWidth() + "  posx= " + posx + ",   posy=" + posy;
        String message2 = "tooltips.getHeight = " + tooltips.getHeight() + ",  tooltips.getWidth=" + tooltips.getWidth();

        // Flips when the point is within the tooltip height plus 40 px of the top: with a 100 px
        // tooltip, posy 130 flips and posy 150 does not. rotated makes the reset below run only
        // once, on the first draw back in the normal range.
        if (posy <= (tooltips.getHeight() + 40)) {
            tooltips.setRotate(ROTATE_WALF_CIRCLE);
            rotated = true;
            yOffset = -this.getHeight() + tooltips.getHeight() - OFFSET_TOP_BOTTOM - EXTRA_OFFSET_TOP_BOTTOM;

        } else if (rotated) {
            tooltips.setRotate(ROTATE_COMPLETE);
            yOffset = -getHeight() - OFFSET_TOP_BOTTOM;
            rotated = false;
        }
        super.draw(canvas, posx, posy);

    }


    @Override
    public int getXOffset(float v) {
        // Centers the marker horizontally: a marker 200 px wide is shifted 100 px left.
        return -(getWidth() / 2);
    }

    @Override
    public int getYOffset(float v) {
        return yOffset;
    }

    @Override
    public void refreshContent(Entry entry, Highlight highlight) {
        if (chart == null || chart.getLineData() == null) return;

        String value = "";
        // Candle entries show their high value; other entries show getVal().
        if (entry instanceof CandleEntry) {

            CandleEntry ce = (CandleEntry) entry;
            value = "" + formatFloat(ce.getHigh());
            // Default-locale formatting with one decimal turns 72.86 into 72.9 or 72,9;
            // roundValues truncates instead, giving 72.
            if (roundValues) value = "" + (int) ce.getHigh();
        } else {
            value = "" + formatFloat(entry.getVal());
            if (roundValues) value = "" + (int) entry.getVal();
        }

        // The unit is appended directly, with no space between it and the value.
        value = value + label;
        tooltips.setText(value);
    }
}
