/*
 * Shows the colour legend for a baby weight or height chart. initData styles a title bar rounded
 * at the top and a body rounded at the bottom, then populateLegend reads the chart type from the
 * arguments and adds one row per label, each a coloured swatch beside its text. Type 100 gives the
 * weight labels plus an extra message, type 101 the height labels; any other type shows only the
 * generic title and logs an error. Callers must put an int under CHART_TYPE in the arguments
 * before the dialog is shown.
 */
package fr.sybenex.bewellconnect.mybabyscale.dialogs;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.dralerio.utils.Logs;

import fr.sybenex.bewellconnect.R;
import fr.sybenex.bewellconnect.util2.AppUtils;
import fr.sybenex.bewellconnect.util2.DisplayUtils2;
import fr.sybenex.bewellconnect.zbase.activities.BaseDialog;
import fr.sybenex.bewellconnect.zbase.charts.parsers.ParserAnnotations;

public class ChartLegendDialog extends BaseDialog{

    private static final int MARGIN = 7;
    private static final int PX_15 = 15;
    private static final int PX_16 = 16;
    private static final int PX_4 = 4;
    private static final int MARGIN_RIGHT = 6;
    private static final int MIN_LINES = 2;
    private TextView messageView;
    private Context context;
    private TextView titleView;
    private int radius; // 15 dp

    public ChartLegendDialog() {
        // Converted once at construction and shared by both background shapes.
        radius = DisplayUtils2.fromDpToPx(PX_15);
    }

    private Drawable createContainerBackground() {
        // RoundRectShape takes eight outer radii as x, y pairs for the corners clockwise from
        // top-left; zeros for the first four values keep the top corners square, and radius in the
        // last four rounds the bottom corners, matching the title shape drawn above it.
        float[] rectF = new float[8];
        rectF[0] = 0;
        rectF[1] = 0;
        rectF[2] = 0;
        rectF[3] = 0;
        rectF[4] = radius;
        rectF[5] = radius;
        rectF[6] = radius;
        rectF[7] = radius;
        // With a null inset rectangle the shape is drawn filled, so the inner radii array has no
        // effect.
        RoundRectShape r = new RoundRectShape(rectF, null,
                new float[]{0, 0, 0, 0, 0, 0, 0, 0});
        ShapeDrawable shapeDrawable = new ShapeDrawable(r);
        // Uses the context field, so initData must assign it before this is called.
        shapeDrawable.getPaint().setColor(ContextCompat.getColor(context, R.color.white));
        return shapeDrawable;
    }

    private Drawable createTitleBackground() {
        float[] rectF = new float[8];
        // Mirror of the container shape: the top corners are rounded and the bottom ones square,
        // so title and body together read as one card.
        rectF[0] = radius;
        rectF[1] = radius;
        rectF[2] = radius;
        rectF[3] = radius;
        rectF[4] = 0;
        rectF[5] = 0;
        rectF[6] = 0;
        rectF[7] = 0;
        RoundRectShape r = new RoundRectShape(rectF, null,
                new float[]{0, 0, 0, 0, 0, 0, 0, 0});
        ShapeDrawable shapeDrawable = new ShapeDrawable(r);
        shapeDrawable.getPaint().setColor(ContextCompat.getColor(context, R.color.baby_scale));
        return shapeDrawable;
    }

