package fr.sybenex.bewellconnect.myscale;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.viewpager.widget.ViewPager;

import com.dralerio.adapters.BaseV13ViewPagerAdapter;
import com.github.mikephil.charting.charts.CombinedChart;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.google.android.material.tabs.TabLayout;

import devices.DeviceStandIns;

import fr.sybenex.bewellconnect.AppDriver;
import fr.sybenex.bewellconnect.AppTest;
import fr.sybenex.bewellconnect.R;
import fr.sybenex.bewellconnect.goals.GoalMapper;
import fr.sybenex.bewellconnect.goals.GoalSettings;
import fr.sybenex.bewellconnect.goals.ValueRange;
import fr.sybenex.bewellconnect.mygluco.views.ElvisTabIndicator;
import fr.sybenex.bewellconnect.myscale.activities.MyScaleMeasurementResultActivity;
import fr.sybenex.bewellconnect.myscale.ble.MyScaleBleService;
import fr.sybenex.bewellconnect.mythermo.views.ManualDataItem;
import fr.sybenex.bewellconnect.profile.data.holders.Goal;
import fr.sybenex.bewellconnect.shelf.data.ShelfIcons;
import fr.sybenex.bewellconnect.zbase.data.Dao;
import fr.sybenex.bewellconnect.zbase.data.DataOperationListener;

import fr.sybenex.localserver.LocalServer;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.Calendar;
import java.util.Date;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The scale module from the home screen: manual entry, history list and its filters, summary and weight goal. */
@Config(qualifiers = "w411dp-h891dp")
public class MyScaleTest extends AppTest {

    /** Home, the scale icon, its first-run tutorial skipped: the module's main screen. */
    private static Activity scale(Activity home) {
        return AppDriver.skipTutorial(AppDriver.next(ScaleUser.open(home, ShelfIcons.MY_SCALE)));
    }

    /** S3: weight and waist entered by hand are saved and listed in the history. */
    @Test
    public void manualWeightAndWaistAreListed() throws Exception {
        Activity main = scale(ScaleUser.home("s3@example.com", "F", new Date(80, 4, 4), 168, 70));
        ScaleUser.header(main, 2);
        Activity add = AppDriver.next(main);
        ScaleUser.enter(add, R.id.mdi_weight, "72.5");
        ScaleUser.enter(add, R.id.mdi_waist, "81");
        ScaleUser.header(add, 2);
        ScaleUser.returned(add, main);
        assertEquals("Measurement sent successfully", ShadowToast.getTextOfLatestToast());
        // the day shown again, as the user steps back and forth
        AppDriver.click(main, R.id.tv_dateswitcher_previous);
        AppDriver.click(main, R.id.tv_dateswitcher_next);
        assertTrue(AppDriver.screenText(main), AppDriver.shows(main, "72.5 kg", "81 cm"));
    }

    /** A weighing in the last minute of yesterday is listed when the user steps back to yesterday. */
    @Test
    public void weighingJustBeforeMidnightIsListedOnItsDay() throws Exception {
        Activity home = ScaleUser.home("s4late@example.com", "F", new Date(80, 4, 4), 168, 70);
        Calendar late = Calendar.getInstance();
        late.add(Calendar.DATE, -1);
        late.set(Calendar.HOUR_OF_DAY, 23);
        late.set(Calendar.MINUTE, 59);
        late.set(Calendar.SECOND, 30);
        ScaleUser.measured(late.getTime(), 71.3, null);
        Activity main = scale(home);
        AppDriver.click(main, R.id.tv_dateswitcher_previous);
        assertTrue(AppDriver.screenText(main), AppDriver.shows(main, "71.3 kg"));
    }

    /** A weight out of range is refused on the screen and nothing is sent. */
    @Test
    public void weightOutOfRangeIsRefused() throws Exception {
        Activity main = scale(ScaleUser.home("s3bad@example.com", "F", new Date(80, 4, 4), 168, 70));
        ScaleUser.header(main, 2);
        Activity add = AppDriver.next(main);
        ScaleUser.enter(add, R.id.mdi_weight, "400");
        ScaleUser.header(add, 2);
        assertFalse(add.isFinishing());
        ScaleUser.enter(add, R.id.mdi_weight, "");
        ScaleUser.header(add, 2);
        assertFalse(add.isFinishing());
    }

