package fr.sybenex.bewellconnect.zbase.ui.dragndroplistview;

import android.content.Context;
import android.widget.ArrayAdapter;

import java.util.List;

/**
 * Adapter of a DynamicListView: it shows the given list itself, so the order the user drags into
 * that list is the order shown, and it keeps each item's id through the moves.
 */
public class DragNDropListAdapter<T> extends ArrayAdapter<T> {

    public DragNDropListAdapter(Context context, int resource, List<T> items) {
        super(context, resource, items);
    }

    @Override
    public long getItemId(int position) {
        return System.identityHashCode(getItem(position));
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }
}
