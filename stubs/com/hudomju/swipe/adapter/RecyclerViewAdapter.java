// Stand-in for swipe-to-dismiss-undo's RecyclerViewAdapter (com.hudomju:swipe-to-dismiss-undo, not
// served here): a ViewAdapter over an androidx RecyclerView.
package com.hudomju.swipe.adapter;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;

import androidx.recyclerview.widget.RecyclerView;

public class RecyclerViewAdapter implements ViewAdapter {

    private final RecyclerView recyclerView;

    public RecyclerViewAdapter(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
    }

    @Override
    public Context getContext() {
        return recyclerView.getContext();
    }

    @Override
    public int getWidth() {
        return recyclerView.getWidth();
    }

    @Override
    public int getChildCount() {
        return recyclerView.getChildCount();
    }

    @Override
    public void getLocationOnScreen(int[] locations) {
        recyclerView.getLocationOnScreen(locations);
    }

    @Override
    public View getChildAt(int index) {
        return recyclerView.getChildAt(index);
    }

    @Override
    public int getChildPosition(View child) {
        return recyclerView.getChildAdapterPosition(child);
    }

    @Override
    public void onTouchEvent(MotionEvent e) {
        recyclerView.onTouchEvent(e);
    }

    @Override
    public Object makeScrollListener(final AbsListView.OnScrollListener listener) {
        return new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView view, int newState) {
                // RecyclerView's idle, dragging and settling states have the values of AbsListView's
                // idle, touch-scroll and fling states
                listener.onScrollStateChanged(null, newState);
            }
        };
    }
}
