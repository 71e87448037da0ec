// Stand-in for swipe-to-dismiss-undo's SwipeableItemClickListener (com.hudomju:swipe-to-dismiss-undo,
// not served here): on a tap in a RecyclerView it reports the innermost visible view under the finger
// (for example the label of an item swiped aside) and the item's position.
package com.hudomju.swipe;

import android.content.Context;
import android.graphics.Rect;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

public class SwipeableItemClickListener implements RecyclerView.OnItemTouchListener {

    private final OnItemClickListener listener;
    private final GestureDetector gestureDetector;

    public SwipeableItemClickListener(Context context, OnItemClickListener listener) {
        this.listener = listener;
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                return true;
            }
        });
    }

    @Override
    public boolean onInterceptTouchEvent(RecyclerView recyclerView, MotionEvent e) {
        View item = recyclerView.findChildViewUnder(e.getX(), e.getY());
        if (item != null && gestureDetector.onTouchEvent(e)) {
            View tapped = viewUnder(item, e.getX() - item.getLeft() - item.getTranslationX(),
                    e.getY() - item.getTop() - item.getTranslationY());
            listener.onItemClick(tapped, recyclerView.getChildAdapterPosition(item));
        }
        return false;
    }

    /** The innermost visible view of group under (x, y), given in group's coordinates. */
    private static View viewUnder(View view, float x, float y) {
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            Rect rect = new Rect();
            for (int i = group.getChildCount() - 1; i >= 0; i--) {
                View child = group.getChildAt(i);
                child.getHitRect(rect);
                if (child.getVisibility() == View.VISIBLE && rect.contains((int) x, (int) y)) {
                    return viewUnder(child, x - child.getLeft() - child.getTranslationX(),
                            y - child.getTop() - child.getTranslationY());
                }
            }
        }
        return view;
    }

    @Override
    public void onTouchEvent(RecyclerView recyclerView, MotionEvent e) {
    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
    }
}
