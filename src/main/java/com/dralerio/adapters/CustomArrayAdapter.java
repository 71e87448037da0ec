package com.dralerio.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.dralerio.view.util.ViewHolder;

/**
 * List adapter over an array; each row is filled by onBindViewHolder.
 */
public abstract class CustomArrayAdapter<T> extends BaseAdapter implements ViewHolderBinder<T> {

    private final LayoutInflater inflater;
    private final int cellId;
    private T[] items;

    public CustomArrayAdapter(Context context, T[] items, int cellId) {
        this.inflater = LayoutInflater.from(context);
        this.items = items;
        this.cellId = cellId;
    }

    public T[] getItems() {
        return items;
    }

    public void setItems(T[] items) {
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.length;
    }

    @Override
    public T getItem(int position) {
        return items[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return bindRow(this, inflater, cellId, convertView, parent, items[position], position);
    }

    /**
     * Reuses convertView and its ViewHolder, or inflates cellId into a new row that keeps its
     * ViewHolder as its tag, then binds item to it.
     */
    static <T> View bindRow(ViewHolderBinder<T> binder, LayoutInflater inflater, int cellId,
                            View convertView, ViewGroup parent, T item, int position) {
        View row = convertView;
        if (row == null) {
            row = inflater.inflate(cellId, parent, false);
            row.setTag(new ViewHolder(row));
        }
        binder.onBindViewHolder((ViewHolder) row.getTag(), item, position);
        return row;
    }
}
