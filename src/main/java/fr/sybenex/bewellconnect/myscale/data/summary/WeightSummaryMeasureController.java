/*
 * Binds the weight summary's five entries to five layouts and five label strings by array
 * position. Index 0 is the last measure, 1 and 2 are the two ideal-weight entries carried in the
 * average and previous slots, and 3 and 4 are the maximum and minimum. The three arrays must keep
 * the same length and order, or values land under the wrong label.
 */
package fr.sybenex.bewellconnect.myscale.data.summary;

import android.view.View;

import fr.sybenex.bewellconnect.R;
import fr.sybenex.bewellconnect.common.summary.MeasurementGroupView;
import fr.sybenex.bewellconnect.common.summary.MeasurementValue;
import fr.sybenex.bewellconnect.common.summary.SummaryValues;

public class WeightSummaryMeasureController extends MeasurementGroupView {
    public WeightSummaryMeasureController(View rootLayout, int measureType, int indicatorDrawableId) {
        super(rootLayout, measureType, indicatorDrawableId);
    }

    @Override
    protected int[] getLayoutIds() {
        return new int[] {
                R.id.lay_last_measure,
                R.id.lay_ideal_weight_1,
                R.id.lay_ideal_weight_2,
                R.id.lay_measure_maximum,
                R.id.lay_measure_minimum
        };
    }

    @Override
    protected MeasurementValue[] getSummaryMeasuresFromGroup(SummaryValues summaryValues) {
        // The order here must match getLayoutIds and getTextStringIds index by index.
        return new MeasurementValue[] {
                summaryValues.getLastMeasure(),
                summaryValues.getAvgMeasure(),
                summaryValues.getPrevMeasure(),
                summaryValues.getMaxMeasure(),
                summaryValues.getMinMeasure()
        };
    }

    @Override
    protected int[] getTextStringIds() {
        return new int[] {
                R.string.general_last_measure,
                R.string.myscale_ideal_weight_1,
                R.string.myscale_ideal_weight_2,
                R.string.myscale_measure_maximum,
                R.string.myscale_measure_minimum
        };
    }
}
