/*
 * Adapts a List to an AdapterView. The count and the items are read from the list on every call.
 * Each row is built by CustomArrayAdapter's bindRow, which reuses convertView and its ViewHolder
 * and then calls the subclass's onBindViewHolder.
 */
package com.dralerio.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * List adapter over a List held by reference; rows are made as CustomArrayAdapter makes them.
 */
public abstract class CustomArrayListAdapter<T> extends BaseAdapter implements ViewHolderBinder<T> {

    private final LayoutInflater inflater;
    private final int cellId;
    /**
     * Held by reference and protected, so whoever changes the list in place must call
     * notifyDataSetChanged; only setItems does that itself.
     */
    protected List<T> items;

    public CustomArrayListAdapter(Context context, List<T> items, int cellId) {
        this.inflater = LayoutInflater.from(context);
        this.items = items;
        this.cellId = cellId;
    }

    public List<T> getItems() {
        return items;
    }

    public void setItems(List<T> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public T getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the position, so an id follows the slot, not the item, when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return CustomArrayAdapter.bindRow(this, inflater, cellId, convertView, parent,
                items.get(position), position);
    }
}
