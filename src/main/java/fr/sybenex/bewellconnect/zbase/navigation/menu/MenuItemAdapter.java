/*
 * Binds each DrawerUtils.MenuEnum entry to a menu_list_item row, setting its icon, label, a
 * semibold font loaded from assets, and a text size taken from resources. Entries flagged
 * isDivider show only the divider view and hide the content.
 */
package fr.sybenex.bewellconnect.zbase.navigation.menu;

import android.content.Context;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.View;

import com.dralerio.adapters.CustomArrayAdapter;
import com.dralerio.view.util.ViewHolder;

import fr.sybenex.bewellconnect.R;
import fr.sybenex.bewellconnect.application.BWCApp;

public class MenuItemAdapter extends CustomArrayAdapter<DrawerUtils.MenuEnum> {

    private static final int TEXT_SIZE_SP = 13;

    /**
     * Static, so all adapters share one font; each new adapter reloads the asset and replaces it.
     */
    private static Typeface typeface;

    public MenuItemAdapter(Context context, DrawerUtils.MenuEnum[] menuItems) {
        super(context, menuItems, R.layout.menu_list_item);
        typeface = Typeface.createFromAsset(context.getAssets(), "OpenSans-Semibold.ttf");
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, DrawerUtils.MenuEnum item, int position) {
        holder.getImageView(R.id.img_profile).setImageResource(item.logoRes);
        holder.getTextView(R.id.txt_menu_item).setText(item.nameResId);
        if (typeface != null) {

            holder.getTextView(R.id.txt_menu_item).setTypeface(typeface);
        }
        // The size comes from the R.integer.menu_text_size resource, applied in sp so it scales
        // with the user's font setting.
        holder.getTextView(R.id.txt_menu_item).setTextSize(TypedValue.COMPLEX_UNIT_SP, BWCApp.getApp().getResources().getInteger(R.integer.menu_text_size));
        holder.get(R.id.content).setVisibility(item.isDivider ? View.GONE : View.VISIBLE);
        holder.get(R.id.divider).setVisibility(item.isDivider ? View.VISIBLE : View.GONE);
    }
}
