/*
 * Posts measurements for the signed-in profile straight to the local server, opens the dashboard
 * from home's bottom indicator, and reads which module each chart row shows from the list adapter.
 * A long press and a synthetic touch drag then reorder the rows, and opening the dashboard a
 * second time checks that the new order was kept.
 */
package fr.sybenex.bewellconnect.dashboard;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import fr.sybenex.bewellconnect.AppDriver;
import fr.sybenex.bewellconnect.AppTest;
import fr.sybenex.bewellconnect.R;
import fr.sybenex.bewellconnect.dashboard.adapters.items.ChartItem;
import fr.sybenex.bewellconnect.dashboard.controllers.modules.Module;
import fr.sybenex.bewellconnect.home.HomeActivity;
import fr.sybenex.bewellconnect.zbase.data.Dao;
import fr.sybenex.bewellconnect.zbase.ui.dragndroplistview.DynamicListView;
import fr.sybenex.bewellconnect.zbase.ui.indicator.BaseModuleCircleIndicator;

import org.junit.Before;
import org.junit.Test;

import static fr.sybenex.bewellconnect.AppDriver.next;
import static fr.sybenex.bewellconnect.AppDriver.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** H2: the dashboard shows the latest charts of the modules with data, and keeps the order the user drags them in. */
public class DashboardTest extends AppTest {

    @Before
    public void freshApp() {
        AppDriver.fresh();
    }

    /**
     * Opens the dashboard and waits for exactly two rows, one per module posted; the screen text
     * is the failure message.
     */
    private static Activity dashboard(HomeActivity home) {
        ((BaseModuleCircleIndicator) home.findViewById(R.id.vp_custom)).getChildView(HomeActivity.DASHBOARD_BOTTOM_BUTTON_INDEX).performClick();
        Activity dashboard = next(home);
        ListView list = dashboard.findViewById(R.id.listView1);
        assertTrue(AppDriver.screenText(dashboard), waitFor(() -> list.getAdapter().getCount() == 2));
        return dashboard;
    }

    private static Module moduleAt(Activity dashboard, int position) {
        return ((ChartItem) ((ListView) dashboard.findViewById(R.id.listView1)).getAdapter().getItem(position)).module;
    }

    @Test
    public void chartsOfEachModuleInTheOrderDragged() throws Exception {
        HomeActivity home = AppDriver.signedIn("quinn@example.org");
        String token = Dao.auth().getLoginToken().access_token;
        String pid = Dao.profile().getCurrentProfile().getId();
        // Both measurements share this timestamp.
        long now = System.currentTimeMillis();
        // The uid parameter is sent empty.
        AppDriver.http("POST", "data/thermo?patientId=" + pid + "&uid=", token, "application/json",
                "{\"measurementValue\":37.8,\"measurementUnits\":\"degrees C\",\"measurementGrading\":\"orange\","
                        + "\"measureMode\":\"MANUAL_DATA\",\"timestamp\":" + now + "}");
        // One blood-pressure reading carries systolic, diastolic and heart rate together.
        AppDriver.http("POST", "data/tensio?patientId=" + pid + "&uid=", token, "application/json",
                "{\"measureMode\":\"MANUAL_DATA\",\"individualMeasurements\":[{\"timestamp\":" + now + ",\"tensioMeasurements\":["
                        + "{\"type\":\"OBS_SYS\",\"value\":128,\"grading\":\"green\"},{\"type\":\"OBS_DIA\",\"value\":82,\"grading\":\"green\"},"
                        + "{\"type\":\"OBS_HR\",\"value\":71,\"grading\":\"green\"}]}]}");

        Activity dashboard = dashboard(home);
        // Before any drag, blood pressure comes first and temperature second, the order the drag
        // must reverse.
        assertEquals(Module.TENSIO, moduleAt(dashboard, 0));
        assertEquals(Module.TERMO, moduleAt(dashboard, 1));

        DynamicListView list = dashboard.findViewById(R.id.listView1);
        // Rows exist as child views only after measure and layout, here at 1080 by 1920 pixels,
        // which getChildAt(0) needs.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        View first = list.getChildAt(0);
        // The long press on row 0 starts the list's drag.
        list.getOnItemLongClickListener().onItemLongClick(list, first, 0, 0);
        long t = SystemClock.uptimeMillis();
        int x = first.getWidth() / 2;
        // Down at the middle of row 0, a move one row height lower, then up: with 200-pixel rows
        // the finger goes from y=100 to y=300, the middle of row 1, so the two rows swap.
        list.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, first.getHeight() / 2, 0));
        list.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, x, first.getHeight() / 2 + first.getHeight(), 0));
        list.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x, first.getHeight() / 2 + first.getHeight(), 0));

        // Finishing and reopening builds a new dashboard, so the reversed order must come from
        // what was saved, not from the old list.
        dashboard.finish();
        Activity again = dashboard(home);
        assertEquals(Module.TERMO, moduleAt(again, 0));
        assertEquals(Module.TENSIO, moduleAt(again, 1));
    }
}
