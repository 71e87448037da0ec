// Stand-in for TableFixHeaders (com.inqbarna:tablefixheaders, not served here): a table view whose
// header row and header column stay in place while the cells scroll under them when dragged. Cell
// sizes come from the adapter's getWidth and getHeight.
package com.inqbarna.tablefixheaders;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import com.inqbarna.tablefixheaders.adapters.TableAdapter;

import java.util.ArrayList;
import java.util.List;

public class TableFixHeaders extends ViewGroup {

    private TableAdapter adapter;
    private boolean dirty = true;
    /** Row and column of each child, in child order. */
    private final List<int[]> cells = new ArrayList<>();
    /** Left edge of each column and top edge of each row, index 0 standing for -1; the last is the end. */
    private int[] lefts = new int[1];
    private int[] tops = new int[1];
    private int offsetX;
    private int offsetY;
    private final int touchSlop;
    private float lastX;
    private float lastY;
    private boolean dragging;

    private final DataSetObserver observer = new DataSetObserver() {
        @Override
        public void onChanged() {
            dirty = true;
            requestLayout();
        }
    };

    public TableFixHeaders(Context context) {
        this(context, null);
    }

    public TableFixHeaders(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public TableAdapter getAdapter() {
        return adapter;
    }

    public void setAdapter(TableAdapter adapter) {
        if (this.adapter != null) {
            this.adapter.unregisterDataSetObserver(observer);
        }
        this.adapter = adapter;
        if (adapter != null) {
            adapter.registerDataSetObserver(observer);
        }
        offsetX = 0;
        offsetY = 0;
        dirty = true;
        requestLayout();
    }

    /**
     * Builds a view for every cell at once, always passing null as the view to reuse; the
     * library's table creates only the cells in sight and hands back recycled views.
     */
    private void build() {
        removeAllViewsInLayout();
        cells.clear();
        int rows = adapter == null ? 0 : adapter.getRowCount();
        int columns = adapter == null ? 0 : adapter.getColumnCount();
        lefts = new int[columns + 2];
        tops = new int[rows + 2];
        for (int column = -1; adapter != null && column < columns; column++) {
            lefts[column + 2] = lefts[column + 1] + adapter.getWidth(column);
        }
        for (int row = -1; adapter != null && row < rows; row++) {
            tops[row + 2] = tops[row + 1] + adapter.getHeight(row);
        }
        // cells first, then the header column and row, the corner last, so headers cover the cells
        for (int row = 0; row < rows; row++) {
            for (int column = 0; column < columns; column++) {
                add(row, column);
            }
        }
        for (int row = 0; row < rows; row++) {
            add(row, -1);
        }
        for (int column = 0; column < columns; column++) {
            add(-1, column);
        }
        if (adapter != null) {
            add(-1, -1);
        }
        dirty = false;
    }

    private void add(int row, int column) {
        View view = adapter.getView(row, column, null, this);
        LayoutParams params = view.getLayoutParams();
        addViewInLayout(view, -1, params != null ? params : generateDefaultLayoutParams(), true);
        cells.add(new int[]{row, column});
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (dirty) {
            build();
        }
        for (int i = 0; i < getChildCount(); i++) {
            int[] cell = cells.get(i);
            getChildAt(i).measure(
                    MeasureSpec.makeMeasureSpec(lefts[cell[1] + 2] - lefts[cell[1] + 1], MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(tops[cell[0] + 2] - tops[cell[0] + 1], MeasureSpec.EXACTLY));
        }
        setMeasuredDimension(resolveSize(lefts[lefts.length - 1], widthMeasureSpec),
                resolveSize(tops[tops.length - 1], heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        scrollCells(0, 0);
    }

    private void scrollCells(int dx, int dy) {
        offsetX = Math.max(0, Math.min(offsetX + dx, lefts[lefts.length - 1] - getWidth()));
        offsetY = Math.max(0, Math.min(offsetY + dy, tops[tops.length - 1] - getHeight()));
        for (int i = 0; i < getChildCount(); i++) {
            int[] cell = cells.get(i);
            int left = cell[1] == -1 ? 0 : lefts[cell[1] + 1] - offsetX;
            int top = cell[0] == -1 ? 0 : tops[cell[0] + 1] - offsetY;
            getChildAt(i).layout(left, top, left + lefts[cell[1] + 2] - lefts[cell[1] + 1],
                    top + tops[cell[0] + 2] - tops[cell[0] + 1]);
        }
        invalidate();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastX = event.getX();
                lastY = event.getY();
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                dragging = dragging || Math.abs(event.getX() - lastX) > touchSlop
                        || Math.abs(event.getY() - lastY) > touchSlop;
                break;
        }
        return dragging;
    }

    /**
     * Moves the cells only while the finger drags and stops as soon as it lifts; the library's
     * table also keeps scrolling after a fling.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_MOVE) {
            scrollCells((int) (lastX - event.getX()), (int) (lastY - event.getY()));
        }
        lastX = event.getX();
        lastY = event.getY();
        return true;
    }
}
