package fr.sybenex.bewellconnect.zbase.views;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import fr.sybenex.bewellconnect.R;

/**
 * Inflates custom_view_info_3_columns into itself and fills the colour swatch and two text fields
 * from attributes.
 */
public class CustomViewInfo3Columns extends LinearLayout {

    @TargetApi(21)
    public CustomViewInfo3Columns(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
        super(context, attrs, defStyle, defStyleRes);
        // Attributes must be read before bindViews, which copies the fields into the views.
        readAttributes(attrs);
        bindViews();
    }

    public CustomViewInfo3Columns(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        readAttributes(attrs);
        bindViews();
    }

    public CustomViewInfo3Columns(Context context, AttributeSet attrs) {
        super(context, attrs);
        readAttributes(attrs);
        bindViews();
    }

    public CustomViewInfo3Columns(Context context) {
        super(context);
        // No attributes are read here, so the swatch gets colour 0 (transparent) and the texts are
        // null.
        bindViews();
    }

    ///////////////////// P R I V A T E    M E T H O D S /////////////////////////

    private void bindViews() {
        // inflate view
        inflate(getContext(), R.layout.custom_view_info_3_columns, this);

        // In the layout editor the views are inflated but left unfilled; readAttributes also skips
        // there.
        if (isInEditMode()) {
            return;
        }
        // prepare ui
        ((ImageView) this.findViewById(R.id.img_color)).setBackgroundColor(color);
        ((TextView) this.findViewById(R.id.txt_field1)).setText(field1Text);
        ((TextView) this.findViewById(R.id.txt_field2)).setText(field2Text);
    }

    /**
     *  Reads the custom attributes
     */
    private void readAttributes(AttributeSet attrs) {
        if (isInEditMode()) {
            return;
        }
        Context context = getContext();

        // attrs must be non-null. The colour defaults to black; the two texts are null when absent.
        TypedArray a = context.getTheme().obtainStyledAttributes(attrs, R.styleable.CustomViewInfo3Columns, 0, 0);

        color = a.getColor(R.styleable.CustomViewInfo3Columns_columnsColor, context.getResources().getColor(R.color.black));
        field1Text = a.getString(R.styleable.CustomViewInfo3Columns_columnsField1Text);
        field2Text = a.getString(R.styleable.CustomViewInfo3Columns_columnsField2Text);
        a.recycle();
    }

    //////////////////////// P U B L I C    M E T H O D S //////////////////////

    public CustomViewInfo3Columns setFirstField(String text){
        ((TextView) this.findViewById(R.id.txt_field1)).setText(text);
        // Returns this for chaining. It updates only the view, not field1Text.
        return this;
    }

    /////////////////////////////////////////////////////////////////////////////

    ///////////////////// P R I V A T E    F I E L D S //////////////////////

    private int color;
    private String field1Text;
    private String field2Text;
}
