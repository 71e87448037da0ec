/*
 * Binds each Contact to a profile_contact_list_item row that shows its name and a localized
 * relationship label, and routes two taps back to the owning ProfileEditContactsFragment. Tapping
 * the row opens ProfileEditContactActivity with the contact and its list position as extras.
 * Tapping the delete icon asks the fragment to remove that position.
 */
package fr.sybenex.bewellconnect.profile.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.dralerio.adapters.CustomArrayListAdapter;
import com.dralerio.view.util.ViewHolder;

import fr.sybenex.bewellconnect.R;
import fr.sybenex.bewellconnect.profile.activities.v2.ProfileEditContactActivity;
import fr.sybenex.bewellconnect.profile.data.holders.Contact;
import fr.sybenex.bewellconnect.profile.data.holders.Relationship;
import fr.sybenex.bewellconnect.profile.fragments.v2.ProfileEditContactsFragment;

import java.util.List;

public class ContactListAdapter extends CustomArrayListAdapter<Contact>{

    /**
     * Intent extra keys under which a row click stores the contact and its list position.
     */
    public static final String CONTACT = "CONTACT";

    public static final String CONTACT_POSITION = "CONTACT_POSITION";

    private ProfileEditContactsFragment fragment;

    private Context context;

    public ContactListAdapter(Activity activity, List<Contact> data, ProfileEditContactsFragment fragment) {
        super(activity, data, R.layout.profile_contact_list_item);
        this.fragment = fragment;
        // The activity is kept as the Context used to resolve relationship label strings.
        this.context = activity;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final Contact contact, final int position) {
        holder.getTextView(R.id.contact_name).setText(contact.getFirstAndLastName());
        // The contact's relationship code is mapped through Relationship.fromJsonCode to an enum
        // value whose labelId is a string resource.
        holder.getTextView(R.id.contact_relation).setText(context.getString(Relationship.fromJsonCode(contact.getRelationship()).labelId));
        holder.get(R.id.contact).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent contactIntent = new Intent(fragment.getActivity(), ProfileEditContactActivity.class);
                contactIntent.putExtra(CONTACT, contact);
                contactIntent.putExtra(CONTACT_POSITION, position);
                // The activity is started from the fragment rather than the activity, so the
                // result comes back to the fragment's onActivityResult with request code 2.
                fragment.startActivityForResult(contactIntent, 2);
            }
        });
        holder.get(R.id.img_delete).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Removes the position captured when this row was bound.
                fragment.deleteContact(position);
            }
        });
    }
}
