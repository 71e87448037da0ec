/*
 * Fills a summary card of measurement cells, by default last, minimum and maximum, from
 * SummaryValues, and switches its loading wheel, info icon and no-summary text. The constructor
 * sets the title icon and text and finds the shared views; the arrow, text size and info button
 * setters only affect cells filled by later addMeasurements calls. Subclasses change the cells by
 * overriding getLayoutIds, getSummaryMeasuresFromGroup and getTextStringIds, whose arrays must
 * line up by index. When there is nothing to show, a TextEvent carrying the caller's string is
 * posted on the shared bus.
 */
package fr.sybenex.bewellconnect.common.summary;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.dralerio.view.util.ViewHolder;
import com.pnikosis.materialishprogress.ProgressWheel;

import fr.sybenex.bewellconnect.R;
import fr.sybenex.bewellconnect.common.bus.BusProvider;
import fr.sybenex.bewellconnect.common.bus.TextEvent;
import fr.sybenex.bewellconnect.util2.DateUtils2;

public class MeasurementGroupView {

    private ImageView ivInfo;
    private View txtNoSummary;
    private ProgressWheel pbLoading;
    private int arrowResId = R.drawable.ic_tensio_red_arrow;
    /**
     * -1 means no tint, so the arrow keeps its drawable's colors; any other value is passed to
     * setColorFilter as a color int.
     */
    private int arrowArrowColor = -1;
    private int filterColor;
    private View.OnClickListener infoClickListener = null;

    protected Context context;
    protected View measurementLayout;
    /**
     * 0 keeps the layout's own size for measurement text; any other value is applied in pixels.
     */
    protected float textSize = 0.0F;

    public MeasurementGroupView(View measurementLayout, int imageResource, int titleResource) {
        this.context = measurementLayout.getContext();
        this.pbLoading = ((ProgressWheel) measurementLayout.findViewById(R.id.pb_loading));
        this.ivInfo = ((ImageView) measurementLayout.findViewById(R.id.iv_info));
        TextView txtTitle = (TextView) measurementLayout.findViewById(R.id.txt_measurement_title);
        Resources res = measurementLayout.getContext().getResources();
        txtTitle.setCompoundDrawablesWithIntrinsicBounds(imageResource, 0, 0, 0);
        txtTitle.setText(res.getText(titleResource));
        this.measurementLayout = measurementLayout;
        this.txtNoSummary = measurementLayout.findViewById(R.id.txt_no_summary);
    }

    /**
     * A null measurement hides the whole cell; otherwise the value text is set in bold, and the
     * date, grading strip, difference text and arrow each appear only when their data is present.
     */
    private void addDataInMeasurementsCell(View view, MeasurementValue measurement, int resId) {
        if (measurement != null) {
            view.setVisibility(View.VISIBLE);
            ViewHolder holder = new ViewHolder(view);
            if (measurement.getDate() != null) {
                holder.getTextView(R.id.txt_date).setVisibility(View.VISIBLE);
                String formattedDate = DateUtils2.getOficialDateFormatWithLocale(measurement.getDate());
                holder.getTextView(R.id.txt_date).setText(formattedDate);
            } else {
                holder.getTextView(R.id.txt_date).setVisibility(View.GONE);
            }
            holder.getTextView(R.id.txt_measurement).setText(measurement.getValueText());
            holder.getTextView(R.id.txt_measurement).setTypeface(Typeface.DEFAULT_BOLD);
            if (this.textSize != 0.0F) {
                holder.getTextView(R.id.txt_measurement).setTextSize(TypedValue.COMPLEX_UNIT_PX, this.textSize);
            }
            // Zero means no grading; any other value is a color resource id resolved against the
            // card's context.
            if (measurement.getGradingColor() != 0) {
                int colorId = ContextCompat.getColor(this.context, measurement.getGradingColor());
                holder.get(R.id.iv_grading_color).setBackgroundColor(colorId);
                holder.get(R.id.iv_grading_color).setVisibility(View.VISIBLE);
            } else {
                holder.get(R.id.iv_grading_color).setVisibility(View.GONE);
            }
            if (measurement.isShowInfo()) {
                showInfoButton(holder);
            } else {
                hideInfoButton(holder);
            }
            if (TextUtils.isEmpty(measurement.getDifference())) {
                holder.get(R.id.txt_difference).setVisibility(View.GONE);
            } else {
                holder.getTextView(R.id.txt_difference).setText(measurement.getDifference());
                holder.getTextView(R.id.txt_difference).setVisibility(View.VISIBLE);
            }
            holder.getTextView(R.id.txt_label).setText(this.context.getString(resId));
            holder.getImageView(R.id.iv_arrow).setImageResource(this.arrowResId);
            if (this.arrowArrowColor != -1) {
                holder.getImageView(R.id.iv_arrow).setColorFilter(this.arrowArrowColor);
            }
            // For example, "higher" turns the arrow 320 degrees, "lower" 60 and "equal" 0; null or
            // any other word yields -1, and the arrow turns invisible while still taking its
            // space.
            int tendency = TendencyUtils.getRotationAngleForTendency(measurement.getTendency());
            if (tendency == -1) {
                holder.getImageView(R.id.iv_arrow).setVisibility(View.INVISIBLE);
            } else {
                holder.getImageView(R.id.iv_arrow).setRotation(tendency);
                holder.getImageView(R.id.iv_arrow).setVisibility(View.VISIBLE);
            }
        } else {
            view.setVisibility(View.GONE);
        }
    }

