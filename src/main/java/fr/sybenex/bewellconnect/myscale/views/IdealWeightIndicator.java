/*
 * Builds a vertical strip of three markers on a horizontal line, with three bold labels beneath,
 * where one marker can be highlighted. Every constructor calls init, which allocates the marker
 * array and then adds two rows: buildBars first (the line plus markers) and buildLabels second, so
 * the markers sit above the labels. setCheck later chooses the active marker. An active marker
 * measures and draws as a circle, the others as thin upright bars. Sizes are given in dp and
 * converted with DisplayUtils2.fromDpToPx, except the container padding.
 */
package fr.sybenex.bewellconnect.myscale.views;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import fr.sybenex.bewellconnect.R;
import fr.sybenex.bewellconnect.util2.DisplayUtils2;

public class IdealWeightIndicator extends LinearLayout {

    /**
     * Number of markers, label slots and entries in indicatorBars; buildBars places index 0 at the
     * start, 1 in the centre and 2 at the end.
     */
    private static final int INDICATORS_COUNT = 3;
    private static final int LINE_HEIGHT = 2;
    /**
     * Applied directly as pixels on the bars container, unlike LINE_HEIGHT, which is converted
     * from dp.
     */
    private static final int VERTICAL_PADDING = 12;

    /**
     * Filled by buildBars. In edit mode the slots stay null, so setCheck has nothing to update
     * there.
     */
    private IdealWeightBar[] indicatorBars;
    private TextView lightLabel;
    private TextView normalLabel;
    private TextView largeLabel;

    public IdealWeightIndicator(Context context) {
        super(context);
        init();
    }

