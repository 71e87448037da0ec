/*
 * Shows a dialog with a title bar, an optional content layout from a subclass and a row of rounded
 * buttons, all built from a serializable DialogBuilder. linkUI finds the button container and
 * inflates the subclass content into lay_container. onCreateFinished then reads the builder from
 * the arguments under ARG_BUILDER, sets the title, adds one button per DialogButton and tints the
 * title background. buttonContainer is only set in linkUI, so addButton and the button loop need
 * linkUI to have run first.
 */
package fr.sybenex.bewellconnect.mygluco.dialogs;

import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.StateListDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.os.Bundle;
import android.util.StateSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import com.dralerio.dialogs.BaseDialog;
import com.dralerio.utils.DisplayUtils;
import com.dralerio.utils.Utils;
import com.dralerio.view.util.ViewHolder;

import fr.sybenex.bewellconnect.R;
import fr.sybenex.bewellconnect.util2.DisplayUtils2;
import fr.sybenex.bewellconnect.util2.DrawableUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public abstract class BaseRoundContainerDialog extends BaseDialog {
    public static final String ARG_BUILDER = "argsBuilder";
    protected DialogBuilder builder;
    protected ViewGroup buttonContainer;

    /**
     * Builds a two-state background with all corners rounded by radius pixels. The pressed state
     * uses the color darkened by Utils.darker with factor 0.8, and every other state uses the
     * plain color. colorId is a color resource id, resolved through the activity, so the dialog
     * must be attached.
     */
    private Drawable createButtonDrawable(int radius, int colorId) {
        float leftRadius = radius;
        int color = getActivity().getResources().getColor(colorId);
        // The eight radii are x/y pairs for the four corners. The inset is null, so there is no
        // inner rectangle and the shape is filled solid.
        RoundRectShape shape = new RoundRectShape(new float[]{leftRadius, leftRadius, leftRadius, leftRadius, leftRadius, leftRadius, leftRadius, leftRadius}, null, new float[]{0, 0, 0, 0, 0, 0, 0, 0});
        ShapeDrawable shapeDrawable = new ShapeDrawable(shape);
        Paint backgroundPaint = shapeDrawable.getPaint();
        backgroundPaint.setColor(color);
        int darkColor = Utils.darker(color, 0.8f);
        // The pressed state gets its own shape and drawable because each ShapeDrawable carries its
        // own Paint and color.
        RoundRectShape pressedShape = new RoundRectShape(new float[]{leftRadius, leftRadius, leftRadius, leftRadius, leftRadius, leftRadius, leftRadius, leftRadius}, null, new float[]{0, 0, 0, 0, 0, 0, 0, 0});
        ShapeDrawable pressedShapeDrawable = new ShapeDrawable(pressedShape);
        Paint pressedBackgroundPaint = pressedShapeDrawable.getPaint();
        pressedBackgroundPaint.setColor(darkColor);
        StateListDrawable stateListDrawable = new StateListDrawable();
        // StateListDrawable uses the first state that matches, and WILD_CARD matches every state,
        // so the pressed entry must be added first or it would never show.
        stateListDrawable.addState(new int[]{android.R.attr.state_pressed}, pressedShapeDrawable);
        stateListDrawable.addState(StateSet.WILD_CARD, shapeDrawable);
        return stateListDrawable;
    }

    /**
     * Layout resource inflated into lay_container. Returning 0 or -1 means no content, and it is
     * called up to three times per linkUI, so it should return a constant.
     */
    protected abstract int getContentLayoutId();

    protected Button createButton(String txt, int colorId, View.OnClickListener listener) {
        Button btnYes = new Button(getActivity());
        btnYes.setText(txt);
        btnYes.setOnClickListener(listener);
        // Uses an 8dp corner radius. colorId is passed on as a resource id.
        btnYes.setBackground(createButtonDrawable(DisplayUtils2.fromDpToPx(8), colorId));
        btnYes.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        btnYes.setTextColor(getResources().getColor(R.color.white));
        btnYes.setMinWidth(DisplayUtils2.fromDpToPx(30));
        btnYes.setTypeface(Typeface.SANS_SERIF, Typeface.BOLD);
        btnYes.setAllCaps(true);

        int top = DisplayUtils.get().dpToPx(8);
        btnYes.setPadding(0, top, 0, top);

        LinearLayout.LayoutParams lParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lParams.gravity = Gravity.CENTER;
        lParams.weight = 1;
        // Width 0 with weight 1 overrides the WRAP_CONTENT given to the constructor, so buttons in
        // a horizontal LinearLayout share the width equally.
        lParams.width = 0;
        lParams.leftMargin = DisplayUtils2.fromDpToPx(4);
        lParams.rightMargin = DisplayUtils2.fromDpToPx(4);
        btnYes.setLayoutParams(lParams);
        btnYes.setGravity(Gravity.CENTER);
        return btnYes;
    }

    /**
     * title is a string resource id. It throws a NullPointerException if linkUI has not set
     * buttonContainer yet.
     */
    protected void addButton(int title, int colorId, View.OnClickListener listener) {
        Button btn = createButton(getString(title), colorId, listener);
        buttonContainer.addView(btn);
    }

    @Override
    protected int getLayoutRedId() {
        return R.layout.base_round_container_dialog;
    }

    @Override
    protected void linkUI() {
        super.linkUI();
        // Taken from the holder that existed before the rebuild below.
        buttonContainer = (ViewGroup) views.get(R.id.lay_btn_container);
        if (getContentLayoutId() != -1 && getContentLayoutId() != 0) {
            View content = View.inflate(getActivity(), getContentLayoutId(), null);
            views.getViewGroup(R.id.lay_container).addView(content);
        }
        // Recreated from the fragment view after the content is attached, so later lookups through
        // views start from a tree that already holds the inflated content.
        views = new ViewHolder(getView());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NORMAL, android.R.style.Theme_Black_NoTitleBar);
    }

    @Override
    protected void onCreateFinished() {
        super.onCreateFinished();
        // Is null when nothing was stored under ARG_BUILDER. The title, buttons and tint are then
        // all skipped and the layout stays as inflated.
        builder = (DialogBuilder) getArguments().getSerializable(ARG_BUILDER);
        if (builder == null) {
            return;
        }
        views.getTextView(R.id.txt_title).setText(builder.title);
        // builder is a raw DialogBuilder, so buttons comes back as Object items and each one is
        // cast back.
        for (Object item : builder.buttons) {
            DialogButton button = (DialogButton) item;
            Button btn = createButton(getResources().getString(button.name), button.colorRes, button.listener);
            buttonContainer.addView(btn);
        }
        // 0, the default of an unset int, falls back to R.color.gluco.
        int titleBgColor = (builder.titleColorRes == 0) ? R.color.gluco : builder.titleColorRes;
        DrawableUtils.setTintToViewBackground(getActivity(), titleBgColor, views.getTextView(R.id.txt_title));
    }


    /**
     * Holds one button's data: a string resource id for the label, a color resource id for the
     * background and the click handler.
     */
    static class DialogButton implements Serializable {
        int name, colorRes;
        View.OnClickListener listener;
        boolean drawLineAbove;
    }

    /**
     * Self-typed fluent builder: K is the concrete builder, so the setters return it, and T is the
     * dialog it builds. buttons starts empty and is filled by subclasses through the protected
     * field.
     */
    public static abstract class DialogBuilder<T extends BaseRoundContainerDialog, K extends DialogBuilder> implements Serializable {
        protected int title, titleColorRes;
        protected List<DialogButton> buttons = new ArrayList<>();

        public K setTitle(int title) {
            this.title = title;
            // This unchecked cast is correct only when K is the concrete builder class itself.
            return (K) this;
        }

        public K setTitleColorRes(int titleColorRes) {
            this.titleColorRes = titleColorRes;
            return (K) this;
        }

        public abstract T build();
    }
}