    /** S4: the history lists the day's measurements, and the waist filter keeps those with a waist. */
    @Test
    public void historyListsAndFilters() throws Exception {
        Activity home = ScaleUser.home("s4@example.com", "F", new Date(80, 4, 4), 168, 70);
        ScaleUser.measured(new Date(System.currentTimeMillis() - 60000), 74.2, 85f);
        ScaleUser.measured(new Date(), 73.9, null);
        Activity main = scale(home);
        assertTrue(AppDriver.screenText(main), AppDriver.shows(main, "74.2 kg", "85 cm"));
        // the earlier one, further down the list
        android.widget.ListView list = main.findViewById(R.id.listView);
        list.setSelection(1);
        assertTrue(AppDriver.screenText(main), AppDriver.shows(main, "73.9 kg"));
        ElvisTabIndicator top = main.findViewById(R.id.tab_indicator);
        AppDriver.click(((ViewGroup) top.getChildAt(0)).getChildAt(3));
        assertTrue(AppDriver.screenText(main), AppDriver.waitFor(() -> AppDriver.screenText(main).contains("85 cm")
                && !AppDriver.screenText(main).contains("73.9 kg")));
    }

    /** S5: the summary shows the last measure and ideal weights; a weight goal saved shows what is left to lose. */
    @Test
    public void summaryAndWeightGoal() throws Exception {
        Activity home = ScaleUser.home("s5@example.com", "F", new Date(80, 4, 4), 168, 70);
        ScaleUser.measured(new Date(), 74.2, 85f);
        Activity main = scale(home);
        ViewPager pages = main.findViewById(R.id.viewPager);
        pages.setCurrentItem(0);
        assertTrue(AppDriver.screenText(main), AppDriver.shows(main, "74.2 kg", "Last measure", "52.2 kg - BMI 18.5", "70.6 kg - BMI 25"));
        // the summary page's goals edit icon (the measure page has its own, hidden)
        AppDriver.click(((BaseV13ViewPagerAdapter) pages.getAdapter()).getItem(0).getView().findViewById(R.id.iv_edit_goals));
        Activity goals = AppDriver.next(main);
        // the user's tap puts the cursor in the field, and the BMI follows what is typed
        ((ManualDataItem) goals.findViewById(R.id.mdi_weight_goal)).getEditText().requestFocus();
        ScaleUser.enter(goals, R.id.mdi_weight_goal, "72.5");
        // its BMI for 1.68 m, 25.69, rounded to one decimal
        assertEquals("25.7", ((ManualDataItem) goals.findViewById(R.id.mdi_bmi_goal)).getEditText().getText().toString());
        ScaleUser.enter(goals, R.id.mdi_weight_goal, "65");
        ScaleUser.header(goals, 2);
        ScaleUser.returned(goals, main);
        assertTrue(AppDriver.screenText(main), AppDriver.shows(main, "65 kg", "Left to lose", "5 kg"));
    }

    /** A weight goal set elsewhere without a due date: the summary shows it, and no days left. */
    @Test
    public void goalWithoutDueDateIsShown() throws Exception {
        Activity home = ScaleUser.home("s5nodate@example.com", "F", new Date(80, 4, 4), 168, 70);
        ScaleUser.measured(new Date(), 70, null);
        GoalSettings limits = new GoalSettings();
        limits.startValue = 70;
        limits.green.add(new ValueRange(0d, 65d));
        limits.red.add(new ValueRange(65d, 0d));
        boolean[] saved = new boolean[1];
        Dao.profile().updateGoals(Dao.profile().getCurrentProfile().getId(),
                new Goal[]{GoalMapper.convert("WEIGHT", limits)}, new DataOperationListener() {
                    @Override
                    public void onDataSuccess(Object result) {
                        saved[0] = true;
                    }
                });
        assertTrue(AppDriver.waitFor(() -> saved[0]));
        Activity main = scale(home);
        ((ViewPager) main.findViewById(R.id.viewPager)).setCurrentItem(0);
        assertTrue(AppDriver.screenText(main), AppDriver.shows(main, "65 kg", "Left to lose", "5 kg"));
    }

