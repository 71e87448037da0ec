package fr.sybenex.bewellconnect.callbacks;

import com.dralerio.view.util.ViewHolder;

/**
 * Callbacks used by DeletableListAdapter. onItemDelete runs only after the user picks the first
 * dialog button, and positions are those captured when the row was bound.
 */
public interface ItemActionListener<T> {
    /**
     * method to be called when the deletion of an item is confirmed
     *
     * @param item     the item
     * @param position position
     */
    void onItemDelete(T item, int position);

    /**
     * method to be triggered when view more button is pressed for a list item
     *
     * @param item     the item
     * @param position position
     * @param holder   {@link ViewHolder}
     */
    void onItemView(T item, int position, ViewHolder holder);
}
