/*
 * Round dialog fragment whose title, message, picture, custom content and buttons come from a
 * serializable Builder. build stores that Builder in the fragment arguments under ARG_BUILDER, and
 * onCreateFinished reads it back, fills the layout, applies backgrounds and then creates one
 * button per DialogButton with a shared click listener. Button clicks dismiss the dialog and, when
 * a composite listener was set, report the clicked view's index within the button container.
 */
package fr.sybenex.bewellconnect.profile.dialogs;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.dralerio.utils.DisplayUtils;

import fr.sybenex.bewellconnect.R;
import fr.sybenex.bewellconnect.util2.DisplayUtils2;
import fr.sybenex.bewellconnect.dashboard.controllers.modules.Module;
import fr.sybenex.bewellconnect.zbase.dialogs.BaseRoundDialog;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Dynamic round dialog (rounded background, colored buttons, etc). See {@link Builder#addButton(String)} and
 * {@link Builder#setClickListener(OnCompositeClickListener)}.
 */
public class BaseRoundDialogWithPicture extends BaseRoundDialog {
	private static final String ARG_BUILDER = "argsHolder";

	@Override
	protected int getLayoutRedId() {
		return R.layout.base_round_dialog_with_picture;
	}

	@Override
	protected void onCreateFinished() {
		// Without a Builder nothing below runs. Its transient fields (listener, context and view)
		// are not written when the arguments are serialized, so they are null in a Builder
		// restored that way.
		final BaseRoundDialogWithPicture.Builder builder = (Builder) getArguments().getSerializable(ARG_BUILDER);
		if (builder == null) return;
		titleColorRes = builder.titleColorRes;
		views.getTextView(R.id.txt_title).setText(builder.title);
		// An empty or null message hides the message view instead of showing a blank line.
		if (!TextUtils.isEmpty(builder.message)) {
            views.getTextView(R.id.txt_message).setVisibility(View.VISIBLE);
			views.getTextView(R.id.txt_message).setText(builder.message);
		}
        else {
            views.getTextView(R.id.txt_message).setVisibility(View.GONE);
        }

		if (builder.cancelableTouchOutside) {
			views.get(R.id.lay_dialog_container).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					dismiss();
				}
			});
		}

		// A custom layout and a custom view may both be set; the inflated layout goes in first,
		// then the view, in the same container.
		if (builder.customLayoutId != 0) {
			LayoutInflater inflater = LayoutInflater.from(builder.context);
			views.getViewGroup(R.id.lay_container_custom).addView(inflater.inflate(builder.customLayoutId, null));
		}

		if (builder.view != null) views.getViewGroup(R.id.lay_container_custom).addView(builder.view);

		if (builder.imageResId != 0) views.getImageView(R.id.imv_dialog).setImageResource(builder.imageResId);

		//create style for dialog
		applyBackgrounds();
		// Backgrounds are already applied above, so a null button list still yields a styled
		// dialog, just with no buttons.
		if (builder.buttons == null) return;
		View.OnClickListener buttonsListener;
		if (builder.clickListener != null) {
			buttonsListener = new View.OnClickListener() {
				@Override
				public void onClick(View view) {
                    // dismiss runs before the callback. The index counts every child of the
                    // container, dividers included: with buttons A and B where B has a line above,
                    // B reports 2, not 1.
                    dismiss();
					builder.clickListener.onCompositeClick(BaseRoundDialogWithPicture.this, ((ViewGroup) view.getParent()).indexOfChild(view));
				}
			};
		} else {
			buttonsListener = new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dismiss();
				}
			};
		}

		// Create and add buttons
		for (Builder.DialogButton dialogButton : builder.buttons) {
			if (dialogButton.drawLineAbove) {
				View line = createDividerView(dialogButton.colorRes);
				views.getViewGroup(R.id.lay_btn_container).addView(line);
			}
			views.getViewGroup(R.id.lay_btn_container).addView(createButton(dialogButton.name, dialogButton.colorRes, dialogButton.buttonWithStroke, buttonsListener, true));
		}
	}



	private View createDividerView(int color) {
		View view = new View(getActivity());
		view.setBackgroundColor(getActivity().getResources().getColor(color));
		// Full-width line one dp tall, with 10 dp above and 16 dp below.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, DisplayUtils.get().dpToPx(1));
		params.topMargin = DisplayUtils2.fromDpToPx(10);
        params.bottomMargin = DisplayUtils2.fromDpToPx(16);
		view.setLayoutParams(params);
		return view;
	}

	/**
	 * Setters return this for chaining; only the non-transient fields survive serialization of the
	 * arguments.
	 */
	public static class Builder implements Serializable {
		String message = "";
		String title = "Dialog";
 		int titleColorRes;
		int buttonDefaultColorRes;
		List<DialogButton> buttons;
		transient BaseRoundDialog.OnCompositeClickListener clickListener;
		transient private Context context;
		boolean cancelableTouchOutside;
		int customLayoutId;
		int imageResId;
		transient View view;

		/**
		 * The title color starts as the default button color, and every button added by addButton
		 * takes buttonDefaultColorRes.
		 */
		public Builder(Context context, int buttonDefaultColorRes) {
			this.buttonDefaultColorRes = buttonDefaultColorRes;
			this.titleColorRes = buttonDefaultColorRes;
			this.context = context;
			this.buttons = new ArrayList<>();
		}

		public Builder(Context context, Module module) {
			this(context, module.color);
		}

		public Builder addButtonFromResource(Context context, int buttonTextResId) {
			return addButton(context.getString(buttonTextResId));
		}

		public Builder setView(View view) {
			this.view =  view;
			return this;
		}

		public Builder setClickListener(OnCompositeClickListener clickListener) {
			this.clickListener = clickListener;
			return this;
		}

		public Builder addButton(String buttonText) {
			// Recreates the list if it is null, so buttons can always be appended.
			if (buttons == null) buttons = new ArrayList<DialogButton>();
			buttons.add(new DialogButton(buttonText, buttonDefaultColorRes));
			return this;
		}

		public BaseRoundDialogWithPicture.Builder setCancelableTouchOutside(boolean b) {
			cancelableTouchOutside = b;
			return this;
		}

		public BaseRoundDialogWithPicture build() {
			BaseRoundDialogWithPicture dialogCustom = new BaseRoundDialogWithPicture();
			Bundle arguments = new Bundle();
			arguments.putSerializable(ARG_BUILDER, this);
			dialogCustom.setArguments(arguments);
			return dialogCustom;
		}


		public BaseRoundDialogWithPicture.Builder setTitle(String title) {
			this.title = title;
			return this;
		}

		/**
		 * Non-static inner class, so serializing a DialogButton also serializes its enclosing
		 * Builder; the two-argument constructor means no divider and no stroke.
		 */
		class DialogButton implements Serializable {
			public DialogButton(String s, int colorRes) {
				this(s, colorRes, false, false);
			}
			public DialogButton(String s, int colorRes, boolean drawLineAbove, boolean buttonWithStroke) {
				this.colorRes = colorRes;
				this.name = s;
				this.drawLineAbove = drawLineAbove;
                this.buttonWithStroke = buttonWithStroke;
			}
            boolean buttonWithStroke;
			boolean drawLineAbove;
			int colorRes;
			String name;
		}
	}
}
