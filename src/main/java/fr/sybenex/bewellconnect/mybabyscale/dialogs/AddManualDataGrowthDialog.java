/*
 * Shows a read-only list of growth entries in a rounded dialog with Done and Cancel buttons. A
 * Builder sorts the entries, stores the title and colour, and is put into the fragment arguments;
 * onCreateFinished reads it back, styles the buttons and title, and fills a GrowthPickerAdapter.
 * Done passes the builder's own list to the listener unchanged and Cancel only dismisses.
 */
package fr.sybenex.bewellconnect.mybabyscale.dialogs;

import android.content.Context;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import fr.sybenex.bewellconnect.R;
import fr.sybenex.bewellconnect.babyscale.adapter.GrowthPickerAdapter;
import fr.sybenex.bewellconnect.dashboard.controllers.modules.Module;
import fr.sybenex.bewellconnect.mybabyscale.data.holders.Growth;
import fr.sybenex.bewellconnect.util2.DisplayUtils2;
import fr.sybenex.bewellconnect.zbase.dialogs.BaseRoundDialog;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class AddManualDataGrowthDialog extends BaseRoundDialog {
    /**
     * Converted to pixels and passed to createButtonDrawable for both buttons.
     */
    private static final int DP_VALUE = 8;
    private static final String ARG_BUILDER = "argsHolderGrowth";
    /**
     * Read in onCreateFinished and used again later by the Done click to return the items.
     */
    private Builder builder2;
    private GrowthSelectionListener listener;
    private GrowthPickerAdapter adapter;

    public void setListener(GrowthSelectionListener listener) {
        this.listener = listener;
    }

    @Override
    protected int getLayoutRedId() {
        return R.layout.base_round_dialog_with_list;
    }

    @Override
    protected void onCreateFinished() {
        super.onCreateFinished();

        this.builder2 = (AddManualDataGrowthDialog.Builder) getArguments().getSerializable(ARG_BUILDER);
        // Without a builder the dialog returns here, leaving the list empty and the buttons
        // unstyled.
        if (this.builder2 == null) {
            return;
        }

        ListView listView = views.getListView(R.id.lv_contacts);
        // Not clickable and given an empty StateListDrawable selector, so rows show no press
        // highlight; the list is for display only.
        listView.setClickable(false);
        listView.setSelector(new StateListDrawable());

        views.getButton(R.id.btn_select).setBackground(createButtonDrawable(DisplayUtils2.fromDpToPx(DP_VALUE), R.color.baby_scale));
        views.getButton(R.id.btn_select).setText(getString(R.string.general_done));

        views.getButton(R.id.btn_cancel).setBackground(createButtonDrawable(DisplayUtils2.fromDpToPx(DP_VALUE), R.color.grey_85));

        this.titleColorRes = builder2.titleColorRes;
        views.getTextView(R.id.txt_title).setText(builder2.title);
        applyBackgrounds();

        adapter = new GrowthPickerAdapter(getActivity());

        // items is transient, so if the builder ever goes through serialization it comes back
        // null; an empty list is put in its place so the adapter and Done still get a list.
        if (builder2.items == null) {
            builder2.items = new ArrayList<>();
        }
        adapter.addMoreItems(builder2.items);

        listView.setAdapter(adapter);
    }

    @Override
    protected void setListeners() {
        super.setListeners();

        views.getButton(R.id.btn_select).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    // The same list instance the builder holds is returned, already in the order
                    // setItems gave it.
                    listener.onItemsSelected(builder2.items);
                }
                dismiss();
            }
        });

        views.getButton(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
    }


    public static class Builder implements Serializable {

        String title;

        int titleColorRes;

        /**
         * Transient, together with context: only title, colour and the flag survive serialization.
         */
        transient List<Growth> items;

        boolean cancelableTouchOutside;

        private transient Context context;

        public Builder(Context context, int titleColorRes) {
            this.title = "Dialog";
            this.titleColorRes = titleColorRes;
            this.context = context;
        }

        /**
         * The module's color field is used as the title colour resource.
         */
        public Builder(Context context, Module module) {
            this(context, module.color);
        }

        public Builder setTitleRes(int titleRes) {
            // Needs the transient context, so it must be called before the builder could be
            // serialized.
            this.title = context.getString(titleRes);
            return this;
        }

        public Builder setItems(List<Growth> items) {
            // Sorts the caller's own list in place by Growth's natural order, then reverses it,
            // giving descending order: a, b, c becomes c, b, a; a null or unmodifiable list makes
            // these calls throw.
            Collections.sort(items);
            Collections.reverse(items);
            this.items = items;
            return this;
        }

        public Builder setCancelableTouchOutside(boolean cancelableTouchOutside){
            this.cancelableTouchOutside = cancelableTouchOutside;
            return this;
        }

        public AddManualDataGrowthDialog build() {
            AddManualDataGrowthDialog dialog = new AddManualDataGrowthDialog();
            Bundle args = new Bundle();
            args.putSerializable(ARG_BUILDER, this);
            dialog.setArguments(args);
            return dialog;
        }
    }


    public interface GrowthSelectionListener {

        void onItemsSelected(List<Growth> itemsHolder);
    }

}
