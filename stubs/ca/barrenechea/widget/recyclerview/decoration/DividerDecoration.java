// Stand-in for header-decor's DividerDecoration (ca.barrenechea.header-decor, not served here): a line
// of the chosen colour below each item of a vertical list.
package ca.barrenechea.widget.recyclerview.decoration;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Leaves a gap below every child and paints it with one colour. The gap is the display density
 * rounded, never under one pixel, and the colour stays at its default unless setColorResource is
 * called.
 */
public class DividerDecoration extends RecyclerView.ItemDecoration {

    private final int height;
    private final Paint paint = new Paint();

    private DividerDecoration(int height, int color) {
        this.height = height;
        paint.setColor(color);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        outRect.set(0, 0, 0, height);
    }

    @Override
    public void onDraw(Canvas canvas, RecyclerView parent, RecyclerView.State state) {
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            int top = (int) (child.getY() + child.getHeight());
            canvas.drawRect(child.getLeft(), top, child.getRight(), top + height, paint);
        }
    }

    public static class Builder {
        private final Context context;
        private final int height;
        private int color = 0x1F000000;

        public Builder(Context context) {
            this.context = context;
            height = Math.max(1, Math.round(context.getResources().getDisplayMetrics().density));
        }

        public Builder setColorResource(int colorRes) {
            color = ContextCompat.getColor(context, colorRes);
            return this;
        }

        public DividerDecoration build() {
            return new DividerDecoration(height, color);
        }
    }
}
