package fr.sybenex.bewellconnect.mybabyscale;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.GridView;
import android.widget.NumberPicker;
import android.widget.Spinner;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

import devices.DeviceStandIns;
import fr.sybenex.bewellconnect.AppDriver;
import fr.sybenex.bewellconnect.AppTest;
import fr.sybenex.bewellconnect.R;
import fr.sybenex.bewellconnect.mybabyscale.data.holders.BabyScaleData;
import fr.sybenex.bewellconnect.mybabyscale.data.holders.FeedingInfo;
import fr.sybenex.bewellconnect.mygluco.views.ElvisTabIndicator;
import fr.sybenex.bewellconnect.myscale.ScaleUser;
import fr.sybenex.bewellconnect.shelf.data.ShelfIcons;
import fr.sybenex.bewellconnect.zbase.ble.BLECenterOld;
import fr.sybenex.bewellconnect.zbase.data.Dao;
import fr.sybenex.bewellconnect.zbase.data.DataOperationListener;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.net.URL;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Scanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The baby scale module from the home screen: a weight entered by hand, the history, and the growth and feeding summary. */
@Config(qualifiers = "w411dp-h891dp")
public class BabyScaleTest extends AppTest {

    private static final long DAY = 86400000L;

    /** A boy of six months, 65 cm and 7.5 kg: home, the baby scale icon, its welcome screen, the module. */
    private static Activity babyScale(String email, boolean measured) throws Exception {
        Activity home = ScaleUser.home(email, "M", new Date(System.currentTimeMillis() - 182 * DAY), 65, 7.5);
        if (measured) {
            BabyScaleData data = new BabyScaleData();
            data.setBodyWeight(7.6f);
            // a bottle, and 65 minutes of breast feeding for each day of the week so far (Monday the first)
            int days = (Calendar.getInstance().get(Calendar.DAY_OF_WEEK) + 5) % 7 + 1;
            FeedingInfo feeding = new FeedingInfo().setPowderMilkQuantity(150).setBreastMilkQuantity(0)
                    .setLeftSideFeedingMillis(days * 65 * 60000L);
            boolean[] done = new boolean[1];
            Dao.babyScale().postMeasurement(RuntimeEnvironment.getApplication(), new Date(), data, feeding, new ArrayList<>(),
                    "Manual Data", Dao.profile().getCurrentProfile(), new DataOperationListener() {
                        @Override
                        public void onDataSuccess(Object result) {
                            done[0] = true;
                        }
                    });
            assertTrue(AppDriver.waitFor(() -> done[0]));
        }
        return AppDriver.next(ScaleUser.open(home, ShelfIcons.MY_BABY_SCALE));
    }

    /** B2: a weight picked by hand is saved and shown as the last measure. */
    @Test
    public void weightEnteredByHandIsShown() throws Exception {
        Activity main = babyScale("b2@example.com", false);
        ScaleUser.header(main, 2);
        Activity add = AppDriver.next(main);
        AppDriver.click(add, R.id.lay_empty_add);
        assertTrue(AppDriver.waitFor(() -> ShadowDialog.getLatestDialog() != null));
        View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        ((NumberPicker) dialog.findViewById(R.id.np_whole_part)).setValue(7);
        ((NumberPicker) dialog.findViewById(R.id.np_decimal_part)).setValue(85);
        dialog.findViewById(R.id.btn_select).performClick();
        assertTrue(AppDriver.screenText(add), AppDriver.shows(add, "7.85"));
        ScaleUser.header(add, 2);
        ScaleUser.returned(add, main);
        assertTrue(AppDriver.screenText(main), AppDriver.shows(main, "Last measure", "7.85 kg"));
    }