    public IdealWeightIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        loadAttributes(attrs);
        init();
    }

    public IdealWeightIndicator(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        loadAttributes(attrs);
        init();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public IdealWeightIndicator(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        loadAttributes(attrs);
        init();
    }

    /**
     * Layers everything in one RelativeLayout. The line is added first so it is drawn beneath the
     * markers, and both the line and the markers are vertically centred, so the markers straddle
     * the line.
     */
    private void buildBars() {
        RelativeLayout container = new RelativeLayout(getContext());
        container.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        container.setPadding(0, VERTICAL_PADDING, 0, VERTICAL_PADDING);

        //Build the "line" behind the bars
        View line = new View(getContext());
        RelativeLayout.LayoutParams lineParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, DisplayUtils2.fromDpToPx(LINE_HEIGHT));
        lineParams.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
        line.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.scale));
        line.setLayoutParams(lineParams);
        container.addView(line);

        // Layout previews stop after the line, so no markers are created or stored.
        if (isInEditMode()) {
            addView(container);
            return;
        }


        //Build the weight bars
        int[] positionRules = new int[]{
                RelativeLayout.ALIGN_PARENT_START,
                RelativeLayout.CENTER_HORIZONTAL,
                RelativeLayout.ALIGN_PARENT_END
        };

        for (int i = 0; i < INDICATORS_COUNT; i++) {
            RelativeLayout.LayoutParams indicatorParams = getNewRelativeLayoutParams();
            indicatorParams.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
            // positionRules[i] pins marker i to the start, centre or end, matching the label
            // placement in buildLabels.
            indicatorParams.addRule(positionRules[i]);
            IdealWeightBar bar = new IdealWeightBar(getContext());
            bar.setLayoutParams(indicatorParams);
            // The marker's onDraw uses its position to pick which side margin to set: 0 gets the
            // left margin, 2 the right.
            bar.setPosition(i);
            container.addView(bar);
            indicatorBars[i] = bar;
        }

        addView(container);
    }

    private void loadAttributes(AttributeSet attrs) {

    }

    private void applyBoldTypeface(TextView label) {
        label.setTypeface(Typeface.DEFAULT_BOLD);
    }

    /**
     * Labels use the same start/centre/end rules as the markers, so each label lines up under its
     * marker.
     */
    private void buildLabels() {
        RelativeLayout container = new RelativeLayout(getContext());
        container.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        RelativeLayout.LayoutParams lightParams = getNewRelativeLayoutParams();
        lightLabel = new TextView(getContext());
        lightParams.addRule(RelativeLayout.ALIGN_PARENT_START, RelativeLayout.TRUE);
        lightLabel.setLayoutParams(lightParams);
        lightLabel.setText(getContext().getString(R.string.myscale_gracile));
        applyBoldTypeface(lightLabel);
        container.addView(lightLabel);

        RelativeLayout.LayoutParams normalParams = getNewRelativeLayoutParams();
        normalLabel = new TextView(getContext());
        normalParams.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
        normalLabel.setLayoutParams(normalParams);
        normalLabel.setText(getContext().getString(R.string.general_normal));
        applyBoldTypeface(normalLabel);
        container.addView(normalLabel);

        RelativeLayout.LayoutParams largeParams = getNewRelativeLayoutParams();
        largeLabel = new TextView(getContext());
        largeParams.addRule(RelativeLayout.ALIGN_PARENT_END, RelativeLayout.TRUE);
        largeLabel.setLayoutParams(largeParams);
        largeLabel.setText(getContext().getString(R.string.myscale_large));
        applyBoldTypeface(largeLabel);
        container.addView(largeLabel);

        addView(container);
    }

    /**
     * The array must exist before buildBars writes into it, and calling buildBars before
     * buildLabels fixes the row order in this vertical layout.
     */
    private void init() {
        setOrientation(VERTICAL);

        indicatorBars = new IdealWeightBar[INDICATORS_COUNT];

        buildBars();
        buildLabels();
    }

    private RelativeLayout.LayoutParams getNewRelativeLayoutParams() {
        return new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
    }

    /**
     * Activates only the marker whose index equals activePosition and deactivates the rest; a
     * value outside 0 to 2, such as -1, leaves all three as bars.
     */
    public void setCheck(int activePosition) {
        for (int i = 0; i < INDICATORS_COUNT; i++) {
            if (i == activePosition) {
                indicatorBars[i].setActive(true);
            } else {
                indicatorBars[i].setActive(false);
            }
        }
    }

    /**
     * Marker view with no children. Its size is fixed by onMeasure rather than by its layout
     * params, and it draws itself with one anti-aliased paint in the scale colour.
     */
    private class IdealWeightBar extends View {

        public static final int HORIZONTAL_MARGIN = 20;
        private static final int BAR_HEIGHT = 16;
        private static final int CIRCLE_SIZE = 24;
        private static final int BAR_WIDTH = 4;

        /**
         * Pixel sizes converted once from the dp constants in initSizes.
         */
        private int barHeight;
        private int barWidth;
        private int circleSize;

        private int position;
        private boolean active;

        private Paint paint;

        /**
         * Starts as the dp-converted HORIZONTAL_MARGIN; onDraw replaces it with half the circle
         * size whenever the marker draws while active.
         */
        private int horizontalMargin;

        public IdealWeightBar(Context context) {
            super(context);
            initSizes();
        }

        private void initSizes() {
            circleSize = DisplayUtils2.fromDpToPx(CIRCLE_SIZE);
            barWidth = DisplayUtils2.fromDpToPx(BAR_WIDTH);
            barHeight = DisplayUtils2.fromDpToPx(BAR_HEIGHT);
            horizontalMargin = DisplayUtils2.fromDpToPx(HORIZONTAL_MARGIN);

            paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setColor(ContextCompat.getColor(getContext(), R.color.scale));
        }

        public void setPosition(int position) {
            this.position = position;
        }

        /**
         * requestLayout is needed because the active state changes the measured size (circle
         * versus bar); invalidate redraws the new shape.
         */
        public void setActive(boolean active) {
            this.active = active;
            requestLayout();
            invalidate();
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);

            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) getLayoutParams();

            // The circle is drawn centred in a circleSize square, matching the active size from
            // onMeasure. An inactive marker fills a barWidth by barHeight rectangle from its
            // top-left corner.
            if (active) {
                horizontalMargin = circleSize / 2;
                canvas.drawCircle(circleSize / 2, circleSize / 2, circleSize / 2, paint);
            } else {
                canvas.drawRect(0, 0, barWidth, barHeight, paint);
            }

            // Only the edge markers get a side margin: position 0 on the left and 2 on the right.
            // The centred marker's params are left untouched.
            if (position == 0) {
                layoutParams.leftMargin = horizontalMargin;
            } else if (position == 2) {
                layoutParams.rightMargin = horizontalMargin;
            }
        }

        /**
         * Ignores the measure specs. An active marker is circleSize square; an inactive one is
         * barWidth wide and barHeight tall, for example 24 dp by 24 dp versus 4 dp by 16 dp.
         */
        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            setMeasuredDimension(active ? circleSize : barWidth, active ? circleSize : barHeight);
        }
    }
}
