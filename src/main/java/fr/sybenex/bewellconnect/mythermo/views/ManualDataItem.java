/*
 * A compound row view that inflates a layout holding an icon, a label, a read-only value text and
 * a validating numeric edit field, and sets them up from XML attributes. The constructors read the
 * attributes first and then build the views, because initViews uses the hints and icon type that
 * readStyledAttributes stores. setValue shows a String or Date in the value text and positions it.
 * setVisibleInputValidation swaps that text for the edit field, and setEdtValue fills both. Edits
 * in the field and taps on the row reach the single Listener set through setCallback.
 */
package fr.sybenex.bewellconnect.mythermo.views;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.os.Build;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.dralerio.utils.Utils;
import com.dralerio.view.util.FontManager;

import fr.sybenex.bewellconnect.R;
import fr.sybenex.bewellconnect.mybabyscale.views.EditTextWithValidation;
import fr.sybenex.bewellconnect.util2.DateUtils2;

import java.util.Date;

public class ManualDataItem extends RelativeLayout {

    EditTextWithValidation editField;
    RelativeLayout container;
    TextView labelNameView;
    ImageView iconView;

    TextView valueView;

    /**
     * Each constant matches an integer the icon-type attribute can hold; initViews switches on it
     * to choose the icon and, for some types, extra label styling.
     */
    private static final int IC_BABYSCALE_BOTTLE = 14;
    private static final int IC_DATE = 0;
    private static final int IC_DATE_AND_HOUR = 2;
    private static final int IC_DATE_OXY = 7;
    private static final int IC_DATE_TENSIO = 4;
    private static final int IC_HOUR = 1;
    private static final int IC_PULSE_ECG = 15;
    private static final int IC_PULSE_OXY = 9;
    private static final int IC_PULSE_TENSIO = 6;
    private static final int IC_RESTORE_DEFAULTS = 12;
    private static final int IC_RESTORE_PULSE_ECG_DEFAULTS = 16;
    private static final int IC_RESTORE_SCALE_GOAL = 20;
    private static final int IC_SCALE_GOAL_DATE = 19;
    private static final int IC_SCALE_WAIST = 21;
    private static final int IC_SCALE_WEIGHT = 22;
    private static final int IC_STEPS = 23;
    private static final int IC_SPO_OXY = 8;
    private static final int IC_SYS_DIA_TENSIO = 5;
    private static final int IC_TEMPERATURE = 3;
    private static final int IC_TEMPERATURE_DANGER = 11;
    private static final int IC_TEMPERATURE_GOAL = 13;
    private static final int IC_TEMPERATURE_NORMAL = 10;
    private static final int IC_BMI_NORML = 18;
    private static final int IC_WEIGHT_NORMAL = 17;
    private static final int IC_SLEEP = 24;

    private String labelHint;
    /**
     * Pending layout for valueView, built by initLayoutParams, setGravityCenter or setValue; it
     * only takes effect where setValue or adjustForTablet pass it to setLayoutParams.
     */
    private RelativeLayout.LayoutParams layoutParams = null;
    /**
     * Stays null when the view is built without attributes; becomes -1 when the attribute is
     * absent, which sends initViews to the branch that hides the icon.
     */
    private Integer iconType;
    /**
     * Colour integer from XML, or -1 when unset; applyIconColor replaces -1 with a resolved
     * resource colour.
     */
    private Integer iconColor;
    private Context context;
    private String hintText;
    private Listener callback;

    /**
     * Without an AttributeSet no attributes are read, so iconType stays null, the icon switch is
     * skipped and the icon keeps whatever the layout gives it.
     */
    public ManualDataItem(Context context) {
        super(context);
        this.context = context;
        initViews();
    }

