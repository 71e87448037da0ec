/*
 * Lets the user pick one or two numbers with NumberPickers colored from a module's theme color,
 * and reports them to a listener together with a caller-chosen key. A Builder collects the ranges,
 * start values, optional displayed strings and color, and build() stores the Builder itself in the
 * fragment arguments. linkUI finds the two pickers, onCreateFinished reads the Builder and styles
 * the title, buttons, dividers and backgrounds, and setListeners wires OK and Cancel. The listener
 * is a plain field set through setListener, not part of the arguments, so it has to be set before
 * onCreateFinished runs. OK converts each picker's position into a double through getPickerValue.
 */
package fr.sybenex.bewellconnect.zbase.dialogs;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.StateListDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.os.Bundle;
import android.text.InputType;
import android.util.StateSet;
import android.view.View;
import android.widget.EditText;
import android.widget.NumberPicker;

import androidx.core.content.ContextCompat;

import com.dralerio.dialogs.BaseDialog;
import com.dralerio.utils.Logs;
import com.dralerio.utils.Utils;

import fr.sybenex.bewellconnect.R;
import fr.sybenex.bewellconnect.util2.ViewUtils;
import fr.sybenex.bewellconnect.util2.DecimalUtils;
import fr.sybenex.bewellconnect.util2.DisplayUtils2;
import fr.sybenex.bewellconnect.dashboard.controllers.modules.Module;

import java.io.Serializable;

@Deprecated
public class ThemedPickerDialog extends BaseDialog
{
  private static final String TAG = ThemedPickerDialog.class.getSimpleName();
  /**
   * Values for Builder.pickerType; any value other than TWO_PICKERS shows a single picker.
   */
  public static final  int    ONE_PICKER              = 1;
  public static final  int    TWO_PICKERS             = 2;
  /**
   * In dp, turned into pixels for the cornerRadius field below.
   */
  public static final  int    SMALL_CORNER_RADIUS     = 4;
  private static final String ARG_BUILDER             = "argsHolder";
  private              Builder     args;
  /**
   * Corner radius used for the buttons and the dialog backgrounds.
   */
  private              int         cornerRadius        = DisplayUtils2.fromDpToPx(SMALL_CORNER_RADIUS);

  @Override
  protected int getLayoutRedId()
  {
    return R.layout.dialog_two_values_themed_picker;
  }

  private NumberPicker picker1;
  private NumberPicker picker2;
  private OnValuePickedListener listener;

  @Override
  protected void linkUI()
  {
    super.linkUI();

    picker1 = (NumberPicker) views.get(R.id.np_change_value_1);
    picker2 = (NumberPicker) views.get(R.id.np_change_value_2);
  }

