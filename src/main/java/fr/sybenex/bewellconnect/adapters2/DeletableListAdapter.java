/*
 * Base for paged list adapters whose rows can be selected by a tap, showing delete and view
 * buttons only on the selected row. Subclasses call bindItemButtons when binding a row; its tap
 * handler, clearSelection and removeItem all change selectedPosition and then call
 * notifyDataSetChanged, so every visible row is rebound and only the row at selectedPosition is
 * highlighted. Confirmed deletes and view-button taps are passed to the listener with the item and
 * its position.
 */
package fr.sybenex.bewellconnect.adapters2;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;

import com.dralerio.view.util.ViewHolder;
import com.paging.listview.PagingBaseAdapter;

import fr.sybenex.bewellconnect.R;
import fr.sybenex.bewellconnect.callbacks.ItemActionListener;
import fr.sybenex.bewellconnect.dashboard.controllers.modules.Module;
import fr.sybenex.bewellconnect.zbase.dialogs.BaseRoundDialog;

public abstract class DeletableListAdapter<T> extends PagingBaseAdapter<T> {

    protected ItemActionListener<T> listener;

    /**
     * Index of the highlighted row, or -1 when none is selected; a tap on row 3 sets it to 3, and
     * a second tap on row 3 sets it back to -1.
     */
    protected int selectedPosition = -1;

    /**
     * set an {@link ItemActionListener} to process click events on the list items
     *
     * @param listener {@link ItemActionListener}
     * @return current Adapter
     */
    public DeletableListAdapter<T> setListener(ItemActionListener<T> listener) {
        this.listener = listener;
        return this;
    }

    /**
     * clear the selected item
     */
    public void clearSelection() {
        selectedPosition = -1;
        notifyDataSetChanged();
    }

    /**
     * remove a list item
     *
     * @param position position of the item to be removed
     */
    public void removeItem(int position) {
        items.remove(position);
        // Reset because the removal shifts later items down one index, so the old index would now
        // highlight a different item.
        selectedPosition = -1;
        notifyDataSetChanged();

    }

    /**
     * method to bind the delete and view buttons to views on list items
     *
     * @param context  context from which the listview is being displayed
     * @param module   {@link Module}
     * @param holder   {@link ViewHolder}
     * @param position current item position
     */

    protected void bindItemButtons(final Activity context, final Module module, final ViewHolder holder, final int position) {
        final ImageView deleteImage = holder.getImageView(R.id.iv_list_item_delete);
        final ImageView viewMoreImage = holder.getImageView(R.id.iv_list_item_show);

        // Without a delete image or a listener the row is left unbound: no colours, visibility or
        // click handlers are set.
        if (deleteImage == null || listener == null) {
            return;
        }

        deleteImage.setImageResource(module.deleteImageId);

        // Only the selected row gets the pressed background and visible buttons, and every other
        // row is set back to white with hidden buttons, so rows rebound after a selection change
        // lose any earlier highlight.
        if (selectedPosition != -1 && selectedPosition == position) {
            holder.root.setBackgroundColor(context.getResources().getColor(R.color.list_item_pressed_background));
            deleteImage.setVisibility(View.VISIBLE);

            if (viewMoreImage != null) {
                viewMoreImage.setVisibility(View.VISIBLE);
            }

        } else {
            deleteImage.setVisibility(View.INVISIBLE);

            if (viewMoreImage != null) {
                viewMoreImage.setVisibility(View.INVISIBLE);
            }

            holder.root.setBackgroundColor(context.getResources().getColor(R.color.white));
        }

        deleteImage.setOnClickListener(v -> {
            String title = context.getString(R.string.delete_measurement);
            BaseRoundDialog.Builder builder = new BaseRoundDialog.Builder(context, module.color);
            builder.setTitle(title);
            builder.setMessage(context.getString(R.string.measurement_delete_confirmation));
            builder.addButton(context.getString(R.string.general_yes));
            builder.addButton(context.getString(R.string.general_no));
            builder.setClickListener((dialog, buttonPressed) -> {
                // Index 0 is the first button added, the yes button; any other button does nothing
                // here.
                if (buttonPressed == 0) {
                    // Uses the position captured when this row was bound, while the listener is
                    // read from the field at click time.
                    listener.onItemDelete(getItem(position), position);
                }
            });

            BaseRoundDialog baseRoundDialog = builder.create();
            baseRoundDialog.show(context);
        });

        if (viewMoreImage != null) {
            viewMoreImage.setOnClickListener(v -> listener.onItemView(getItem(position), position, holder));
            viewMoreImage.setImageResource(module.viewMoreImageId);
        }

        holder.root.setOnClickListener(v -> {
            // Tapping the selected row deselects it; tapping any other row moves the selection
            // there, replacing the previous one.
            if (selectedPosition == position) {
                selectedPosition = -1;
            } else if (selectedPosition == -1 || selectedPosition != position) {
                selectedPosition = position;
            }

            // Rebinding all rows redraws both the newly selected row and the one that was selected
            // before.
            notifyDataSetChanged();
        });
    }
}
