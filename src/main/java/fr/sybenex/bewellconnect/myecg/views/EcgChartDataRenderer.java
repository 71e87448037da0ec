/*
 * Draws a scrolling ECG trace from a circular buffer of y positions in dp, with one slot per dp
 * column of the view's width. Each drawSample maps a raw value to a y, writes it into the next
 * slot and blanks the ten slots after it with -1. That blank run is the moving gap of the sweep.
 * It then redraws the whole buffer as line segments and skips any segment that touches a -1. A
 * renderer rebuilt after a resize can seed its buffer from the old buffer, scaled to the new
 * height.
 */
package fr.sybenex.bewellconnect.myecg.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;

import com.github.mikephil.charting.utils.Utils;

import fr.sybenex.bewellconnect.R;

class EcgChartDataRenderer {
    private static final int STEP_SCALE = 1;
    private static final float DEFAULT_MAX_VALUE = 2400;
    private static final float DEFAULT_MIN_VALUE = 1500;
    private static final int DEFAULT_LINE_COLOR = R.color.green_a2;
    private static final int DEFAULT_STROCK_WIDTH = 1;
    private static final String TAG = "EcgChartBleDataRender";
    private static final int STEP_DP = (int)Utils.convertDpToPixel(3);
    private Paint paint = new Paint();
    private int sampleCount;
    private int index;
    private int[] buffer;
    private int height;
    private float scale;

    private int[] values;
    private Integer valueRange;

    public EcgChartDataRenderer(Context context, int widthPx, int heightPx, int[] values, Integer valueRange) {
        paint.setColor(com.dralerio.utils.Utils.getColor(context, DEFAULT_LINE_COLOR));
        paint.setStrokeWidth(Utils.convertDpToPixel(DEFAULT_STROCK_WIDTH));
        sampleCount = (int)Utils.convertPixelsToDp(widthPx) / STEP_SCALE;
        height = (int)Utils.convertPixelsToDp(heightPx);
        int zeroTick = height / 2;
        
        this.values = values;
        this.valueRange = valueRange;
        this.buffer = new int[sampleCount];
        this.initBuffer(sampleCount, height);
    }

    /**
     * Clamps the value to 1500..2400, shifts it to 0..900 and inverts it so that larger values sit
     * higher on screen; with height 200, 1950 gives 450, then 0.5, then y 100.
     */
    private int valueToY(int value) {
        if (value > DEFAULT_MAX_VALUE) {
            value = (int)DEFAULT_MAX_VALUE;
        }
        if (value < DEFAULT_MIN_VALUE) {
            value = (int)DEFAULT_MIN_VALUE;
        }
        value -= DEFAULT_MIN_VALUE;

        float normal = normalize(value);

        return (int)(height - (normal * height));
    }

    /**
     * Returns value * toHeight / valueRange, and an empty slot (-1) becomes the middle; for
     * example value 50, range 200 and toHeight 100 give 100 / (200 / 50) = 25.
     */
    private int scaleToHeight(int value, int valueRange, int toHeight) {
        if (value != -1) {
            return (int) ((float)toHeight / ((float)valueRange / (float)value));
        } else {
            return (int) ((float)toHeight / ((float)valueRange / (float)(valueRange / 2)));
        }
    }

    /**
     * A slot with no old value, or every slot when there is no seed, starts at mid height, so the
     * first frame shows a flat line.
     */
    private void initBuffer(int newSampleCount, int toHeight) {
        buffer = new int[newSampleCount];
        for (int x = 0; x < buffer.length; x++) {
            if (values != null && x < values.length && valueRange != null) {
                buffer[x] = scaleToHeight(values[x], valueRange, toHeight);
            } else {
                buffer[x] = toHeight / 2;
            }
        }
    }

    private void drawSegment(Canvas canvas, int x0, int y0, int x1, int y1) {
        canvas.drawLine(toPixelX(x0), toPixelY(y0), toPixelX(x1), toPixelY(y1), paint);
    }

    /**
     * Index wraps with modulo, so near the right edge the gap continues at the left.
     */
    private void clearAhead(int x0) {
        for (int x = 1; x <= 10; x++) {
            buffer[(x0 + x) % sampleCount] = -1;
        }
    }

    private int toPixelY(int dp) {
        return (int)Utils.convertDpToPixel(dp);
    }

    private int toPixelX(int dp) {
        return (int)Utils.convertDpToPixel(dp) * STEP_SCALE;
    }

    /**
     * The *100 and /100 cancel, so this divides by the 900 span; it also overwrites the scale
     * field.
     */
    private float normalize(int value) {
        scale = DEFAULT_MAX_VALUE - DEFAULT_MIN_VALUE;
        return value * 100f / scale / 100f;
    }

    /**
     * Counts only the leading run of valid entries and stops at the first -1.
     */
    public int countValid(int[] values) {
        int length = 0;
        for(int value : values) {
            if (value == -1) {
                break;
            } else {
                length++;
            }
        }
        return length;
    }

    public void clearBuffer() {
        if (buffer != null) {
            for (int i = 0; i < buffer.length; i++) {
                buffer[i] = -1;
            }
        }
    }

    /**
     * With a seed array, the write position is offset by its leading valid run, so new samples
     * land after the carried-over trace.
     */
    public void drawSample(Canvas canvas, int value) {
        value = valueToY(value);

        int nextIndex = (index + 1) % sampleCount;
        if (values != null) {
            int validSamples = countValid(values);
            nextIndex = (index + validSamples) % sampleCount;
        }
        buffer[nextIndex] = value;
        clearAhead(nextIndex);

        int j = 0;
        int last = -1;

        // j is the x column; a segment runs from (j, last) to (j+1, current) only when both ends
        // are valid, and otherwise j just advances.
        for (int current : buffer) {
            if (last == -1 || current == -1) {
                j++;
            } else {
                int nextX = j + 1;
                drawSegment(canvas, j, last, nextX, current);
                j = nextX;
            }
            last = current;
        }
        index++;
    }

    public void drawSamples(Canvas canvas, int[] values) {
        for (int value : values) {
            drawSample(canvas, value);
        }
    }

    public Integer getHeight() {
        return height;
    }

    public void resetIndex() {
        index = 0;
    }

    public int [] getBuffer() {
        return buffer;
    }
}
