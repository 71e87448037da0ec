/*
 * A view that fills itself with a grey background and, at its centre, draws a filled speech-bubble
 * shape sized to the measured text, then the text in white and a small red dot at the centre.
 * initPaints sets the text size from screen density and measures the text height once. setText
 * measures the width again, and each onDraw rebuilds the bubble from the current centre and sizes.
 * buildBubblePath replaces shapePaint on every frame, so getPaint returns whichever paint was made
 * last. The bubblePath field is a separate path that only setPolygon fills and getPath exposes;
 * onDraw never draws it.
 */
package fr.sybenex.bewellconnect.mythermo.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.CornerPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.dralerio.utils.Logs;

import fr.sybenex.bewellconnect.R;

public class Tooltips extends View {
    private static final int PADDING_TOP = 34;
    private static final int PADDING_LEFT = 22;
    private static final int TEXT_SIZE = 16;
    private static final String TAG = "Tooltips";
    private int centerX;
    private int centerY;
    private String text = "40 grade";
    private float textHeight;
    private float textWidth;
    private int padding = 0;
    private Paint shapePaint;
    private Paint textPaint;
    private Context context;
    private Path bubblePath;

    public Tooltips(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initPaints();
    }

    /**
     * Box corners sit at the text half-sizes plus padding, with the bottom edge at the text's
     * lower edge and no padding there. The tail point bm lies one third of the box width left of
     * the right text edge and one third of the box height below. Example: centerX 100, textWidth
     * 60, padding 22 gives x from 48 to 152, a width of 104, and bm.x = 130 - 104/3 = 96 after
     * integer division.
     */
    private Path buildBubblePath(Canvas canvas) {
        shapePaint = new Paint();
        shapePaint.setStrokeWidth(4);
        shapePaint.setColor(0xff0000ff);
        shapePaint.setStyle(Paint.Style.FILL);
        shapePaint.setAntiAlias(true);
        shapePaint.setStrokeJoin(Paint.Join.ROUND);
        shapePaint.setStrokeCap(Paint.Cap.ROUND);
        // Rounds each vertex of the closed path with a 10 px radius, giving the bubble soft
        // corners.
        shapePaint.setPathEffect(new CornerPathEffect(10));
        // TOP LEFT
        Point topLeft = new Point((int) (centerX - textWidth / 2 - padding),
                (int) (centerY - textHeight / 2 - padding));
        // TOP right
        Point topRight = new Point((int) (centerX + textWidth / 2 + padding),
                (int) (centerY - textHeight / 2 - padding));
        // BOTTOM RIGHT
        Point bRight = new Point((int) (centerX + textWidth / 2 + padding),
                (int) (centerY + textHeight / 2)
        );
        // BOTTOM MIDDLE
        Point bm = new Point((int) (centerX + textWidth / 2 - (topRight.x - topLeft.x) / 3),
                (int) (centerY + textHeight / 2 + (bRight.y - topRight.y) / 3)
        );
        // BOTTOM LEFT
        Point bLeft = new Point((int) (centerX - textWidth / 2 - padding),
                (int) (centerY + textHeight / 2)
        );

        Path bubblePath = new Path();
        bubblePath.moveTo(topLeft.x, topLeft.y);
        bubblePath.lineTo(topRight.x, topRight.y);
        bubblePath.lineTo(bRight.x, bRight.y);
        bubblePath.lineTo(bm.x, bm.y);
        bubblePath.lineTo(bLeft.x, bLeft.y);
        bubblePath.close();
        return bubblePath;
    }

    private void initPaints() {
        shapePaint = new Paint();
        shapePaint.setColor(Color.BLUE);
        shapePaint.setStrokeWidth(3);
        shapePaint.setStyle(Paint.Style.STROKE);
        shapePaint.setStyle(Paint.Style.FILL);
        shapePaint.setAntiAlias(true);

        textPaint = new Paint();
        textPaint.setColor(ContextCompat.getColor(context, R.color.white));
        textPaint.setStyle(Paint.Style.FILL);
        float scale = getResources().getDisplayMetrics().density;
        // TEXT_SIZE is in dp, so at density 2.0 the text is 32 px.
        textPaint.setTextSize((int) (scale * TEXT_SIZE));
        textPaint.setTextAlign(Paint.Align.CENTER);
        // Full line height in pixels, from ascent to descent; for example, ascent -30 and descent
        // 8 give 38.
        textHeight = textPaint.descent() - textPaint.ascent();
        // Height is measured only here; width is measured here from the text set at construction
        // and re-measured by setText.
        textWidth = textPaint.measureText(text, 0, text.length());
        scale = getResources().getDisplayMetrics().density;
        padding = (int) (scale * PADDING_LEFT);
        padding = PADDING_LEFT;
        scale = getResources().getDisplayMetrics().density;
        bubblePath = new Path();
    }

    public Paint getPaint() {
        return shapePaint;
    }

    public Path getPath() {
        return bubblePath;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawColor(context.getResources().getColor(R.color.grey_1));
        int width = getWidth();
        int height = getHeight();
        if (width != 0 && height != 0) {
            // The centre comes from the canvas size and is recomputed on every frame, so the
            // bubble follows size changes.
            centerX = canvas.getWidth() / 2;
            centerY = canvas.getHeight() / 2;

            Path path = buildBubblePath(canvas);
            canvas.drawPath(path, shapePaint);

            // Align.CENTER centres the text on centerX, and the baseline sits at the bubble's
            // upper text edge, so the glyphs rise into the top padding.
            canvas.drawText(text, centerX, centerY - textHeight / 2, textPaint);

            // ancrage
            shapePaint.setColor(android.graphics.Color.RED);

            canvas.drawCircle(centerX, centerY, 10, shapePaint);
        }
    }

    @Override
    public void postInvalidate() {
    }

    public void setShapeRadiusRatio(float shapeRadiusRatio) {

    }

    public void setNumberOfPoint(int pointsNumber) {
    }

    /**
     * Only the width is measured again, because the height set in initPaints depends on the paint,
     * not the string.
     */
    public void setText(String text) {
        this.text = text;
        textWidth = textPaint.measureText(text, 0, text.length());
    }

    /**
     * Traces a regular polygon with phi vertices on a circle of the given radius, starting at
     * angle 0 and stepping 2π/phi. Example: centre (0,0), radius 10, phi 4 gives (10,0), (0,10),
     * (-10,0), (0,-10), then closes. With phi below 2 the loop adds no line, so the path holds
     * only the start point.
     */
    public void setPolygon(float centerX, float centerY, float radius, int phi) {
        double increment = 2 * Math.PI / phi;
        bubblePath.reset();
        // The first point
        float x = (float) (centerX + radius * Math.cos(0));
        float y = (float) (centerY + radius * Math.sin(0));
        bubblePath.moveTo(x, y);

        for (int i = 1; i < phi; i++) {
            double angle = i * increment;
            x = (float) (centerX + radius * Math.cos(angle));
            y = (float) (centerY + radius * Math.sin(angle));
            Logs.d(TAG, "first = " + x + ",   second= " + y);
            bubblePath.lineTo(x, y);
        }
        bubblePath.close();
    }
}
