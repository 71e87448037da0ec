/*
 * A TextView with fixed 16dp black text and a left-side arrow icon that shows the open indicator
 * when arrow is true and the close indicator otherwise. Both constructors run the same setup, and
 * setArrow stores the flag then redraws the icon.
 */
package fr.sybenex.bewellconnect.profile.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

import fr.sybenex.bewellconnect.R;
import fr.sybenex.bewellconnect.util2.DisplayUtils2;

public class ArrowTextView extends TextView {

    private boolean arrow = false;

    public ArrowTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView();
    }

    public ArrowTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    private void initView() {
        setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        setTextColor(getContext().getResources().getColor(R.color.black));
        updateDrawables();
    }

    private void updateDrawables() {
        // The icon goes in the left slot with its intrinsic bounds, 8dp from the text; the padding
        // is set again on each update.
        setCompoundDrawablesWithIntrinsicBounds(arrow ? R.drawable.ic_collapse_indicator_open : R.drawable.ic_collapse_indicator_close, 0, 0, 0);
        setCompoundDrawablePadding(DisplayUtils2.fromDpToPx(8));
    }

    public void setArrow(boolean arrow) {
        this.arrow = arrow;
        updateDrawables();
    }

}
