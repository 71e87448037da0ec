/*
 * Shows a full-screen dialog whose title has rounded top corners and whose body has rounded bottom
 * corners, filled from a serialized Builder kept in the fragment arguments. onCreateFinished reads
 * the Builder and sets the title and message text. It then paints both backgrounds and appends
 * buttons, optional divider lines and checkboxes to one container. Every button click dismisses
 * the dialog first and then, if a composite listener is present, reports the clicked view's index.
 * The corner radius and title color fields are copied from the Builder before the drawables are
 * built, so the order of steps in onCreateFinished matters.
 */
package fr.sybenex.bewellconnect.zbase.dialogs;

import android.app.DialogFragment;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.StateListDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.os.Bundle;
import android.text.Html;
import android.text.Spannable;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.StateSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import com.dralerio.dialogs.BaseDialog;
import com.dralerio.utils.DisplayUtils;
import com.dralerio.utils.Utils;

import fr.sybenex.bewellconnect.R;
import fr.sybenex.bewellconnect.util2.DisplayUtils2;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class FixedSizeRoundDialog extends BaseDialog
{
  private static final String ARG_BUILDER = "argsHolder";
  private       Builder       args;
  /**
   * Starts from DisplayUtils2.fromDpToPx(15) but is replaced by the Builder's cornerRadios once
   * arguments are read. It sizes the title and body corners only; buttons use their own 8 dp
   * radius.
   */
  private       int           cornerRadius = DisplayUtils2.fromDpToPx(15);
  /**
   * Holds the checkboxes created from the Builder, in the Builder's order, and stays null when the
   * Builder has no checkbox list.
   */
  private List<CheckBox> checkBoxes;
  /**
   * A color resource id, not a color value; createTopCornersDrawable resolves it through getColor.
   */
  protected int titleColor;

  @Override
  protected int getLayoutRedId()
  {
    return R.layout.fixed_size_dialog;
  }

  @Override
  public void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    // Set in onCreate so the no-title style is in place before the DialogFragment builds its
    // dialog.
    setStyle(DialogFragment.STYLE_NORMAL, android.R.style.Theme_Black_NoTitleBar);
  }

  @Override
  protected void onCreateFinished()
  {
    super.onCreateFinished();
    args = (Builder) getArguments().getSerializable(ARG_BUILDER);

    // Without a Builder the layout is left as inflated, with no text, backgrounds or buttons
    // applied.
    if (args == null)
      return;

    // Both values must be copied before applyDialogBackgrounds, since the two corner drawables
    // read these fields.
    cornerRadius = args.cornerRadios;
    titleColor = args.titleColorRes;

    views
        .getTextView(R.id.txt_title)
        .setText(Html.fromHtml(args.title));

    // Only one message source is used, in this order of priority: a non-empty plain message, then
    // HTML, then the spannable. With none of them, the layout's own text stays.
    if (!TextUtils.isEmpty(args.message))
      views
          .getTextView(R.id.txt_message)
          .setText(args.message);
    else if (args.htmlMessage != null)
    {
      Spanned htmlMessage = Html.fromHtml(args.htmlMessage);
      views
          .getTextView(R.id.txt_message)
          .setText(htmlMessage);
    }
    else if (args.spannable != null)
    {
      views
          .getTextView(R.id.txt_message)
          .setText(args.spannable);
    }

    applyDialogBackgrounds();

    // A null button list also skips the checkboxes and the outside-click dismissal set up below.
    if (args.buttons == null) return;

    // The listener is chosen once and shared by every button. clickListener is transient, so after
    // the Builder has been serialized it is null and buttons only dismiss.
    final View.OnClickListener listener = (args.clickListener != null) ?
        new View.OnClickListener()
        {
          @Override
          public void onClick(View view)
          {
            dismiss();
            ViewGroup parent = (ViewGroup) view.getParent();
            // The index is the view's position among all children of the button container,
            // dividers included. If the container starts empty and holds buttons A and B with a
            // line above B, B reports 2. Checkboxes are added after all buttons, so they never
            // shift button indices.
            args.clickListener.onButtonClicked(FixedSizeRoundDialog.this, parent.indexOfChild(view));

          }
        } :
        new View.OnClickListener()
        {
          @Override
          public void onClick(View view)
          {
            dismiss();
          }
        };

    for(Builder.DialogButton button : args.buttons)
    {
      // The divider is added just before its button and takes that button's color.
      if(button.drawLineAbove)
      {
        View v = createDivider(button.colorRes);
        views
            .getViewGroup(R.id.lay_btn_container)
            .addView(v);
      }
      views.getViewGroup(R.id.lay_btn_container)
            .addView(createButton(button.name, button.colorRes, listener));
    }

    if(args.checkboxes != null)
    {
      checkBoxes = new ArrayList<>(args.checkboxes.size());
      for(String text: args.checkboxes)
      {
        CheckBox cb = createCheckBox(text);
        views.getViewGroup(R.id.lay_btn_container).addView(cb);
        checkBoxes.add(cb);
      }
    }

    // Clicks on the outer container dismiss the dialog; clicks consumed by clickable children such
    // as the buttons do not reach it.
    views.get(R.id.lay_dialog_container).setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View v)
      {
        dismiss();
      }
    });
  }

  private View createDivider(int colorRes)
  {
    View viewLine = new View(getActivity());
    viewLine.setBackgroundColor(getActivity().getResources().getColor(colorRes));
    LinearLayout.LayoutParams lineParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DisplayUtils.get().dpToPx(1));
    lineParams.topMargin = DisplayUtils2.fromDpToPx(10);
    lineParams.bottomMargin =  DisplayUtils2.fromDpToPx(16);
    viewLine.setLayoutParams(lineParams);
    return viewLine;
  }
  private CheckBox createCheckBox(String text)
  {
    CheckBox cb = new CheckBox(getActivity());
    cb.setText(text);
    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    params.gravity = Gravity.CENTER;
    params.bottomMargin = DisplayUtils2.fromDpToPx(16);
    cb.setLayoutParams(params);
    return cb;
  }

  private Drawable createBottomCornersDrawable()
  {
    float radius = cornerRadius;
    // RoundRectShape takes x,y radius pairs clockwise from the top-left corner, so the last four
    // values round only the bottom-right and bottom-left corners. The inner radii are ignored
    // because the inset is null.
    RoundRectShape roundRectShape = new RoundRectShape(new float[] { 0, 0, 0, 0, radius, radius, radius, radius }, null, new float[] { 0, 0, 0, 0, 0, 0, 0, 0 });

    // Create ShapeDrawable with the RoundRectShape
    ShapeDrawable shapeDrawable = new ShapeDrawable(roundRectShape);

    // Set the color for the ShapeDrawable
    shapeDrawable.getPaint().setColor(getActivity().getResources().getColor(R.color.white));
    return shapeDrawable;
  }

  private Drawable createTopCornersDrawable()
  {
    float radius = cornerRadius;
    // Here the first four values round only the top-left and top-right corners, matching the title
    // text view this drawable is set on.
    RoundRectShape roundRectShape = new RoundRectShape(new float[] { radius, radius, radius, radius, 0, 0, 0, 0 }, null, new float[] { 0, 0, 0, 0, 0, 0, 0, 0 });

    // Create ShapeDrawable with the RoundRectShape
    ShapeDrawable shapeDrawable = new ShapeDrawable(roundRectShape);

    // Set the color for the ShapeDrawable
    shapeDrawable.getPaint().setColor(getActivity().getResources().getColor(titleColor));
    return shapeDrawable;
  }

  protected Button createButton(String buttonText, int buttonColorRes, View.OnClickListener listener)
  {
    Button button = new Button(getActivity());

    button.setText(buttonText);
    button.setOnClickListener(listener);

    // Buttons use a fixed 8 dp radius, independent of the dialog's cornerRadius field.
    button.setBackground(createButtonDrawable(DisplayUtils2.fromDpToPx(8), buttonColorRes));
    button.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
    button.setTextColor(getResources().getColor(R.color.white));
    button.setMinWidth(DisplayUtils2.fromDpToPx(100));
    button.setTypeface(Typeface.SANS_SERIF, Typeface.BOLD);
    button.setAllCaps(true);

    int buttonPadding = DisplayUtils.get().dpToPx(10);
    button.setPadding(0, buttonPadding, 0, buttonPadding);

    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    params.gravity = Gravity.CENTER;
    params.bottomMargin = DisplayUtils2.fromDpToPx(16);
    button.setLayoutParams(params);
    button.setGravity(Gravity.CENTER);
    return button;
  }

  protected void applyDialogBackgrounds()
  {
    views.getTextView(R.id.txt_title).setBackground(createTopCornersDrawable());
    views.getViewGroup(R.id.lay_container).setBackground(createBottomCornersDrawable());
  }

  protected Drawable createButtonDrawable(int cornerRadius, int color)
  {

    // cornerRadius here is the parameter and hides the field. color is a resource id, resolved
    // once and used for both shapes.
    int standardColor = getActivity().getResources().getColor(color);

    float[] radii = new float[] {
        cornerRadius, cornerRadius, cornerRadius, cornerRadius, cornerRadius, cornerRadius, cornerRadius, cornerRadius };

    RoundRectShape normalRoundRectShape = new RoundRectShape(radii, null, new float[] { 0, 0, 0, 0, 0, 0, 0, 0 });
    ShapeDrawable normalShapeDrawable = new ShapeDrawable(normalRoundRectShape);
    normalShapeDrawable.getPaint().setColor(standardColor);

    int redColor = Utils.darker(standardColor, 0.80f);
    RoundRectShape pressedRoundRectShape = new RoundRectShape(radii, null, new float[] { 0, 0, 0, 0, 0, 0, 0, 0 });
    ShapeDrawable pressedShapeDrawable = new ShapeDrawable(pressedRoundRectShape);
    pressedShapeDrawable.getPaint().setColor(redColor);

    StateListDrawable rrshapeSelector = new StateListDrawable();
    // StateListDrawable uses the first entry whose state matches, so the pressed entry must come
    // before the wildcard, which matches every state.
    rrshapeSelector.addState(new int[] { android.R.attr.state_pressed }, pressedShapeDrawable);
    rrshapeSelector.addState(StateSet.WILD_CARD, normalShapeDrawable);

    return rrshapeSelector;
  }

  public static class Builder implements Serializable
  {
    private boolean               addButtonCalled;
    int buttonDefaultColorRes;

    /**
     * A non-static inner class, so serializing a DialogButton also writes its enclosing Builder,
     * which is itself Serializable.
     */
    class DialogButton implements Serializable
    {
      String name;
      int colorRes;
      boolean drawLineAbove;
    }

    transient OnCompositeClickListener clickListener;
    int cornerRadios;
    String title;
    String message;
    String htmlMessage;
    transient Spannable spannable;
    List<DialogButton> buttons;
    List<String> checkboxes;
    int titleColorRes;
  }

  public interface OnCompositeClickListener extends Serializable
  {
    /**
     * index is the clicked button's child position in the button container, as computed in the
     * click listener of onCreateFinished.
     */
    void onButtonClicked(DialogFragment dialog, int index);
  }
}