  @Override
  protected void onCreateFinished()
  {
    // OK reports through this listener, so without it the dialog logs an error and dismisses
    // itself.
    if (listener == null)
    {
      Logs.e(TAG, "onCreateFinished() The listener must be set in order to show the dialog");
      dismiss();
    }
    args = (Builder) getArguments().getSerializable(ARG_BUILDER);

    if (args == null)
      return;

    // themeColor is already a color value resolved in the Builder constructor, so it is used
    // directly rather than looked up as a resource.
    views.getTextView(R.id.txt_title).setBackgroundColor(args.themeColor);

    views.getButton(R.id.btn_ok).setAllCaps(false);
    views.getButton(R.id.btn_cancel).setAllCaps(false);

    views.getButton(R.id.btn_ok).setTextColor(Color.WHITE);
    // OK is filled with the theme color and has white text; Cancel is white with a theme-colored
    // border and text.
    views.getButton(R.id.btn_cancel).setTextColor(args.themeColor);

    views.getButton(R.id.btn_ok).setBackground(createButtonDrawable(cornerRadius, args.themeColor));
    views.getButton(R.id.btn_cancel).setBackground(createButtonDrawableWithStroke(cornerRadius, args.themeColor));

    ViewUtils.setNumberPickerDividerColor(picker1, args.themeColor);

    // The second picker is hidden unless the type is TWO_PICKERS, and only in that case gets its
    // divider tinted.
    if (args.pickerType == TWO_PICKERS)
    {
      views.get(R.id.np_change_value_2).setVisibility(View.VISIBLE);
      ViewUtils.setNumberPickerDividerColor(picker2, args.themeColor);
    }
    else
      views.get(R.id.np_change_value_2).setVisibility(View.GONE);

    // These drawables replace the plain background color set on the title above, rounding its top
    // corners.
    views.getTextView(R.id.txt_title).setBackground(createTopCornersDrawable());
    views.getViewGroup(R.id.lay_container).setBackground(createBottomCornersDrawable());

    // A zero title id keeps the layout's own title text.
    if (args.titleResId > 0)
    {
      views.getTextView(R.id.txt_title).setText(args.titleResId);
    }

    // firstPickerLimits holds {min, max}, set either directly or from the displayed values. Min
    // and max are applied before the value so the start value is placed within the new range.
    if (args.firstPickerLimits.length > 0)
    {
      picker1.setMinValue(args.firstPickerLimits[0]);
      picker1.setMaxValue(args.firstPickerLimits[1]);
      picker1.setValue(args.firstPickerValue);
      if (args.firstPickerDisplayedValues != null)
      {
        // Displayed values need at least max - min + 1 entries; setFirstPickerDisplayedValues
        // makes the limits 0 to length - 1, so each index has exactly one string. The cast below
        // relies on the picker's first child being its text field.
        picker1.setDisplayedValues(args.firstPickerDisplayedValues);

        //Use a decimal number keypad on the EditText
        EditText editText = (EditText) picker1.getChildAt(0);
        editText.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
      }
    }

    // Configured only in two-picker mode; its limits and displayed values follow the same rules as
    // the first picker.
    if (args.pickerType == TWO_PICKERS && args.secondPickerLimits.length > 0)
    {
      picker2.setMinValue(args.secondPickerLimits[0]);
      picker2.setMaxValue(args.secondPickerLimits[1]);
      picker2.setValue(args.secondPickerValue);
      if (args.secondPickerDisplayedValues != null)
      {
        picker2.setDisplayedValues(args.secondPickerDisplayedValues);

        //Use a decimal number keypad on the EditText
        EditText editText = (EditText) picker2.getChildAt(0);
        editText.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
      }
    }
  }

