/*
 * Shows a coloured frame with an icon and a single text line that joins an upper-cased name
 * resource with an optional value. Each setter stores or applies its input and then rebuilds the
 * text, so the name and the value can arrive in either order. setBgColor maps a small colour enum
 * to colour resources and paints the whole frame.
 */
package fr.sybenex.bewellconnect.myscale.views;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import fr.sybenex.bewellconnect.R;

import java.util.Locale;

/**
 * The layout is inflated in the constructors, so setters reach the child views before the view is
 * attached; onAttachedToWindow then finds it inflated already.
 */
public class NoArrowIndicator extends FrameLayout {

    /**
     * String resource id for the name; 0 and -1 both count as unset.
     */
    private int indicatorNameRes;
    private String indicatorValue;

    public NoArrowIndicator(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        inflate(getContext(), R.layout.scale_no_arrow_indicator, this);
    }

    public NoArrowIndicator(Context context, AttributeSet attributeSet, int defStyle) {
        super(context, attributeSet, defStyle);
        inflate(getContext(), R.layout.scale_no_arrow_indicator, this);
    }

    /**
     * Does nothing until a name resource is set. It builds the name, a space, then the value: a
     * name resolving to Fat with value "21 %" gives "FAT 21 %". Without a value, the trailing
     * space remains. Upper-casing uses the device locale.
     */
    private void updateText() {
        if (indicatorNameRes != 0 && indicatorNameRes != -1) {
            StringBuilder indicatorText = new StringBuilder();
            indicatorText.append(getResources().getString(indicatorNameRes).toUpperCase(Locale.getDefault()));
            indicatorText.append(" ");
            if (!TextUtils.isEmpty(indicatorValue)) {
                indicatorText.append(indicatorValue);
            }
            TextView indicatorTextView = (TextView) findViewById(R.id.txt_value);
            indicatorTextView.setText(indicatorText.toString());
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (getChildCount() > 0) return;
        inflate(getContext(), R.layout.scale_no_arrow_indicator, this);
    }

    /**
     * Each enum case picks a colour resource; the default branch returns without changing the
     * background.
     */
    public void setBgColor(Color color) {
        Resources resources;
        int colorRes;
        switch (color) {
            case GREEN:
                resources = getResources();
                colorRes = R.color.indicator_green;
                break;
            case ORANGE:
                resources = getResources();
                colorRes = R.color.indicator_orange;
                break;
            case RED:
                resources = getResources();
                colorRes = R.color.indicator_red;
                break;
            default:
                return;
        }
        setBackgroundColor(resources.getColor(colorRes));
    }

    /**
     * 0 and -1 leave the current icon unchanged; the text is refreshed in every case.
     */
    public void setIndicatorIcon(int iconRes) {
        if (iconRes != 0 && iconRes != -1) {
            ImageView indicatorIcon = (ImageView) findViewById(R.id.img_icon);
            indicatorIcon.setImageResource(iconRes);
        }

        updateText();
    }

    public void setIndicatorName(int indicatorName) {
        this.indicatorNameRes = indicatorName;
        updateText();
    }

    public void setIndicatorValue(String indicatorValue) {
        this.indicatorValue = indicatorValue;
        updateText();
    }

    public enum Color {
        GREEN, ORANGE, RED
    }
}
