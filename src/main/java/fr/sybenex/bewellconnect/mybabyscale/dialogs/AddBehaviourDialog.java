/*
 * Shows a grid of behaviour icons in a dialog and reports the chosen behaviour keys to the host
 * activity. A Builder holds the preselected keys and is stored whole in the fragment arguments.
 * onCreateFinished reads it back and fills the grid with every key from BehaviourManager, marking
 * a copy of the preselected ones. Cancel and OK both call the same listener method before
 * dismissing, so the host cannot tell them apart. The host activity must implement
 * BehaviourSelectionListener, or onAttach throws.
 */
package fr.sybenex.bewellconnect.mybabyscale.dialogs;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;

import com.dralerio.utils.Logs;

import fr.sybenex.bewellconnect.R;
import fr.sybenex.bewellconnect.babyscale.adapter.BehaviourGridAdapter;
import fr.sybenex.bewellconnect.babyscale.behaviour.BehaviourManager;
import fr.sybenex.bewellconnect.mygluco.dialogs.BaseRoundContainerDialog;

import java.io.Serializable;
import java.util.ArrayList;

public class AddBehaviourDialog extends BaseRoundContainerDialog {
    private static final String TAG = "AddBehaviourDialog";
    /**
     * Set only in onAttach, from the host activity, so it is null until the dialog is attached.
     */
    private BehaviourSelectionListener listener;
    private BehaviourGridAdapter adapter;

    @Override
    protected int getContentLayoutId() {
        return R.layout.gluco_add_timeslot_info_dialog;
    }

    @Override
    protected void linkUI() {
        super.linkUI();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // A host that does not implement the interface fails at attach time with this message, not
        // later on a button click.
        try {
            listener = (BehaviourSelectionListener) activity;
        } catch (ClassCastException e) {
            Logs.d(TAG, e.toString());
            throw new ClassCastException(activity.toString()
                    + " must implement onBehaviourDataSelected");
        }
    }


    @Override
    protected void onCreateFinished() {
        super.onCreateFinished();
        // Must run before initAdapter, which reads selectedData from this builder; the dialog
        // therefore has to be created through Builder.build() so the arguments exist.
        this.builder = (DialogBuilder) getArguments().getSerializable("argsBuilder");

        getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        initAdapter();
    }

    @Override
    protected void setListeners() {
        super.setListeners();

        // Cancel reports the original selection unchanged
        addButton(android.R.string.cancel, R.color.baby_scale, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onBehaviourDataSelected(((Builder) builder).selectedData);
                dismiss();
            }
        });
        addButton(android.R.string.ok, R.color.baby_scale, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onBehaviourDataSelected(adapter.getSelectedItems());
                dismiss();
            }
        });
    }

    private void initAdapter() {
        ArrayList<String> behaviourKeys = BehaviourManager.getInstance().getBehaviourKeys();
        // Copied so that ticking items in the grid never changes the builder's list, which Cancel
        // still hands back as it was; a null selectedData would throw here, so setSelectedData
        // must be given a list.
        ArrayList<String> selectedItems = new ArrayList<>(((Builder) builder).selectedData);
        adapter = new BehaviourGridAdapter(getActivity(), behaviourKeys, selectedItems, true);
        views.getGridView(R.id.gv_icons).setAdapter(adapter);
    }

    public static class Builder extends DialogBuilder<AddBehaviourDialog, Builder> implements Serializable {

        protected ArrayList<String> selectedData;

        /**
         * The context is ignored; the method only keeps the call chain going.
         */
        public Builder withContext(Context context) {
            return this;
        }

        public Builder setSelectedData(ArrayList<String> selectedData) {
            this.selectedData = selectedData;
            return this;
        }

        public AddBehaviourDialog build() {
            AddBehaviourDialog dialog = new AddBehaviourDialog();
            Bundle args = new Bundle();
            // The builder itself is the argument, so every field it keeps must be serializable;
            // selectedData is a String ArrayList.
            args.putSerializable("argsBuilder", this);
            dialog.setArguments(args);
            return dialog;
        }
    }

    public interface BehaviourSelectionListener {
        void onBehaviourDataSelected(ArrayList<String> selectedData);
    }
}
