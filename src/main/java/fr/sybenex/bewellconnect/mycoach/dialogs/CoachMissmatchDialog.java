/*
 * Shows a rounded dialog with a title, a list of MissmatchItem rows and a vertical column of
 * buttons. Callers configure a Builder, and create() puts that Builder into the fragment
 * arguments; onCreateFinished reads it back and builds the views from it. The click listener and
 * context are transient, so after the arguments have been written out and restored they are null:
 * the buttons then only dismiss, and setTitleRes can no longer be used. Each button click
 * dismisses the dialog first and then, if a listener exists, reports the button's position.
 */
package fr.sybenex.bewellconnect.mycoach.dialogs;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.annotation.StringRes;

import com.paging.listview.PagingBaseAdapter;

import fr.sybenex.bewellconnect.R;
import fr.sybenex.bewellconnect.util2.DisplayUtils2;
import fr.sybenex.bewellconnect.dashboard.controllers.modules.Module;
import fr.sybenex.bewellconnect.mycoach.adapters.MissmatchListAdapter;
import fr.sybenex.bewellconnect.mycoach.data.holders.MissmatchItem;
import fr.sybenex.bewellconnect.zbase.dialogs.BaseRoundDialog;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import me.grantland.widget.AutofitHelper;

public class CoachMissmatchDialog extends BaseRoundDialog {

    private static final String ARG_BUILDER = "argsHolder";

    @Override
    protected int getLayoutRedId() {
        return R.layout.dialog_coach_missmatch;
    }

    @Override
    protected void onCreateFinished() {
        // With no Builder in the arguments the method stops here, leaving the layout without title
        // text, list rows or buttons.
        final Builder builder = (Builder) getArguments().getSerializable(ARG_BUILDER);
        if (builder == null) return;

        cornerRadius = DisplayUtils2.fromDpToPx(5);

        ListView lv_items = views.getListView(R.id.lv_items);

        titleColorRes = builder.titleColorRes;
        views.getTextView(R.id.txt_title).setText(builder.title);
        applyBackgrounds();

        PagingBaseAdapter<MissmatchItem> adapter = new MissmatchListAdapter(getActivity());
        // The list shows only what setCollection supplied, and the adapter is filled once here.
        adapter.addMoreItems(builder.collection);
        lv_items.setAdapter(adapter);

        //get the click listener of the buttons
        View.OnClickListener clickListener;
        if (builder.clickListener != null) {
            clickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                    // The index is the clicked button's position among its parent's children. For
                    // example, the third button added reports 2 when lay_btn_container holds only
                    // these buttons. dismiss() runs before the callback.
                    builder.clickListener.onCompositeClick(CoachMissmatchDialog.this, ((ViewGroup) v.getParent())
                            .indexOfChild(v));
                }
            };
        } else {
            clickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            };
        }

        //add the buttons to the dialog
        Button btn;
        // Buttons appear in the order they were added to the Builder, and all share one listener.
        // The container is set to vertical inside the loop, so with no buttons its orientation
        // stays as the layout defines it.
        for (Builder.DialogButton button : builder.buttons) {

            ((LinearLayout) views.getViewGroup(R.id.lay_btn_container)).setOrientation(LinearLayout.VERTICAL);

            btn = createButton(button.name, button.colorRes, button.buttonWithStroke, clickListener, true);

            // Keeps the label on one line, with AutofitHelper shrinking the text size so a long
            // label fits the button width instead of wrapping.
            btn.setMaxLines(1);
            btn.setSingleLine();
            AutofitHelper.create(btn).setEnabled(true);
            views.getViewGroup(R.id.lay_btn_container).addView(btn);
        }
    }

    @SuppressWarnings("serial")
    public static class Builder implements Serializable {
        String title = "Dialog";
        transient BaseRoundDialog.OnCompositeClickListener clickListener;
        List<MissmatchItem> collection;
        int titleColorRes;
        int buttonDefaultColorRes;
        List<DialogButton> buttons;

        private transient Context context;

        boolean cancelableTouchOutside;


        /**
         * Buttons default to the title colour, so every button added through addButton or
         * addStrokedButton uses titleColorRes.
         */
        public Builder(Context context, int titleColorRes) {
            this.titleColorRes = titleColorRes;
            this.buttonDefaultColorRes = titleColorRes;
            this.context = context;
            buttons = new ArrayList<>();
        }

        /**
         * Uses the module's color field as both the title colour and the default button colour.
         */
        public Builder(Context context, Module module) {
            this(context, module.color);
        }

        /**
         * Needs the constructor's context, so it must be called before create() and on a Builder
         * that has not been restored from serialized form.
         */
        public Builder setTitleRes(@StringRes int titleRes) {
            title = context.getString(titleRes);
            return this;
        }

        /**
         * add a button in the dialog
         *
         * @param context
         * @param buttonRes
         * @return Builder
         */

        public Builder addButtonRes(Context context, @StringRes int buttonRes) {
            addButton(context.getString(buttonRes));
            return this;
        }

        /**
         * @param context
         * @param buttonRes
         * @return Builder
         */

        public Builder addButtonResList(Context context, int[] buttonRes) {
            // Adds one default button per string resource, in array order. An empty array adds
            // none.
            for (int buttonName : buttonRes) {
                addButtonRes(context, buttonName);
            }
            return this;
        }

        /**
         * @param clickListener
         * @return Builder
         */
        public Builder setClickListener(BaseRoundDialog.OnCompositeClickListener clickListener) {
            this.clickListener = clickListener;
            return this;
        }

        /**
         * add a button at the end
         *
         * @param name
         * @return Builder
         */
        public Builder addButton(String name) {
            if (this.buttons == null) {
                this.buttons = new ArrayList<>();
            }
            // Each button gets buttonDefaultColorRes, with no stroke and no line above, and is
            // appended after the buttons added so far.
            DialogButton btn = new DialogButton(name, buttonDefaultColorRes);
            this.buttons.add(btn);
            return this;
        }

        /**
         * set the missmatch item collection
         *
         * @param collection
         * @return
         */
        public Builder setCollection(List<MissmatchItem> collection) {
            this.collection = collection;
            return this;
        }

        /**
         * creating the dailog
         * @return CoachMissmatch Dialog
         */
        public CoachMissmatchDialog create() {
            // The dialog is built with its no-argument constructor, and all settings go through
            // the arguments, so a dialog recreated by the system finds them there.
            CoachMissmatchDialog dialog = new CoachMissmatchDialog();
            Bundle args = new Bundle();
            args.putSerializable(ARG_BUILDER, this);
            dialog.setArguments(args);
            return dialog;
        }

        /**
         * add stroked button
         * @param buttonRes
         * @return
         */
        public Builder addStrokedButton(String buttonRes) {
            // Appends a stroked button in the default colour, with no line above.
            DialogButton btn = new DialogButton(buttonRes, buttonDefaultColorRes, false, true);
            buttons.add(btn);
            return this;
        }

        /**
         * A non-static inner class, so each instance holds a reference to its enclosing Builder,
         * which is Serializable too.
         */
        class DialogButton implements Serializable {
            String name;
            int colorRes;
            boolean buttonWithStroke;
            boolean drawLineAbove;

            public DialogButton(String name, int colorRes) {
                this(name, colorRes, false, false);
            }

            public DialogButton(String name, int colorRes, boolean drawLineAbove, boolean buttonWithStroke) {
                this.colorRes = colorRes;
                this.name = name;
                this.drawLineAbove = drawLineAbove;
                this.buttonWithStroke = buttonWithStroke;
            }
        }

    }
}
