/*
 * Lays out an indicator image, title, value text, a coloured level swatch and a tendency arrow in
 * a relative layout. Attributes are read and the layout inflated in the constructor. For XML
 * inflation, onFinishInflate then finds the children and applies the stored fields. setValues
 * changes the value, arrow and level colour at runtime.
 */
package fr.sybenex.bewellconnect.myscale.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import fr.sybenex.bewellconnect.R;

@SuppressWarnings("ResourceType")
public class MyScaleResultView extends RelativeLayout {

    private static final int NORMAL_COLOR = 0;
    private static final int ATTENTION_COLOR = 1;
    private static final int DANGER_COLOR = 2;

    /**
     * setValues matches its tendency argument against these exact, case-sensitive strings.
     */
    public static final String TENDENCY_HIGHER = "Higher";
    public static final String TENDENCY_EQUAL = "Equal";
    public static final String TENDENCY_NO_TENDENCY = "No Tendency";

    private Drawable indicatorDrawable;
    private String indicatorText = "";
    private String valueText = "";
    private boolean showLevel;
    /**
     * Stays 0 when built without attributes; with attributes it defaults to the transparent colour
     * resource.
     */
    private int levelColor = 0;

    private ImageView indicatorImage;
    private ImageView arrowImage;
    private ImageView levelImage;

    private TextView indicatorTitle;
    private TextView valueView;

    /**
     * Code-only constructor: the children are looked up at once because onFinishInflate is not
     * called for views built in code, but applyState is not run.
     */
    public MyScaleResultView(Context context) {
        super(context);
        loadAttributes(null);
        findViews();
    }

    public MyScaleResultView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        loadAttributes(attributeSet);
    }

    private void findViews() {
        indicatorImage = (ImageView) findViewById(R.id.iv_indicator);
        arrowImage = (ImageView) findViewById(R.id.iv_arrow);
        levelImage = (ImageView) findViewById(R.id.level);
        indicatorTitle = (TextView) findViewById(R.id.txt_indicator);
        valueView = (TextView) findViewById(R.id.txt_indicator_value);
    }

    /**
     * Inflates the item layout into this view whether or not attributes were given, and recycles
     * the TypedArray in finally. showLevel defaults to true when the attribute is absent.
     */
    private void loadAttributes(AttributeSet attributeSet) {
        Context context = getContext();
        if (attributeSet != null) {
            TypedArray attributeArray = context.getTheme().obtainStyledAttributes(attributeSet,
                    R.styleable.MyScaleResultView, 0, 0);

            try {
                indicatorDrawable = attributeArray.getDrawable(0);
                indicatorText = attributeArray.getString(3);
                valueText = attributeArray.getString(4);
                levelColor = attributeArray.getColor(5, getResources().getColor(R.color.transparent));
                showLevel = attributeArray.getBoolean(2, true);
            } finally {
                attributeArray.recycle();
            }
        }

        inflate(getContext(), R.layout.myscale_result_item, this);
    }

    private void applyState() {
        if (indicatorDrawable != null) {
            indicatorImage.setImageDrawable(indicatorDrawable);
        }

        // INVISIBLE keeps the swatch's space in the layout.
        levelImage.setVisibility(showLevel ? View.VISIBLE : View.INVISIBLE);
        levelImage.setBackgroundColor(levelColor);

        indicatorTitle.setText(indicatorText);
        valueView.setText(valueText);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        findViews();
        applyState();
    }

    /**
     * levelColorRes is a colour resource id, not a colour value, and is resolved through
     * getResources. The whole view is made visible on every call.
     */
    public void setValues(String value, String tendency, int levelColorRes) {

        valueView.setText(value);

        setVisibility(View.VISIBLE);

        // null and No Tendency hide the arrow with INVISIBLE. Scale and rotation are reset before
        // the switch so the result does not depend on the previous call.
        if (tendency != null && !tendency.equals(TENDENCY_NO_TENDENCY)) {
            arrowImage.setVisibility(View.VISIBLE);
            arrowImage.setScaleY(1);
            arrowImage.setRotation(0);
            switch (tendency) {
                case TENDENCY_EQUAL:
                    // "Equal" rotates the arrow and "Higher" flips it vertically. Other values
                    // show it unturned.
                    arrowImage.setRotation(-57);
                    break;
                case TENDENCY_HIGHER:
                    arrowImage.setScaleY(-1);
                    break;
                default:
                    break;
            }
        } else {
            arrowImage.setVisibility(View.INVISIBLE);
        }

        levelImage.setBackgroundColor(getResources().getColor(levelColorRes));
    }
}
