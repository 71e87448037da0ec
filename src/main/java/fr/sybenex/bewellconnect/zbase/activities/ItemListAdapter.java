/*
 * Generic list adapter: it inflates the given row layout once per recycled view, attaches a
 * ViewHolder as the view's tag, and hands each row's holder and item to the subclass's bindItem.
 */
package fr.sybenex.bewellconnect.zbase.activities;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.dralerio.view.util.ViewHolder;

import java.util.List;

public abstract class ItemListAdapter<T> extends BaseAdapter {

    protected LayoutInflater inflater;
    protected List<T> items;
    private Context context;
    private int layoutResId;

    public ItemListAdapter(Context context, List<T> objects, int layoutResId) {
        this.context = context;
        // The list is kept by reference, so clear and replaceItems change the caller's list, which
        // must be mutable.
        items = objects;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.layoutResId = layoutResId;
    }

    /**
     * Neither clear nor replaceItems calls notifyDataSetChanged; callers must do so for the list
     * view to refresh.
     */
    public void clear() {
        items.clear();
    }

    protected abstract void bindItem(ViewHolder viewHolder, T item);

    /**
     * Passing the adapter's own list ends with it empty, since it is cleared before copying.
     */
    public void replaceItems(List<T> objects) {
        items.clear();
        items.addAll(objects);
    }

    public Context getContext() {
        return context;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public T getItem(int i) {
        return items.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The id is just the position, so ids shift when items are added or removed.
        return i;
    }

    @Override
    public View getView(int position, View v, ViewGroup parent) {
        if (v == null) {
            v = inflater.inflate(layoutResId, parent, false);
            ViewHolder holder = new ViewHolder(v);
            v.setTag(holder);
        }

        ViewHolder holder = (ViewHolder) v.getTag();
        // A position past the list end passes null, so bindItem must accept a null item.
        bindItem(holder, position < items.size() ? items.get(position) : null);

        return v;
    }
}
