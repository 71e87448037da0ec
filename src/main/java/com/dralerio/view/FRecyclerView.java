/*
 * RecyclerView configured from layout attributes as a linear list with optional dividers and a
 * selector color. The constructor reads the orientation, divider drawable, divider color, divider
 * height and selector color into fields; onAttachedToWindow then installs a LinearLayoutManager, a
 * DefaultItemAnimator and, when there is something to draw, one RecyclerItemDecoration.
 * OnItemClickListener is a touch listener that turns single taps on a child into onItemClick
 * calls.
 */
package com.dralerio.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dralerio.library.R;
import com.dralerio.view.util.RecyclerItemDecoration;
import com.dralerio.view.util.SizeColorDrawable;

/**
 * Quickstart RecyclerView.
 * <p>
 * To use simply declare in you layout:
 * &lt;com.dralerio.view.FRecyclerView
 * android:layout_width="match_parent"
 * android:layout_height="match_parent"/&gt;
 *
 */
public class FRecyclerView extends RecyclerView {

    /**
     * Orientation attribute values; any value other than 0 gives a horizontal layout manager.
     */
    private static final int ORIENTATION_VERTICAL = 0;
    private static final int ORIENTATION_HORIZONTAL = 1;
    /**
     * Color 0 is fully transparent, so a selectorColor of 0 counts as no selector.
     */
    private static final int INVISIBLE = 0;

    private int orientation = ORIENTATION_VERTICAL;
    private int selectorColor = INVISIBLE;
    private int dividerColor;
    private int dividerHeight;
    private Drawable divider;
    private RecyclerItemDecoration decoration;

    public FRecyclerView(Context context) {
        this(context, null);
    }

    public FRecyclerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        TypedArray a = context.getTheme().obtainStyledAttributes(attrs, R.styleable.FRecyclerView, 0, 0);
        this.divider = a.getDrawable(R.styleable.FRecyclerView_dividerResource);
        this.orientation = a.getInteger(R.styleable.FRecyclerView_orientation, ORIENTATION_VERTICAL);
        this.selectorColor = a.getColor(R.styleable.FRecyclerView_selectorColor, 0);
        this.dividerColor = a.getColor(R.styleable.FRecyclerView_dividerColor, 0);
        this.dividerHeight = a.getDimensionPixelSize(R.styleable.FRecyclerView_dividerHeight, 0);
        // The TypedArray must be recycled once all values are read.
        a.recycle();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        Context context = getContext();
        // A new layout manager is created on every attach, so one set from code before attaching
        // is replaced.
        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        layoutManager.setOrientation(orientation == ORIENTATION_VERTICAL ? LinearLayoutManager.VERTICAL : LinearLayoutManager.HORIZONTAL);
        setLayoutManager(layoutManager);
        setItemAnimator(new DefaultItemAnimator());

        // A nonzero dividerHeight wins over dividerResource: with a height of 2 px and a red
        // dividerColor the divider becomes a 2 px red SizeColorDrawable. On later attaches the new
        // drawable is not handed to the existing decoration.
        if(dividerHeight != 0) {
            divider = new SizeColorDrawable(dividerColor, dividerHeight);
        }

        // A decoration is added only when there is a divider or a visible selector color, and only
        // on the first attach.
        if (decoration == null && (divider != null || selectorColor != INVISIBLE)) {
            decoration = new RecyclerItemDecoration(divider, selectorColor);
            addItemDecoration(decoration);
        }
    }

    /**
     * Simple item click implementation with GestureDetector instance.
     */
    public static abstract class OnItemClickListener implements RecyclerView.OnItemTouchListener {
        private GestureDetector mGestureDetector;

        public OnItemClickListener(Context context) {
            mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
                @Override
                public boolean onSingleTapUp(MotionEvent e) {
                    return true;
                }
            });
        }

        public abstract void onItemClick(View view, int position);

        @Override
        public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
            View childView = rv.findChildViewUnder(e.getX(), e.getY());
            // Every event goes to the gesture detector; only a single tap over a child counts as a
            // click, not the end of a scroll or drag.
            if (mGestureDetector.onTouchEvent(e) && childView != null) {
                // The position passed is what rv.getChildPosition returns for the tapped child.
                onItemClick(childView, rv.getChildPosition(childView));
            }
            // Never intercepting leaves scrolling to the RecyclerView, and for that reason
            // onTouchEvent below is not called for these gestures.
            return false;
        }

        @Override
        public void onTouchEvent(RecyclerView rv, MotionEvent e) {

        }
    }
}
