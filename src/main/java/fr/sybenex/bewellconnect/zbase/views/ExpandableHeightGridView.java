/*
 * GridView that, once setExpanded(true) is called, measures itself tall enough to show every row
 * instead of scrolling. Otherwise it measures as a plain GridView.
 */
package fr.sybenex.bewellconnect.zbase.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.GridView;

public class ExpandableHeightGridView extends GridView {
    
    /**
     * Read on every measure pass. setExpanded does not request a layout, so a change shows only at
     * the next pass.
     */
    boolean expanded = false;
    
    public ExpandableHeightGridView(Context context) {
        super(context);
    }

    public ExpandableHeightGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ExpandableHeightGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public boolean isExpanded() {
        return expanded;
    }
    
    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // HACK to have the GridView wrap its height:
        if (isExpanded()) {
            // Calculate entire height by providing a very large height hint.
            // View.MEASURED_SIZE_MASK represents the largest height possible.
            int expandSpec = MeasureSpec.makeMeasureSpec(MEASURED_SIZE_MASK,
                    MeasureSpec.AT_MOST);
            super.onMeasure(widthMeasureSpec, expandSpec);

            ViewGroup.LayoutParams params = getLayoutParams();
            // Writing the measured height into the layout params keeps later passes at the full
            // height. This needs layout params to be set, which means the view must already be
            // added to a parent.
            params.height = getMeasuredHeight();
        }
        else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            
        }
    }

    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
    }
    
}
