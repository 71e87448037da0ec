/*
 * Draws a CustomCombinedChart set up with the arrow axis renderers and three weight entries. It
 * draws onto a canvas that records circles and texts instead of painting them. The outer circle of
 * each point is then checked against the view port: the points must spread from the left edge
 * through the centre to the right edge, and the highest value must sit highest. The title and the
 * x labels must be among the drawn texts.
 */
package fr.sybenex.chartlib.renders;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.view.View;

import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.CombinedData;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.github.mikephil.charting.utils.ViewPortHandler;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * The plain Application class replaces the app's own for this test.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CustomCombinedChartTest {

    /** Records the circles and texts that a chart draws. */
    private static class RecordingCanvas extends Canvas {
        final List<float[]> circles = new ArrayList<>();
        final List<String> texts = new ArrayList<>();

        RecordingCanvas() {
            // The 600 by 400 bitmap matches the chart's layout size. The overridden calls record
            // their arguments instead of drawing.
            super(Bitmap.createBitmap(600, 400, Bitmap.Config.ARGB_8888));
        }

        @Override
        public void drawCircle(float cx, float cy, float radius, Paint paint) {
            // Keeps the centre x, the centre y and the radius, in drawing order.
            circles.add(new float[]{cx, cy, radius});
        }

        @Override
        public void drawText(String text, float x, float y, Paint paint) {
            // Only this String overload is recorded; other drawText forms draw as usual.
            texts.add(text);
        }
    }

    /**
     * A history graph set up with the arrow axes and given the measures draws one point per
     * measure, from left to right, higher for a higher value, with its title and x labels.
     */
    @Test
    public void historyGraphDrawsEachMeasureAtItsPlace() {
        Application app = RuntimeEnvironment.getApplication();
        CustomCombinedChart chart = new CustomCombinedChart(app);
        chart.setXAxisRenderer(new ArrowXAxisRenderer(chart.getViewPortHandler(), chart.getXAxis(),
                chart.getTransformer(YAxis.AxisDependency.LEFT), null));
        chart.setRendererLeftYAxis(new ArrowYAxisRenderer(chart.getViewPortHandler(), chart.getAxisLeft(),
                chart.getTransformer(YAxis.AxisDependency.LEFT)));
        chart.setRendererRightYAxis(new ArrowYAxisRenderer(chart.getViewPortHandler(), chart.getAxisRight(),
                chart.getTransformer(YAxis.AxisDependency.RIGHT)));
        chart.setChartTitle("Weight");

        // Each Entry takes a value and an x index: 70 at 0, 74 at 1 and 72 at 2.
        LineDataSet set = new LineDataSet(new ArrayList<>(Arrays.asList(
                new Entry(70f, 0), new Entry(74f, 1), new Entry(72f, 2))), "kg");
        LineData line = new LineData(Arrays.asList("Mon", "Tue", "Wed"), Collections.<ILineDataSet>singletonList(set));
        CombinedData data = new CombinedData(line.getXVals());
        data.setData(line);
        chart.setData(data);
        // The y range across the set runs from 70 to 74.
        assertEquals(70f, data.getYMin(), 0f);
        assertEquals(74f, data.getYMax(), 0f);

        // Measuring and laying out first sets the view port's content area, which the point
        // positions depend on.
        chart.measure(View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        chart.layout(0, 0, 600, 400);
        RecordingCanvas canvas = new RecordingCanvas();
        chart.draw(canvas);

        // each point is a circle with a smaller hole drawn over it
        float radius = 0f;
        // The largest radius belongs to the outer circles; the holes drawn over them are smaller.
        for (float[] c : canvas.circles) radius = Math.max(radius, c[2]);
        List<PointF> points = new ArrayList<>();
        // Keeps only the outer circles, still in draw order, one per entry.
        for (float[] c : canvas.circles) if (c[2] == radius) points.add(new PointF(c[0], c[1]));
        assertEquals(3, points.size());
        ViewPortHandler port = chart.getViewPortHandler();
        // The three x indices span the content area: index 0 at its left edge, index 1 at its
        // centre and index 2 at its right edge, within half a pixel.
        assertEquals(port.contentLeft(), points.get(0).x, 0.5f);
        assertEquals(port.getContentCenter().x, points.get(1).x, 0.5f);
        assertEquals(port.contentRight(), points.get(2).x, 0.5f);
        // Screen y grows downward, so 74 has the smallest y, then 72, then 70.
        assertTrue(points.get(1).y < points.get(2).y && points.get(2).y < points.get(0).y);
        assertTrue(canvas.texts.containsAll(Arrays.asList("Weight", "Mon", "Tue", "Wed")));
    }
}
