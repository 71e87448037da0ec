/*
 * Drag-and-drop list adapter whose rows are built by the ChartItem objects themselves. It also
 * holds a process-wide animation switch that is shared by all adapter instances.
 */
package fr.sybenex.bewellconnect.charts.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import fr.sybenex.bewellconnect.dashboard.adapters.items.ChartItem;
import fr.sybenex.bewellconnect.zbase.ui.dragndroplistview.DragNDropListAdapter;

import java.util.List;

public class ChartListAdapter extends DragNDropListAdapter<ChartItem> {
    /**
     * Static, so a single switch applies to every adapter and to anything that reads it.
     */
    private static boolean animationsEnabled = true;

    public ChartListAdapter(Context context, List<ChartItem> items) {
        // Resource id 0 is passed because getView never inflates a layout itself.
        super(context, 0, items);
    }

    public static boolean isAnimatationPermited() {
        return animationsEnabled;
    }

    public static synchronized void disableAnimations() {
        animationsEnabled = false;
    }


    public static synchronized void enableAnimations() {
        animationsEnabled = true;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ChartItem item = getItem(position);
        // View creation and recycling of convertView are left entirely to the item.
        return item.getView(position, convertView, getContext());
    }
}
