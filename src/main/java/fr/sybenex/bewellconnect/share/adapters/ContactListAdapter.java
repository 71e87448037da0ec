/*
 * Shows contacts as rows with a name, a relationship label and a checkbox, and tracks the ticked
 * contacts by id. A tap anywhere on a row toggles that contact's id in selectedIds and updates the
 * checkbox. Each bind rereads the list, so the checkbox matches it when rows are reused.
 * getSelectedIds returns the live list, not a copy.
 */
package fr.sybenex.bewellconnect.share.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.dralerio.adapters.CustomArrayAdapter;
import com.dralerio.view.util.FontManager;
import com.dralerio.view.util.ViewHolder;

import fr.sybenex.bewellconnect.R;
import fr.sybenex.bewellconnect.profile.data.holders.Contact;
import fr.sybenex.bewellconnect.profile.data.holders.Relationship;

import java.util.ArrayList;
import java.util.List;

public class ContactListAdapter extends CustomArrayAdapter<Contact> {

    private Context context;
    /**
     * Ids of ticked contacts in the order they were ticked; the contains check on each tap stops
     * an id from being added twice.
     */
    private List<String> selectedIds = new ArrayList<>();

    public ContactListAdapter(Context context) {
        // Starts with no items; rows appear only after setContacts.
        super(context, new Contact[0], R.layout.item_v2_profile_list);
        this.context = context;
    }

    public List<String> getSelectedIds() {
        return selectedIds;
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final Contact contact, final int position) {
        holder.getTextView(R.id.txt_name).setText(contact.getFirstAndLastName());
        holder.getTextView(R.id.txt_age).setText(Relationship.fromJsonCode(contact.getRelationship()).labelId);
        holder.getImageView(R.id.img_profile_pic).setVisibility(View.GONE);

        final Typeface typeface = FontManager.getFontManager(context).getTypeface(0);

        holder.getImageView(R.id.img_check).setVisibility(View.GONE);
        holder.getTextView(R.id.txt_name).setTextColor(ContextCompat.getColor(context, R.color.black));
        holder.getTextView(R.id.txt_name).setTypeface(typeface);
        holder.getCheckBox(R.id.ck_delete).setVisibility(View.VISIBLE);
        holder.get(R.id.v_padding).setVisibility(View.VISIBLE);

        holder.getViewGroup(R.id.lay_cell).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (!selectedIds.contains(contact.getId())) {
                    selectedIds.add(contact.getId());
                } else {
                    selectedIds.remove(contact.getId());
                }

                boolean isChecked = selectedIds.contains(contact.getId());

                holder.getCheckBox(R.id.ck_delete).setChecked(isChecked);
            }
        });


        // Set on every bind because row views are recycled; without it, a reused row would keep
        // the tick of the contact it showed before.
        holder.getCheckBox(R.id.ck_delete).setChecked(selectedIds.contains(contact.getId()));
    }

    public void setContacts(final List<Contact> contacts) {
        setItems(contacts.toArray(new Contact[0]));
    }

    public void setSelectedIds(List<String> selectedIds) {
        // A non-null list is kept as it is, so later taps change the caller's own list; null gives
        // a fresh empty list.
        this.selectedIds = selectedIds == null ? new ArrayList<String>() : selectedIds;
    }
}
