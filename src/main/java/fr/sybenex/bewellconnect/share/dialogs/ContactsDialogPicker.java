/*
 * Round dialog that lists contacts with checkboxes and returns the ticked ids to its host
 * activity. The caller stores a Builder under ARG_BUILDER in the arguments. Once the dialog is
 * built, the Builder's title, title colour, contacts and preselected ids feed a
 * ContactListAdapter. The select button hands the adapter's selected-id list to the activity,
 * which must implement ContactsSelectionListener, and then closes the dialog.
 */
package fr.sybenex.bewellconnect.share.dialogs;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;

import fr.sybenex.bewellconnect.R;
import fr.sybenex.bewellconnect.application.BWCApp;
import fr.sybenex.bewellconnect.profile.data.holders.Contact;
import fr.sybenex.bewellconnect.share.adapters.ContactListAdapter;
import fr.sybenex.bewellconnect.zbase.dialogs.BaseRoundDialog;

import java.io.Serializable;
import java.util.List;

public class ContactsDialogPicker extends BaseRoundDialog {

    private static final String ARG_BUILDER = "argsHolder";

    private ContactsSelectionListener listener;
    private ContactListAdapter contactsAdapter;

    public interface ContactsSelectionListener {
        void onContactsSelected(List<String> selectedIds);
    }

    public ContactsDialogPicker() {
    }

    @Override
    protected int getLayoutRedId() {
        return R.layout.base_round_dialog_with_list;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        try {
            // Fails at attach time with a ClassCastException if the host activity does not
            // implement ContactsSelectionListener.
            listener = (ContactsSelectionListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement OnCompleteListener");
        }
    }

    @Override
    protected void onCreateFinished() {
        // getArguments() must be set; without a stored Builder the method returns early and the
        // list stays empty.
        final Builder argumentsHolder = (Builder) getArguments().getSerializable(ARG_BUILDER);
        if (argumentsHolder == null) return;

        final ListView contactsListView = views.getListView(R.id.lv_contacts);

        titleColorRes = argumentsHolder.titleColorRes;
        views.getTextView(R.id.txt_title).setText(argumentsHolder.title);
        applyBackgrounds();

        contactsAdapter = new ContactListAdapter(BWCApp.getAppContext());
        contactsAdapter.setContacts(argumentsHolder.collection);
        // A non-null Builder.selectedIds list is used in place, so ticking rows edits that list,
        // and the same object is later passed to onContactsSelected.
        contactsAdapter.setSelectedIds(argumentsHolder.selectedIds);
        contactsListView.setAdapter(contactsAdapter);

        // Only the select button is offered; the cancel button is hidden.
        views.get(R.id.btn_cancel).setVisibility(View.GONE);
    }


    @Override
    protected void setListeners() {
        super.setListeners();
        views.getButton(R.id.btn_select).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onContactsSelected(contactsAdapter.getSelectedIds());
                dismiss();
            }
        });
    }

    public static class Builder implements Serializable {

        List<Contact> collection;
        List<String> selectedIds;

        String title;
        boolean cancelableTouchOutside = false;
        int titleColorRes;
    }
}
