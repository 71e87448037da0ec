/*
 * Shows one or two number pickers over a numeric range, styled in a color taken from a module.
 * Builder collects the range, initial values, type and title, and create() stores it in the
 * arguments. onCreateFinished reads it back, themes the title, container and buttons, then fills
 * parallel label and value lists by stepping from from to to by 1 or 0.1 and selects the entries
 * nearest the initial values. OK reads the values at the picker indexes and calls onValuePicked or
 * onValuesPicked depending on pickerType. The listener is set on the instance through setListener,
 * not carried in the arguments.
 */
package fr.sybenex.bewellconnect.mygluco.dialogs;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.StateListDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.os.Bundle;
import android.text.InputType;
import android.util.StateSet;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.dralerio.dialogs.BaseDialog;
import com.dralerio.utils.Utils;

import fr.sybenex.bewellconnect.R;
import fr.sybenex.bewellconnect.dashboard.controllers.modules.Module;
import fr.sybenex.bewellconnect.util2.AppUtils;
import fr.sybenex.bewellconnect.util2.DisplayUtils2;
import fr.sybenex.bewellconnect.util2.ViewUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class GlucoPickerDialog extends BaseDialog {

    /**
     * Any pickerType other than TWO_PICKERS behaves as one picker, because every branch only tests
     * for TWO_PICKERS.
     */
    public static final int ONE_PICKER = 1;
    public static final int TWO_PICKERS = 2;

    /**
     * Corner radius in dp. The field below converts it to pixels when the dialog is constructed.
     */
    public static final int SMALL_CORNER_RADIUS = 4;
    private static final String TAG = GlucoPickerDialog.class.getSimpleName();
    /**
     * Key under which create() stores the Builder and onCreateFinished reads it.
     */
    private static final String ARG_BUILDER = "argsHolder";
    private int cornerRadius = DisplayUtils2.fromDpToPx(SMALL_CORNER_RADIUS);

    private Button okButton, cancelButton;
    private NumberPicker firstPicker, secondPicker;
    private TextView titleView;
    private OnValuesPickedListener listener;
    /**
     * Parallel to values: the entry at index i is shown as labels.get(i) and returned as
     * values.get(i). A picker value is that index.
     */
    private List<String> labels = new ArrayList<>();
    private List<Double> values = new ArrayList<>();
    private Builder builder;

    /**
     * White background with only the bottom corners rounded. The title drawable rounds only the
     * top corners, so together they form one rounded card.
     */
    protected Drawable createContainerDrawable() {
        float radius = cornerRadius;
        RoundRectShape shape = new RoundRectShape(new float[]{0, 0, 0, 0, radius, radius, radius, radius}, null, new float[]{0, 0, 0, 0, 0, 0, 0, 0});
        ShapeDrawable shapeDrawable = new ShapeDrawable(shape);
        Paint backgroundPaint = shapeDrawable.getPaint();
        int color = ContextCompat.getColor(getActivity(), R.color.white);
        backgroundPaint.setColor(color);
        return shapeDrawable;
    }


    public void setListener(OnValuesPickedListener listener) {
        this.listener = listener;
    }


    /**
     * Reads builder.themeColor, so it may only run after onCreateFinished has loaded the builder.
     */
    protected Drawable createTitleDrawable() {
        float radius = cornerRadius;
        RoundRectShape shape = new RoundRectShape(new float[]{radius, radius, radius, radius, 0, 0, 0, 0}, null, new float[]{0, 0, 0, 0, 0, 0, 0, 0});
        ShapeDrawable shapeDrawable = new ShapeDrawable(shape);
        Paint backgroundPaint = shapeDrawable.getPaint();
        backgroundPaint.setColor(builder.themeColor);
        return shapeDrawable;
    }


    /**
     * Works like a two-state rounded background, but colorId here is already a color int.
     * builder.themeColor is passed in, so it is not resolved as a resource.
     */
    protected Drawable createButtonDrawable(int radius, int colorId) {
        float leftRadius = radius;
        int color = colorId;
        RoundRectShape shape = new RoundRectShape(new float[]{leftRadius, leftRadius, leftRadius, leftRadius, leftRadius, leftRadius, leftRadius, leftRadius}, null, new float[]{0, 0, 0, 0, 0, 0, 0, 0});
        ShapeDrawable shapeDrawable = new ShapeDrawable(shape);
        Paint backgroundPaint = shapeDrawable.getPaint();
        backgroundPaint.setColor(color);
        int darkColor = Utils.darker(color, 0.8f);
        RoundRectShape pressedShape = new RoundRectShape(new float[]{leftRadius, leftRadius, leftRadius, leftRadius, leftRadius, leftRadius, leftRadius, leftRadius}, null, new float[]{0, 0, 0, 0, 0, 0, 0, 0});
        ShapeDrawable pressedShapeDrawable = new ShapeDrawable(pressedShape);
        Paint pressedBackgroundPaint = pressedShapeDrawable.getPaint();
        pressedBackgroundPaint.setColor(darkColor);
        StateListDrawable stateListDrawable = new StateListDrawable();
        stateListDrawable.addState(new int[]{android.R.attr.state_pressed}, pressedShapeDrawable);
        stateListDrawable.addState(StateSet.WILD_CARD, shapeDrawable);
        return stateListDrawable;
    }

    /**
     * White fill with a 2dp stroke in the given color int. When pressed, the fill is white
     * darkened by factor 0.8 and the stroke stays the same.
     */
    protected Drawable createButtonDrawableWithStroke(int radius, int strokeColorId) {
        int fillColor = ContextCompat.getColor(getActivity(), R.color.white);
        int strokeColor = strokeColorId;
        GradientDrawable drawable1 = new GradientDrawable();
        drawable1.setColor(fillColor);
        drawable1.setCornerRadius(radius);
        drawable1.setStroke(DisplayUtils2.fromDpToPx(2), strokeColor);
        int darkColor = Utils.darker(fillColor, 0.8f);

        GradientDrawable drawable2 = new GradientDrawable();
        drawable2.setColor(darkColor);
        drawable2.setCornerRadius(radius);
        drawable2.setStroke(DisplayUtils2.fromDpToPx(2), strokeColor);
        StateListDrawable stateListDrawable = new StateListDrawable();
        stateListDrawable.addState(new int[]{android.R.attr.state_pressed}, drawable2);
        stateListDrawable.addState(StateSet.WILD_CARD, drawable1);
        return stateListDrawable;
    }

    @Override
    protected int getLayoutRedId() {
        return R.layout.dialog_two_values_themed_picker;
    }

    @Override
    protected void linkUI() {
        super.linkUI();
        firstPicker = (NumberPicker) views.get(R.id.np_change_value_1);
        secondPicker = (NumberPicker) views.get(R.id.np_change_value_2);
        titleView = (TextView) views.get(R.id.txt_title);
        okButton = (Button) views.get(R.id.btn_ok);
        cancelButton = (Button) views.get(R.id.btn_cancel);
    }

    @Override
    protected void onCreateFinished() {

        // When no builder was stored, the method returns early and the pickers stay unconfigured.
        builder = (Builder) getArguments().getSerializable(ARG_BUILDER);

        if (builder == null) {
            return;
        }

        titleView.setBackgroundColor(builder.themeColor);
        okButton.setAllCaps(false);
        cancelButton.setAllCaps(false);
        okButton.setTextColor(Color.WHITE);
        cancelButton.setTextColor(builder.themeColor);

        // OK is filled with the theme color and has white text. Cancel is white with a
        // theme-colored outline and theme-colored text.
        okButton.setBackground(createButtonDrawable(cornerRadius, builder.themeColor));
        cancelButton.setBackground(createButtonDrawableWithStroke(cornerRadius, builder.themeColor));

        ViewUtils.setNumberPickerDividerColor(firstPicker, builder.themeColor);

        // The second picker is only shown and styled in two-picker mode.
        if (builder.pickerType == TWO_PICKERS) {

            secondPicker.setVisibility(View.VISIBLE);
            ViewUtils.setNumberPickerDividerColor(secondPicker, builder.themeColor);
        } else {

            secondPicker.setVisibility(View.GONE);
        }


        views.getTextView(R.id.txt_title).setBackground(createTitleDrawable());
        views.getViewGroup(R.id.lay_container).setBackground(createContainerDrawable());

        // The title is only set for a positive resource id, otherwise the layout's text stays.
        if (builder.titleResId > 0) {
            views.getTextView(R.id.txt_title).setText(builder.titleResId);
        }

        double step = 1;

        if (builder.withDecimals) {

            step = 0.1;
        }

        // Index of the entry being added, used to record where the initial values fall.
        int counter = 0;

        // Stays -1 when no entry lies within 0.01 of the initial value.
        int firstIndex = -1;
        int secondIndex = -1;

        // Adding 0.1 repeatedly to a double is not exact, so entries may drift slightly, for
        // example 4.300000000000001. That is why the loop bound and the matching below use a
        // tolerance of 0.01.
        for (double i = builder.from; i <= builder.to + 0.01; i += step) {

            if (builder.withDecimals) {

                // For example, a range of 4.0 to 5.0 with decimals gives 11 entries, 4.0, 4.1 and
                // so on up to 5.0. The bound of 5.01 still admits the last one even if it drifts
                // slightly above 5.0.
                labels.add(AppUtils.formatDouble(i));
            } else {

                // The cast truncates. With from 2.5 in whole steps, the labels read "2" and "3"
                // while the values stay 2.5 and 3.5.
                labels.add(String.valueOf((int) i));
            }

            values.add(i);


            // The first entry within 0.01 of value1 is chosen. value1 was already rounded to one
            // decimal in Builder.
            if (firstIndex == -1 && Math.abs(i - builder.value1) < 0.01) {

                firstIndex = counter;
            }

            if (builder.pickerType == TWO_PICKERS) {

                if (secondIndex == -1 && Math.abs(i - builder.value2) < 0.01) {

                    secondIndex = counter;
                }
            }

            counter++;
        }

        firstPicker.setMinValue(0);
        // Indexes run from 0 to size minus 1. When from is greater than to plus 0.01, the lists
        // are empty and the maximum becomes -1.
        firstPicker.setMaxValue(labels.size() - 1);
        firstPicker.setDisplayedValues(labels.toArray(new String[]{}));
        firstPicker.setValue(firstIndex);
        ((EditText) firstPicker.getChildAt(0)).setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);

        if (builder.pickerType == TWO_PICKERS) {

            secondPicker.setMinValue(0);
            secondPicker.setMaxValue(labels.size() - 1);
            // Both pickers share the same labels and values, so the two choices come from one
            // range.
            secondPicker.setDisplayedValues(labels.toArray(new String[]{}));
            secondPicker.setValue(secondIndex);
            ((EditText) secondPicker.getChildAt(0)).setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        }
    }


    @Override
    protected void setListeners() {
        super.setListeners();

        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (listener != null) {

                    // The values are looked up by picker index. Two-picker results are rounded to
                    // one decimal, so 4.300000000000001 is reported as 4.3.
                    if (builder.pickerType == TWO_PICKERS) {

                        int num1Index = firstPicker.getValue();
                        int num2Index = secondPicker.getValue();

                        double num1 = values.get(num1Index);
                        double num2 = values.get(num2Index);

                        listener.onValuesPicked((Math.round(num1 * 10d) / 10d), (Math.round(num2 * 10d) / 10d));
                    } else {

                        int num1Index = firstPicker.getValue();
                        double num1 = values.get(num1Index);

                        // A single value is passed without rounding, drift included.
                        listener.onValuePicked(num1);
                    }
                }
                // The dialog dismisses after OK whether or not a listener is set.
                dismiss();
            }
        });


        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                dismiss();
            }
        });
    }

    /**
     * Each OK calls only one of these: onValuesPicked in two-picker mode, onValuePicked otherwise.
     */
    public interface OnValuesPickedListener {

        void onValuePicked(double value);

        void onValuesPicked(double value1, double value2);
    }

    /**
     * Serializable settings stored whole in the dialog arguments. Values and bounds are kept
     * rounded to one decimal.
     */
    public static class Builder implements Serializable {

        private int pickerType = ONE_PICKER;
        private int themeColor;
        private double value1;
        private double value2;
        private boolean withDecimals;
        private double from;
        private double to;
        private int titleResId;

        public Builder(Context context, Module module) {

            // module.color is resolved to a color int here, so the dialog carries the color itself
            // rather than a resource id.
            this.themeColor = ContextCompat.getColor(context, module.color);
        }

        public Builder setInitialValues(double value1, double value2) {

            // For example, 5.46 becomes 54.6, which rounds to 55, giving 5.5.
            this.value1 = Math.round(value1 * 10d) / 10d;
            this.value2 = Math.round(value2 * 10d) / 10d;
            return this;
        }

        public Builder setRange(double from, double to, boolean withDecimals) {

            // Rounding the bounds the same way keeps from and to on the 0.1 grid that the picker
            // entries and initial values use.
            this.from = Math.round(from * 10d) / 10d;
            this.to = Math.round(to * 10d) / 10d;
            this.withDecimals = withDecimals;
            return this;
        }

        public Builder setPickerType(int pickerType) {

            this.pickerType = pickerType;
            return this;
        }

        /**
         * Stores this builder in the new dialog's arguments. The listener still has to be set on
         * the returned dialog.
         */
        public GlucoPickerDialog create() {

            GlucoPickerDialog glucoPickerDialog = new GlucoPickerDialog();
            Bundle args = new Bundle();
            args.putSerializable(ARG_BUILDER, this);
            glucoPickerDialog.setArguments(args);
            return glucoPickerDialog;
        }

        public Builder setTitleResId(int titleResId) {

            this.titleResId = titleResId;
            return this;
        }
    }
}
