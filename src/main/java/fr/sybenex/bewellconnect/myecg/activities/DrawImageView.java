/*
 * An image view that draws its normal image and then paints one blue line over it, between a
 * stored start point and a stored stop point.
 */
package fr.sybenex.bewellconnect.myecg.activities;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

public class DrawImageView extends AppCompatImageView {

    private int startX;
    private int startY;

    private int stopX;
    private int stopY;

    /**
     * Every constructor creates this paint and sets it to blue before the first draw.
     */
    private Paint paint;

    public DrawImageView(Context context) {
        super(context);
        paint = new Paint();
        paint.setColor(Color.BLUE);
    }

    public DrawImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint = new Paint();
        paint.setColor(Color.BLUE);
    }

    public DrawImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        paint = new Paint();
        paint.setColor(Color.BLUE);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Each coordinate is wrapped with the remainder of the canvas size, so a width of 1000
        // turns an x of 1250 into 250. Java's % keeps the sign, so a negative coordinate stays
        // negative.
        canvas.drawLine(startX % canvas.getWidth(),startY % canvas.getHeight(), stopX % canvas.getWidth(), stopY % canvas.getHeight(), paint);
    }
}
