/*
 * setAdapter pulls one view per adapter position into the group and gives each a shared click
 * handler that reports the child's index to the item listener. onAttachedToWindow resolves the row
 * gap and the side margin. onMeasure derives the cell width from the width it is given and sizes
 * the grid. onLayout then places the children row by row using that cell width, so a measure pass
 * must come before layout.
 */
package fr.sybenex.bewellconnect.shelf.views;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Resources;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.dralerio.adapters.CustomArrayAdapter;
import com.dralerio.utils.DisplayUtils;

import fr.sybenex.bewellconnect.R;

/**
 * Custom viewgroup that shows shelf items in a grid, 3 columns by default.
 * <p>
 * Applies a horizontal padding and a vertical padding between rows.
 *
 */
public class ShelfLayout extends ViewGroup {

    /**
     * Stored instead of resolving at each layout pass.
     */
    private int topPadding;
    /**
     * HORIZONTAL_PADDING converted from dp to pixels on attach; it is removed from both edges
     * before the width is split into columns.
     */
    private int sidePadding;

    private static final int HORIZONTAL_PADDING = 20;
    private int numberOfColumns = 3;
    /**
     * Written by onMeasure and read by onLayout.
     */
    private int cellWidth;
    private CustomArrayAdapter<?> adapter;
    private AdapterView.OnItemClickListener itemClickListener;
    private View.OnClickListener childClickListener;

    public ShelfLayout(Context context) {
        super(context);
    }

    public ShelfLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ShelfLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public ShelfLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * A new listener is created on each rebuild. The index is the child's current position, which
     * equals the adapter position because rebuildChildren adds one child per position, in order.
     * The parent argument is null and the id is 0, so listeners must rely on the position alone.
     */
    private void createChildClickListener() {
        this.childClickListener = new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (itemClickListener == null) {
                    return;
                }
                int index = ShelfLayout.this.indexOfChild(view);
                itemClickListener.onItemClick(null, view, index, 0);
            }
        };
    }

    /**
     * Needs an adapter set first. It passes a null convertView, so every cell is created fresh
     * rather than recycled, and later adapter changes show only after another call.
     */
    public void rebuildChildren() {
        createChildClickListener();
        removeAllViews();
        for (int i = 0; i < adapter.getCount(); i++) {
            View adapterCell = adapter.getView(i, null, this);
            adapterCell.setOnClickListener(childClickListener);
            addView(adapterCell);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Clears the ViewGroup default that skips the group's own drawing.
        setWillNotDraw(false);
        Resources rs = getResources();
        DisplayUtils displayUtils = DisplayUtils.get();
        topPadding = rs.getDimensionPixelSize(R.dimen.shelf_top_padding_of_each_row);
        sidePadding = displayUtils.dpToPx(HORIZONTAL_PADDING);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int childCount = getChildCount();
        int elementTop = 0;
        for (int i = 0; i < childCount; i++) {
            View child = getChildAt(i);
            // Placement is row-major: with 3 columns the fifth child (i = 4) lands in column 1, at
            // sidePadding + cellWidth, on the second row.
            int column = i % numberOfColumns;
            int left = sidePadding + column * cellWidth;
            int right = cellWidth + left;
            int top = elementTop;
            int bottom = top + child.getMeasuredHeight();
            child.layout(left, top, right, bottom);
            // A row advances only after its last column, by that cell's height plus the gap. A
            // partial last row never advances, and nothing follows it anyway.
            if (column == numberOfColumns - 1) {
                elementTop += child.getMeasuredHeight() + topPadding;
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int parentWidth = MeasureSpec.getSize(widthMeasureSpec);
        // With a width of 1080px, a side padding of 60px and three columns, each cell gets
        // (1080 - 120) / 3 = 320px.
        this.cellWidth = (parentWidth - sidePadding * 2) / numberOfColumns;
        // Each child gets exactly cellWidth, while the parent's height spec passes through
        // unchanged.
        int childWidthSpec = MeasureSpec.makeMeasureSpec(cellWidth, MeasureSpec.EXACTLY);
        int childrenCount = getChildCount();
        for (int i = 0; i < childrenCount; i++) {
            View child = getChildAt(i);
            child.measure(childWidthSpec, heightMeasureSpec);
        }
        // Height is one first child's height per row, at least three rows, plus the gaps between
        // rows, and zero when empty.
        int rows = Math.max(3, (childrenCount + numberOfColumns - 1) / numberOfColumns);
        // Four 300px cells with 30px gaps: rows = max(3, (4 + 2) / 3) = 3, so height = 3 * 300 + 2
        // * 30 = 960.
        int specHeight = childrenCount > 0 ? (getChildAt(0).getMeasuredHeight() * rows + topPadding * (rows - 1)) : 0;
        setMeasuredDimension(parentWidth, specHeight);
    }

    public void setAdapter(CustomArrayAdapter<?> adapter) {
        this.adapter = adapter;
        rebuildChildren();
    }

    /**
     * Read in onMeasure and onLayout, so a change takes effect on the next layout pass.
     */
    public void setNumberOfColumns(int numberOfColumns) {
        this.numberOfColumns = numberOfColumns;
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        this.itemClickListener = listener;
    }
}