    /** B2: the head and height picked on the growth tab and a bottle typed on the feeding tab are saved and shown. */
    @Test
    public void growthAndFeedingEnteredByHandAreShown() throws Exception {
        Activity main = babyScale("b2growth@example.com", false);
        ScaleUser.header(main, 2);
        Activity add = AppDriver.next(main);
        ElvisTabIndicator tabs = add.findViewById(R.id.indicator);
        tabs.selectTab(1);
        AppDriver.click(add, R.id.lay_empty_add);
        Dialog growth = ShadowDialog.getLatestDialog();
        pick(growth, add.getString(R.string.babyscale_head_circumference), 42);
        pick(growth, add.getString(R.string.babyscale_height), 66);
        growth.findViewById(R.id.btn_select).performClick();
        tabs.selectTab(2);
        AppDriver.click(add, R.id.fl_add_feeding);
        Activity feeding = AppDriver.next(add);
        ScaleUser.enter(feeding, R.id.bottle_feeding_powder_milk, "120");
        ScaleUser.header(feeding, 2);
        ScaleUser.returned(feeding, add);
        assertTrue(AppDriver.screenText(add), AppDriver.shows(add, "120"));
        ScaleUser.header(add, 2);
        ScaleUser.returned(add, main);
        assertTrue(AppDriver.screenText(main), AppDriver.shows(main, "Height 66 cm", "Head circumference 42 cm", "Bottle 120 ml Formula milk"));
    }

    /** Picks this value in the picker of the growth dialog's row with this label. */
    private static void pick(Dialog growth, String label, int value) {
        ((View) ScaleUser.byText(growth.getWindow().getDecorView(), label).getParent()).findViewById(R.id.tv_add).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Dialog picker = ShadowDialog.getLatestDialog();
        ((NumberPicker) picker.findViewById(R.id.np_change_value_1)).setValue(value);
        picker.findViewById(R.id.btn_ok).performClick();
    }

    /** Saving with nothing entered is refused and the screen stays. */
    @Test
    public void nothingEnteredIsRefused() throws Exception {
        Activity main = babyScale("b2none@example.com", false);
        ScaleUser.header(main, 2);
        Activity add = AppDriver.next(main);
        ScaleUser.header(add, 2);
        assertTrue(!add.isFinishing());
    }

