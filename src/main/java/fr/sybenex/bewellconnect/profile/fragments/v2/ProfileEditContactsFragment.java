/*
 * Edit-mode contacts list for the profile editor. It keeps a working list shared with the adapter,
 * adds or replaces contacts from the contact edit screen's results, and marks confirmed deletions.
 * When the editor calls setListener, the working list and the deleted contacts are written
 * together into the shared ProfileEditSession, and then the listener is notified. Contacts are
 * preloaded from the session only if the session already holds edits.
 */
package fr.sybenex.bewellconnect.profile.fragments.v2;

import android.app.DialogFragment;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.dralerio.fragments.BaseFragment;

import fr.sybenex.bewellconnect.R;
import fr.sybenex.bewellconnect.dashboard.controllers.modules.Module;
import fr.sybenex.bewellconnect.profile.activities.v2.ProfileEditContactActivity;
import fr.sybenex.bewellconnect.profile.data.holders.Contact;
import fr.sybenex.bewellconnect.profile.adapters.ContactListAdapter;
import fr.sybenex.bewellconnect.profile.edit.ChangeListener;
import fr.sybenex.bewellconnect.profile.edit.ChangeSource;
import fr.sybenex.bewellconnect.profile.edit.ProfileEditSession;
import fr.sybenex.bewellconnect.util2.DisplayUtils2;
import fr.sybenex.bewellconnect.zbase.dialogs.BaseRoundDialog;

import java.util.ArrayList;
import java.util.List;

public class ProfileEditContactsFragment extends BaseFragment implements ChangeSource {

    /**
     * Extra key under which the contact edit screen returns a serialized Contact.
     */
    public static final String NEW_CONTACT = "NEW_CONTACT";
    /**
     * Used as the request code when adding and compared as the result code on return;
     * CONTACTS_UPDATED makes the returned contact replace an existing one.
     */
    public static final int CONTACTS_ADDED = 0x01;
    public static final int CONTACTS_UPDATED = 0x02;

    private ListView contactList;
    private ContactListAdapter adapter;

    /**
     * List shared with the contacts list adapter; also used when saving
     */
    private List<Contact> contacts = new ArrayList<>();
    /**
     * Removed contacts, flagged DELETED and kept so that the session receives the deletions
     * together with the remaining contacts.
     */
    private List<Contact> deletedContacts = new ArrayList<>();

    public static ProfileEditContactsFragment getInstance() {
        return new ProfileEditContactsFragment();
    }

    private void loadContacts() {
        ProfileEditSession sess = ProfileEditSession.getInstance();
        // Without prior edits the list stays empty; session contacts are appended to whatever the
        // list already holds.
        if (sess.isEdited()) {
            contacts.addAll(sess.buildProfile().getAllContacts());
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void setListener(ChangeListener listener) {
        ProfileEditSession session = ProfileEditSession.getInstance();
        // A copy, so the deleted entries never enter the adapter's list.
        List<Contact> allContacts = new ArrayList<>(contacts);
        allContacts.addAll(deletedContacts);
        session.setContacts(allContacts);
        listener.onChanged();
    }

    @Override
    public boolean hasChanges() {
        // Always true, whether or not anything was edited.
        return true;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.profile_edit_contacts_fragment;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Switches on the result code. CONTACTS_UPDATED falls through: it removes the entry at
        // CONTACT_POSITION (default 0) and then appends the returned contact, so an edited contact
        // moves to the end of the list.
        switch (resultCode) {
            case CONTACTS_UPDATED:
                contacts.remove(data.getIntExtra("CONTACT_POSITION", 0));
            case CONTACTS_ADDED:
                contacts.add((Contact) data.getExtras().getSerializable(NEW_CONTACT));
                adapter.notifyDataSetChanged();
                break;
        }
    }

    @Override
    protected void onCreateFinished() {
        super.onCreateFinished();

        contactList = views.getListView(R.id.lv_contacts);
        // The adapter wraps this same list object, so changes to contacts appear after
        // notifyDataSetChanged; loadContacts needs the adapter set first.
        adapter = new ContactListAdapter(getActivity(), contacts, this);
        contactList.setAdapter(adapter);
        loadContacts();
    }

    @Override
    protected void setListeners() {
        super.setListeners();
        views.get(R.id.add_contact).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), ProfileEditContactActivity.class);
                startActivityForResult(intent, CONTACTS_ADDED);
            }
        });
    }

    public void deleteContact(final int contactPosition) {
        // Only the upper bound is checked; an index at or past the end does nothing.
        if (contactPosition < contacts.size()) {
            float dps = 4;
            // A corner radius of 4 dp is converted to pixels and used for both the dialog and its
            // buttons.
            final int radiusPx = DisplayUtils2.fromDpToPx((int) dps);
            BaseRoundDialog.Builder builder = new BaseRoundDialog.Builder(getActivity(), Module.PROFILE);
            builder.setTitleRes(R.string.general_delete);
            builder.setMessageRes(R.string.profile_contact_delete_confirmation_message);
            builder.addButton(getString(R.string.profile_yes));
            builder.addButton(getString(R.string.profile_no));

            builder.setCornerRadius(radiusPx);
            builder.setButtonCornerRadius(radiusPx);
            builder.setClickListener(new BaseRoundDialog.OnCompositeClickListener() {
                @Override
                public void onCompositeClick(DialogFragment dialog, int which) {
                    // first button confirms the deletion
                    if (which == 0) {
                        // The status is set before the object moves to deletedContacts, so the
                        // saved copy carries DELETED. The index is the one captured when the
                        // dialog opened.
                        contacts.get(contactPosition).setStatus(Contact.Status.DELETED);
                        deletedContacts.add(contacts.get(contactPosition));
                        contacts.remove(contactPosition);
                        adapter.notifyDataSetChanged();
                    }
                }
            });
            builder.create().show(getActivity());
        }
    }
}
