/*
 * Shows an indicator image, a title, a value text and a trend arrow, all taken from an inflated
 * layout. The constructors read styled attributes into fields and inflate the layout. When the
 * view comes from XML, onFinishInflate then looks up the child views and pushes the stored fields
 * onto them through applyState. After that, callers change the title, image, value and arrow
 * through the public setters. Progress maps an old/new value pair to one of the three arrow slots
 * held in arrowResIds.
 */
package fr.sybenex.bewellconnect.myscale.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import fr.sybenex.bewellconnect.R;

@SuppressWarnings("ResourceType")
public class ArrowIndicatorImageView extends FrameLayout {

    /**
     * Value shown while no indicator value is set
     */
    public static final String DEFAULT_INDICATOR_VALUE = "-";

    private static final int LAYOUT = R.layout.arrow_indicator_image_view;

    /**
     * Sentinel -1 that serves two purposes: it is the default for the padding and margin
     * attributes, so applyState skips them when unset, and Progress.valueOf reads it as "no
     * previous reading".
     */
    private static final int NO_VALUE = -1;

    /**
     * Slots in arrowResIds that Progress stores as its index, so they must stay within 0 to 2 to
     * fit the three-element array.
     */
    private static final int ARROW_UP = 0;
    private static final int ARROW_STRAIGHT = 1;
    private static final int ARROW_DOWN = 2;

    private LayoutMode layoutMode;

    private Drawable indicatorDrawable;
    /**
     * Drawable resource ids per arrow slot, read from attributes with built-in drawables as
     * fallback; when constructed without attributes the entries keep the array default 0.
     */
    private int[] arrowResIds = new int[3];
    private String indicatorText;
    private int textSize;
    private int rootPadding;
    private int valueMargin;

    private ImageView indicatorImage;
    private ImageView arrowImage;

    private TextView indicatorTitle;
    private TextView indicatorValue;

    /**
     * Code-only constructor: no attributes are read, so the fields keep their Java defaults. The
     * children are looked up right away because onFinishInflate is not invoked for views built in
     * code, but applyState is not run here.
     */
    public ArrowIndicatorImageView(Context context) {
        super(context);
        loadAttributes(null);
        findViews();
    }

