/*
 * Shows an inflated layout with a grey arrow placed under one of three horizontal zones, chosen by
 * a MeasurementColor. The first attach decodes the arrow bitmap, creates its ImageView, inflates
 * the layout and then adds the arrow last, so it is drawn after the inflated children. Later
 * attaches only decode a new bitmap, because detach recycles the old one. onMeasure adds half the
 * arrow height to the measured height, onLayout places the arrow on the bottom edge of its zone,
 * and setSeverity stores the value and requests a new layout.
 */
package fr.sybenex.bewellconnect.myoxy.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ImageView;

import fr.sybenex.bewellconnect.R;
import fr.sybenex.bewellconnect.goals.MeasurementColor;

public class SeverityIndicator extends FrameLayout {

    private MeasurementColor severity;
    private ImageView iconView;
    private int iconPadding;
    private Bitmap arrowBitmap;

    public SeverityIndicator(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public SeverityIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Severity is reset to GREEN on the first attach, so a value passed to setSeverity before it is
     * replaced.
     */
    @Override
    protected void onAttachedToWindow() {
        arrowBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_grey_arrow);
        if (iconView != null) {
            // Already built on an earlier attach; only the bitmap is set again.
            iconView.setImageBitmap(arrowBitmap);
            return;
        }
        iconView = new ImageView(getContext());
        iconView.setImageBitmap(arrowBitmap);
        iconPadding = (int)getResources().getDimension(R.dimen.standard_4_dp);
        severity = MeasurementColor.GREEN;

        inflate(getContext(), R.layout.myoxy_severity_indicator, this);

        addView(iconView);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Recycling frees the bitmap's pixel memory; a later reattach decodes a new bitmap and
        // gives it to the existing ImageView.
        arrowBitmap.recycle();
        arrowBitmap = null;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // viewX stays at the left edge if severity matches none of the three cases. Worked example
        // with width 300, iconPadding 12 and an arrow 20 wide: GREEN gives 300/3-12=88 and
        // 44-10=34; ORANGE gives 150-10=140; RED gives 300-44-10=246.
        int viewX = 0;
        switch (severity) {
            case GREEN:
                int width = getWidth() / 3 - iconPadding;
                viewX = width / 2 - iconView.getMeasuredWidth() / 2;
                break;
            case ORANGE:
                width = getWidth();
                viewX = width / 2 - iconView.getMeasuredWidth() / 2;
                break;
            case RED:
                width = getWidth() / 3 - iconPadding;
                viewX = getWidth() - width / 2 - iconView.getMeasuredWidth() / 2;
                break;
        }
        // Puts the arrow's bottom on the view's bottom edge, so it partly fills the extra height
        // added in onMeasure.
        int viewY = (bottom - top) - iconView.getMeasuredHeight();
        iconView.layout(viewX, viewY, viewX + iconView.getMeasuredWidth(), viewY + iconView.getMeasuredHeight());
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Reads arrowBitmap, which is set in onAttachedToWindow; measuring happens after attach.
        setMeasuredDimension(getMeasuredWidth(), getMeasuredHeight() + arrowBitmap.getHeight() / 2);
    }

    public void setSeverity(MeasurementColor severity) {
        this.severity = severity;
        requestLayout();
    }

}
