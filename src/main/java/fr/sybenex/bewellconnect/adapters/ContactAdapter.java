/*
 * Binds one contact to a row of the contact item layout, showing the full name, a relationship
 * label, and at most one phone number, one email and one address. The telecom entries are scanned
 * once to pick the first phone and the first email. Each of phone, email and address then either
 * fills its text view or hides both the text and its icon. Each branch sets visibility in both
 * directions, so what a row shows depends only on the contact being bound.
 */
package fr.sybenex.bewellconnect.adapters;

import android.content.Context;
import android.view.View;

import com.dralerio.adapters.CustomArrayAdapter;
import com.dralerio.view.util.ViewHolder;

import fr.sybenex.bewellconnect.R;
import fr.sybenex.bewellconnect.profile.data.holders.Contact;
import fr.sybenex.bewellconnect.profile.data.holders.ContactSystem;
import fr.sybenex.bewellconnect.profile.data.holders.Relationship;
import fr.sybenex.bewellconnect.profile.data.holders.Telecom;

public class ContactAdapter extends CustomArrayAdapter<Contact> {
    /**
     * Kept so that string resources can be resolved while binding.
     */
    private Context context;

    public ContactAdapter(Context context, Contact[] contacts) {
        super(context, contacts, R.layout.profile_contact_v2_item);
        this.context = context;
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, Contact myclass, int position) {
        viewHolder.getTextView(R.id.txt_name).setText(myclass.getFirstAndLastName());
        // The stored relationship code is mapped through Relationship.fromJsonCode, and the
        // labelId of the result is a string resource that the stored context resolves.
        viewHolder.getTextView(R.id.txt_relationship).setText(context.getString(Relationship.fromJsonCode(myclass.getRelationship()).labelId));

        // Each value has its own "not found yet" marker: phone uses length zero and email uses
        // null. For the entries PHONE "A", PHONE "B", EMAIL "x", phone ends as "A" and email as
        // "x". If the first phone value is empty, phone stays empty and a later phone entry can
        // still be taken.
        String phone = "";
        String email = null;
        for (Telecom telecom : myclass.getTelecom()) {
            if (phone.length() == 0 && telecom.getSystem().equals(ContactSystem.PHONE)) {
                phone += telecom.value;
            }
            if (telecom.getSystem().equals(ContactSystem.EMAIL) && email == null) {
                email = telecom.value;
            }
        }

        // An empty phone hides both the number text and the call icon.
        if (phone.length() == 0) {
            viewHolder.getTextView(R.id.txt_phone).setVisibility(View.GONE);
            viewHolder.getImageView(R.id.img_call).setVisibility(View.GONE);
        } else {
            viewHolder.getTextView(R.id.txt_phone).setVisibility(View.VISIBLE);
            viewHolder.getImageView(R.id.img_call).setVisibility(View.VISIBLE);
            viewHolder.getTextView(R.id.txt_phone).setText(phone);
        }

        if (email == null) {
            viewHolder.getTextView(R.id.txt_email).setVisibility(View.GONE);
            viewHolder.getImageView(R.id.img_mail).setVisibility(View.GONE);
        } else {
            viewHolder.getTextView(R.id.txt_email).setVisibility(View.VISIBLE);
            viewHolder.getImageView(R.id.img_mail).setVisibility(View.VISIBLE);
            viewHolder.getTextView(R.id.txt_email).setText(email);
        }

        // The address is hidden when it is absent or when its toString gives null; otherwise that
        // same toString text is shown.
        if (myclass.getAddress() == null || myclass.getAddress().toString() == null) {
            viewHolder.getTextView(R.id.txt_address).setVisibility(View.GONE);
            viewHolder.getImageView(R.id.img_map).setVisibility(View.GONE);
        } else {
            viewHolder.getTextView(R.id.txt_address).setVisibility(View.VISIBLE);
            viewHolder.getImageView(R.id.img_map).setVisibility(View.VISIBLE);
            viewHolder.getTextView(R.id.txt_address).setText(myclass.getAddress().toString());
        }
    }
}
