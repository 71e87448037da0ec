package fr.sybenex.bewellconnect.home;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import fr.sybenex.bewellconnect.shelf.data.ShelfIcons;

/**
 * The home grid: one icon cell per entry of ShelfIcons.healthIcons(), in that order. getItem
 * returns the ShelfIcons entry, which HomeActivity launches on a click.
 */
public class HealthShelfAdapter extends BaseAdapter {

    private final ShelfIcons[] icons = ShelfIcons.healthIcons();

    @Override
    public int getCount() {
        return icons.length;
    }

    @Override
    public ShelfIcons getItem(int position) {
        return icons[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ImageView cell = convertView instanceof ImageView ? (ImageView) convertView : new ImageView(parent.getContext());
        cell.setAdjustViewBounds(true);
        cell.setImageResource(icons[position].getIcon());
        return cell;
    }
}