    private void populateLegend() {

        // Bundle.get returns an Object that is unboxed to int, so a missing CHART_TYPE argument
        // throws a NullPointerException here.
        int chartType = (int) getArguments().get(CHART_TYPE);
        // Hidden by default; only the weight legend turns it back on.
        messageView.setVisibility(View.GONE);
        String messageTitle = getString(R.string.babyscale_graph_legend);
        String titleReadings;

        // Index i of this array colours row i, so the order must match the labels: average, normal
        // range, outside range, far outside range.
        int[] colors = new int[]{R.color.chart_limit_green, R.color.chart_limit_orange,
                R.color.chart_limit_red, R.color.chart_limit_black};

        // Stays empty for any type other than 100 or 101, which sends the method to the error
        // branch with no rows.
        String[] labels = new String[]{};


        // 100: weight chart, 101: height chart
        if(chartType == 100) {
            messageView.setText(getString(R.string.babyscale_age_beyond_10_message));
            messageView.setVisibility(View.VISIBLE);
            messageTitle = getString(R.string.babyscale_weight_legend);
            titleReadings = getString(R.string.babyscale_average_weight);

            labels = new String[]{
                    titleReadings,
                    getString(R.string.babyscale_weight_in_normal_ranges),
                    getString(R.string.babyscale_underweight_overweight),
                    getString(R.string.babyscale_severely_underweight_overweight)
            };
        }else if(chartType == 101) {
            messageTitle = getString(R.string.babyscale_height_legend);
            titleReadings = getString(R.string.babyscale_average_height);

            labels = new String[]{
                    titleReadings,
                    getString(R.string.babyscale_height_in_normal_ranges),
                    getString(R.string.babyscale_taller_shorter_than_average),
                    getString(R.string.babyscale_very_tall_short)
            };
        }

        titleView.setText(messageTitle);

        // Four is the size of colors, so this check keeps colors[i] and labels[i] in range inside
        // the loop.
        if (4 == labels.length) {
            int verticalMargin = AppUtils.dpToPx(PX_4);
            int leftRightMargin = AppUtils.dpToPx(PX_16);
            // These return sizes already in pixels, used directly for the swatch's width and
            // height.
            int indicatorWidth = getResources().getDimensionPixelOffset(R.dimen.tensio_grading_box_width);
            int indicatorHeight = getResources().getDimensionPixelOffset(R.dimen.tensio_grading_box_height);
            float labelTextSize = getResources().getDimension(R.dimen.chart_legend_label_size);

            // Each pass adds a new row to the container, so calling populateLegend a second time
            // would add a second set of four rows.
            for (int i = 0; i < 4; i++) {
                LinearLayout linearLayout = new LinearLayout(getActivity());
                linearLayout.setOrientation(LinearLayout.HORIZONTAL);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                params.setMargins(leftRightMargin, verticalMargin, leftRightMargin, verticalMargin);
                linearLayout.setLayoutParams(params);

                View view = new View(getActivity());
                LinearLayout.LayoutParams viewParams = new LinearLayout.LayoutParams(indicatorWidth, indicatorHeight);
                viewParams.rightMargin = AppUtils.dpToPx(MARGIN_RIGHT);
                viewParams.gravity = Gravity.CENTER_VERTICAL;
                view.setLayoutParams(viewParams);
                view.setBackgroundResource(colors[i]);

                TextView textView = new TextView(getActivity());
                textView.setText(labels[i]);
                // Two minimum lines keep every row the same height whether its label wraps or not.
                textView.setMinLines(MIN_LINES);
                textView.setGravity(Gravity.CENTER_VERTICAL);
                // The size from getDimension is already in pixels, so the unit is given as pixels
                // to stop it being scaled a second time.
                textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, labelTextSize);
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                layoutParams.gravity = Gravity.CENTER_VERTICAL;
                textView.setLayoutParams(layoutParams);
                linearLayout.addView(view);
                linearLayout.addView(textView);
                viewHolder.getLinearLayout(R.id.lay_indicators_container).addView(linearLayout);
            }
        }else {
            Logs.e("ChartLegend", "Number of colors should be equal to the number of labels");
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.chart_legend_dialog;
    }

    @Override
    protected void initData() {
        super.initData();
        // Assigned first because both background builders below call ContextCompat.getColor with
        // this field.
        context = getActivity();
        LinearLayout.LayoutParams linearLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        linearLayoutParams.setMargins(0, MARGIN,0, MARGIN);
        messageView = viewHolder.getTextView(R.id.txt_message);
        titleView = viewHolder.getTextView(R.id.txt_title);
        titleView.setBackground(createTitleBackground());
        viewHolder.getViewGroup(R.id.lay_container).setBackground(createContainerBackground());
        populateLegend();
    }




    /**
     * The key is the simple name of the ChartType class, so writers and this reader agree without
     * a shared string literal.
     */
    public static final String CHART_TYPE = ParserAnnotations.ChartType.class.getSimpleName();
}