    /** B3 and B4: the history lists the day's weight; the summary shows it with the feeding of the week, breast feeding in hours and minutes. */
    @Test
    public void historyAndSummary() throws Exception {
        Activity main = babyScale("b3@example.com", true);
        assertTrue(AppDriver.screenText(main), AppDriver.shows(main, "7.6 kg"));
        ((androidx.viewpager.widget.ViewPager) main.findViewById(R.id.vp_main)).setCurrentItem(0);
        // the week's bottle average: 150 ml over the days of the week so far
        assertTrue(AppDriver.screenText(main), AppDriver.shows(main, "Last measure", "Bottle feeding", " ml per day", "Milk: ",
                "1.05 h.min per day"));
    }
    /** Opened with the phone held sideways, where the header has no add button, the pages are swiped to the history. */
    @Test
    @Config(qualifiers = "+land")
    public void pagesSwipedInLandscape() throws Exception {
        Activity main = babyScale("b3land@example.com", true);
        ((androidx.viewpager.widget.ViewPager) main.findViewById(R.id.vp_main)).setCurrentItem(1);
        assertTrue(AppDriver.screenText(main), AppDriver.shows(main, "7.6 kg"));
    }
    /** B3: the weight evolution chart draws the seven growth limit curves of a boy and the baby's weight at its age. */
    @Test
    public void growthChartWithLimitCurves() throws Exception {
        Activity main = babyScale("b3chart@example.com", true);
        assertTrue(AppDriver.shows(main, "7.6 kg"));
        LineChart chart = main.findViewById(R.id.line_chart);
        Spinner type = main.findViewById(R.id.spinner);
        type.setSelection(1);
        type.setSelection(4);
        assertTrue(AppDriver.waitFor(() -> chart.getData() != null && chart.getData().getDataSetCount() == 8));
        ILineDataSet median = null;
        for (ILineDataSet curve : chart.getData().getDataSets()) {
            median = "Median".equals(curve.getLabel()) ? curve : median;
        }
        // the growth standard's median for boys: 3.35 kg at birth, 9.65 kg at a year
        assertEquals(3.35, median.getEntryForIndex(0).getVal(), 0.01);
        assertEquals(9.65, median.getEntryForIndex(12).getVal(), 0.01);
        ILineDataSet baby = chart.getData().getDataSetByIndex(7);
        assertEquals(1, baby.getEntryCount());
        assertEquals(5, baby.getEntryForIndex(0).getXIndex());
        assertEquals(7.6, baby.getEntryForIndex(0).getVal(), 0.01);
    }
    /**
     * B1: the baby scale weighs the baby; its details screen opens with the weight, a bottle and a behaviour are
     * added; the weighing is assigned to the profile, the server stores it whole, and the history lists it.
     */
    @Test
    public void weighedOnTheBabyScaleAndSaved() throws Exception {
        Activity home = ScaleUser.home("b1@example.com", "M", new Date(System.currentTimeMillis() - 182 * DAY), 65, 7.5);
        // the phone's side: Bluetooth allowed; one process, one application: the app's BLE centre is made anew
        ReflectionHelpers.setStaticField(BLECenterOld.class, "instance", null);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.ACCESS_FINE_LOCATION");
        DeviceStandIns.attach("MyBabyScale", 6.95);
        Activity main = AppDriver.next(ScaleUser.open(home, ShelfIcons.MY_BABY_SCALE));
        assertTrue(AppDriver.screenText(main), AppDriver.shows(main, "6.95 kg"));
        AppDriver.click(main, R.id.tv_babyscale_add_details);
        Activity details = AppDriver.next(main);
        assertTrue(AppDriver.screenText(details), AppDriver.shows(details, "6.95"));
        ((ElvisTabIndicator) details.findViewById(R.id.indicator)).selectTab(2);
        AppDriver.click(details, R.id.fl_add_feeding);
        Activity feeding = AppDriver.next(details);
        ScaleUser.enter(feeding, R.id.bottle_feeding_powder_milk, "120");
        ScaleUser.header(feeding, 2);
        ScaleUser.returned(feeding, details);
        AppDriver.click(details, R.id.lay_add_data);
        GridView behaviours = ShadowDialog.getLatestDialog().findViewById(R.id.gv_icons);
        ((CompoundButton) behaviours.getChildAt(0).findViewById(R.id.cb_icon)).setChecked(true);
        AppDriver.clickDialog("OK");
        ScaleUser.header(details, 2);
        ScaleUser.returned(details, main);
        AppDriver.assignToFirstProfile(main);
        assertTrue(AppDriver.waitFor(() -> main.getString(R.string.general_measurement_send_succesfully).equals(ShadowToast.getTextOfLatestToast())));
        assertTrue(AppDriver.screenText(main), AppDriver.shows(main, "6.95 kg", String.format("%td/", new Date())));
        String token = new JSONObject(AppDriver.http("POST", "oauth/token", null, "application/x-www-form-urlencoded",
                "grant_type=password&username=b1%40example.com&password=" + AppDriver.PASSWORD)).getString("access_token");
        JSONObject stored = new JSONObject(new Scanner(new URL(System.getProperty("server.url") + "api.services/babyScaleData/"
                + Dao.profile().getCurrentProfileId() + "?access_token=" + token).openStream(), "UTF-8").useDelimiter("\\A").next())
                .getJSONArray("result").getJSONObject(0);
        assertEquals(6.95, stored.getJSONArray("data").getJSONObject(0).getDouble("value"), 0.001);
        assertEquals(120, stored.getJSONObject("babyScaleDetails").getDouble("bottlePowderMilkQuantity"), 0);
        assertEquals("[\"Happy\"]", stored.getJSONArray("additionalInformation").toString());
    }
}