    /** S4: the week's graph draws one point per day weighed, the mean of that day's weighings. */
    @Test
    public void weekGraphHasOnePointPerDay() throws Exception {
        Activity home = ScaleUser.home("s4graph@example.com", "F", new Date(80, 4, 4), 168, 70);
        // the Monday and the Wednesday of this week, as the app's weeks run
        Calendar day = Calendar.getInstance();
        day.setFirstDayOfWeek(Calendar.MONDAY);
        day.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
        day.set(Calendar.HOUR_OF_DAY, 9);
        ScaleUser.measured(day.getTime(), 70, null);
        day.set(Calendar.HOUR_OF_DAY, 19);
        ScaleUser.measured(day.getTime(), 71, null);
        day.add(Calendar.DATE, 2);
        ScaleUser.measured(day.getTime(), 72.4, null);
        Activity main = scale(home);
        ((TabLayout) main.findViewById(R.id.tl_dateswitcher)).getTabAt(1).select();
        ((ViewPager) main.findViewById(R.id.pager)).setCurrentItem(1);
        CombinedChart chart = main.findViewById(R.id.scale_graph_item).findViewById(R.id.line_chart);
        // the day's graph comes first: the week's, its first point the Monday's mean, is awaited
        assertTrue(AppDriver.waitFor(() -> chart.getLineData() != null && chart.getLineData().getDataSetCount() > 0
                && chart.getLineData().getDataSetByIndex(0).getEntryCount() == 2
                && Math.abs(chart.getLineData().getDataSetByIndex(0).getEntryForIndex(0).getVal() - 70.5) < 0.01));
        ILineDataSet weight = chart.getLineData().getDataSetByIndex(0);
        assertEquals(72.4, weight.getEntryForIndex(1).getVal(), 0.01);
    }

    /**
     * S1 and S2: the analyzer scale takes the profile, weighs with body composition, the weight is saved after
     * "Yes" and the result screen shows it with its trend against the day before.
     */
    @Test
    public void weighedOnTheScaleAndSaved() throws Exception {
        Activity home = ScaleUser.home("s1@example.com", "F", new Date(80, 4, 4), 168, 70);
        ScaleUser.measured(new Date(System.currentTimeMillis() - 86400000L), 67.9, null);
        // the phone's side: Bluetooth on and allowed, the system binding the app's scale service
        AppDriver.bluetoothOn();
        ScaleUser.bluetoothService(MyScaleBleService.class);
        Activity main = scale(home);
        DeviceStandIns.attach("BW-SC2W", 68.4, 24.5, 52.3, 35.1, 2.7, 1420);
        assertTrue(AppDriver.screenText(main), AppDriver.waitFor(() -> AppDriver.screenText(main).contains("68.4 kg")
                && ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()));
        ScaleUser.answer("Yes");
        Intent[] started = new Intent[1];
        assertTrue(AppDriver.waitFor(() -> (started[0] = shadowOf(main).getNextStartedActivity()) != null));
        // A phone draws the result screen before the server's answer comes: the server waits for that first frame.
        Activity result;
        synchronized (ReflectionHelpers.getStaticField(LocalServer.class, "LOCK")) {
            result = AppDriver.launch(MyScaleMeasurementResultActivity.class, started[0]);
        }
        // the weight, and each row's title with its value: the BMI for 1.68 m and the body composition the scale measured
        assertTrue(AppDriver.screenText(result), AppDriver.shows(result, "68.4 kg", "BMI\n24.20 kg/m2", "Fat\n24.50 %",
                "Muscle\n35.10 %", "Bone\n2.7 kg", "Water\n52.30 %"));
        // the last row lies within the window
        View water = result.findViewById(R.id.water);
        int[] at = new int[2];
        water.getLocationInWindow(at);
        assertTrue(at[1] + water.getHeight() <= result.getWindow().getDecorView().getHeight());
        // heavier than the day before: the weight's arrow shows, turned up
        ImageView trend = result.findViewById(R.id.iv_tendecy);
        assertTrue(trend.isShown() && trend.getHeight() > 0);
        assertEquals(-1, trend.getScaleY(), 0);
    }
}
