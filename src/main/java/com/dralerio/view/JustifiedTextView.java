package com.dralerio.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.Layout;
import android.util.AttributeSet;

/**
 * Justified Text View
 *
 */
public class JustifiedTextView extends FTextView {


    private Paint paint;
    /**
     * Set with paint in onAttachedToWindow; onDraw reads both, so it needs the view to be attached
     * first.
     */
    private float spaceWidth;

    public JustifiedTextView(Context context) {
        super(context);
    }

    public JustifiedTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public JustifiedTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        paint = getPaint();
        spaceWidth = paint.measureText(" ");
    }

    /***
     * Iterates over all text lines and calculates the remaining width of each line.
     * If the remaining width is less than or equal to 0, or the line is the last one,
     * or it ends with a newline, the line is drawn as it is from the left edge.
     * Otherwise the line is split into words and the remaining width is spread
     * between them, with the last word aligned to the right edge.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        Layout layout = this.getLayout();
        String text = this.getText().toString();
        int lineEnd;
        int start = 0;
        // Baselines sit at whole multiples of the line height from the top, without padding.
        int lineBaseline = this.getLineHeight();
        for (int i = 0; i < this.getLineCount(); i++) {
            lineEnd = layout.getLineEnd(i);
            String line = text.substring(start, lineEnd);
            // Space left on the line, e.g. a 300 px view with 270 px of text leaves 30.
            float width = this.getMeasuredWidth() - this.getPaddingLeft() - this.getPaddingRight() - paint.measureText(line);
            if (width <= 0 || i == this.getLineCount() - 1 || line.endsWith("\n")) {
                canvas.drawText(line, this.getPaddingLeft(), lineBaseline, paint);
            } else {
                String[] wordList = line.split(" ");
                // Spread over the gaps between words, e.g. 30 px and 4 words gives ceil(30/3)=10
                // plus the space removed by split.
                float duration = (float) Math.ceil(width / (wordList.length - 1)) + spaceWidth;
                float wordX = this.getPaddingLeft();
                for (int j = 0; j < wordList.length - 1; j++) {
                    canvas.drawText(wordList[j], wordX, lineBaseline, paint);
                    wordX += paint.measureText(wordList[j]) + duration;
                }
                // Right-aligned so rounding up the gaps cannot push the last word past the edge.
                canvas.drawText(wordList[wordList.length - 1], this.getMeasuredWidth() - this.getPaddingRight() - paint.measureText(wordList[wordList.length - 1]), lineBaseline, paint);
            }
            // The next line starts where this one ended in the text.
            start = lineEnd;
            lineBaseline += this.getLineHeight();
        }
    }
}
