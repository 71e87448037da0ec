/*
 * Lists profiles with name, age, photo and a marker on the profile whose id is held in profileId.
 * In selection mode each row also shows a checkbox that mirrors the profile's own selected flag.
 * Age is shown in years from one year on, and in months below that, through plural resources.
 * Selection state lives on the ProfileListResponse objects themselves, so countSelected walks the
 * same list the adapter displays.
 */
package fr.sybenex.bewellconnect.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.dralerio.adapters.CustomArrayListAdapter;
import com.dralerio.view.util.FontManager;
import com.dralerio.view.util.ViewHolder;

import fr.sybenex.bewellconnect.R;
import fr.sybenex.bewellconnect.images.GlideImages;
import fr.sybenex.bewellconnect.profile.data.holders.ProfileListResponse;

import java.util.ArrayList;

public class ProfileListAdapter extends CustomArrayListAdapter<ProfileListResponse> {

    private String profileId;
    private Context context;
    /**
     * The same list that is handed to the superclass; getProfiles and countSelected read it.
     */
    private ArrayList<ProfileListResponse> profiles;
    /**
     * Starts off, so checkboxes stay hidden until setSelectionMode(true) is called.
     */
    private boolean selectionMode = false;


        public ProfileListAdapter(Context context, ArrayList<ProfileListResponse> data, String profileId) {
            super(context, data, R.layout.item_v2_profile_list);
            this.context = context;
            this.profiles = data;
            this.profileId = profileId;
        }

        @Override
        public void onBindViewHolder(ViewHolder viewHolder, final ProfileListResponse currentItem, int position) {
            Typeface tfLabel;
            viewHolder.getTextView(R.id.txt_name).setText(currentItem.getFirstAndLastName());
            // For 2 years, the year plural is shown with the quantity 2. For 0 years and 5 months,
            // the month plural is shown with 5. The count both picks the plural form and fills the
            // number into the text.
            if (currentItem.getAgeInYears() >= 1) {
                viewHolder.getTextView(R.id.txt_age).setText(context.getResources().getQuantityString(R.plurals.year, currentItem.getAgeInYears(), currentItem.getAgeInYears()));
            } else {
                viewHolder.getTextView(R.id.txt_age).setText(context.getResources().getQuantityString(R.plurals.month, currentItem.getAgeInMonths(), currentItem.getAgeInMonths()));
            }
            GlideImages.displayImage(context, currentItem.getPhotoPath(), viewHolder.getImageView(R.id.img_profile_pic));

            FontManager fm = FontManager.getFontManager(context);
            // Only the row whose id equals profileId gets the check icon, the subscribe color and
            // typeface 6; a null profileId marks no row.
            if (currentItem.getId().equals(profileId)) {
                tfLabel = fm.getTypeface(6);
                viewHolder.getImageView(R.id.img_check).setVisibility(View.VISIBLE);
                viewHolder.getTextView(R.id.txt_name).setTextColor(ContextCompat.getColor(context, R.color.subscribe_bw));
            } else {
                tfLabel = fm.getTypeface(0);
                viewHolder.getImageView(R.id.img_check).setVisibility(View.GONE);
                viewHolder.getTextView(R.id.txt_name).setTextColor(ContextCompat.getColor(context, R.color.black));
            }
            viewHolder.getTextView(R.id.txt_name).setTypeface(tfLabel);

            // In selection mode the checked state is copied from the item's flag. This method only
            // reads that flag and never sets it from the checkbox.
            if (selectionMode) {
                viewHolder.getCheckBox(R.id.ck_delete).setVisibility(View.VISIBLE);
                boolean isSelected = currentItem.isSelected();
                if (isSelected) {
                    viewHolder.getCheckBox(R.id.ck_delete).setChecked(true);
                } else {
                    viewHolder.getCheckBox(R.id.ck_delete).setChecked(false);
                }
            }else{
                viewHolder.getCheckBox(R.id.ck_delete).setVisibility(View.GONE);

            }
        }

    /**
     * This setter and setSelectionMode below only store the value. Rows show the new value the
     * next time they are bound.
     */
    public void setProfileId(String profileId) {
        this.profileId = profileId;
    }

    public void setSelectionMode(boolean state) {
        this.selectionMode = state;
    }

    public boolean isSelectionMode() {
        return selectionMode;
    }
        public ArrayList<ProfileListResponse> getProfiles() {
            return profiles;
        }

    /**
     * Counts profiles whose selected flag is true; for flags true, false, true the result is 2,
     * and an empty list gives 0.
     */
    public int countSelected() {
        int countSelected = 0;
        for (int i = 0; i < profiles.size(); i++) {
            if (profiles.get(i).isSelected()) {
                countSelected++;
            }
        }
        return countSelected;
    }

}
