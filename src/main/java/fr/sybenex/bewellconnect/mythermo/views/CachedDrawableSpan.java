/*
 * An image span that draws its drawable centred across the whole canvas width and vertically
 * centred on the line's top, reusing one drawable instance between getSize and draw.
 * resolveDrawable holds that drawable behind a weak reference and fetches it again from
 * ImageSpan.getDrawable only when it was never fetched or has been collected. getSize uses the
 * drawable's right bound as the span's width and copies the paint's font metrics, so the line
 * keeps the text's height.
 */
package fr.sybenex.bewellconnect.mythermo.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.style.ImageSpan;

import fr.sybenex.bewellconnect.R;

import java.lang.ref.WeakReference;

public class CachedDrawableSpan extends ImageSpan {

    /**
     * Null until the first resolveDrawable call; being weak, the drawable may be collected between
     * calls.
     */
    private WeakReference<Drawable> cachedDrawable;

    public CachedDrawableSpan(Context context, int drawableResId) {
        super(context, drawableResId);
        float size = context.getResources().getDimension(R.dimen.standard_16_dp);
    }

    private Drawable resolveDrawable() {
        Drawable drawable = null;
        if (cachedDrawable != null) {
            drawable = cachedDrawable.get();
        }

        // Fetched again when nothing is cached yet or the referent was collected, and the new
        // instance replaces the cached one.
        if (drawable == null) {
            drawable = getDrawable();
            cachedDrawable = new WeakReference<Drawable>(drawable);
        }

        return drawable;
    }

    @Override
    public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, Paint paint) {
        Drawable drawable = resolveDrawable();
        canvas.save();
        // Horizontal position ignores x and centres on the full canvas width; vertically the
        // drawable straddles top. Example: canvas width 200, drawable 40x40, top 10 translates by
        // (80, -10).
        canvas.translate((canvas.getWidth() - drawable.getIntrinsicWidth()) / 2, top - drawable.getIntrinsicHeight() / 2);
        drawable.draw(canvas);
        canvas.restore();
    }

    @Override
    public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fontMetricsInt) {
        Drawable drawable = resolveDrawable();
        Rect rect = drawable.getBounds();

        if (fontMetricsInt != null) {
            Paint.FontMetricsInt rawFontMetrics = paint.getFontMetricsInt();
            fontMetricsInt.ascent = rawFontMetrics.ascent;
            fontMetricsInt.descent = rawFontMetrics.descent;
            fontMetricsInt.top = rawFontMetrics.top;
            fontMetricsInt.bottom = rawFontMetrics.bottom;
        }

        // Width is the bounds' right edge, which equals the drawable's width only when its left
        // bound is 0.
        return rect.right;
    }
}
