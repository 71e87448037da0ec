/*
 * Builds and shows a rounded Android dialog with a coloured title, optional subtitle and message,
 * and a column or row of generated buttons and checkboxes. Callers configure a Builder, whose
 * create() stores the builder in the fragment arguments. When the fragment finishes creating its
 * view, onCreateFinished reads the builder back, copies its radii and title colour into fields,
 * fills the text views, paints the backgrounds, then adds buttons and checkboxes to one container.
 * Clicks and checks report the child index within that container to the builder's listeners.
 * isCheckedAt reads from the checkbox list built at that point.
 */
package fr.sybenex.bewellconnect.zbase.dialogs;

import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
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
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.dralerio.dialogs.BaseDialog;
import com.dralerio.utils.DisplayUtils;
import com.dralerio.utils.Utils;

import fr.sybenex.bewellconnect.R;
import fr.sybenex.bewellconnect.application.BWCApp;
import fr.sybenex.bewellconnect.dashboard.controllers.modules.Module;
import fr.sybenex.bewellconnect.util2.DisplayUtils2;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class BaseRoundDialog extends BaseDialog {

	/**
	 * Bundle key under which create() stores the Builder and onCreateFinished reads it back.
	 */
	private static final String ARG_BUILDER = "argsHolder";
	private static final int MARGIN_16 = 16;

	public static final int SMALL_CORNER_RADIUS = 4;
	/**
	 * Pixel values taken from the dp defaults; onCreateFinished replaces both with the builder's
	 * values before any background or button drawable reads them.
	 */
	protected int cornerRadius = DisplayUtils2.fromDpToPx(DEFAULT_DIALOG_RADIUS);
	protected int buttonCornerRadius = DisplayUtils2.fromDpToPx(DEFAULT_BUTTON_RADIUS);
	private static final int DEFAULT_DIALOG_RADIUS = 15;
	private static final int DEFAULT_BUTTON_RADIUS = 8;
	/**
	 * Null until onCreateFinished reads it from the arguments; createButton checks for this, since
	 * subclasses may call it before a builder exists.
	 */
	protected Builder builder;
	protected int titleColorRes;
	/**
	 * Holds the checkboxes in the order they were added, matching the order of Builder.checkboxes;
	 * it stays null when the builder had no checkboxes.
	 */
	private List<CheckBox> checkBoxes;

	public BaseRoundDialog() {
	}

	@Override
	protected int getLayoutRedId() {
		return R.layout.base_round_dialog;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Applies the full-screen, title-less theme; DialogFragment.setStyle only takes effect if
		// called before the dialog is created, which is why this happens in onCreate.
		setDialogStyle();
	}

	@Override
	protected void onCreateFinished() {
		super.onCreateFinished();
		 // Without a builder the layout keeps its defaults and no buttons are added.
		 builder = (Builder) getArguments().getSerializable(ARG_BUILDER);
		if (builder == null) return;

		// The copies must come before applyBackgrounds and the button loop, which read these
		// fields rather than the builder.
		this.cornerRadius = builder.cornerRadius;
		this.buttonCornerRadius = builder.buttonCornerRadius;
		this.titleColorRes = builder.titleColorRes;

		// Only the false case is applied, so a true value leaves whatever caps setting the layout
		// defines.
		if (!builder.textAllCaps)
			views.getTextView(R.id.txt_title).setAllCaps(builder.textAllCaps);

		views.getTextView(R.id.txt_title).setText(builder.title);
		if (builder.titlePadding != null)
			views.getTextView(R.id.txt_title).setPadding(builder.titlePadding, builder.titlePadding, builder.titlePadding, builder.titlePadding);

		if (builder.subTitle != null) {
			views.getTextView(R.id.txt_subtitle).setVisibility(View.VISIBLE);
			views.getTextView(R.id.txt_subtitle).setText(builder.subTitle);
		} else {
			views.getTextView(R.id.txt_subtitle).setVisibility(View.GONE);
		}

		// Picks one message source in order: a non-empty plain message, then htmlMessage, then
		// spannable. Since message defaults to "", an untouched builder falls through to the other
		// sources.
		if (!TextUtils.isEmpty(builder.message)) {
			views.getTextView(R.id.txt_message).setText(builder.message);
		} else {
			if (builder.htmlMessage != null) {
				Spanned spanned = Html.fromHtml(builder.htmlMessage);
				views.getTextView(R.id.txt_message).setText(spanned);
			} else if (builder.spannable != null) {
				views.getTextView(R.id.txt_message).setText(builder.spannable);
			}
			else {

				// With no message at all, the text view is hidden and the content container gets a
				// 16dp top padding so the buttons do not sit flush under the title.
				views.get(R.id.txt_message).setVisibility(View.GONE);
				views.get(R.id.lay_container).setPadding(views.get(R.id.lay_container).getPaddingLeft(), DisplayUtils2.fromDpToPx(16),
						views.get(R.id.lay_container).getPaddingRight(), views.get(R.id.lay_container).getPaddingBottom());
			}
		}

		// The cast assumes the message view's parent is a LinearLayout; the same pixel value goes
		// above and below it.
		if (builder.extraMargin != null) {
			LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) views.get(R.id.txt_message)
					.getLayoutParams();
			params.setMargins(0, builder.extraMargin, 0, builder.extraMargin);
			views.get(R.id.txt_message).setLayoutParams(params);
		}

		// Dismisses on a click that reaches the outer container itself; clicks on child views that
		// consume them do not get here.
		if (builder.cancelableTouchOutside) {
			views.get(R.id.lay_dialog_container).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dismiss();
				}
			});
		}

		// This sets top and bottom padding to 0, so it overrides the 16dp top padding applied
		// above when the message is missing.
		if (builder.paddingMessage != null) {
			views.get(R.id.lay_container).setPadding(builder.paddingMessage, 0, builder.paddingMessage, 0);
		}

		if (builder.paddingTopBottomMessage != null) {
			views.get(R.id.txt_message).setPadding(views.get(R.id.txt_message).getPaddingLeft(), builder.paddingTopBottomMessage,
					views.get(R.id.txt_message).getPaddingRight(), builder.paddingTopBottomMessage);
		}

		views.getTextView(R.id.txt_message).setGravity(builder.messageGravity);
		applyBackgrounds();

		// Returning here also skips checkboxes. The Builder constructor always creates the button
		// list, so this only stops a builder whose list was never set.
		if (builder.buttons == null) return;

		// Buttons and checkboxes share lay_btn_container, so this order decides which group comes
		// first and also shifts the indices reported to the listeners.
		if (builder.checkboxesOnTop) {
			addCheckBoxes();
			addButtons();
		} else {
			addButtons();
			addCheckBoxes();
		}
	}

	/**
	 * Builds one shared click listener and then adds a view per DialogButton. Each listener
	 * dismisses first, unless dismissListener exists and its shouldDismissOnClick returns false,
	 * and only then notifies the builder's listener.
	 */
	private void addButtons() {
		View.OnClickListener clickListener = null;
		if (builder.clickListener != null) {
			clickListener = new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (dismissListener == null || dismissListener.shouldDismissOnClick()) {
						dismiss();
					}
					// The index is the button's position among all children of the container,
					// counting dividers and checkboxes. With two checkboxes on top, the first
					// button reports index 2. With one divider above the second button, that
					// button reports index 2.
					int index = ((ViewGroup) v.getParent()).indexOfChild(v);
					builder.clickListener.onCompositeClick(BaseRoundDialog.this, index);
				}
			};
		} else {
			clickListener = new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (dismissListener == null || dismissListener.shouldDismissOnClick()) {
						dismiss();
					}
				}
			};
		}

		// A button flagged drawLineAbove gets a divider in its own colour inserted just before it.
		for (Builder.DialogButton button : builder.buttons) {

			if (button.drawLineAbove) {
				View view = createDividerView(button.colorRes);
				views.getViewGroup(R.id.lay_btn_container).addView(view);
			}
			// Any orientation value other than 1 switches the container to horizontal.
			// createButton then gives each button equal weight.
			if(builder.buttonsOrientation != 1)
			{
				((LinearLayout) views.getViewGroup(R.id.lay_btn_container)).setOrientation(LinearLayout.HORIZONTAL);
			}

			views.getViewGroup(R.id.lay_btn_container).addView(createButton(button.name, button.colorRes, button.buttonWithStroke, clickListener, button.enabled));
		}
	}

	private View createDividerView(int colorRes) {
		View vertical = new View(getActivity());
		vertical.setBackgroundColor(getActivity().getResources().getColor(colorRes));
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				DisplayUtils.get().dpToPx(1));
		layoutParams.topMargin = DisplayUtils2.fromDpToPx(10);
		layoutParams.bottomMargin = DisplayUtils2.fromDpToPx(MARGIN_16);
		vertical.setLayoutParams(layoutParams);
		return vertical;
	}

	/**
	 * Adds one CheckBox per builder string to the button container and records each in checkBoxes.
	 * Without a checkListener a no-op listener is attached, so toggling reports nothing.
	 */
	private void addCheckBoxes() {
		CompoundButton.OnCheckedChangeListener listener = null;
		if (builder.checkListener != null) {
			listener = new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					// As with buttons, the index counts every child of the container. If
					// checkboxes follow three buttons, the first checkbox reports index 3.
					int index = ((ViewGroup) buttonView.getParent()).indexOfChild(buttonView);
					builder.checkListener.onCompositeCheck(BaseRoundDialog.this, index, isChecked);
				}
			};
		} else {
			listener = new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				}
			};
		}

		if (builder.checkboxes != null) {
			checkBoxes = new ArrayList<>(builder.checkboxes.size());
			for (String string : builder.checkboxes) {
				CheckBox checkBox = createCheckBox(string);
				checkBox.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
				checkBox.setOnCheckedChangeListener(listener);
				views.getViewGroup(R.id.lay_btn_container).addView(checkBox);
				checkBoxes.add(checkBox);
			}
		}
	}

	private CheckBox createCheckBox(String name) {
		CheckBox checkBox = new CheckBox(getActivity());
		checkBox.setText(name);
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		layoutParams.gravity = Gravity.CENTER;
		layoutParams.bottomMargin = DisplayUtils2.fromDpToPx(MARGIN_16);
		checkBox.setLayoutParams(layoutParams);

		return checkBox;
	}

	/**
	 * Convenience for subclasses: takes a string resource and always yields an enabled, filled
	 * button.
	 */
	protected Button createButtonRes(int text, int colorRes, View.OnClickListener listener) {
		return createButton(getString(text), colorRes, false, listener, true);
	}

	/**
	 * Creates a 18sp bold button. A filled style uses a colorRes background with white text. A
	 * stroke style uses a white background with a colorRes border and colorRes text. In both cases
	 * the corners use buttonCornerRadius.
	 */
	protected Button createButton(String text, int colorRes, boolean buttonWithStroke, View.OnClickListener listener, boolean enabled) {
		Button button = new Button(getActivity());
		button.setEnabled(enabled);
		// Disabled buttons are drawn at half opacity and do not receive clicks.
		if(!enabled)
			button.setAlpha(0.5f);
		button.setText(text);
		button.setOnClickListener(listener);
		button.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
		if (!buttonWithStroke) {
			button.setBackground(createButtonDrawable(buttonCornerRadius, colorRes));
			button.setTextColor(getResources().getColor(R.color.white));
		} else {
			button.setBackground(createButtonDrawableWithStroke(buttonCornerRadius, colorRes));
			button.setTextColor(getResources().getColor(colorRes));
		}

		button.setMinWidth(DisplayUtils2.fromDpToPx(100));
		button.setTypeface(Typeface.SANS_SERIF, Typeface.BOLD);

		// Horizontal padding is a raw 4 pixels, while vertical padding is converted from 10dp.
		final int pad = DisplayUtils.get().dpToPx(10);
		button.setPadding(4, pad, 4, pad);

		LinearLayout.LayoutParams layoutParams;

		layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);

		// Defaults to full width. In horizontal mode width is 0 with weight 1, so each button
		// takes an equal share. Three buttons each get a third of the row, minus 4dp margins on
		// each side.
		if (builder != null) {
			button.setAllCaps(builder.buttonAllCaps);
			if (builder.buttonsOrientation == null)
				builder.buttonsOrientation = (Integer) LinearLayout.VERTICAL;
			// Unboxes the Integer; the null check just above makes this comparison avoid a null
			// value.
			if (builder.buttonsOrientation == LinearLayout.HORIZONTAL) {
				layoutParams = new LinearLayout.LayoutParams(0,
						ViewGroup.LayoutParams.WRAP_CONTENT, 1.0f);
				layoutParams.topMargin = DisplayUtils2.fromDpToPx(10);
				layoutParams.leftMargin = DisplayUtils2.fromDpToPx(4);
				layoutParams.rightMargin = DisplayUtils2.fromDpToPx(4);
			}
		}

		layoutParams.gravity = Gravity.CENTER;
		layoutParams.bottomMargin = DisplayUtils2.fromDpToPx(MARGIN_16);
		button.setLayoutParams(layoutParams);
		button.setGravity(Gravity.CENTER);
		return button;
	}

	protected RadioButton createRadioButton(String text) {
		RadioButton button = new RadioButton(getActivity());
		button.setText(text);
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		layoutParams.gravity = Gravity.CENTER;
		layoutParams.bottomMargin = DisplayUtils2.fromDpToPx(MARGIN_16);
		layoutParams.topMargin = DisplayUtils2.fromDpToPx(MARGIN_16);
		button.setLayoutParams(layoutParams);
		button.setButtonDrawable(getResources().getDrawable(R.drawable.rb_coach_alarm));
		button.setPadding(DisplayUtils2.fromDpToPx(5), 0, 0, 0);
		return button;
	}

	protected RadioGroup createRadioGroup() {
		RadioGroup group = new RadioGroup(getActivity());
		group.setLayoutParams(
				new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		return group;
	}
	/**
	 * Subclasses may override to pick another theme; it runs from onCreate.
	 */
	protected void setDialogStyle() {
		setStyle(STYLE_NORMAL, android.R.style.Theme_Black_NoTitleBar);
	}
	/**
	 * Reads the state of the checkbox at the given position in checkBoxes, counted only among
	 * checkboxes, unlike the container index passed to the check listener.
	 */
	public boolean isCheckedAt(int index) {
		if (index > checkBoxes.size()) {
			throw new IllegalArgumentException(" The index cannot be bigger than " + checkBoxes.size());
		}
		return checkBoxes.get(index).isChecked();
	}

	/**
	 * The outer radii run top-left, top-right, bottom-right, bottom-left as x,y pairs. Only the
	 * first four values are set, so only the top corners are rounded. A null inset means no inner
	 * cut-out, so the shape is filled.
	 */
	protected Drawable createTitleBackground() {
		float radius = cornerRadius;
		float[] radi = {radius, radius, radius, radius, 0, 0, 0, 0};
		RoundRectShape r = new RoundRectShape(radi, null, new float[8]);
		ShapeDrawable shapeDrawable = new ShapeDrawable(r);
		shapeDrawable.getPaint().setColor(getActivity().getResources().getColor(titleColorRes));
		return shapeDrawable;
	}
	/**
	 * Mirrors the title shape with only the bottom corners rounded. Stacked under the title, the
	 * two form one card rounded at all four corners.
	 */
	protected Drawable createContentBackground() {
		float r = cornerRadius;
		float[] radi = {0, 0, 0, 0, r, r, r, r};
		RoundRectShape shape = new RoundRectShape(radi, null, new float[8]);
		ShapeDrawable shapeDrawable = new ShapeDrawable(shape);
		shapeDrawable.getPaint().setColor(getActivity().getResources().getColor(R.color.white));
		return shapeDrawable;
	}

	/**
	 * Uses cornerRadius and titleColorRes, so it must run after onCreateFinished has copied them
	 * from the builder.
	 */
	protected void applyBackgrounds() {
	views.getTextView(R.id.txt_title).setBackground(createTitleBackground());
	views.getViewGroup(R.id.lay_container).setBackground(createContentBackground());
}

	/**
	 * Static and resolved through the application resources, so it works without an attached
	 * activity. Both states are fully rounded rectangles in colorRes. The pressed state uses the
	 * colour Utils.darker returns for factor 0.80.
	 */
	public static Drawable createButtonDrawable(int radius, int colorRes) {
		float radius1 = radius;
		int activeColor = BWCApp.getApp().getResources().getColor(colorRes);
		RoundRectShape r = new RoundRectShape(new float[]{radius1, radius1, radius1, radius1, radius1, radius1,
				radius1, radius1}, null, new float[]{0, 0, 0, 0, 0, 0, 0, 0});
		ShapeDrawable shape1 = new ShapeDrawable(r);
		shape1.getPaint().setColor(activeColor);
		int pressedColor = Utils.darker(activeColor, 0.80f);
		RoundRectShape pressed = new RoundRectShape(new float[]{radius1, radius1, radius1, radius1, radius1, radius1,
				radius1, radius1}, null, new float[]{0, 0, 0, 0, 0, 0, 0, 0});
		ShapeDrawable shape = new ShapeDrawable(pressed);
		shape.getPaint().setColor(pressedColor);

		StateListDrawable drawable = new StateListDrawable();
		// StateListDrawable uses the first matching state, so the pressed entry must be added
		// before WILD_CARD, which matches every state.
		drawable.addState(new int[]{android.R.attr.state_pressed}, shape);
		drawable.addState(StateSet.WILD_CARD, shape1);
		return drawable;
	}
	/**
	 * Builds white rounded rectangles with a 2dp colorRes border. The pressed one takes a darker
	 * white from Utils.darker, and it is ordered before the wildcard for the same first-match
	 * reason.
	 */
	public static Drawable createButtonDrawableWithStroke(int radius, int colorRes) {
		int activeColor = BWCApp.getApp().getResources().getColor(R.color.white);
		GradientDrawable gd = new GradientDrawable();
		gd.setColor(activeColor);
		gd.setCornerRadius(radius);
		gd.setStroke(DisplayUtils2.fromDpToPx(2), BWCApp.getApp().getResources().getColor(colorRes));
		int pressedColor = Utils.darker(activeColor, 0.80f);

		GradientDrawable gd2 = new GradientDrawable();
		gd2.setColor(pressedColor);
		gd2.setCornerRadius(radius);
		gd2.setStroke(DisplayUtils2.fromDpToPx(2), BWCApp.getApp().getResources().getColor(colorRes));

		StateListDrawable drawable = new StateListDrawable();
		drawable.addState(new int[]{android.R.attr.state_pressed}, gd2);
		drawable.addState(StateSet.WILD_CARD, gd);
		return drawable;
	}



	/**
	 * Forwards every dismissal, including back presses and outside taps, to dismissListener when
	 * one is set.
	 */
	@Override
	public void onDismiss(DialogInterface dialog) {
		super.onDismiss(dialog);
		if (dismissListener != null) {
			dismissListener.onDismiss();
		}
	}

	/**
	 * Returns false before the dialog exists or after it has been released, instead of calling
	 * into a null dialog.
	 */
	public boolean isShowing() {
		if (getDialog() != null) {
			return getDialog().isShowing();
		}

		return false;
	}

	/**
	 * Serializable so it can travel in the fragment arguments. Fields marked transient are skipped
	 * by Java serialization, so if the builder is read back from a serialized form, the listeners
	 * and context are null. Buttons then only dismiss.
	 */
	public static class Builder implements Serializable {
		/**
		 * Receives the container index described in addButtons; setClickListener never stores null
		 * here.
		 */
		transient OnCompositeClickListener clickListener;
		transient OnCompositeCheckListener checkListener;

		String title = "Dialog";
		String message = "";
		String subTitle;
		String htmlMessage;
		Spannable spannable;
		Integer paddingMessage = null;
		private transient Context context;
		boolean hasNegativeButton;
		Integer extraMargin;
		private boolean addButtonCalled = false;
		Integer buttonsOrientation = LinearLayout.VERTICAL;
		Integer messageGravity = Gravity.CENTER;
		int buttonDefaultColorRes;

		private List<DialogButton> buttons;
		private List<String> checkboxes;
		boolean cancelableTouchOutside;

		int cornerRadius;
		int buttonCornerRadius;

		boolean checkboxesOnTop = false;

		int titleColorRes;
		boolean textAllCaps = true;
		boolean buttonAllCaps = true;
		Integer paddingTopBottomMessage = null;
		Integer titlePadding;

		/**
		 * The colour resource serves as both the default button colour and the title background.
		 * Radii start from the same dp defaults as the dialog fields, converted to pixels.
		 */
		public Builder(Context context, int buttonDefaultColor) {
			this.buttonDefaultColorRes = buttonDefaultColor;
			this.titleColorRes = buttonDefaultColor;
			this.cornerRadius = DisplayUtils2.fromDpToPx(DEFAULT_DIALOG_RADIUS);
			this.buttonCornerRadius = DisplayUtils2.fromDpToPx(DEFAULT_BUTTON_RADIUS);
			this.context = context;
			this.buttons = new ArrayList<>();
			this.paddingMessage = null;
			this.paddingTopBottomMessage = null;
		}

		public Builder(Context context, Module module) {
			this(context, module.color);
		}

		public Builder setButtonAllCaps(boolean buttonAllCaps) {
			this.buttonAllCaps = buttonAllCaps;
			return this;
		}

		/**
		 * Each call creates a new dialog around this same builder object, so any later change to
		 * the builder applies to every dialog made from it.
		 */
		public BaseRoundDialog create() {
			BaseRoundDialog dialog = new BaseRoundDialog();
			Bundle args = new Bundle();
			args.putSerializable(ARG_BUILDER, this);
			dialog.setArguments(args);
			return dialog;
		}

		public Builder setCheckListener(OnCompositeCheckListener checkListener) {
			this.checkListener = checkListener;
			return this;
		}

		public Builder setTitle(String title) {
			this.title = title;
			return this;
		}

		public Builder setMessage(String message) {
			this.message = message;
			return this;
		}

		public Builder setCornerRadius(int radius) {
			this.cornerRadius = radius;
			return this;
		}

		public Builder setTextAllCaps(boolean textAllCaps) {
			this.textAllCaps = textAllCaps;
			return this;
		}

		public Builder setButtonsOrientation(int orientation) {
			this.buttonsOrientation = orientation;
			return this;
		}

		/**
		 * Resolved at once through the constructor's context, so the text is fixed when the setter
		 * is called rather than when the dialog is shown.
		 */
		public Builder setMessageRes(int message) {
			this.message = context.getString(message);
			return this;
		}


		public Builder setMessageGravity(int gravity) {
			this.messageGravity = gravity;
			return this;
		}

		/**
		 * Expects a dimension resource id and stores its pixel size. The value becomes the
		 * container's left and right padding in onCreateFinished.
		 */
		public Builder setPaddingMessage(int paddingMessage) {
			this.paddingMessage = context.getResources().getDimensionPixelSize(paddingMessage);
			return this;
		}

		/**
		 * Also takes a dimension resource, but resolves it through the application context rather
		 * than the builder's context.
		 */
		public Builder setPaddingTopBottomMessage(int paddingTopBottomMessage) {
			this.paddingTopBottomMessage = BWCApp.getAppContext().getResources().getDimensionPixelSize(paddingTopBottomMessage);
			return this;
		}

		/**
		 * In pixels, on every side of the title.
		 */
		public Builder setTitlePadding(int titlePadding) {
			this.titlePadding = titlePadding;
			return this;
		}

		public Builder setSubTitleRes(int subtitle) {
			this.subTitle = context.getString(subtitle);
			return this;
		}

		public Builder setTitleRes(int newTitle) {
			this.title = context.getString(newTitle);
			return this;
		}

		public Builder addCheckboxRes(int checkboxRes) {
			addCheckbox(context.getString(checkboxRes));
			return this;
		}

		public Builder addButtonText(String buttonName) {
			addButton(buttonName);
			return this;
		}

		public Builder addStrokeButton(String name) {
			DialogButton dialogButton = new DialogButton(name, buttonDefaultColorRes, false, true);
			buttons.add(dialogButton);
			return this;
		}

		public Builder setCheckboxesOnTop(boolean checkboxesOnTop) {
			this.checkboxesOnTop = checkboxesOnTop;
			return this;
		}

		/**
		 * Indexes the buttons list in the order they were added, so the button must already exist;
		 * List.get throws for an index past the end.
		 */
		public Builder disableButton( int index){
			buttons.get(index).enabled = false;
			return this;
		}

		/**
		 * Adds a filled button in the default colour with no divider. The null check covers a list
		 * that was never created, although both constructors already create it.
		 */
		public Builder addButton(String name) {
			addButtonCalled = true;
			if (buttons == null) {
				buttons = new ArrayList<>();
			}
			buttons.add(new DialogButton(name, buttonDefaultColorRes));
			return this;
		}

		public Builder addButtonRes(int name) {
			String text = context.getString(name);
			addButtonCalled = true;
			if (buttons == null) {
				buttons = new ArrayList<>();
			}
			buttons.add(new DialogButton(text, buttonDefaultColorRes));
			return this;
		}

		public Builder addCheckbox(String text) {
			if (checkboxes == null) {
				checkboxes = new ArrayList<>(2);
			}
			checkboxes.add(text);
			return this;
		}

		public Builder setButtonCornerRadius(int buttonCornerRadius) {
			this.buttonCornerRadius = buttonCornerRadius;
			return this;
		}

		/**
		 * A null argument leaves any earlier listener in place instead of clearing it.
		 */
		public Builder setClickListener(OnCompositeClickListener rbClickListener) {
			if (rbClickListener != null) {
				this.clickListener = rbClickListener;
			}
			return this;
		}

		public Builder addButtonFromContext(Context context, int nameRes) {
			String buttonName = context.getString(nameRes);
			addButton(buttonName);
			return this;
		}

		/**
		 * Adds one button per resource id, in array order, resolved through the context given here
		 * rather than the builder's own.
		 */
		public Builder addButtonsFromContext(Context context, int[] buttonNamesRes) {
			for (int buttonNameRes : buttonNamesRes) {
				addButtonFromContext(context, buttonNameRes);
			}
			return this;
		}

		/**
		 * In pixels, applied above and below the message.
		 */
		public Builder setExtraMargin(int extraMargin) {
			this.extraMargin = extraMargin;
			return this;
		}

		public Builder setCancelableTouchOutside(boolean cancelableTouchOutside) {
			this.cancelableTouchOutside = cancelableTouchOutside;
			return this;
		}

		/**
		 * One entry per generated button. drawLineAbove and buttonWithStroke select the divider
		 * and the outline style in addButtons and createButton. Clearing enabled fades the button
		 * and blocks its clicks.
		 */
		class DialogButton implements Serializable {
			int colorRes;
			String name;
			boolean drawLineAbove;
			boolean buttonWithStroke;
			boolean enabled = true;

			public DialogButton(String name, int colorRes) {
				this(name, colorRes, false, false);
			}

			public DialogButton(String name, int colorRes, boolean drawLineAbove, boolean buttonWithStroke) {
				super();
				this.colorRes = colorRes;
				this.name = name;
				this.drawLineAbove = drawLineAbove;
				this.buttonWithStroke = buttonWithStroke;
			}

		}

	}

	public interface OnCompositeClickListener extends Serializable {
		void onCompositeClick(DialogFragment fragment, int index);
	}

	public interface OnCompositeCheckListener extends Serializable {
		void onCompositeCheck(DialogFragment fragment, int index, boolean isChecked);
	}
}
