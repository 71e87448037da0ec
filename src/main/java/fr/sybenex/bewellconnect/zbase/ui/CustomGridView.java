/*
 * GridView that never scrolls. When its height is wrap_content, it measures tall enough to show
 * every row, so it can sit inside a scrolling parent.
 */
package fr.sybenex.bewellconnect.zbase.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.GridView;

public class CustomGridView extends GridView {
    public CustomGridView(Context context) {
        super(context);
        setupTouch();
    }

    public CustomGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setupTouch();
    }

    public CustomGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setupTouch();
    }

    private void setupTouch() {
        // Returning true for ACTION_MOVE consumes drag events, so the grid cannot scroll; down and
        // up events still pass through as clicks.
        setOnTouchListener(((view, event) -> {
            // Disables scrolling.
            return event.getAction() == MotionEvent.ACTION_MOVE;
        }));
    }

    @Override protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Shifted right by 2 because a MeasureSpec keeps its mode in the top two bits. AT_MOST
        // with this huge size lets GridView measure the height of all its rows.
        int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        if (getLayoutParams().height == LayoutParams.WRAP_CONTENT) {
            heightMeasureSpec = expandSpec;
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
