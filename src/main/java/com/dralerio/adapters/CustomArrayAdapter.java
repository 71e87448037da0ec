package com.dralerio.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.dralerio.view.util.ViewHolder;

/**
 * List adapter over an array: every row inflates cellId once, keeps a ViewHolder as its tag and
 * is filled by onBindViewHolder.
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
        View row = convertView;
        if (row == null) {
            row = inflater.inflate(cellId, parent, false);
            row.setTag(new ViewHolder(row));
        }
        onBindViewHolder((ViewHolder) row.getTag(), items[position], position);
        return row;
    }
}
