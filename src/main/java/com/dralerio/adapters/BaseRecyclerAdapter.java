/*
 * Adapts a list to a RecyclerView, inflating one fixed cell layout for every row and passing that
 * row's ViewHolder wrapper, item and position to the subclass's binder method. The list is held by
 * reference, so changes to it show up once the adapter is notified.
 */
package com.dralerio.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.dralerio.view.util.ViewHolder;

import java.util.List;

public abstract class BaseRecyclerAdapter<T> extends RecyclerView.Adapter<BaseRecyclerAdapter.CustomHolder> implements
    ViewHolderBinder<T> {

    /**
     * Wraps the row's root view in a ViewHolder once, at creation, so each later bind reuses it.
     */
    public static class CustomHolder extends RecyclerView.ViewHolder {

        public final ViewHolder viewHolder;

        public CustomHolder(View root) {
            super(root);
            viewHolder = new ViewHolder(root);
        }
    }

    private int cellId;

    private LayoutInflater inflater;

    protected List<T> items;

    public BaseRecyclerAdapter(Context context, int cellId, List<T> items) {
        this.items = items;
        this.inflater = LayoutInflater.from(context);
        this.cellId = cellId;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public List<T> getItems() {
        return items;
    }

    @Override
    public void onBindViewHolder(CustomHolder viewHolder, int position) {
        // The position lies in 0 to getItemCount()-1, and the item at it is passed on to the
        // ViewHolderBinder overload.
        T object = items.get(position);
        onBindViewHolder(viewHolder.viewHolder, object, position);
    }

    @Override
    public CustomHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // With false, the parent only supplies layout params; RecyclerView attaches the view
        // itself.
        View view = inflater.inflate(cellId, viewGroup, false);

        return new CustomHolder(view);
    }
}
