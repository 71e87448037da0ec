/*
 * Shows a list of medications in a round dialog and sends a list of medications back to the target
 * fragment by calling its onActivityResult. The Builder is stored in the arguments under
 * "argsHolder" and read back in onCreateFinished. That step fills the adapter with the full
 * collection and marks the preselected entries. Each preselected entry is copied before the
 * adapter gets the preselection. Select returns the adapter's current selection and Cancel returns
 * those copies. Both buttons report RESULT_OK under the same extra key, so the receiver gets a
 * list either way.
 */
package fr.sybenex.bewellconnect.mygluco.dialogs;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import fr.sybenex.bewellconnect.R;
import fr.sybenex.bewellconnect.util2.DisplayUtils2;
import fr.sybenex.bewellconnect.dashboard.controllers.modules.Module;
import fr.sybenex.bewellconnect.mygluco.adapters.MedicationPickerAdapter;
import fr.sybenex.bewellconnect.mygluco.data.holders.Medication;
import fr.sybenex.bewellconnect.zbase.data.ListUtils;
import fr.sybenex.bewellconnect.zbase.dialogs.BaseRoundDialog;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Show a list of medications that could be picked.
 * <p>The dialog returns the list of selected medications.</p>
 */
public class MedicationPickerDialog extends BaseRoundDialog {

    private static final String ARG_BUILDER = "argsHolder";

    private MedicationPickerAdapter adapter;
    /**
     * Copies of the preselected medications, made when the dialog is created and returned on
     * Cancel.
     */
    private List<Medication> medicationCopies;

    @Override
    protected int getLayoutRedId() {
        return R.layout.base_round_dialog_with_list;
    }

    @Override
    protected void onCreateFinished() {
        // Without a builder in the arguments nothing is populated, and the early return also skips
        // creating the adapter.
        final Builder builder = (Builder) getArguments().getSerializable(ARG_BUILDER);
        if (builder == null) {
            return;
        }

        final ListView listView = views.getListView(R.id.lv_contacts);

        // customize the button backgrounds
        views.getButton(R.id.btn_select).setBackground(BaseRoundDialog.createButtonDrawable(DisplayUtils2.fromDpToPx(8), R.color.gluco));
        views.getButton(R.id.btn_cancel).setBackground(BaseRoundDialog.createButtonDrawable(DisplayUtils2.fromDpToPx(8), R.color.gluco));

        titleColorRes = builder.titleColorRes;

        if (builder.title != null) {
            views.getTextView(R.id.txt_title).setText(builder.title);
        }

        // change background colors
        applyBackgrounds();

        //make a copy
        medicationCopies = new ArrayList<>();
        // When ListUtils reports the preselection empty, the copy list stays empty and Cancel
        // returns an empty list.
        if (!ListUtils.isEmpty(builder.selectedMeds)) {
            for (Medication medication : builder.selectedMeds) {
                medicationCopies.add(new Medication(medication));
            }
        }

        // populate the medication list
        adapter = new MedicationPickerAdapter(getActivity());
        // The adapter is given the builder's own preselected objects, not the copies.
        adapter.addMoreItems(builder.collection);
        adapter.setSelectedMedications(builder.selectedMeds);
        listView.setAdapter(adapter);
    }

    @Override
    protected void setListeners() {
        super.setListeners();

        views.getButton(R.id.btn_select).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // return the selected medications to the target fragment
                Intent intentDetailsMedical = new Intent();
                // The raw cast needs the adapter's selection to be an ArrayList at run time.
                intentDetailsMedical.putParcelableArrayListExtra("DETAILS_MEDICAL_SELECTED_LIST_KEY", (ArrayList) adapter.getSelectedMedications());
                // A target fragment must have been set before showing. The result goes to it
                // directly, not through the activity.
                getTargetFragment().onActivityResult(getTargetRequestCode(), Activity.RESULT_OK, intentDetailsMedical);
                dismiss();
            }
        });

        views.getButton(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // return the original selection to the target fragment
                Intent intentDetailsMedical = new Intent();
                // Cancel also reports RESULT_OK, carrying the preselection as it stood when the
                // dialog was created.
                intentDetailsMedical.putParcelableArrayListExtra("DETAILS_MEDICAL_SELECTED_LIST_KEY", (ArrayList) medicationCopies);
                getTargetFragment().onActivityResult(getTargetRequestCode(), Activity.RESULT_OK, intentDetailsMedical);
                dismiss();
            }
        });
    }

    /**
     * The DialogBuilder used to build a MedicationPickerDialog instance.
     */
    public static class Builder implements Serializable {

        //region Fields
        String title = "Dialog";
        int titleColorRes;
        List<Medication> collection;
        List<Medication> selectedMeds;
        /**
         * Transient, so it is left out of the serialized arguments. setTitle resolves the text
         * right away, so only the string travels with the builder.
         */
        private transient Context context;
        boolean cancelableTouchOutside;
        //endregion

        /**
         * @param context used to get the title string if needed.
         * @param colorRes should be one of the <b>R.color.*</b> id's.
         */
        public Builder(Context context, int colorRes) {
            this.titleColorRes = colorRes;
            this.context = context;
        }

        /**
         * Takes the title colour from the module.
         */
        public Builder(Context context, Module module) {
            this(context, module.color);
        }

        /**
         * Without a context the title stays "Dialog".
         */
        public MedicationPickerDialog.Builder setTitle(int titleTextId) {
            if (context != null) {
                title = context.getString(titleTextId);
            }
            return this;
        }

        public Builder setCollection(List<Medication> collection) {
            this.collection = collection;
            return this;
        }

        public Builder setSelectedMeds(List<Medication> selectedMeds) {
            this.selectedMeds = selectedMeds;
            return this;
        }

        public Builder setCancelableTouchOutside(boolean cancelableTouchOutside) {
            this.cancelableTouchOutside = cancelableTouchOutside;
            return this;
        }

        /**
         * Only the builder goes into the arguments; the dialog reads everything else from it when
         * created.
         */
        public MedicationPickerDialog build() {

            MedicationPickerDialog dialog = new MedicationPickerDialog();
            Bundle args = new Bundle();
            args.putSerializable(ARG_BUILDER, this);
            dialog.setArguments(args);

            return dialog;
        }
    }
}
