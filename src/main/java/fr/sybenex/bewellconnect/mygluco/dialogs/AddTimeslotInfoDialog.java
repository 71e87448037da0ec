/*
 * Dialog showing a grid of additional-information icons, either day-level or timeslot-level, with
 * the currently selected keys pre-marked. The Builder stores itself as the argsBuilder argument;
 * onCreateFinished restores it and fills the grid with a copy of the selection. Both buttons
 * report to the host activity through InfoSelectedListener: Cancel with the original list, OK with
 * the adapter's selected keys.
 */
package fr.sybenex.bewellconnect.mygluco.dialogs;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;

import fr.sybenex.bewellconnect.R;
import fr.sybenex.bewellconnect.mygluco.adapters.AdditionalInfoAdapter;
import fr.sybenex.bewellconnect.mygluco.data.holders.DayAdditionalInfo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class AddTimeslotInfoDialog extends BaseRoundContainerDialog {

    private InfoSelectedListener listener;
    private AdditionalInfoAdapter iconAdapter;

    public static class Builder extends DialogBuilder<AddTimeslotInfoDialog, Builder> implements Serializable {
        protected List<String> selectedInfo;
        protected boolean isDayType;
        public Builder withContext(Context context) {
            return this;
        }
        public Builder withSelectedInfo(List<String> selectedInfo) {
            this.selectedInfo = selectedInfo;
            return this;
        }
        public Builder withDayType(boolean isDayType) {
            this.isDayType = isDayType;
            return this;
        }
        @Override
        public AddTimeslotInfoDialog build() {
            AddTimeslotInfoDialog dialog = new AddTimeslotInfoDialog();
            Bundle args = new Bundle();
            args.putSerializable("argsBuilder", this);
            dialog.setArguments(args);
            return dialog;
        }
    }

    /**
     * Implemented by the host activity; otherwise onAttach fails with ClassCastException.
     */
    public interface InfoSelectedListener {
        void onInfoSelected(List<String> s, boolean isDayTypeIcon);
    }

    private void populateIcons() {
        DayAdditionalInfo allIcons = DayAdditionalInfo.getInstance();
        // Icon keys come from the DayAdditionalInfo singleton: the day list when isDayType, else
        // the timeslot list.
        List<String> icons = ((Builder)builder).isDayType ? allIcons.getKeyDayList() : allIcons.getKeyTimeslotList();
        // The adapter edits a copy, so the builder's list stays as given for Cancel; a null
        // selectedInfo makes this constructor throw NullPointerException.
        List<String> copyOfSelectedInfo = new ArrayList<>(((Builder)builder).selectedInfo);
        iconAdapter = new AdditionalInfoAdapter(getActivity(), icons,
                ((Builder)builder).isDayType, copyOfSelectedInfo, true);
        views.getGridView(R.id.gv_icons).setAdapter(iconAdapter);
    }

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
        try {
            // Resolves the listener on attach, before any button can be clicked.
            listener = (InfoSelectedListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement OnInfoSelectedIListener");
        }
    }

    @Override
    protected void onCreateFinished() {
        super.onCreateFinished();
        // Must run before populateIcons, which reads the builder's fields.
        builder = (DialogBuilder)getArguments().getSerializable("argsBuilder");
        getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        populateIcons();
    }

    @Override
    protected void setListeners() {
        super.setListeners();
        addButton(android.R.string.cancel, R.color.gluco, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel still calls the listener, with the selection the dialog was opened with.
                listener.onInfoSelected(((Builder)builder).selectedInfo, ((Builder)builder).isDayType);
                dismiss();
            }
        });

        addButton(android.R.string.ok, R.color.gluco, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // OK reports whatever keys the adapter now holds as selected.
                listener.onInfoSelected(iconAdapter.getSelectedKeys(), ((Builder)builder).isDayType);
                dismiss();
            }
        });
    }
}
