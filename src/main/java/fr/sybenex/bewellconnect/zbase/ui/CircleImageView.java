/*
 * ImageView that clips its image to a circle and strokes a border ring on top. The border colour
 * comes from the circleBorderColor attribute, or is white; the width is fixed at 2 dp. The paint
 * is set up once in initPaint, and onDraw rebuilds the circular clip path on every draw.
 */
package fr.sybenex.bewellconnect.zbase.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.ImageView;

import fr.sybenex.bewellconnect.R;

public class CircleImageView extends ImageView {

    private Paint paint;

    private Path circlePath;

    private int color;
    private float strokeWidth;


    public CircleImageView(Context context) {
        super(context);
        new RectF();
        paint = new Paint();
        circlePath = new Path();
        color = Color.WHITE;
        initPaint();
    }

    public CircleImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CircleImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        new RectF();
        paint = new Paint();
        circlePath = new Path();

        // Styled attributes are resolved against defStyle, and the TypedArray is recycled right
        // after reading the colour.
        final TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.CircleImageView,
                defStyle, 0);
        // The border defaults to white.
        color = a.getColor(R.styleable.CircleImageView_circleBorderColor,
                Color.WHITE);
        a.recycle();

        initPaint();
    }

    protected void initPaint() {
        // 2 dp converted to pixels for the screen density, e.g. 6 px at density 3.
        strokeWidth = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2,
                getResources().getDisplayMetrics());

        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(color);
        paint.setStrokeWidth(strokeWidth);
        paint.setDither(true);
        paint.setAntiAlias(true);
    }

    @Override protected void onDraw(Canvas canvas) {
        canvas.getWidth();
        // The radius comes from the smaller canvas side, and integer division truncates it: a
        // 101x200 canvas gives a radius of 50. The centre uses the view's own width and height.
        int canvasSmallestSide = Math.min(canvas.getHeight(), canvas.getWidth());
        float radius = strokeWidth;

        float circleRadius = canvasSmallestSide / 2;
        float circleX = getWidth() / 2;
        float circleY = getHeight() / 2;

        circlePath.reset();
        circlePath.addCircle(circleX, circleY, circleRadius, Path.Direction.CW);
        // The clip is set before super.onDraw, so the image bitmap is cut to the circle.
        canvas.clipPath(circlePath);
        super.onDraw(canvas);
        // Drawn after the image so the ring lies on top. The radius shrinks by a quarter of the
        // stroke width: with a 6 px stroke and radius 50, the ring is centred at 48.5.
        canvas.drawCircle(circleX, circleY, circleRadius - radius / 4, paint);
    }
}
