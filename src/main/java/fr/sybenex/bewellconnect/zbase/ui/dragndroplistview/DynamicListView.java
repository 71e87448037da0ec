package fr.sybenex.bewellconnect.zbase.ui.dragndroplistview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import java.util.Collections;
import java.util.List;

/**
 * A list whose rows the user reorders: a long press lifts a row, which then follows the finger;
 * passing over another row swaps the two in the list given to setItems, and the listener is told
 * each swap.
 */
public class DynamicListView extends ListView {

    /**
     * Told of each swap before it is made, so both positions still hold the items that swap.
     */
    public interface OrderChangeListener {
        void onOrderChanged(int oldPosition, int newPosition);
    }

    private List<?> items;
    private OrderChangeListener orderChangeListener;
    private int draggedPosition = INVALID_POSITION;
    private BitmapDrawable hoverCell;
    private int hoverTop;
    private int lastY;

    public DynamicListView(Context context) {
        super(context);
        init();
    }

    public DynamicListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                startDrag(view, position);
                return true;
            }
        });
    }

    public void setItems(List<?> items) {
        this.items = items;
    }

    public void setOrderChangeListener(OrderChangeListener orderChangeListener) {
        this.orderChangeListener = orderChangeListener;
    }

    private void startDrag(View view, int position) {
        Bitmap bitmap = Bitmap.createBitmap(Math.max(view.getWidth(), 1), Math.max(view.getHeight(), 1), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        hoverCell = new BitmapDrawable(getResources(), bitmap);
        hoverCell.setAlpha(200);
        hoverTop = view.getTop();
        hoverCell.setBounds(view.getLeft(), hoverTop, view.getRight(), hoverTop + view.getHeight());
        draggedPosition = position;
        invalidate();
    }

    /**
     * While a row is lifted the list takes every move, so the rows under the finger get none.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            lastY = (int) event.getY();
        }
        return hoverCell != null || super.onInterceptTouchEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastY = (int) event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                if (hoverCell != null) {
                    int y = (int) event.getY();
                    hoverTop += y - lastY;
                    lastY = y;
                    hoverCell.setBounds(hoverCell.getBounds().left, hoverTop, hoverCell.getBounds().right,
                            hoverTop + hoverCell.getBounds().height());
                    swapUnder(hoverCell.getBounds().centerX(), hoverCell.getBounds().centerY());
                    invalidate();
                    return true;
                }
                lastY = (int) event.getY();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (hoverCell != null) {
                    hoverCell = null;
                    draggedPosition = INVALID_POSITION;
                    invalidate();
                    return true;
                }
                break;
        }
        return super.onTouchEvent(event);
    }

    /**
     * Swaps the lifted row with the row under the given point, if that is another row.
     */
    private void swapUnder(int x, int y) {
        int target = pointToPosition(x, y);
        if (target == INVALID_POSITION || target == draggedPosition || items == null
                || target >= items.size() || draggedPosition >= items.size()) {
            return;
        }
        if (orderChangeListener != null) {
            orderChangeListener.onOrderChanged(draggedPosition, target);
        }
        Collections.swap(items, draggedPosition, target);
        draggedPosition = target;
        ((BaseAdapter) getAdapter()).notifyDataSetChanged();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (hoverCell != null) {
            hoverCell.draw(canvas);
        }
    }
}
