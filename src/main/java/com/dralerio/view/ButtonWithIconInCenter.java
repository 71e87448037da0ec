package com.dralerio.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.os.Build;
import android.text.BoringLayout;
import android.text.Layout;
import android.util.AttributeSet;
import android.widget.Button;

/**
 * A style of button that draws an icon in its center.
 *
 * To set bitmap to be drawn use the setIconBitmapResource method.
 *
 */
public class ButtonWithIconInCenter extends Button {

    /**
     * Icon drawn over the button; while null, nothing extra is drawn and the width falls back to
     * text only.
     */
    private Bitmap bitmap;
    /**
     * Top-left corner of the icon, set only in onSizeChanged, so it stays at 0,0 until the view
     * gets a size after the bitmap is set.
     */
    private int x, y;

    public ButtonWithIconInCenter(Context context) {
        super(context);
    }

    public ButtonWithIconInCenter(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ButtonWithIconInCenter(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public ButtonWithIconInCenter(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (bitmap != null) {
            // Drawn after super.onDraw so the icon sits on top of the background and text.
            canvas.drawBitmap(bitmap, x, y, null);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Height is taken straight from the spec size, unless the spec leaves it open (as a
        // scrolling parent does); then the button's own height is used.
        int mHeight = MeasureSpec.getSize(heightMeasureSpec);
        if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.UNSPECIFIED) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            mHeight = getMeasuredHeight();
        }

        int mWidth = 0;

        String text = getText().toString();
        if (! text.isEmpty()) {
            // Width is measured on the upper-cased text, so it also fits when the text is shown in
            // capitals. Text that is not boring (a line break, right-to-left characters) gets no
            // metrics; its widest line is measured instead.
            BoringLayout.Metrics metrics = BoringLayout.isBoring(text.toUpperCase(), getPaint());
            mWidth = metrics != null ? metrics.width
                    : (int) Math.ceil(Layout.getDesiredWidth(text.toUpperCase(), getPaint()));
        } else if (bitmap != null) {
            // The icon width is used only when there is no text.
            mWidth = bitmap.getWidth();
        }


        mWidth += (getPaddingLeft() + getPaddingRight());

        // enforce the minimum width manually
        if (mWidth < getMinWidth()) {
            mWidth = getMinWidth();
        }

        setMeasuredDimension(mWidth, mHeight);

    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        if (bitmap != null) {
            // Centers the icon, e.g. w=100 and a 40 px bitmap gives x=30; a bitmap wider than the
            // view gives a negative x.
            x = (w - bitmap.getWidth()) / 2;
            y = (h - bitmap.getHeight()) / 2;
        }
    }

    /**
     * Sets the bitmap (icon) to be drawn.
     *
     * @param resId Android Drawable resource id
     */
    public void setIconBitmapResource(int resId) {
        Resources res = getResources();
        // Does not recompute x and y; they follow on the next size change.
        bitmap = BitmapFactory.decodeResource(res, resId);
    }

}
