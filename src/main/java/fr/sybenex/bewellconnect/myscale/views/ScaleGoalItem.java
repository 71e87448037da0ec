/*
 * Shows a goal tile with an icon, a title, a value and an optional progress row, inside a
 * container with one of several rounded-corner backgrounds. Constructors that receive attributes
 * read them first. Every constructor then calls setupViews, which inflates the layout, caches the
 * children and applies the background, icon, texts and progress visibility from the fields. The
 * public setters then change the title, value and progress; progress is ignored unless the
 * showProgress attribute was true.
 */
package fr.sybenex.bewellconnect.myscale.views;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import fr.sybenex.bewellconnect.R;

public class ScaleGoalItem extends FrameLayout {

    /**
     * Values of the background-type attribute. setupViews maps each non-zero value to an icon;
     * NONE leaves the layout's own icon.
     */
    private static final int BG_TYPE_NONE = 0;
    private static final int BG_TYPE_WEIGHT_GOAL = 1;
    private static final int BG_TYPE_DUE_DATE = 2;
    private static final int BG_TYPE_LEFT_TO_LOOSE = 3;
    private static final int BG_TYPE_DAYS_LEFT = 4;

    /**
     * Values of the position attribute, selecting which corners of the container background are
     * rounded; NONE and unknown values keep the layout's own background.
     */
    private static final int BG_ROUND_POSITION_NONE = 0;
    private static final int BG_ROUND_POSITION_TOP_LEFT = 1;
    private static final int BG_ROUND_POSITION_TOP_RIGHT = 2;
    private static final int BG_ROUND_POSITION_BOTTOM_LEFT = 3;
    private static final int BG_ROUND_POSITION_BOTTOM_RIGHT = 4;
    private static final int BG_ROUND_POSITION_TOP_BOTTOM_LEFT = 5;
    private static final int BG_ROUND_POSITION_TOP_BOTTOM_RIGHT = 6;

    private TextView titleView;
    private TextView valueView;
    private TextView statusView;
    private ImageView iconView;
    private RelativeLayout containerLayout;
    private LinearLayout statusLayout;
    private ProgressBar progressBar;

    private String goalTitle;
    private String goalValue;

    private int backgroundType;
    private int backgroundPosition;

    /**
     * Fixed at construction from the attributes; it is false for the code-only constructor.
     */
    private boolean showProgress;

    /**
     * No attributes: every field keeps its default, so the tile shows no custom icon or
     * background, empty texts, and a hidden progress row.
     */
    public ScaleGoalItem(Context context) {
        super(context);
        setupViews();
    }

    public ScaleGoalItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        loadAttributes(attrs);
        setupViews();
    }

    public ScaleGoalItem(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        loadAttributes(attrs);
        setupViews();
    }

    @TargetApi(21)
    public ScaleGoalItem(Context context, AttributeSet attrs,
                         int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        loadAttributes(attrs);
        setupViews();
    }

    /**
     * Depends on loadAttributes having run first, since the switches read backgroundPosition and
     * backgroundType; a switch with no matching case leaves what the layout defined.
     */
    private void setupViews() {
        inflate(getContext(), R.layout.myscale_goals_box_item, this);
        titleView = (TextView) findViewById(R.id.tv_goal_title);
        valueView = (TextView) findViewById(R.id.tv_goal_value);
        statusView = (TextView) findViewById(R.id.tv_goal_status);
        iconView = (ImageView) findViewById(R.id.icon);
        containerLayout = (RelativeLayout) findViewById(R.id.lay_container);
        statusLayout = (LinearLayout) findViewById(R.id.ll_goal_status);
        progressBar = (ProgressBar) findViewById(R.id.pb_goal);

        switch (backgroundPosition) {
            case BG_ROUND_POSITION_TOP_LEFT:
                containerLayout.setBackgroundResource(R.drawable.bkg_tensio_goal_box_top_left);
                break;
            case BG_ROUND_POSITION_TOP_RIGHT:
                containerLayout.setBackgroundResource(R.drawable.bkg_tensio_goal_box_top_right);
                break;
            case BG_ROUND_POSITION_BOTTOM_LEFT:
                containerLayout.setBackgroundResource(R.drawable.bkg_tensio_goal_box_bottom_left);
                break;
            case BG_ROUND_POSITION_BOTTOM_RIGHT:
                containerLayout.setBackgroundResource(R.drawable.bkg_tensio_goal_box_bottom_right);
                break;
            case BG_ROUND_POSITION_TOP_BOTTOM_LEFT:
                containerLayout.setBackgroundResource(R.drawable.bkg_tensio_goal_box_top_bottom_left);
                break;
            case BG_ROUND_POSITION_TOP_BOTTOM_RIGHT:
                containerLayout.setBackgroundResource(R.drawable.bkg_tensio_goal_box_top_bottom_right);
                break;
        }

        switch (backgroundType) {
            case BG_TYPE_WEIGHT_GOAL:
                iconView.setImageResource(R.drawable.ic_coach_goal_target);
                break;
            case BG_TYPE_DUE_DATE:
                iconView.setImageResource(R.drawable.ic_scale_goal_box_calendar);
                break;
            case BG_TYPE_LEFT_TO_LOOSE:
                iconView.setImageResource(R.drawable.ic_scale_goal_box_remaining);
                break;
            case BG_TYPE_DAYS_LEFT:
                iconView.setImageResource(R.drawable.ic_scale_days_left);
                break;
        }

        titleView.setText(goalTitle);
        valueView.setText(goalValue);

        // GONE removes the progress row from the layout, so the tile shrinks when progress is off.
        statusLayout.setVisibility(showProgress ? View.VISIBLE : View.GONE);
    }

    /**
     * Reads from two styleables: the type and progress flag come from ScaleGoalItem, and the
     * title, value and corner position from TensioGoalItem. Each array is recycled right after
     * use. A null set returns early and leaves the defaults.
     */
    private void loadAttributes(AttributeSet attrs) {
        if (attrs == null)
            return;

        {
            TypedArray array = getContext().obtainStyledAttributes(attrs, R.styleable.ScaleGoalItem);
            backgroundType = array.getInt(0, BG_TYPE_NONE);
            showProgress = array.getBoolean(1, false);
            array.recycle();
        }

        {
            TypedArray array = getContext().obtainStyledAttributes(attrs, R.styleable.TensioGoalItem);
            goalTitle = array.getString(2);
            goalValue = array.getString(3);
            backgroundPosition = array.getInt(0, BG_ROUND_POSITION_NONE);
            array.recycle();
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right,
                            int bottom) {
        super.onLayout(changed, left, top, right, bottom);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * When progress is enabled, it writes the integer plus a percent sign as the label and moves
     * the bar: 40 gives "40%" and bar progress 40. Otherwise nothing changes.
     */
    public void setGoalProgress(int progress) {
        if (showProgress) {
            String label = progress + "%";
            setProgressLabel(label);
            progressBar.setProgress(progress);
        }
    }

    /**
     * The field is kept in step with the view so the stored title matches what is shown.
     */
    public void setGoalTitle(String goalTitle) {
        this.goalTitle = goalTitle;
        titleView.setText(goalTitle);
    }

    /**
     * Unlike setGoalTitle, this also forces the value text to bold.
     */
    public void setGoalValue(String goalValue) {
        this.goalValue = goalValue;
        valueView.setText(goalValue);
        valueView.setTypeface(Typeface.DEFAULT_BOLD);
    }

    /**
     * Ignored when the progress row is hidden, so the label only changes while showProgress is
     * true.
     */
    public void setProgressLabel(String label) {
        if (showProgress) {
            statusView.setText(label);
        }
    }
}
