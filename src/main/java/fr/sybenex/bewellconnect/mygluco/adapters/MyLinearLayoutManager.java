/*
 * Lets a RecyclerView take its size from its content by measuring the items itself in onMeasure.
 * Each item view is fetched from the recycler and measured with the parent's specs less the
 * padding. Its size plus margins goes into the shared childSizes array, and the view is then
 * handed back to the recycler. Sizes add up along the orientation, while the cross size comes from
 * the first item only.
 */
package fr.sybenex.bewellconnect.mygluco.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dralerio.utils.Logs;

public class MyLinearLayoutManager extends LinearLayoutManager {

    private static final int MEASURE_DIM_ARRAY_SIZE = 2;

    /**
     * Scratch array reused for every child: index 0 holds the width and index 1 the height, both
     * including margins. If a child cannot be measured, the previous child's values stay and are
     * counted again.
     */
    private int[] childSizes = new int[MEASURE_DIM_ARRAY_SIZE];

    public MyLinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
    }

    private void measureChild(RecyclerView.Recycler recycler, int position, int widthSpec, int heightSpec, int[] dims) {

        // Negative positions and positions past the item count leave dims unchanged.
        if (position < 0) {
            return;
        }

        View view = null;

        try {
            if (getItemCount() <= position) {
                return;
            }
            view = recycler.getViewForPosition(position);

        } catch (Exception e) {
            Logs.e(e);
        }

        if (view != null) {
            RecyclerView.LayoutParams p = (RecyclerView.LayoutParams) view.getLayoutParams();

            // Combines the parent's spec, the padding and the child's layout size; e.g. an AT_MOST
            // 500px width with 16px of padding and MATCH_PARENT gives AT_MOST 484px.
            int childWidthSpec = ViewGroup.getChildMeasureSpec(widthSpec,
                    getPaddingLeft() + getPaddingRight(), p.width);
            int childHeightSpec = ViewGroup.getChildMeasureSpec(heightSpec,
                    getPaddingTop() + getPaddingBottom(), p.height);
            view.measure(childWidthSpec, childHeightSpec);
            dims[0] = view.getMeasuredWidth() + p.leftMargin + p.rightMargin;
            dims[1] = view.getMeasuredHeight() + p.bottomMargin + p.topMargin;

            // The view goes back to the recycler so it can be reused for layout.
            recycler.recycleView(view);
        }
    }

    @Override
    public void onMeasure(RecyclerView.Recycler recycler, RecyclerView.State state, int widthSpec, int heightSpec) {

        int widthMode = View.MeasureSpec.getMode(widthSpec);
        int heightMode = View.MeasureSpec.getMode(heightSpec);
        int widthSize = View.MeasureSpec.getSize(widthSpec);
        int heightSize = View.MeasureSpec.getSize(heightSpec);
        int width = 0;
        int height = 0;
        // Every item is measured, not just the visible ones, so the cost grows with the adapter's
        // size.
        for (int i = 0; i < getItemCount(); i++) {
            measureChild(recycler, i, widthSpec, heightSpec, childSizes);

            // horizontal orientation
            if (getOrientation() == 0) {
                width += childSizes[0];
                if (i == 0) {
                    height = childSizes[1];
                }
            } else {
                height += childSizes[1];
                if (i == 0) {
                    width = childSizes[0];
                }
            }
        }

        // EXACTLY takes the parent's size, AT_MOST caps the content size by it, and UNSPECIFIED
        // keeps the content size; e.g. three 120px rows under AT_MOST 300px give a height of 300,
        // and under UNSPECIFIED give 360.
        width = widthMode != View.MeasureSpec.EXACTLY ? width : widthSize;
        height = heightMode != View.MeasureSpec.EXACTLY ? height : heightSize;
        width = widthMode == View.MeasureSpec.AT_MOST ? Math.min(width, widthSize) : width;
        height = heightMode == View.MeasureSpec.AT_MOST ? Math.min(height, heightSize) : height;
        setMeasuredDimension(width, height);
    }
}
