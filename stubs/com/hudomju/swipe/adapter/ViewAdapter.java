// Stand-in for swipe-to-dismiss-undo's ViewAdapter (com.hudomju:swipe-to-dismiss-undo, not served
// here): the collection view that the app's SwipeDismissTouchListener works on.
package com.hudomju.swipe.adapter;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;

public interface ViewAdapter {

    Context getContext();

    int getWidth();

    int getChildCount();

    void getLocationOnScreen(int[] locations);

    View getChildAt(int index);

    int getChildPosition(View child);

    void onTouchEvent(MotionEvent e);

    /** Wraps the list scroll listener in the collection view's own kind of scroll listener. */
    Object makeScrollListener(AbsListView.OnScrollListener listener);
}