    /**
     * values is null-checked twice: null or an all-null SummaryValues shows the no-summary text,
     * but a non-null one still runs the loop, which then hides each cell whose value is null.
     */
    private void displayMeasurements(SummaryValues values, String s) {
        if (values == null || values.isEmpty()) {
            // MeasurementsPresenter passes its period as s, so the event text is that period.
            BusProvider.getBus().post(new TextEvent(s));
            displayNoMeasurement();
        } else {
            hideNoMeasurement();
        }
        int[] cellLayouts = getLayoutIds();
        if (values != null) {
            MeasurementValue[] measurements = getSummaryMeasuresFromGroup(values);
            int[] textLabelsResIds = getTextStringIds();
            // The loop runs over the layout ids, so the value and label arrays must be at least
            // that long; by default index 0 is last, 1 is minimum and 2 is maximum.
            for (int i = 0; i < cellLayouts.length; i++) {
                MeasurementValue value = measurements[i];
                View view = this.measurementLayout.findViewById(cellLayouts[i]);
                if (value != null) {
                    // Only the cell labelled as last measure gets the info flag, and only once
                    // setupInfoButton has supplied a listener; every other value has the flag
                    // cleared.
                    if (textLabelsResIds[i] == R.string.general_last_measure && this.infoClickListener != null) {
                        value.setShowInfo(true);
                    } else {
                        value.setShowInfo(false);
                    }
                }
                addDataInMeasurementsCell(view, value, textLabelsResIds[i]);
            }
        }
    }

    private void hideInfoButton(ViewHolder holder) {
        holder.get(R.id.iv_info_btn).setVisibility(View.INVISIBLE);
    }

    private void showInfoButton(ViewHolder holder) {
        holder.get(R.id.iv_info_btn).setVisibility(View.VISIBLE);
        ((ImageView) holder.get(R.id.iv_info_btn)).setImageResource(R.drawable.btn_ecg_info);
        ((ImageView) holder.get(R.id.iv_info_btn)).setColorFilter(this.filterColor);
        holder.get(R.id.iv_info_btn).setOnClickListener(infoClickListener);
    }

    /**
     * values may be null, which shows the no-summary text and leaves the cells as they were.
     */
    public void addMeasurements(SummaryValues values, String s) {
        displayMeasurements(values, s);
    }

    public void displayNoMeasurement() {
        txtNoSummary.setVisibility(View.VISIBLE);
    }

    public int getArrowArrowColor() {
        return arrowArrowColor;
    }

    protected int[] getLayoutIds() {
        return new int[]{R.id.lay_last_measure, R.id.lay_measure_minimum, R.id.lay_measure_maximum};
    }

    protected MeasurementValue[] getSummaryMeasuresFromGroup(SummaryValues values) {
        return new MeasurementValue[]{values.getLastMeasure(), values.getMinMeasure(), values.getMaxMeasure()};
    }

    protected int[] getTextStringIds() {
        return new int[]{
                R.string.general_last_measure,
                R.string.myscale_measure_minimum,
                R.string.myscale_measure_maximum};
    }

    /**
     * ivInfo may be absent from the layout; when present, it replaces the wheel once loading ends.
     */
    public void hideLoading() {
        this.pbLoading.setVisibility(View.GONE);
        if (this.ivInfo != null) {
            this.ivInfo.setVisibility(View.VISIBLE);
        }
    }

    public void hideNoMeasurement() {
        this.txtNoSummary.setVisibility(View.GONE);
    }

    public void setArrowArrowColor(int color) {
        this.arrowArrowColor = color;
    }

    public void setArrowResId(int resId) {
        this.arrowResId = resId;
    }

    public void setProgressWheelColor(int resId) {
        int rgb = ContextCompat.getColor(pbLoading.getContext(), resId);
        pbLoading.setBarColor(rgb);
    }

    public void setTextSize(float textSize) {
        this.textSize = textSize;
    }

    /**
     * filterColor is a color int given straight to setColorFilter, not a resource id; a null
     * listener keeps the info button invisible in every filled cell.
     */
    public void setupInfoButton(int filterColor, View.OnClickListener clickListener) {
        this.infoClickListener = clickListener;
        this.filterColor = filterColor;
    }

    public void showLoading() {
        if (this.ivInfo != null) {
            this.ivInfo.setVisibility(View.GONE);
        }
        this.pbLoading.setVisibility(View.VISIBLE);
    }
}
