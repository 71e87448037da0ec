/*
 * Displays the current profile's contacts read-only in one list by flattening the contact groups,
 * or shows an empty-state message when there are no groups. The list is loaded once creation
 * finishes and again on each reload call, and every call rebuilds the adapter from the stored
 * profile.
 */
package fr.sybenex.bewellconnect.profile.fragments;

import android.view.View;
import android.widget.ListView;

import com.dralerio.fragments.BaseFragment;

import fr.sybenex.bewellconnect.R;
import fr.sybenex.bewellconnect.profile.data.holders.Contact;
import fr.sybenex.bewellconnect.profile.data.holders.ContactGroup;
import fr.sybenex.bewellconnect.profile.data.holders.ProfileListResponse;
import fr.sybenex.bewellconnect.adapters.ContactAdapter;
import fr.sybenex.bewellconnect.zbase.data.Dao;

import java.util.ArrayList;
import java.util.List;

/**
 * User profile - Contacts view mode
 */
public class ProfileContactV2Fragment extends BaseFragment {

    /**
     * Receives a new ContactAdapter on each reload; linkUI must have bound it before reload runs.
     */
    private ListView contactList;

    @Override
    protected int getLayoutId() {
        return R.layout.profile_view_mode_any_framgent;
    }

    @Override
    protected void onCreateFinished() {
        super.onCreateFinished();
        reload();
    }

    @Override
    protected void linkUI() {
        super.linkUI();
        contactList = views.getListView(R.id.lv_content);
    }

    public void reload() {
        ProfileListResponse profile = Dao.profile().getCurrentProfile();
        showContacts(profile.getNetworkVO());
    }

    private void showContacts(List<ContactGroup> contacts) {
        // Both views are reset first, so a reload that finds contacts after an earlier empty
        // result hides the empty container again.
        views.get(R.id.container_empty).setVisibility(View.GONE);
        views.getTextView(R.id.container_empty_msg).setText(R.string.profile_no_contacts);
        contactList.setVisibility(View.VISIBLE);
        // Only zero groups triggers the empty state; groups whose contact lists are all empty give
        // an empty adapter instead.
        if (contacts.size() == 0) {
            views.get(R.id.container_empty).setVisibility(View.VISIBLE);
            contactList.setVisibility(View.GONE);
        } else {
            List<Contact> contactsList = new ArrayList<>();
            // Groups are joined in order: groups of 2 and 3 contacts give 5 rows, with the first
            // group's contacts on top.
            for (ContactGroup ct : contacts) {
                contactsList.addAll(ct.contact);
            }
            ContactAdapter contactAdapter = new ContactAdapter(getActivity(), contactsList.toArray(new Contact[0]));
            contactList.setAdapter(contactAdapter);
        }
    }
}
