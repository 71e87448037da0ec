package fr.sybenex.bewellconnect.mybabyscale;

import android.app.Activity;
import android.view.View;
import android.widget.NumberPicker;

import fr.sybenex.bewellconnect.AppDriver;
import fr.sybenex.bewellconnect.R;
import fr.sybenex.bewellconnect.mybabyscale.data.holders.BabyScaleData;
import fr.sybenex.bewellconnect.mybabyscale.data.holders.FeedingInfo;
import fr.sybenex.bewellconnect.myscale.ScaleUser;
import fr.sybenex.bewellconnect.shelf.data.ShelfIcons;
import fr.sybenex.bewellconnect.zbase.data.Dao;
import fr.sybenex.bewellconnect.zbase.data.DataOperationListener;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Date;

import static org.junit.Assert.assertTrue;

/** The baby scale module from the home screen: a weight entered by hand, the history, and the growth and feeding summary. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp")
public class BabyScaleTest {

    private static final long DAY = 86400000L;

    @BeforeClass
    public static void server() throws Exception {
        AppDriver.startServer();
    }

    @After
    public void close() {
        ScaleUser.closeScreens();
    }

    /** A boy of six months, 65 cm and 7.5 kg: home, the baby scale icon, its welcome screen, the module. */
    private static Activity babyScale(String email, boolean measured) throws Exception {
        Activity home = ScaleUser.home(email, "M", new Date(System.currentTimeMillis() - 182 * DAY), 65, 7.5);
        if (measured) {
            BabyScaleData data = new BabyScaleData();
            data.setBodyWeight(7.6f);
            FeedingInfo feeding = new FeedingInfo().setPowderMilkQuantity(150).setBreastMilkQuantity(0);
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

    private static boolean shows(Activity activity, String... texts) {
        return AppDriver.waitFor(() -> {
            String screen = AppDriver.screenText(activity);
            for (String text : texts) {
                if (!screen.contains(text)) {
                    return false;
                }
            }
            return true;
        });
    }

    /** B2: a weight picked by hand is saved and shown as the last measure. */
    @Test
    public void weightEnteredByHandIsShown() throws Exception {
        Activity main = babyScale("b2@example.com", false);
        ScaleUser.header(main, 2);
        Activity add = AppDriver.next(main);
        add.findViewById(R.id.lay_empty_add).performClick();
        assertTrue(AppDriver.waitFor(() -> ShadowDialog.getLatestDialog() != null));
        View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        ((NumberPicker) dialog.findViewById(R.id.np_whole_part)).setValue(7);
        ((NumberPicker) dialog.findViewById(R.id.np_decimal_part)).setValue(85);
        dialog.findViewById(R.id.btn_select).performClick();
        assertTrue(AppDriver.screenText(add), shows(add, "7.85"));
        ScaleUser.header(add, 2);
        ScaleUser.returned(add, main);
        assertTrue(AppDriver.screenText(main), shows(main, "Last measure", "7.85 kg"));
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

    /** B3 and B4: the history lists the day's weight; the summary shows it with the bottle feeding of the week. */
    @Test
    public void historyAndSummary() throws Exception {
        Activity main = babyScale("b3@example.com", true);
        assertTrue(AppDriver.screenText(main), shows(main, "7.6 kg"));
        ((androidx.viewpager.widget.ViewPager) main.findViewById(R.id.vp_main)).setCurrentItem(0);
        assertTrue(AppDriver.screenText(main), shows(main, "Last measure", "7.6 kg", "Bottle feeding", "150"));
    }
}