  @Override
  protected void setListeners()
  {
    super.setListeners();

    views.getButton(R.id.btn_ok).setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View v)
      {
        // Two-picker mode sends both values, in picker order, through onValuesPicked; otherwise
        // only the first goes through onValuePicked. key lets one listener tell several dialogs
        // apart.
        if (args.pickerType == TWO_PICKERS)
          listener.onValuesPicked(new double[]{getPickerValue(picker1), getPickerValue(picker2)}, args.key);
        else
          listener.onValuePicked(getPickerValue(picker1), args.key);

        // Dismissal comes after the listener call, so the listener runs while the dialog is still
        // showing.
        dismiss();
      }
    });

    views.getButton(R.id.btn_cancel).setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View v)
      {
        dismiss();
      }
    });
  }

  private double getPickerValue(NumberPicker picker)
  {
    int pickerIndex = picker.getValue();
    // Without displayed values, the index itself is the value. With them, the string at the index
    // is parsed after a decimal comma is turned into a dot, so "36,5" gives 36.5.
    return picker.getDisplayedValues() == null ? (double) pickerIndex :
        Double.valueOf(picker.getDisplayedValues()[picker.getValue()].replace(",", "."));
  }

  /**
   * The picker uses 8 corners drawable. Uses this method to create the drawable needed for the body of the dialog (below the title), with rounded bottom corners
   */
  protected Drawable createBottomCornersDrawable()
  {
    float radius = cornerRadius;
    // Painted white in both cases; since the pairs run clockwise from top-left, only the
    // bottom-right and bottom-left corners are rounded.
    RoundRectShape roundRectShape = new RoundRectShape(new float[]{0, 0, 0, 0, radius, radius, radius, radius}, null, new float[]{0, 0, 0, 0, 0, 0, 0, 0});

    // Create ShapeDrawable with the RoundRectShape
    ShapeDrawable shapeDrawable = new ShapeDrawable(roundRectShape);

    // Set the color for the ShapeDrawable
    shapeDrawable.getPaint().setColor(ContextCompat.getColor(getActivity(), R.color.white));
    return shapeDrawable;
  }

  public void setListener(OnValuePickedListener listener)
  {
    this.listener = listener;
  }

  /**
   * The picker uses 8 corners drawable. Uses this method to create only the drawable needed for the top part of the dialog. Example : The title part of the dialog
   */
  protected Drawable createTopCornersDrawable()
  {
    float radius = cornerRadius;
    RoundRectShape roundRectShape = new RoundRectShape(new float[]{radius, radius, radius, radius, 0, 0, 0, 0}, null, new float[]{0, 0, 0, 0, 0, 0, 0, 0});

    // Create ShapeDrawable with the RoundRectShape
    ShapeDrawable shapeDrawable = new ShapeDrawable(roundRectShape);

    // Set the color for the ShapeDrawable
    shapeDrawable.getPaint().setColor(args.themeColor);
    return shapeDrawable;
  }

  protected Drawable createButtonDrawable(int cornerRadius, int color)
  {

    float[] radii = new float[]{
        cornerRadius, cornerRadius, cornerRadius, cornerRadius, cornerRadius, cornerRadius, cornerRadius, cornerRadius};

    RoundRectShape normalRoundRectShape = new RoundRectShape(radii, null, new float[]{0, 0, 0, 0, 0, 0, 0, 0});
    ShapeDrawable normalShapeDrawable = new ShapeDrawable(normalRoundRectShape);
    normalShapeDrawable.getPaint().setColor(color);

    // The pressed fill is the shade Utils.darker returns for factor 0.80. The pressed entry
    // precedes the wildcard because the first matching state wins.
    int redColor = Utils.darker(color, 0.80f);
    RoundRectShape pressedRoundRectShape = new RoundRectShape(radii, null, new float[]{0, 0, 0, 0, 0, 0, 0, 0});
    ShapeDrawable pressedShapeDrawable = new ShapeDrawable(pressedRoundRectShape);
    pressedShapeDrawable.getPaint().setColor(redColor);

    StateListDrawable rrshapeSelector = new StateListDrawable();
    rrshapeSelector.addState(new int[]{android.R.attr.state_pressed}, pressedShapeDrawable);
    rrshapeSelector.addState(StateSet.WILD_CARD, normalShapeDrawable);

    return rrshapeSelector;
  }

  protected Drawable createButtonDrawableWithStroke(int cornerRadius, int bordercolor)
  {

    // The fill is white, and only the pressed fill is darkened; the 2 dp border keeps the given
    // color in both states.
    int standardColor = ContextCompat.getColor(getActivity(), R.color.white);

    GradientDrawable normalShapeDrawable = new GradientDrawable();

    normalShapeDrawable.setColor(standardColor);
    normalShapeDrawable.setCornerRadius(cornerRadius);
    normalShapeDrawable.setStroke(DisplayUtils2.fromDpToPx(2), bordercolor);

    int redColor = Utils.darker(standardColor, 0.80f);
    GradientDrawable pressedShapeDrawable = new GradientDrawable();
    pressedShapeDrawable.setColor(redColor);
    pressedShapeDrawable.setCornerRadius(cornerRadius);
    pressedShapeDrawable.setStroke(DisplayUtils2.fromDpToPx(2), bordercolor);

    StateListDrawable rrshapeSelector = new StateListDrawable();
    rrshapeSelector.addState(new int[]{android.R.attr.state_pressed}, pressedShapeDrawable);
    rrshapeSelector.addState(StateSet.WILD_CARD, normalShapeDrawable);

    return rrshapeSelector;
  }

  /**
   * Builds a ThemedPickerDialog
   */
  public static class Builder implements Serializable
  {
    /**
     * 1 equals ONE_PICKER.
     */
    private int       pickerType = 1;
    private int       titleResId;
    private String key;
    private int firstPickerValue;
    private int secondPickerValue;

    private int[] firstPickerLimits;
    private int[] secondPickerLimits;
    private String[] firstPickerDisplayedValues;
    private String[] secondPickerDisplayedValues;
    /**
     * A resolved color value, not a resource id.
     */
    private int      themeColor;

    /**
     * Lowest real value of the first range, used to turn a decimal start value into a picker
     * index.
     */
    private double minPicker1;
    private double minPicker2;

    /**
     * With decimals, the picker shows strings from DecimalUtils.buildDecimalArray and its limits
     * become indexes into them. Without decimals, the range is cast to int, so 35.7 to 40.9
     * becomes 35 to 40.
     */
    public Builder setFirstPickerDecimalRange(double min, double max, boolean hasDecimals)
    {
      minPicker1 = min;

      if (hasDecimals)
      {
        setFirstPickerDisplayedValues(DecimalUtils.buildDecimalArray(min, max));
      }
      else
      {
        setFirstPickerLimits(new int[]{(int) min, (int) max});
      }

      return this;
    }

    /**
     * In decimal mode, call this after setFirstPickerDecimalRange, since it needs
     * firstPickerLimits and minPicker1. The ×10 treats each index as a 0.1 step. With min 35.0 and
     * value 36.5: 0 + round(1.5 × 10) = index 15.
     */
    public Builder setFirstPickerValueDecimal(double value, boolean decimalPicker)
    {
      if (!decimalPicker)
      {
        firstPickerValue = (int) (value);
      }
      else
      {
        firstPickerValue = firstPickerLimits[0] + (int) Math.round((value - minPicker1) * 10);
      }

      return this;
    }

    public Builder setFirstPickerValue(int value)
    {
      firstPickerValue = value;

      return this;
    }

    /**
     * Expects {min, max}: onCreateFinished reads index 0 as min and index 1 as max, and an empty
     * array leaves the picker untouched.
     */
    public Builder setFirstPickerLimits(int[] minMaxValue)
    {
      firstPickerLimits = minMaxValue;

      return this;
    }

    public Builder setFirstPickerDisplayedValues(String[] displayedValues)
    {
      firstPickerDisplayedValues = displayedValues;

      // The limits become indexes, so the picker value is a position in this array, which
      // getPickerValue maps back to a number.
      firstPickerLimits = new int[]{0, firstPickerDisplayedValues.length - 1};

      return this;
    }

    public Builder(Context context, Module moduleType)
    {
      // moduleType.color is a color resource, resolved here through the Context so the Builder
      // keeps only an int and no Context.
      themeColor = ContextCompat.getColor(context, moduleType.color);
    }

    public ThemedPickerDialog build()
    {
      ThemedPickerDialog dialog = new ThemedPickerDialog();

      Bundle args = new Bundle();

      // The whole Builder travels in the arguments, so every field must remain Serializable.
      args.putSerializable(ARG_BUILDER, this);

      dialog.setArguments(args);

      return dialog;
    }

    public Builder setTitleResId(int resId)
    {
      titleResId = resId;
      return this;
    }
  }

  public interface OnValuePickedListener
  {
    /**
     * Called in single-picker mode; in two-picker mode onValuesPicked receives the values as
     * {first, second}.
     */
    void onValuePicked(double value, String key);

    void onValuesPicked(double[] values, String key);
  }
}
