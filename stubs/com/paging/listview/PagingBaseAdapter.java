// Stand-in for PagingListView's PagingBaseAdapter (com.github.nicolasjafelle:paginglistview, not served
// here), with the two members the app's own copy had: sortList(), which orders the items each time a
// page is added, and getItems().
package com.paging.listview;

import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

public abstract class PagingBaseAdapter<T> extends BaseAdapter {

    protected List<T> items = new ArrayList<>();

    public List<T> getItems() {
        return items;
    }

    /** Adds a page of items, orders the list with sortList() and refreshes the views. */
    public void addMoreItems(List<T> newItems) {
        items.addAll(newItems);
        sortList();
        notifyDataSetChanged();
    }

    public abstract void sortList();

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
        return position;
    }
}
