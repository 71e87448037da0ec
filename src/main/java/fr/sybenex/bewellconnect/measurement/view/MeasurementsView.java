/*
 * Fills a fixed set of measurement slots, given by layoutIds, with DatedValue entries in list
 * order. Each slot is labelled from textStringIds at the same index and its value is formatted as
 * a step count or a sleep duration according to mode. setLayoutIds, setTextStringIds and setMode
 * must be called before setMeasurements, whose loop and label lookup depend on them.
 */
package fr.sybenex.bewellconnect.measurement.view;

import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.View;

import com.dralerio.view.util.ViewHolder;

import fr.sybenex.bewellconnect.R;
import fr.sybenex.bewellconnect.common.summary.MeasurementGroupView;
import fr.sybenex.bewellconnect.util2.DateUtils2;

import java.util.ArrayList;

public class MeasurementsView extends MeasurementGroupView {

    /**
     * Values for setMode; any other value leaves the measurement text of every slot untouched.
     */
    public static final int STEPS = 0;
    public static final int SLEEP = 1;

    private int mode;
    private int[] layoutIds;
    private int[] textStringIds;

    public MeasurementsView(View measurementLayout, int measurementLayoutId, int labelTextViewId) {
        super(measurementLayout, measurementLayoutId, labelTextViewId);
    }

    @Override
    protected int[] getLayoutIds() {
        return this.layoutIds;
    }

    @Override
    protected int[] getTextStringIds() {
        return this.textStringIds;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    /**
     * Entry i fills slot layoutIds[i] with label textStringIds[i], so the list needs at least as
     * many entries as there are layout ids. A null entry hides its slot. A null or empty list
     * shows the no-measurement state and leaves the slots as they were.
     */
    public void setMeasurements(ArrayList<DatedValue> measurements) {
        if (measurements == null || measurements.isEmpty()) {
            displayNoMeasurement();
        } else {
            hideNoMeasurement();
        }
        int[] layoutIds = getLayoutIds();
        if (measurements != null && !measurements.isEmpty()) {
            int[] textStrings4id = getTextStringIds();

            for (int i = 0; i < layoutIds.length; i++) {
                DatedValue infos = measurements.get(i);
                bindMeasurement(measurementLayout.findViewById(layoutIds[i]), infos, textStrings4id[i]);
            }
        }
    }

    public void setLayoutIds(int[] layoutIds) {
        this.layoutIds = layoutIds;
    }

    public void setTextStringIds(int[] textStringIds) {
        this.textStringIds = textStringIds;
    }

    /**
     * Binds measurement information and views.
     *
     * @param measurementView Main measurement view
     * @param measurement     Measurement to bind, hides the view when null
     * @param textStringId    Label string resource
     */
    private void bindMeasurement(View measurementView, DatedValue measurement, int textStringId) {
        if (measurement != null) {
            measurementView.setVisibility(View.VISIBLE);
            ViewHolder holder = new ViewHolder(measurementView);

            if (measurement.getDate() != null) {
                holder.getTextView(R.id.txt_date).setVisibility(View.VISIBLE);
                String date = DateUtils2.formatDateForDisplay(measurement.getDate());
                holder.getTextView(R.id.txt_date).setText(date);
            } else {
                holder.getTextView(R.id.txt_date).setVisibility(View.GONE);
            }
            // The long value is cast to int for display as a step count.
            if (mode == STEPS) {
                holder.getTextView(R.id.txt_measurement).setText(String.valueOf((int)measurement.getValue()));
            }
            else if (mode == SLEEP) {
                // The fourth label shows a per-day duration, the others a per-night one
                if (textStringId == this.getTextStringIds()[3]) {
                    // Labels are matched by resource id value, so this needs at least four text
                    // string ids, and any slot whose label equals the fourth id gets the per-day
                    // wording.
                    holder.getTextView(R.id.txt_measurement).setText(context.getString(R.string.mycoach_hour_per_day, DateUtils2.getDurationHMinString(context, measurement.getValue())));
                } else {
                    holder.getTextView(R.id.txt_measurement).setText(context.getString(R.string.mycoach_hour_per_night, DateUtils2.getDurationHMinString(context, measurement.getValue())));
                }
            }
            holder.getTextView(R.id.txt_measurement).setTypeface(Typeface.DEFAULT_BOLD);
            // A textSize of 0 keeps the layout's size; otherwise the size is applied in pixels.
            if (textSize != 0) {
                holder.getTextView(R.id.txt_measurement).setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
            }
            holder.getTextView(R.id.txt_label).setText(context.getString(textStringId));
            // The grading color and arrow are always hidden for these slots.
            holder.get(R.id.iv_grading_color).setVisibility(View.GONE);
            holder.getImageView(R.id.iv_arrow).setVisibility(View.GONE);
        } else {
            measurementView.setVisibility(View.GONE);
        }
    }
}
