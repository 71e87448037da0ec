/*
 * Shows a horizontal row made of a text label followed by a tinted info icon, styled from XML
 * attributes. When an AttributeSet is given, the constructors read the text size, colour and
 * string attributes; every constructor then creates the two child views without attaching them.
 * onAttachedToWindow applies the styling and layout params and adds the children, so they show no
 * content until the first attach. Clicks are exposed only on the icon, through
 * setIconClickListener, which can be called before attachment because the icon exists from
 * construction.
 */
package fr.sybenex.bewellconnect.myoxy.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.github.mikephil.charting.utils.Utils;

import fr.sybenex.bewellconnect.R;

public class InfoTextView extends LinearLayout {

    private TextView textView;
    private ImageView iconView;
    private int textSize;
    private int textColor;
    private int textResId;

    public InfoTextView(Context context) {
        super(context);
        createChildViews();
    }

    public InfoTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        readAttributes(attrs, 0);
        createChildViews();
    }

    public InfoTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        readAttributes(attrs, defStyleAttr);
        createChildViews();
    }

    private void createChildViews() {
        textView = new TextView(getContext());
        iconView = new ImageView(getContext());
    }

    private void readAttributes(AttributeSet attrs, int defStyleAttr) {
        TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.InfoTextView, defStyleAttr, 0);
        // getDimension returns pixels, and dividing by density turns them back into
        // density-independent units, because setTextSize later reads its argument as scaled
        // pixels; for example, 32 px at density 2 gives 16.
        textSize = (int) (a.getDimension(R.styleable.InfoTextView_infoTextSize,
                2.1311657E09F) / getResources().getDisplayMetrics().density);
        // Stores a colour resource id, not a resolved colour; onAttachedToWindow resolves it on
        // each attach.
        textColor = a.getResourceId(R.styleable.InfoTextView_infoTextColor, R.color.black);
        textResId = a.getResourceId(R.styleable.InfoTextView_infoText, R.string.general_pulse_rate);
        a.recycle();
    }

    @Override
    protected void onAttachedToWindow() {
        this.setOrientation(HORIZONTAL);

        textView.setTextSize(textSize);
        textView.setTextColor(getResources().getColor(textColor));
        String string = getResources().getString(textResId);
        textView.setText(string);
        LayoutParams textLayoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // The 8 dp margin is converted to pixels and keeps the label apart from the icon.
        textLayoutParams.rightMargin = (int) Utils.convertDpToPixel(8f);
        textView.setLayoutParams(textLayoutParams);

        iconView.setImageResource(R.drawable.ic_info_pivot);
        iconView.setColorFilter(ContextCompat.getColor(iconView.getContext(), R.color.oxy));
        LayoutParams iconLayoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // Bottom gravity with a 5 dp bottom margin lines the icon up near the text baseline rather
        // than centring it in the row.
        iconLayoutParams.gravity = Gravity.BOTTOM;
        iconLayoutParams.bottomMargin = (int) Utils.convertDpToPixel(5f);
        iconView.setLayoutParams(iconLayoutParams);

        // onAttachedToWindow can run again after a detach; this check keeps the children from
        // being added twice, while the styling above is reapplied on every attach.
        if (textView.getParent() == null) {
            addView(textView);
            addView(iconView);
        }
    }

    public void setIconClickListener(OnClickListener listener) {
        iconView.setOnClickListener(listener);
    }
}
