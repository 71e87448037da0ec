package com.dralerio.adapters;

import com.dralerio.view.util.ViewHolder;

/**
 * Build ViewHolder with object.
 */
public interface ViewHolderBinder<T> {
    /**
     * Initialize view holder
     *
     * @param viewHolder view holder to bind
     * @param data       data to bind to the view holder
     * @param position   position of view(index of arrays in data)
     */
    void onBindViewHolder(ViewHolder viewHolder, T data, int position);
}
