/*
 * Goal box view with three text lines, an icon and a progress bar, inflated from one layout. XML
 * attributes, read before inflation, pick the rounded background drawable, the icon, the
 * visibility of the third line, an optional pixel size for the second line and the starting texts,
 * and setupViews applies them once. After that, callers change the texts through the setters. The
 * third line carries a whole-number percentage that also drives the progress bar, and callers can
 * also move the icon or hide the placeholder icon.
 */
package fr.sybenex.bewellconnect.mytensio.views;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.os.Build;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.AttrRes;
import androidx.annotation.Nullable;
import androidx.annotation.StyleRes;

import com.github.mikephil.charting.utils.Utils;

import fr.sybenex.bewellconnect.R;

public class TensioGoalItem extends FrameLayout {

    private static final int SHOW = 1;

    private static final int HIDE = 0;

    private static final int SPACING = 2;

    /**
     * This is the default for goalTextSize: zero dp converted to pixels, so an absent attribute
     * yields 0 and the second line keeps its layout size.
     */
    private static final int TEXT_SIZE = (int) Utils.convertDpToPixel(0);

    /**
     * Background choice 7; values 0 to 6 below select rounded corners, and 0 leaves the layout's
     * background.
     */
    private static final int BG_POSITION_CENTERED = 7;

    private static final int BG_ROUND_POSITION_NONE = 0;

    private static final int BG_ROUND_POSITION_TOP_LEFT = 1;

    private static final int BG_ROUND_POSITION_TOP_RIGHT = 2;

    private static final int BG_ROUND_POSITION_BOTTOM_LEFT = 3;

    private static final int BG_ROUND_POSITION_BOTTOM_RIGHT = 4;

    private static final int BG_ROUND_POSITION_TOP_BOTTOM_LEFT = 5;

    private static final int BG_ROUND_POSITION_TOP_BOTTOM_RIGHT = 6;

    /**
     * These are goalIconType values, where 0 keeps the icon from the layout.
     */
    private static final int BG_TYPE_NONE = 0;

    private static final int BG_TYPE_GREEN = 1;

    private static final int BG_TYPE_RED = 2;

    private static final int BG_TYPE_CUSTOM_SLEEP = 3;

    /**
     * HIDE (0), SHOW (1) or SPACING (2). Without attributes it is 0, so the third line is gone.
     */
    private int line3Mode;

    private int iconType;

    private String line1Text;

    private String line3Value;

    private TextView txtLine1;

    private TextView txtLine3;

    private TextView txtLine2;
    private RelativeLayout container;

    private ImageView fakeIcon;

    private int roundPosition;

    /**
     * This is a pixel size for the second line, where 0 means the size is not applied.
     */
    private int textSize;

    private ImageView iconImage;

    private ProgressBar progressBar;

    private ImageView iconView;

    public TensioGoalItem(Context context) {
        super(context);
        setupViews();
    }

    public TensioGoalItem(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        readAttributes(attrs);
        setupViews();
    }