    /**
     * Used by XML inflation; the child lookup and applyState wait for onFinishInflate.
     */
    public ArrowIndicatorImageView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        loadAttributes(attributeSet);
    }

    public ArrowIndicatorImageView(Context context, AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);
        loadAttributes(attributeSet);
    }

    private void findViews() {
        indicatorImage = (ImageView) findViewById(R.id.iv_indicator);
        arrowImage = (ImageView) findViewById(R.id.iv_arrow);
        indicatorTitle = (TextView) findViewById(R.id.txt_indicator);
        indicatorValue = (TextView) findViewById(R.id.txt_indicator_value);
    }

    /**
     * Reads the attributes by styleable index, then inflates the layout into this frame even when
     * attributeSet is null. The TypedArray is recycled in finally, so it is released even if a
     * read throws.
     */
    private void loadAttributes(AttributeSet attributeSet) {
        Context context = getContext();
        if (attributeSet != null) {
            TypedArray attributeArray = context.getTheme().obtainStyledAttributes(attributeSet,
                    R.styleable.ArrowIndicatorImageView, 0, 0);

            try {
                indicatorDrawable = attributeArray.getDrawable(4);
                arrowResIds[ARROW_UP] = attributeArray.getResourceId(2,
                        R.drawable.ic_meassurement_arrow_up);
                arrowResIds[ARROW_STRAIGHT] = attributeArray.getResourceId(1,
                        R.drawable.ic_meassurement_arrow_streight);
                arrowResIds[ARROW_DOWN] = attributeArray.getResourceId(0,
                        R.drawable.ic_meassurement_arrow_down);
                indicatorText = attributeArray.getString(3);
                // Defaults to 16 when the attribute is absent; applyState applies it as a raw
                // pixel size.
                textSize = attributeArray.getDimensionPixelSize(7, 16);
                rootPadding = attributeArray.getDimensionPixelSize(6, NO_VALUE);
                valueMargin = attributeArray.getDimensionPixelSize(8, NO_VALUE);
                // Attribute value 1 selects JUST_VALUE; 0 or any other integer falls back to
                // INDICATOR_AND_VALUE.
                layoutMode = LayoutMode.valueOf(attributeArray.getInt(5, 0));
            } finally {
                attributeArray.recycle();
            }
        }

        // Inflating here, before onFinishInflate runs, is what lets findViews see the children
        // from the layout.
        inflate(getContext(), LAYOUT, this);
    }

    /**
     * Requires findViews to have run first, since every child field is dereferenced without a null
     * check.
     */
    private void applyState() {
        indicatorTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        indicatorValue.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);

        if (indicatorDrawable != null) {
            indicatorImage.setImageDrawable(indicatorDrawable);
        }

        // The arrow starts in the straight slot until setProgress is called.
        arrowImage.setImageResource(arrowResIds[ARROW_STRAIGHT]);

        indicatorTitle.setText(indicatorText);
        // The value always starts as the placeholder; a null indicatorText leaves the title empty.
        indicatorValue.setText(DEFAULT_INDICATOR_VALUE);

        // Only the left padding is overridden; top, right and bottom keep the layout's values.
        if (rootPadding != NO_VALUE) {
            View root = findViewById(R.id.lay_root);
            root.setPadding(rootPadding, root.getPaddingTop(), root.getPaddingRight(), root.getPaddingBottom());
        }

        if (valueMargin != NO_VALUE) {
            View value = findViewById(R.id.lay_value);
            // Only the left margin of the value block is changed, in its existing params object.
            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) value.getLayoutParams();
            params.leftMargin = valueMargin;
        }

        // JUST_VALUE centres the root horizontally, hides the title with GONE so it takes no
        // space, and stops upper-casing the value.
        if (layoutMode == LayoutMode.JUST_VALUE) {
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) findViewById(R.id.lay_root).getLayoutParams();
            params.gravity = Gravity.CENTER_HORIZONTAL;
            indicatorTitle.setVisibility(GONE);
            indicatorValue.setAllCaps(false);
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        findViews();
        applyState();
    }

    public void setIndicator(String indicatorName) {
        indicatorTitle.setText(indicatorName);
    }

    public void setIndicatorResource(int res) {
        indicatorImage.setImageResource(res);
    }

    /**
     * formatRes is a format string resource that receives the float as its single argument; for
     * example, with a %.1f pattern, 72.5f is shown as 72.5.
     */
    public void setIndicatorValue(float indicatorValue, int formatRes) {
        String formattedValue = getContext().getString(formatRes, indicatorValue);
        this.indicatorValue.setText(formattedValue);
    }

    public void setIndicatorValue(String indicatorValue) {
        this.indicatorValue.setText(indicatorValue);
    }

    /**
     * Zero is shown as the placeholder rather than as 0 %. Other values are formatted and get a
     * space and a percent sign appended: with a %.1f pattern, 12.5f gives "12.5 %".
     */
    public void setIndicatorValuePercentage(float value, int formatRes) {
        if (value == 0) {
            indicatorValue.setText(DEFAULT_INDICATOR_VALUE);
        } else {
            String formattedValue = getContext().getString(formatRes, value);
            indicatorValue.setText(formattedValue + " %");
        }
    }

    /**
     * null is treated as STRAIGHT. UNDEFINED hides the arrow with INVISIBLE, so it keeps its
     * space; any other value shows the drawable in that Progress's slot.
     */
    public void setProgress(Progress progress) {
        if (progress == null) {
            progress = Progress.STRAIGHT;
        }

        if (progress != Progress.UNDEFINED) {
            int arrowRes = arrowResIds[progress.index];
            arrowImage.setImageResource(arrowRes);
            arrowImage.setVisibility(View.VISIBLE);
        } else {
            arrowImage.setVisibility(View.INVISIBLE);
        }
    }

    public enum Progress {
        /**
         * UNDEFINED carries the straight slot only so that it has a valid index; setProgress never
         * reads it.
         */
        UP(ARROW_UP), STRAIGHT(ARROW_STRAIGHT), DOWN(ARROW_DOWN), UNDEFINED(ARROW_STRAIGHT);

        int index;

        Progress(int index) {
            this.index = index;
        }

        /**
         * An oldValue equal to NO_VALUE (-1) means there is no previous reading and yields
         * STRAIGHT. Otherwise the sign of newValue - oldValue decides: 70 then 71.2 gives UP, 70
         * then 69 gives DOWN, and equal values give STRAIGHT.
         */
        public static Progress valueOf(float oldValue, float newValue) {
            if (oldValue == NO_VALUE) {
                return STRAIGHT;
            }

            float difference = newValue - oldValue;
            if (difference > 0) {
                return UP;
            } else if (difference < 0) {
                return DOWN;
            } else {
                return STRAIGHT;
            }
        }
    }

    private enum LayoutMode {
        INDICATOR_AND_VALUE, JUST_VALUE;

        public static LayoutMode valueOf(int mode) {
            if (mode == 1) {
                return JUST_VALUE;
            } else {
                return INDICATOR_AND_VALUE;
            }
        }
    }
}
