/*
 * Recycler-list version of the contact picker: each row shows a contact's name and relationship
 * label with a checkbox tinted in the given module's colour. Tapping a row toggles the contact's
 * id in selectedIds and updates the checkbox. It then posts a ContactSelectionChangedEvent on the
 * shared bus so subscribers can read getSelectedIds again. The tint list is built once in the
 * constructor and reused for every row.
 */
package fr.sybenex.bewellconnect.share.adapters;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Typeface;
import android.view.View;

import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.core.content.ContextCompat;

import com.dralerio.adapters.BaseRecyclerAdapter;
import com.dralerio.view.util.FontManager;
import com.dralerio.view.util.ViewHolder;

import fr.sybenex.bewellconnect.R;
import fr.sybenex.bewellconnect.dashboard.controllers.modules.Module;
import fr.sybenex.bewellconnect.events.contacts.ContactSelectionChangedEvent;
import fr.sybenex.bewellconnect.profile.data.holders.Contact;
import fr.sybenex.bewellconnect.profile.data.holders.Relationship;
import fr.sybenex.bewellconnect.common.bus.BusProvider;

import java.util.ArrayList;
import java.util.List;

public class ContactSelectAdapter extends BaseRecyclerAdapter<Contact> {

    private Context context;
    private Module module;
    private ColorStateList tintStates;
    private List<String> selectedIds = new ArrayList<>();

    public ContactSelectAdapter(Context context, List<Contact> itemList, Module module) {
        super(context, R.layout.item_v2_profile_list, itemList);
        this.context = context;
        this.module = module;
        // Must run after context and module are assigned, because createTintStates reads both.
        tintStates = createTintStates();
    }

    /**
     * Builds a two-entry ColorStateList: the first entry matches checked views and the second, a
     * negated attribute, matches unchecked ones. Both map to the module's colour, so the box keeps
     * the same tint whether or not it is ticked.
     */
    private ColorStateList createTintStates() {
        int[][] colorStateList = new int[][]{
                new int[]{android.R.attr.state_checked},
                new int[]{-android.R.attr.state_checked}
        };
        int colorPrimary = ContextCompat.getColor(context, module.color);
        int[] colorList = new int[]{
                colorPrimary,
                colorPrimary
        };
        return new ColorStateList(colorStateList, colorList);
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

                // Toggle: an id not yet present is appended and a present one is removed, so one
                // tap adds it and a second tap on the same row removes it again.
                if (!selectedIds.contains(contact.getId())) {
                    selectedIds.add(contact.getId());
                } else {
                    selectedIds.remove(contact.getId());
                }

                boolean isChecked = selectedIds.contains(contact.getId());

                holder.getCheckBox(R.id.ck_delete).setChecked(isChecked);
                // Notify subscribers that the contact selection changed
                BusProvider.getBus().post(new ContactSelectionChangedEvent());
            }
        });


        // Reapplied on each bind so a recycled row shows the state of its current contact, not of
        // the contact it held before.
        holder.getCheckBox(R.id.ck_delete).setChecked(selectedIds.contains(contact.getId()));
        // The checkbox is fetched as an AppCompatCheckBox here because that class exposes the
        // support tint setter.
        holder.get(R.id.ck_delete, AppCompatCheckBox.class).setSupportButtonTintList(tintStates);
    }

    public void setSelectedIds(List<String> selectedIds) {
        // Keeps a non-null list by reference, so selections change it in place; null is replaced
        // with a new empty list.
        this.selectedIds = selectedIds == null ? new ArrayList<String>() : selectedIds;
    }

    public List<String> getSelectedIds() {
        return selectedIds;
    }
}
