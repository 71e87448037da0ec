/*
 * Lays out one child per adapter item, like a list that does not scroll, and forwards child clicks
 * to an AdapterView.OnItemClickListener. setAdapter stores the adapter and calls refresh, which
 * rebuilds all children. No data observer is registered, so refresh must be called again after the
 * adapter's data changes.
 */
package fr.sybenex.bewellconnect.zbase.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.LinearLayout;

/**
 * LinearLayout whose children are created by an Adapter.
 */
public class LinearLayoutWithAdapter extends LinearLayout {
    private Adapter adapter;
    private AdapterView.OnItemClickListener itemClickListener;
    private OnClickListener childClickListener;

    public LinearLayoutWithAdapter(Context context) {
        super(context);
    }

    public LinearLayoutWithAdapter(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LinearLayoutWithAdapter(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /////////////////////////////////////////////////////

    private void createChildClickListener() {
        this.childClickListener = new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The item listener is read at click time, so setOnItemClickListener works whether
                // it is called before or after refresh.
                if (itemClickListener != null) {
                    // The child index equals the adapter position, because refresh removes every
                    // child before adding the items in order.
                    int childIndex = LinearLayoutWithAdapter.this.indexOfChild(v);
                    // No AdapterView exists, so the parent argument is null and the id is always
                    // 0. Receivers must use the position.
                    itemClickListener.onItemClick(null, v, childIndex, 0 /*id*/);
                }
            }
        };
    }

    //////////////////////  P U B L I C   M E T H O D S //////////////////////

    /// must call after set adapter
    public void refresh() {
        createChildClickListener();

        this.removeAllViews();

        for(int i = 0; i < adapter.getCount(); i++) {
            // Passing null as the convert view makes the adapter create a new view for each item.
            View viewItem = adapter.getView(i, null, this);
            viewItem.setOnClickListener(childClickListener);
            this.addView(viewItem);
        }
    }

    public void setAdapter(Adapter adapter) {
        this.adapter = adapter;
        this.refresh();
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }


}
