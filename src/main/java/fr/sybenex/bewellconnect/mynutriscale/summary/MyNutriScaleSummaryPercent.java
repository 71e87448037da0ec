/*
 * Compound view showing one macronutrient's progress bar, percentage text, label and value text,
 * inflated from its own layout. Every constructor stores the context, reads XML attributes when
 * given, and then builds the views. setValues updates the bar and both texts at runtime.
 */
package fr.sybenex.bewellconnect.mynutriscale.summary;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.annotation.DrawableRes;
import androidx.core.content.ContextCompat;

import fr.sybenex.bewellconnect.R;

public class MyNutriScaleSummaryPercent extends LinearLayout {

    /**
     * -1 marks an attribute not supplied. As a color int it is opaque white, which the label and
     * percentage receive when no color attribute is set.
     */
    @ColorInt
    private Integer textColor = -1;

    @DrawableRes
    private Integer progressDrawableId = -1;

    private String labelText;



    private Context context;
    private ProgressBar progressBar;
    private TextView percentText;
    private TextView carbsLabel;
    private TextView valueText;

    public MyNutriScaleSummaryPercent(Context context) {
        super(context);
        this.context = context;
        initView();
    }

    public MyNutriScaleSummaryPercent(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        readAttributes(attrs);
        initView();
    }

    public MyNutriScaleSummaryPercent(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        readAttributes(attrs);
        initView();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP) public MyNutriScaleSummaryPercent(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        this.context = context;
        readAttributes(attrs);
        initView();
    }

    private void applyLabel() {
        carbsLabel.setText(labelText);
        applyTextColor(textColor);
    }

    private void applyTextColor(@ColorInt int color) {
        // The progress drawable is replaced only when an attribute supplied one; otherwise the
        // layout's own drawable stays.
        if(progressDrawableId != -1) {
            progressBar.setProgressDrawable(ContextCompat.getDrawable(context, progressDrawableId));
        }
        percentText.setTextColor(color);
        carbsLabel.setTextColor(color);
    }

    private void readAttributes(AttributeSet attrs) {
        if(attrs == null) {
            return;
        }
        // Attributes are read by their position in the NutriScaleSummaryProcent styleable array,
        // so changing that array changes which value lands where. The TypedArray is recycled once
        // read.
        TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.NutriScaleSummaryProcent);
        textColor = a.getInt(1, -1);
        progressDrawableId = a.getResourceId(0, -1);
        labelText = a.getString(2);
        a.recycle();


    }


    /**
     * Views must be found after inflation and before applyLabel, which writes to them.
     */
    private void initView() {
        inflate(getContext(), R.layout.nutriscale_summary_percent, this);
        findViews();
        applyLabel();
    }


    private void findViews() {
        progressBar = findViewById(R.id.progress);
        percentText = findViewById(R.id.txt_percent);
        carbsLabel = findViewById(R.id.txt_carbs);
        valueText = findViewById(R.id.txt_value);
    }

    /**
     * The same percent drives the bar and the text; for example, 42 puts the bar at 42 and shows
     * "42%".
     */
    public void setValues(int percent, String valueText) {
        progressBar.setProgress(percent);
        percentText.setText(percent + "%");
        this.valueText.setText(valueText);
    }
}
