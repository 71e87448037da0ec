/*
 * Wraps a shared goal-summary frame and, when the goalBoxLayout attribute names a layout, inflates
 * that layout into the frame's container_summary slot. Each constructor reads the attributes
 * before initView, because initView decides from layoutResId whether to add content. The code-only
 * constructor skips the attributes, so it shows only the empty frame.
 */
package fr.sybenex.bewellconnect.zbase.views;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import fr.sybenex.bewellconnect.R;

public class GoalBoxContainerView extends LinearLayout {

    /**
     * Layout resource from goalBoxLayout; 0 means no content.
     */
    private int layoutResId;

    @TargetApi(21)
    public GoalBoxContainerView(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
        super(context, attrs, defStyle, defStyleRes);
        readAttributes(attrs);
        initView();
    }

    public GoalBoxContainerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        readAttributes(attrs);
        initView();
    }

    public GoalBoxContainerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        readAttributes(attrs);
        initView();
    }

    public GoalBoxContainerView(Context context) {
        super(context);
        initView();
    }

    private void initView() {
        inflate(getContext(), R.layout.base_goal_summary, this);
        if (layoutResId != 0) {
            inflateContent();
        }
    }

    public void inflateContent() {
        String infService = Context.LAYOUT_INFLATER_SERVICE;
        LayoutInflater lay = (LayoutInflater) getContext().getSystemService(infService);

        // The content is inflated without a parent, so the layout_ attributes on its root are not
        // applied and it gets the container's default layout params when added.
        View contentView = lay.inflate(layoutResId, null);

        // base_goal_summary must contain container_summary as a FrameLayout, or the cast or
        // addView fails.
        FrameLayout container = (FrameLayout) findViewById(R.id.container_summary);
        container.addView(contentView);
    }

    protected void readAttributes(AttributeSet attrs) {
        if (attrs != null) {
            TypedArray arr = getContext().obtainStyledAttributes(
                    attrs, R.styleable.BaseGoalBox, 0, 0);
            arr.getResourceId(R.styleable.BaseGoalBox_goalBoxStyle, 0);
            layoutResId = arr.getResourceId(R.styleable.BaseGoalBox_goalBoxLayout, 0);
            arr.recycle();
        }
    }
}
