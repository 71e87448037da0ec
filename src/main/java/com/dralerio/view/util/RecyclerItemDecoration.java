/*
 * Reserves room after each child equal to the divider's intrinsic size, paints the divider into
 * that room, and paints a selector rectangle over any pressed child. getItemOffsets and onDraw
 * both ask isHorizontal, so the room reserved and the place drawn follow the same orientation.
 * onDraw runs before the children are drawn and onDrawOver after them, so the divider lies beside
 * each item while the selector covers it.
 */
package com.dralerio.view.util;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Draws divider after each item, below it in a vertical list and to its right in a horizontal
 * one, and covers a pressed item with selectorColor. A null divider or a selector color of 0
 * draws nothing of that kind.
 */
public class RecyclerItemDecoration extends RecyclerView.ItemDecoration {

    private final Drawable divider;
    private final Paint selectorPaint = new Paint();

    public RecyclerItemDecoration(Drawable divider, int selectorColor) {
        this.divider = divider;
        selectorPaint.setColor(selectorColor);
    }

    /**
     * Only a LinearLayoutManager, or a subclass such as GridLayoutManager, set to HORIZONTAL
     * counts; any other layout manager, or none, is treated as vertical.
     */
    private static boolean isHorizontal(RecyclerView parent) {
        RecyclerView.LayoutManager lm = parent.getLayoutManager();
        return lm instanceof LinearLayoutManager
                && ((LinearLayoutManager) lm).getOrientation() == LinearLayoutManager.HORIZONTAL;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        if (divider == null) {
            outRect.setEmpty();
        } else if (isHorizontal(parent)) {
            outRect.set(0, 0, divider.getIntrinsicWidth(), 0);
        } else {
            // E.g. a SizeColorDrawable of size 2 adds 2 px below each item, and onDraw fills
            // exactly the band from the child's bottom to bottom + 2.
            outRect.set(0, 0, 0, divider.getIntrinsicHeight());
        }
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        if (divider == null) {
            return;
        }
        boolean horizontal = isHorizontal(parent);
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            if (horizontal) {
                divider.setBounds(child.getRight(), child.getTop(),
                        child.getRight() + divider.getIntrinsicWidth(), child.getBottom());
            } else {
                divider.setBounds(child.getLeft(), child.getBottom(), child.getRight(),
                        child.getBottom() + divider.getIntrinsicHeight());
            }
            divider.draw(c);
        }
    }

    @Override
    public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
        // Paint keeps the color as given, so only 0x00000000 skips the loop; any other fully
        // transparent color still draws an invisible rectangle.
        if (selectorPaint.getColor() == 0) {
            return;
        }
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            if (child.isPressed()) {
                c.drawRect(child.getLeft(), child.getTop(), child.getRight(), child.getBottom(),
                        selectorPaint);
            }
        }
    }
}
