/*
 * Shared builders for the body-composition band chart. Each method wraps the given entries in a
 * LineDataSet with an uppercase localized label. Each set is drawn as a filled area with a
 * zero-width line and no circles or values, an opaque fill and the right axis. The four methods
 * differ only in their color and label resources. With opaque fills, how the bands cover one
 * another depends on the order in which a subclass adds the sets.
 */
package fr.sybenex.bewellconnect.myscale.chars;

import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineDataSet;

import fr.sybenex.bewellconnect.R;

import java.util.ArrayList;

public abstract class AbstractBodyCompChartParser extends ScaleChartDataParser {
    public AbstractBodyCompChartParser(ScaleArgsHolder holder) {
        super(holder);
    }

    /**
     * Muscle band; BodyCompChartDataParser gives it a constant top of 100, so it spans whatever
     * the lower bands leave uncovered.
     */
    protected LineDataSet createMuscleDataSet(ArrayList<Entry> entries) {
        int color = getHolder().getContext().getResources().getColor(R.color.body_muscle);
        LineDataSet shapeView = new LineDataSet(entries, getHolder().getContext().getString(R.string.myscale_muscle).toUpperCase());
        shapeView.setColor(color);
        // A zero width leaves only the filled area visible.
        shapeView.setLineWidth(0f);
        shapeView.setCircleColor(color);
        shapeView.setDrawCircles(false);

        shapeView.setDrawFilled(true);
        shapeView.setFillColor(color);
        shapeView.setDrawValues(false);
        // Alpha 255 makes the fill fully opaque, so a set drawn later hides the part of an earlier
        // set beneath it.
        shapeView.setFillAlpha(255);
        shapeView.setAxisDependency(YAxis.AxisDependency.RIGHT);
        return shapeView;
    }

    /**
     * Fat band, styled the same as muscle and differing only in the body_fat color and myscale_fat
     * label.
     */
    protected LineDataSet createFatDataSet(ArrayList<Entry> entries) {
        int color = getHolder().getContext().getResources().getColor(R.color.body_fat);
        LineDataSet shapeView = new LineDataSet(entries, getHolder().getContext().getString(R.string.myscale_fat).toUpperCase());
        shapeView.setColor(color);
        shapeView.setLineWidth(0f);
        shapeView.setCircleColor(color);
        shapeView.setDrawCircles(false);

        shapeView.setDrawFilled(true);
        shapeView.setFillColor(color);
        shapeView.setDrawValues(false);
        shapeView.setFillAlpha(255);
        shapeView.setAxisDependency(YAxis.AxisDependency.RIGHT);
        return shapeView;
    }

    /**
     * Band for the rest of body mass not counted as fat, muscle or bone.
     */
    protected LineDataSet createOtherDataSet(ArrayList<Entry> entries) {
        int color = getHolder().getContext().getResources().getColor(R.color.body_other);
        LineDataSet shapeView = new LineDataSet(entries, getHolder().getContext().getString(R.string.myscale_other).toUpperCase());
        shapeView.setColor(color);
        shapeView.setLineWidth(0f);
        shapeView.setCircleColor(color);
        shapeView.setDrawCircles(false);

        shapeView.setDrawFilled(true);
        shapeView.setFillColor(color);
        shapeView.setDrawValues(false);
        shapeView.setFillAlpha(255);
        shapeView.setAxisDependency(YAxis.AxisDependency.RIGHT);
        return shapeView;
    }

    /**
     * Bone band; it is the lowest stacked height, so it is added last.
     */
    protected LineDataSet createBoneDataSet(ArrayList<Entry> entries) {
        int color = getHolder().getContext().getResources().getColor(R.color.body_bone);
        LineDataSet shapeView = new LineDataSet(entries, getHolder().getContext().getString(R.string.myscale_bone).toUpperCase());
        shapeView.setColor(color);
        shapeView.setLineWidth(0f);
        shapeView.setCircleColor(color);
        shapeView.setDrawCircles(false);

        shapeView.setDrawFilled(true);
        shapeView.setFillColor(color);
        shapeView.setDrawValues(false);
        shapeView.setFillAlpha(255);
        shapeView.setAxisDependency(YAxis.AxisDependency.RIGHT);
        return shapeView;
    }

}