    public ManualDataItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        readStyledAttributes(attrs);
        initViews();
    }

    public ManualDataItem(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        readStyledAttributes(attrs);
        initViews();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public ManualDataItem(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        this.context = context;
        readStyledAttributes(attrs);
        initViews();
    }

    /**
     * Reads the TermoManualDataItem attributes by index: 0 is the icon type, 1 the icon colour, 2
     * the hint for the label and edit field, and 3 the hint for the value text. The TypedArray is
     * recycled once the values are copied into fields.
     */
    private void readStyledAttributes(AttributeSet attrs) {
        if (attrs == null)
            return;
        TypedArray arrayAttrs = getContext().obtainStyledAttributes(attrs, R.styleable.TermoManualDataItem);
        iconType = arrayAttrs.getInt(0, -1);
        iconColor = arrayAttrs.getInt(1, -1);
        hintText = arrayAttrs.getString(2);
        labelHint = arrayAttrs.getString(3);
        arrayAttrs.recycle();
    }

    private void initViews() {
        inflate(getContext(), R.layout.mytermo_manual_data_item, this);
        container = findViewById(R.id.container_manual_data);
        iconView = findViewById(R.id.iv_manual_data_icon);
        valueView = findViewById(R.id.tv_manual_data_listener);
        labelNameView = findViewById(R.id.tv_manual_data_value);
        editField = findViewById(R.id.edt_validation);
        // The listener reads the callback field at the moment of each edit, so setCallback can
        // come after construction; edits made before a callback is set are dropped.
        editField.setCallback(new EditTextWithValidation.ValueCallback() {
            @Override
            public void onValueChanged(Double value) {
                if (callback != null) callback.onValueChanged(value);
            }
        });
        if (hintText != null) {
            labelNameView.setHint(hintText);
            editField.setHint(hintText);
        }
        if (labelHint != null) {
            valueView.setHint(labelHint);
            valueView.setTypeface(null, Typeface.BOLD);
        }
        // Icon and styling depend on the icon type attribute
        if (iconType != null) {
            // Several types share one drawable; for example IC_DATE, IC_HOUR and IC_TEMPERATURE
            // all show the thermometer. A value of -1 (attribute absent), or any value not listed,
            // falls to default and hides the icon.
            switch (iconType) {
                case IC_BABYSCALE_BOTTLE:
                    iconView.setImageResource(R.drawable.ic_mybabyscale_bottle);
                    break;
                case IC_DATE:
                case IC_HOUR:
                case IC_TEMPERATURE:
                    iconView.setImageResource(R.drawable.ic_summary_thermo);
                    break;
                case IC_DATE_AND_HOUR:
                    iconView.setImageResource(R.drawable.ic_date_and_time);
                    break;
                case IC_DATE_TENSIO:
                    iconView.setImageResource(R.drawable.ic_date_tensio);
                    break;
                case IC_SYS_DIA_TENSIO:
                    iconView.setImageResource(R.drawable.ic_sys_dia_tensio);
                    break;
                case IC_PULSE_TENSIO:
                    iconView.setImageResource(R.drawable.ic_pulse_tensio);
                    break;
                case IC_DATE_OXY:
                    iconView.setImageResource(R.drawable.ic_myoxy_calendar);
                    break;
                case IC_SPO_OXY:
                    iconView.setImageResource(R.drawable.ic_oxygen_level_manual_data);
                    break;
                case IC_PULSE_OXY:
                    iconView.setImageResource(R.drawable.ic_manual_data_heart);
                    break;
                case IC_TEMPERATURE_NORMAL:
                case IC_WEIGHT_NORMAL:
                    iconView.setImageResource(R.drawable.ic_coach_goal_target);
                    break;
                case IC_TEMPERATURE_DANGER:
                    iconView.setImageResource(R.drawable.bkg_goal_symbol);
                    break;
                // The goal variant also enlarges the label to size 24 and makes it bold with a
                // black hint.
                case IC_TEMPERATURE_GOAL:
                    iconView.setImageResource(R.drawable.ic_summary_thermo);
                    labelNameView.setHintTextColor(ContextCompat.getColor(context, R.color.black));
                    labelNameView.setTextSize(24);
                    labelNameView.setTypeface(null, Typeface.BOLD);
                    break;
                // The three restore types share one drawable and differ only in the tint colour
                // resource passed in.
                case IC_RESTORE_DEFAULTS:
                    applyIconColor(R.color.termo);
                    break;
                case IC_BMI_NORML:
                    iconView.setImageResource(R.drawable.ic_scale_goals_bmi);
                    break;
                // The ECG pulse item tints the icon and switches the label to font index 6 at size
                // 20 with a black hint.
                case IC_PULSE_ECG:
                    iconView.setImageResource(R.drawable.bkg_hb_indicator_orange);
                    iconView.setColorFilter(ContextCompat.getColor(context, R.color.ecg));
                    labelNameView.setTypeface(FontManager.getFontManager(getContext()).
                            getTypeface(6));
                    labelNameView.setTextSize(20);
                    labelNameView.setHintTextColor(getResources().getColor(R.color.black));
                    break;
                case IC_RESTORE_PULSE_ECG_DEFAULTS:
                    applyIconColor(R.color.ecg);
                    break;
                case IC_RESTORE_SCALE_GOAL:
                    applyIconColor(R.color.scale);
                    break;
                case IC_SCALE_GOAL_DATE:
                    iconView.setImageResource(R.drawable.ic_scale_goals_caledar);
                    break;
                case IC_SCALE_WAIST:
                    iconView.setImageResource(R.drawable.ic_manual_data_waist_size);
                    break;
                case IC_SCALE_WEIGHT:
                    iconView.setImageResource(R.drawable.ic_babyscale_measure_normal);
                    break;
                case IC_STEPS:
                    iconView.setImageResource(R.drawable.ic_mycoach_footsprints);
                    break;
                case IC_SLEEP:
                    iconView.setImageResource(R.drawable.ic_mycoach_sleep);
                    break;
                default:
                    iconView.setVisibility(GONE);
                    break;
            }

        }
        // The tablet layout is applied after the icon setup, and only then is the row click wired.
        adjustForTablet();
        setupClickListener();
    }

    /**
     * iconColor is unboxed here. This only runs when iconType was set, which means
     * readStyledAttributes ran and iconColor holds the attribute or -1. On -1 the resource colour
     * is resolved and kept in iconColor, so any later call reuses that stored value instead of its
     * own argument.
     */
    private void applyIconColor(int color) {
        iconView.setImageResource(R.drawable.ic_gluco_restore);
        if (iconColor == -1) {
            iconColor = ContextCompat.getColor(context, color);
        }
        iconView.setColorFilter(iconColor);
    }

    /**
     * Creates wrap-content params pinned to the parent's right edge; callers must still apply them
     * to valueView.
     */
    private void initLayoutParams() {
        layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);

        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
    }


    /**
     * Taps on the inner container, not on the whole view, are reported as onItemClick, and only
     * when a callback is set.
     */
    private void setupClickListener() {
        container.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callback != null) callback.onItemClick();
            }
        });
    }

    /**
     * Callbacks for a row: onValueChanged relays each value from the edit field, and onItemClick
     * reports each tap on the container.
     */
    public interface Listener {
        void onValueChanged(Double value);

        void onItemClick();
    }

    /**
     * On tablets the value text is right-aligned at wrap-content width from construction on;
     * phones keep the layout's own params until setValue replaces them.
     */
    private void adjustForTablet() {
        if (Utils.isTablet(context)) {
            initLayoutParams();
            if (layoutParams != null) {
                valueView.setLayoutParams(layoutParams);
            }
        }
    }

    /**
     * Resets only the edit field's background; the value text is left as it is.
     */
    public void clearValidation() {
        editField.resetBackground();
    }


    /**
     * Takes a colour resource id and resolves it, unlike the icon-colour attribute, which holds
     * the colour itself; the stored iconColor is not changed.
     */
    public void setIconColor(int colorRes) {
        iconView.setColorFilter(ContextCompat.getColor(context, colorRes));
    }

    public EditText getEditText() {
        return editField.getEditText();
    }

    public EditTextWithValidation getEditTextWithValidation() {
        return editField;
    }

    public void getMilkValue() {
        editField.getValue();
    }

    public TextView getTextViewLabelName() {
        return labelNameView;
    }

    public TextView getUnitsTextView() {
        return editField.getUnitsTextView();
    }

    /**
     * Returns the text that setValue displayed, not what was typed in the edit field.
     */
    public String getValue() {
        return valueView.getText()
                .toString();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    public void setCallback(Listener callback) {
        this.callback = callback;
    }

    public void setEdtUnit(String unit) {
        editField.setUnit(unit);
    }

    /**
     * The value text accepts a String or a Date, but only a String is also copied into the edit
     * field.
     */
    public void setEdtValue(Object value){
        setValue(value);
        if(value instanceof String && editField!=null )
            editField.setData((String) value);

    }

    public void setEdtValue(Object value, String unit){
        setValue(value);
        if(value instanceof String && editField!=null )
            editField.setData((String) value, unit);
    }

    /**
     * Centres the text and builds full-width params placed to the right of the label. They are
     * only stored in layoutParams and reach valueView when setValue applies them.
     */
    public void setGravityCenter() {
        valueView.setGravity(Gravity.CENTER);
        layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.RIGHT_OF, labelNameView.getId());
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
        layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
    }

    public void setSkipValidation(boolean skip) {
        editField.setSkipValidation(skip);
    }


    /**
     * A String gets wrap-content right alignment on tablets and the centred full-width layout on
     * phones; a Date is formatted by DateUtils2 and right-aligned. For any other value, null
     * included, the text is kept and the params stored last are applied again. Every call sets the
     * label's minimum width to 5 ems and makes the value text bold.
     */
    public void setValue(Object value) {
        labelNameView.setMinEms(5);
        valueView.setTypeface(null, Typeface.BOLD);
        if (value instanceof String) {
            String valueStr = (String) value;
            valueView.setText(valueStr);
            if (Utils.isTablet(context)) {
                initLayoutParams();
            } else {
                setGravityCenter();
            }
        } else if (value instanceof Date) {
            Date dateValue = (Date) value;
            valueView.setText(DateUtils2.getOficialDateFormat(dateValue));
            layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT);
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        }
        if (layoutParams != null) {
            valueView.setLayoutParams(layoutParams);
        }
    }


    /**
     * Switches the row to input mode by hiding the value text and showing the edit field.
     */
    public void setVisibleInputValidation() {
        valueView.setVisibility(GONE);
        editField.setVisibility(VISIBLE);
    }
}
