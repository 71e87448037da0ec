package com.dralerio.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.dralerio.utils.DisplayUtils;

/**
 * This layout covers typical header layout.
 * It is a ViewGroup that places it's child views as follows:
 * Child #1 should be visible/gone icon - with back functionality
 * Child #2 should be text (could be invisible)
 * Rest of children should be hidden but as big as needed
 *
 * The layout will fit child #1 and rest of children on left/right sides with minimal sizes
 * and then measures/centers/justifies child#2 (title)
 */
public class PageHeaderLayout extends FrameLayout {


    /**
     * Index of the title child, which is measured apart from the others.
     */
    public static final int TITLE_POS = 1;
    private int padding = DisplayUtils.get().dpToPx(10);
    /**
     * Set in onMeasure and read in onLayout, so layout depends on the last measure pass.
     */
    private int titleLeftMargin;


    /**
     * With fewer children onLayout places nothing.
     */
    private static final int MIN_NR_CHILDREN = 3;

    ////////////////////////////////////////////////////////////////////////////////////////////////
    /* Constructors                                                                               */
    ////////////////////////////////////////////////////////////////////////////////////////////////

    public PageHeaderLayout(Context context) {
        super(context);
    }

    public PageHeaderLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PageHeaderLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }


    ////////////////////////////////////////////////////////////////////////////////////////////////
    /* Public/protected/private methods                                                           */
    ////////////////////////////////////////////////////////////////////////////////////////////////


    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int childCount = getChildCount();
        if (childCount < MIN_NR_CHILDREN) {
            return;
        }

        int paddings = 0;

        // paddings stays 0 unless child 0 is not VISIBLE.
        int startLeft = getPaddingLeft() + paddings;

        //total height
        int h = getHeight();
        for (int i = 0; i < childCount; i++) {
            View child = getChildAt(i);
            // the children after the title are shifted by the title margin
            if (i == 2) {
                // Subtracting paddings takes back the space reserved for a hidden child 0.
                startLeft += titleLeftMargin - paddings;
            }

            // Hidden children take no horizontal space, except the reserved space for child 0.
            if (child.getVisibility() == View.VISIBLE) {
                // Vertically centered, e.g. h=56 and a 24 px child gives top=16.
                int top = (h - child.getMeasuredHeight()) / 2;
                child.layout(startLeft, top, startLeft + child.getMeasuredWidth(), top + child.getMeasuredHeight());
                startLeft += child.getMeasuredWidth();
            } else if (i == 0) {
                //this is leading child and it's invisible - leave space for fake view with
                //the size of back button
                paddings = 115;
                startLeft += paddings;
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        //calculates all but TITLE_POS
        int childWidthSpec = MeasureSpec.makeMeasureSpec(widthSize, MeasureSpec.AT_MOST);

        int childCount = getChildCount();

        //total width of children left + right
        int childrensWidth = 0;
        //tallest child, the height under wrap_content
        int childrensHeight = 0;

        //find and measure left+right views
        for (int i = 0, size = childCount; i < size; i++) {
            if (i == TITLE_POS) {
                continue;
            }

            View child = getChildAt(i);

            //MEASURE ONLY LEFT RIGHT VIEWS
            measureChild(child, childWidthSpec, heightMeasureSpec);
            childrensHeight = Math.max(childrensHeight, child.getMeasuredHeight());

            if (child.getVisibility() == VISIBLE) {
                //WE SKIP LEFT BUTTON (i > 1) & TITLE_POS ;)
                if (i > 1) {
                    // Only children from index 2 count; child 0's width serves as the minimum side
                    // width instead.
                    childrensWidth += child.getMeasuredWidth();
                }
            }
        }

        //minimal width for left/right view
        int padding = getChildAt(0).getMeasuredWidth();

        childrensWidth = (childrensWidth >= padding ? childrensWidth : padding);

        //title
        View title = getChildAt(TITLE_POS);

        //measure TITLE_POS see javadoc
        measureChild(title, childWidthSpec, heightMeasureSpec);
        int titleWidthSpec;
        //CENTER + MARGIN
        int centerWidthSize = widthSize - padding - childrensWidth;
        titleLeftMargin = 0;
        // Example with width 400, padding 50, side 80: the symmetric center is 240 and
        // centerWidthSize is 270.
        if (title.getMeasuredWidth() > widthSize - (2 * Math.max(padding, childrensWidth))) {
            //try to shift to left !
            int shifting = centerWidthSize - title.getMeasuredWidth();
            shifting = shifting < 0 ? 0 : shifting;
            titleLeftMargin = shifting;
            centerWidthSize = centerWidthSize - shifting;
        } else {
            //justify to center
            titleLeftMargin = centerWidthSize - (widthSize - 2 * Math.max(padding, childrensWidth));
            centerWidthSize = widthSize - 2 * Math.max(padding, childrensWidth);
        }

        titleWidthSpec = MeasureSpec.makeMeasureSpec(centerWidthSize, MeasureSpec.EXACTLY);
        // Measured again with an exact width so the title fills the computed center.
        measureChild(title, titleWidthSpec, heightMeasureSpec);

        // Own width is the spec width; own height is the spec height, or the tallest child's under wrap_content.
        setMeasuredDimension(widthSize, resolveSize(Math.max(childrensHeight, title.getMeasuredHeight()), heightMeasureSpec));
    }

}
