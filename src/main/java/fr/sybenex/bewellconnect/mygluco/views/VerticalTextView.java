/*
 * A TextView drawn turned 90° counter-clockwise, so text reads from bottom to top. onMeasure and
 * setFrame swap width and height, and draw rotates the canvas back into the swapped box.
 */
package fr.sybenex.bewellconnect.mygluco.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Region;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

public class VerticalTextView extends TextView {

    public VerticalTextView(Context context, AttributeSet attrs) {
        super(context, attrs);

        final int gravity = getGravity();
        // Bottom gravity is changed to top and the horizontal part is kept, because rotation turns
        // the vertical axis into the horizontal one.
        if (Gravity.isVertical(gravity) && (gravity & Gravity.VERTICAL_GRAVITY_MASK) == Gravity.BOTTOM) {
            setGravity((gravity & Gravity.HORIZONTAL_GRAVITY_MASK) | Gravity.TOP);
        }
    }

    @Override
    public void draw(Canvas canvas) {
        canvas.translate(0f, getWidth());
        canvas.rotate(-90f);
        canvas.clipRect(0, 0, getWidth(), getHeight());
        super.draw(canvas);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(heightMeasureSpec, widthMeasureSpec);
        setMeasuredDimension(getMeasuredHeight(), getMeasuredWidth());
    }

    @Override
    protected boolean setFrame(int l, int t, int r, int b) {
        return super.setFrame(l, t, l + (b - t), t + (r - l));
    }
}
