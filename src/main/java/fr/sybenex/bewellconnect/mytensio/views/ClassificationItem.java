/*
 * Compound row that inflates a layout holding a value text, a state label and a color swatch. The
 * state text and swatch color come from XML attributes, which are read before the layout is
 * inflated. After that only the value changes, through setValue, which also fixes the text view to
 * the number of lines the new value wraps to.
 */
package fr.sybenex.bewellconnect.mytensio.views;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.AttrRes;
import androidx.annotation.Nullable;
import androidx.annotation.StyleRes;
import androidx.core.content.ContextCompat;

import fr.sybenex.bewellconnect.R;

public class ClassificationItem extends RelativeLayout {

    private static final int BG_TYPE_GREEN = 0;

    private static final int BG_TYPE_ORANGE = 1;

    private static final int BG_TYPE_RED = 2;

    /**
     * This is kept for the color lookups in initViews.
     */
    private Context context;

    /**
     * This selects the swatch color. Without attributes it stays 0, which means green.
     */
    private int bgType;

    /**
     * This is the state label text. It is null when the view is built without attributes.
     */
    private String type;

    private TextView valueView;

    private ImageView colorView;

    private TextView stateView;

    public ClassificationItem(Context context) {
        super(context);
        this.context = context;
        initViews();
    }

    public ClassificationItem(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        // Attributes must be read before initViews, because initViews applies type and bgType
        // during inflation.
        readAttributes(attrs);
        initViews();
    }

    public ClassificationItem(Context context, @Nullable AttributeSet attrs,
            @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        readAttributes(attrs);
        initViews();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public ClassificationItem(Context context, @Nullable AttributeSet attrs,
            @AttrRes int defStyleAttr, @StyleRes int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        this.context = context;
        readAttributes(attrs);
        initViews();
    }

    private void readAttributes(AttributeSet attrs) {
        if (attrs == null) {
            return;
        }

        TypedArray array =
                getContext()
                        .obtainStyledAttributes(
                                attrs, R.styleable.TensioClassificationItem);

        type = array.getString(R.styleable.TensioClassificationItem_classificationType);

        // The default is green when the attribute is absent.
        bgType = array.getInt(R.styleable.TensioClassificationItem_classificationBgType, BG_TYPE_GREEN);

        // The TypedArray is returned to the pool once both values are copied out, and it must not
        // be used afterwards.
        array.recycle();
    }

    private void initViews() {
        inflate(getContext(), R.layout.mytensio_classification_item, this);

        valueView = (TextView) findViewById(R.id.txt_valuee);

        stateView = (TextView) findViewById(R.id.txt_state);
        // This has to come after stateView is found, since setType writes into it.
        setType(type);

        colorView = (ImageView) findViewById(R.id.iv_color);

        int color;
        switch (bgType) {
            case BG_TYPE_GREEN:
                color = ContextCompat.getColor(context, R.color.measurement_result_green);
                break;
            case BG_TYPE_ORANGE:
                color = ContextCompat.getColor(context, R.color.measurement_result_orange);
                break;
            case BG_TYPE_RED:
                color = ContextCompat.getColor(context, R.color.measurement_result_red);
                break;
            // Values other than 0, 1 or 2 fall back to orange.
            default:
                color = ContextCompat.getColor(context, R.color.measurement_result_orange);
        }

        colorView.setBackgroundColor(color);
    }

    private void setType(String type) {
        stateView.setText(type);
    }

    public void setValue(String value) {
        valueView.setText(value);
        // This is posted to the view's message queue so the line count is read after the new text
        // has gone through layout. Fixing the lines to that count makes the row's height follow
        // the number of wrapped lines.
        valueView.post(() -> valueView.setLines(valueView.getLineCount()));
    }

}