    public TensioGoalItem(Context context, @Nullable AttributeSet attrs,
            @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        readAttributes(attrs);
        setupViews();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public TensioGoalItem(Context context, @Nullable AttributeSet attrs,
            @AttrRes int defStyleAttr, @StyleRes int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        readAttributes(attrs);
        setupViews();
    }

    private void setupViews() {
        inflate(getContext(), R.layout.mytensio_goals_gox_item, this);

        txtLine1 = (TextView) findViewById(R.id.txt_1);
        txtLine2 = (TextView) findViewById(R.id.txt_2);
        txtLine3 = (TextView) findViewById(R.id.txt_3);
        progressBar = findViewById(R.id.pb_goal);
        this.iconImage = findViewById(R.id.icon);
        this.fakeIcon = findViewById(R.id.icon_fake);
        this.container = findViewById(R.id.lay_container);

        // This looks up the same view id as iconImage, so both fields refer to one ImageView.
        this.iconView = findViewById(R.id.icon);

        // Values outside 0 to 7 match no case and keep the layout's background.
        switch (roundPosition) {
            case BG_ROUND_POSITION_NONE:
                break;
            case BG_ROUND_POSITION_TOP_LEFT:
                container.setBackgroundResource(R.drawable.bkg_tensio_goal_box_top_left);
                break;
            case BG_ROUND_POSITION_TOP_RIGHT:
                container.setBackgroundResource(R.drawable.bkg_tensio_goal_box_top_right);
                break;
            case BG_ROUND_POSITION_BOTTOM_LEFT:
                container.setBackgroundResource(R.drawable.bkg_tensio_goal_box_bottom_left);
                break;
            case BG_ROUND_POSITION_BOTTOM_RIGHT:
                container.setBackgroundResource(R.drawable.bkg_tensio_goal_box_bottom_right);
                break;
            case BG_ROUND_POSITION_TOP_BOTTOM_LEFT:
                container.setBackgroundResource(R.drawable.bkg_tensio_goal_box_top_bottom_left);
                break;
            case BG_ROUND_POSITION_TOP_BOTTOM_RIGHT:
                container.setBackgroundResource(R.drawable.bkg_tensio_goal_box_top_bottom_right);
                break;
            case BG_POSITION_CENTERED:
                container.setBackgroundResource(R.drawable.bkg_tensio_goal_box_centered);
                break;
        }

        switch (iconType) {
            case BG_TYPE_NONE:
                break;
            case BG_TYPE_GREEN:
                iconImage.setImageResource(R.drawable.ic_coach_goal_target);
                break;
            case BG_TYPE_RED:
                iconImage.setImageResource(R.drawable.bkg_goal_symbol);
                break;
            case BG_TYPE_CUSTOM_SLEEP:
                iconImage.setImageResource(R.drawable.ic_mycoach_summary_goals_sleep);
                break;
        }

        // INVISIBLE keeps the third line's space in the layout while hiding it, whereas GONE
        // removes the space. Values outside 0 to 2 leave the layout's visibility.
        switch (line3Mode) {
            case HIDE:
                findViewById(R.id.rl_line3).setVisibility(View.GONE);
                break;
            case SHOW:
                findViewById(R.id.rl_line3).setVisibility(View.VISIBLE);
                // In SHOW mode, goalLine3Value must be a decimal integer string, because
                // setLine3Text parses it.
                setLine3Text(line3Value);
                break;
            case SPACING:
                findViewById(R.id.rl_line3).setVisibility(View.INVISIBLE);
                break;
        }

        // The size is set in raw pixels because readAttributes already converted the dimension.
        if (textSize != BG_TYPE_NONE) {
            txtLine2.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        }

        txtLine1.setText(line1Text);
    }

    private void readAttributes(AttributeSet attrs) {
        if (attrs == null) {
            return;
        }

        TypedArray array =
                getContext()
                        .obtainStyledAttributes(
                                attrs, R.styleable.TensioGoalItem);

        // The line 2 text is read but not applied.
        line1Text = array.getString(R.styleable.TensioGoalItem_goalLine1Text);
        String line2Text = array.getString(R.styleable.TensioGoalItem_goalLine2Text);
        line3Value = array.getString(R.styleable.TensioGoalItem_goalLine3Value);

        roundPosition =
                array.getInt(R.styleable.TensioGoalItem_goalBgRoundPosition, BG_ROUND_POSITION_NONE);
        // getDimension returns pixels as a float, and the cast drops the fraction, so 14.7 px
        // becomes 14.
        textSize = (int) array.getDimension(R.styleable.TensioGoalItem_goalTextSize, TEXT_SIZE);

        iconType = array.getInt(R.styleable.TensioGoalItem_goalIconType, BG_TYPE_NONE);

        // The default is HIDE, so the third line is removed unless the XML asks for it.
        line3Mode = array.getInt(R.styleable.TensioGoalItem_goalLine3Mode, HIDE);

        array.recycle();
    }

    public String getLine1Text() {
        return txtLine1.getText()
                .toString();
    }

    public String getLine2Text() {
        return txtLine2.getText()
                .toString();
    }

    /**
     * This returns the displayed text, which includes the "%" that setLine3Text appends; for
     * example, "75" set gives "75%".
     */
    public String getLine3Text() {
        return txtLine3.getText()
                .toString();
    }

    public TextView getTxtLine1() {
        return txtLine1;
    }

    public TextView getTxtLine2() {
        return txtLine2;
    }

    public TextView getTxtLine3() {
        return txtLine3;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * INVISIBLE hides the placeholder icon but keeps its space in the layout.
     */
    public void setAlignLine2() {
        fakeIcon.setVisibility(View.INVISIBLE);
    }

    /**
     * New WRAP_CONTENT params replace the icon's current ones, so after this call ALIGN_PARENT_TOP
     * is the only rule on the icon.
     */
    public void setIconAlignTop() {
        RelativeLayout.LayoutParams params =
                new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.WRAP_CONTENT,
                        RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
        iconView.setLayoutParams(params);
    }

    public void setLine1Text(String line1Text) {
        this.line1Text = line1Text;
        txtLine1.setText(line1Text);
    }

    /**
     * Every call also switches the second line to the default bold typeface.
     */
    public void setLine2Text(String line2Text) {
        txtLine2.setText(line2Text);
        txtLine2.setTypeface(Typeface.DEFAULT_BOLD);
    }

    /**
     * The value must be an integer string: Integer.parseInt throws NumberFormatException for null
     * or non-numeric input after the text is already set. For example, "40" shows "40%" and sets
     * progress 40.
     */
    public void setLine3Text(String line3Value) {
        this.line3Value = line3Value;
        txtLine3.setText(line3Value + "%");

        progressBar.setProgress(Integer.parseInt(line3Value));
    }

}
