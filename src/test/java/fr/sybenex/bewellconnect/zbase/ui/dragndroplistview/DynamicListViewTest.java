/*
 * Checks drag reordering in DynamicListView. The list is given three rows of 100 px each in a 400
 * by 300 layout. Row 0 is long-pressed, dragged down into row 1 and released. The order listener
 * must be told of one swap, with both positions, and the shared item list must end up reordered.
 */
package fr.sybenex.bewellconnect.zbase.ui.dragndroplistview;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The plain Application class replaces the app's own for this test.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DynamicListViewTest {

    /**
     * The dashboard's reordering: a long-pressed row dragged over the next one swaps with it, and
     * the listener sees both positions before the swap, as the dashboard saves them.
     */
    @Test
    public void draggedRowSwapsWithTheRowItPasses() {
        final List<String> items = new ArrayList<>(Arrays.asList("tensio", "scale", "oxy"));
        final List<String> told = new ArrayList<>();
        DynamicListView list = new DynamicListView(RuntimeEnvironment.getApplication());
        list.setAdapter(new DragNDropListAdapter<String>(RuntimeEnvironment.getApplication(), 0, items) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                TextView row = new TextView(getContext());
                row.setText(getItem(position));
                // Each row is 100 px tall, so the three rows fill the 300 px height: 0-100,
                // 100-200 and 200-300.
                row.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 100));
                return row;
            }
        });
        // The same list the adapter holds is passed here, so the swap shows up in items.
        list.setItems(items);
        // The listener reads items when it is called. The expected "tensio>1,scale>0" therefore
        // proves it runs before the swap, while tensio is still at index 0.
        list.setOrderChangeListener((oldPosition, newPosition) ->
                told.add(items.get(oldPosition) + ">" + newPosition + "," + items.get(newPosition) + ">" + oldPosition));
        list.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 400, 300);

        // The list's own long-click listener is called directly to start dragging row 0.
        list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(0), 0, 0);
        long now = SystemClock.uptimeMillis();
        list.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 50, 50, 0));
        // The touch moves 120 px down, from inside row 0 to inside row 1, without reaching row 2.
        list.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 50, 170, 0));
        list.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 50, 170, 0));

        // Exactly one swap must be reported.
        assertEquals(Arrays.asList("tensio>1,scale>0"), told);
        assertEquals(Arrays.asList("scale", "tensio", "oxy"), items);
    }
}
