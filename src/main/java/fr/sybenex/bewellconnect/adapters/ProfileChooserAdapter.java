/*
 * Lists profiles with their name and photo, and marks the profile that was current when the
 * adapter was built. That row gets a check icon, typeface 6 and the subscribe color, while every
 * other row gets typeface 0, black text and no icon. The current id is read only once, so the
 * adapter does not follow a later change of the current profile.
 */
package fr.sybenex.bewellconnect.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.dralerio.adapters.CustomArrayAdapter;
import com.dralerio.view.util.FontManager;
import com.dralerio.view.util.ViewHolder;

import fr.sybenex.bewellconnect.R;
import fr.sybenex.bewellconnect.images.GlideImages;
import fr.sybenex.bewellconnect.profile.data.holders.ProfileListResponse;
import fr.sybenex.bewellconnect.zbase.data.Dao;

public class ProfileChooserAdapter extends CustomArrayAdapter<ProfileListResponse> {

    private String profileId;
    private Context context;

    public ProfileChooserAdapter(Context context, ProfileListResponse[] data) {
        super(context, data, R.layout.item_v2_profile_chooser);
        this.context = context;
        // Dao.profile().getCurrentProfile() must return a profile at construction time, because
        // getId is called on it directly.
        this.profileId = Dao.profile().getCurrentProfile().getId();
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder,  ProfileListResponse currentItem, int position) {
        Typeface tfLabel;

        viewHolder.getTextView(R.id.txt_name).setText(currentItem.getFirstAndLastName());
        GlideImages.displayImage(context, currentItem.getPhotoPath(), viewHolder.getImageView(R.id.img_profile_pic));
        FontManager fm = FontManager.getFontManager(context);
        // Each item id must be non-null, because equals is called on it. Both branches set the
        // icon, the color and the typeface, so a row keeps no styling from an earlier bind.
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
    }
}
