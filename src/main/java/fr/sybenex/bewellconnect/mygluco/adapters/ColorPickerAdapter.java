/*
 * Shows a grid of round color swatches, one per integer color in items, and marks the one at
 * selectedIndex with a white tick. getView builds each cell in code as a 45dp square ImageView
 * with 4dp padding and wraps it in a ViewHolder. bindItem then tints a circle drawable with the
 * item's color and sets it as the cell background. The caller changes the selection with
 * setSelectedIndex and reads it with getSelectedIndex; setting it does not redraw the views by
 * itself.
 */
package fr.sybenex.bewellconnect.mygluco.adapters;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;

import com.dralerio.utils.DisplayUtils;
import com.dralerio.view.util.ViewHolder;

import fr.sybenex.bewellconnect.R;
import fr.sybenex.bewellconnect.util2.DisplayUtils2;
import fr.sybenex.bewellconnect.zbase.activities.ItemListAdapter;

import java.util.List;

public class ColorPickerAdapter extends ItemListAdapter<Integer> {

    /**
     * Padding in pixels, computed once from 4dp when the adapter is created.
     */
    private final int itemPaddingPx = DisplayUtils2.fromDpToPx(4);
    /**
     * -1 means no selection, since no item position is negative.
     */
    private int selectedIndex = -1;
    private boolean dimUnselected;

    public ColorPickerAdapter(Context context, List<Integer> items, int selectedIndex, boolean dimUnselected) {
        super(context, items, 0);
        this.selectedIndex = selectedIndex;
        this.dimUnselected = dimUnselected;
    }

    public void setSelectedIndex(int selectedIndex) {
        this.selectedIndex = selectedIndex;
    }

    @Override
    protected void bindItem(ViewHolder h, Integer item) {

        // The position comes from indexOf on the color, so a repeated color always resolves to its
        // first position; e.g. with items [red, blue, red] and selectedIndex 2, the third cell
        // gets index 0 and is not ticked.
        int itemPosition = items.indexOf(item);
        if (itemPosition == selectedIndex) {
            // Alpha is reset to full here because a recycled cell may have been faded before.
            h.getImageView(90).setAlpha(1f);
            h.getImageView(90).setImageResource(R.drawable.white_tick);
        } else {
            if (!dimUnselected) {
                h.getImageView(90).setAlpha(0.1f);
            }
            // reset image if the view is recycled
            h.getImageView(90).setImageResource(android.R.color.transparent);
        }
        // Each cell gets its own drawable tinted with its color, and SRC_ATOP limits the color to
        // the circle's opaque pixels.
        Drawable d = getContext().getResources().getDrawable(R.drawable.bkg_gluco_circle_medication);
        d.setColorFilter(item, PorterDuff.Mode.SRC_ATOP);
        Drawable bkg = d.mutate();
        h.getImageView(90).setBackground(bkg);
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        View view = convertView;
        if (view == null) {

            ImageView img = new ImageView(getContext());
            view = img;
            view.setLayoutParams(new AbsListView.LayoutParams(DisplayUtils.get().dpToPx(45), DisplayUtils.get().dpToPx(45)));
            ((ImageView) view).setScaleType(ImageView.ScaleType.FIT_XY);
            // bindItem fetches the image view through the ViewHolder by this same id.
            view.setId(90);
            view.setPadding(itemPaddingPx, itemPaddingPx, itemPaddingPx, itemPaddingPx);
            holder = new ViewHolder(view);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        // Positions beyond the end of items bind null instead of reading past the list.
        bindItem(holder, position < items.size() ? items.get(position) : null);
        return view;
    }
}
