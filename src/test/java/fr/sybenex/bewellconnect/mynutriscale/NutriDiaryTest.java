/*
 * Tests the kitchen-scale module through its screens: the daily-activity check, the diary of
 * meals, the food lists, the food details, the meal saving, the weighing screen and the goals. The
 * static helpers chain together. open reaches the first screen of the module, and openDiary
 * confirms the activity check. addTo and pick go from a meal to a food's details. Answers are
 * handed back screen by screen with AppDriver.result. The field scaleService is set by weigh and
 * released by the leave hook after each test. Each test signs in its own user.
 */
package fr.sybenex.bewellconnect.mynutriscale;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.google.android.material.textfield.TextInputLayout;

import fr.sybenex.bewellconnect.AppDriver;
import fr.sybenex.bewellconnect.AppTest;
import fr.sybenex.bewellconnect.R;
import fr.sybenex.bewellconnect.home.HomeActivity;
import fr.sybenex.bewellconnect.mynutriscale.activities.MyNutriScaleMainActivity;
import fr.sybenex.bewellconnect.mynutriscale.confirmdailyactivity.ConfirmDailyActivity;
import fr.sybenex.bewellconnect.mynutriscale.measurement.MyNutriscaleBleService;
import fr.sybenex.bewellconnect.settings.units.Units;
import fr.sybenex.bewellconnect.shelf.data.ShelfIcons;
import fr.sybenex.bewellconnect.zbase.data.Dao;

import org.junit.After;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import devices.DeviceStandIns;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The kitchen scale module: the food diary, weighing on the scale, the goals and the daily-activity confirmation. */
public class NutriDiaryTest extends AppTest {

    /** Lets the screens' background loads end inside the test that started them. */
    @After
    public void settle() {
        AppDriver.idle(500);
    }

    /** Taps the kitchen scale on the home grid (its welcome screen the first time): the daily-activity check or the day. */
    static Activity open(HomeActivity home) {
        Activity shown = AppDriver.open(home, ShelfIcons.MY_NUTRI_SCALE);
        // Steps through whatever screens come first, such as the welcome screen, and stops at the
        // first daily-activity check or diary.
        while (!(shown instanceof ConfirmDailyActivity || shown instanceof MyNutriScaleMainActivity)) {
            shown = AppDriver.next(shown);
        }
        return shown;
    }

    /** Signs in, opens the module and confirms the daily activity: the day's meals. */
    static MyNutriScaleMainActivity openDiary(String email) throws Exception {
        return openDiary(AppDriver.signedIn(email));
    }

    /**
     * open must land on the daily-activity check here: tapping its OK leads to the diary that the
     * cast expects.
     */
    static MyNutriScaleMainActivity openDiary(HomeActivity home) {
        Activity confirm = open(home);
        AppDriver.click(confirm, R.id.btn_ok);
        MyNutriScaleMainActivity main = (MyNutriScaleMainActivity) AppDriver.next(confirm);
        // Later helpers read groups and children through this adapter, so they need it to be set.
        AppDriver.waitFor(() -> meals(main).getExpandableListAdapter() != null);
        return main;
    }

    static ExpandableListView meals(Activity main) {
        return main.findViewById(R.id.meals_list);
    }

    /** The "+" of a meal (0 = breakfast, the first shown): the food lists. */
    static Activity addTo(Activity main, int meal) {
        ExpandableListView list = meals(main);
        // The first group_add found in the layout is breakfast's. Any other meal has its group row
        // built by the adapter, and the button in that row is tapped.
        if (meal == 0) {
            AppDriver.click(main, R.id.group_add);
        } else {
            list.getExpandableListAdapter().getGroupView(meal, true, null, list).findViewById(R.id.group_add).performClick();
        }
        Activity lists = AppDriver.next(main);
        AppDriver.waitFor(() -> ((ListView) lists.findViewById(R.id.lv_food)).getAdapter() != null);
        return lists;
    }

    /** Searches the food lists and opens the first food found. */
    static Activity pick(Activity lists, String search) {
        ListView foods = lists.findViewById(R.id.lv_food);
        // The full count is kept so the wait can tell when the filter has run. With 200 foods, for
        // example, it waits for a count from 1 to 199.
        int all = foods.getAdapter().getCount();
        AppDriver.type(lists, R.id.edt_food_search, search);
        AppDriver.waitFor(() -> foods.getAdapter().getCount() > 0 && foods.getAdapter().getCount() < all);
        foods.performItemClick(foods.getAdapter().getView(0, null, foods), 0, 0);
        return AppDriver.next(lists);
    }

    /** The texts of a meal's row for one food. */
    static String row(Activity main, int meal, int food) {
        ExpandableListView list = meals(main);
        // Builds the child row fresh from the adapter and joins its name and description, e.g.
        // "Apple juice | 150g - 69Kcal".
        View row = list.getExpandableListAdapter().getChildView(meal, food, false, null, list);
        return ((TextView) row.findViewById(R.id.txt_food_name)).getText() + " | "
                + ((TextView) row.findViewById(R.id.txt_food_desc)).getText();
    }

    /** Adds 150 g of apple juice to breakfast by typing the quantity. */
    static void addAppleJuice(Activity main) {
        Activity lists = addTo(main, 0);
        Activity details = pick(lists, "apple");
        assertTrue(AppDriver.screenText(details).contains("Apple juice"));
        EditText quantity = details.findViewById(R.id.etxt_quantity);
        // Focus is given before typing and taken away after, as a user's tap and leaving of the
        // field would do.
        quantity.requestFocus();
        AppDriver.type(details, R.id.etxt_quantity, "150");
        quantity.clearFocus();
        AppDriver.click(details, R.id.btn_save);
        // Answers go back in the order the screens close: from the details to the food lists, then
        // from the lists to the diary.
        AppDriver.result(lists, details);
        AppDriver.result(main, lists);
    }

    @Test
    public void foodAddedToBreakfastIsCountedInTheDayAndSummary() throws Exception {
        MyNutriScaleMainActivity main = openDiary("n1@example.org");
        addAppleJuice(main);

        assertTrue(AppDriver.waitFor(() -> meals(main).getExpandableListAdapter().getChildrenCount(0) == 1));
        // 69 kcal for 150 g works out to 46 kcal per 100 g of apple juice.
        assertEquals("Apple juice | 150g - 69Kcal", row(main, 0, 0));
        assertTrue(AppDriver.screenText(main), AppDriver.screenText(main).contains("69 / "));

        ((ViewPager) main.findViewById(R.id.vp_main)).setCurrentItem(0);
        // Page 0 is the summary page, which shows the same 69 kcal once it has loaded the day.
        assertTrue(AppDriver.waitFor(() -> AppDriver.screenText(main).contains("69 Kcal\n17g")));
    }

    @Test
    public void favouriteRecentFoodAndSavedMealAreListedAndTheMealAddsToLunch() throws Exception {
        MyNutriScaleMainActivity main = openDiary("n1-meal@example.org");
        addAppleJuice(main);
        Activity save = saveBreakfast(main, "Morning juice");
        assertTrue(AppDriver.waitFor(save::isFinishing));

        Activity lists = addTo(main, 1);
        ListView foods = lists.findViewById(R.id.lv_food);
        // With the favourite filter on, the food tab is expected to list exactly one entry,
        // Almonds; the recent tab then holds the apple juice added above.
        AppDriver.click(lists, R.id.ck_favorite);
        AppDriver.click(lists, R.id.rb_food);
        assertTrue(AppDriver.waitFor(() -> foods.getAdapter().getCount() == 1 && AppDriver.screenText(lists).contains("Almonds")));
        AppDriver.click(lists, R.id.rb_recent);
        assertTrue(AppDriver.waitFor(() -> AppDriver.screenText(lists).contains("Apple juice")));
        AppDriver.click(lists, R.id.rb_meals);
        assertTrue(AppDriver.waitFor(() -> AppDriver.screenText(lists).contains("Morning juice")));
        // The saved meal's 69 is the kcal of its single food, the apple juice.
        assertTrue(AppDriver.screenText(lists).contains("69"));

        foods.performItemClick(foods.getAdapter().getView(0, null, foods), 0, 0);
        Activity meal = AppDriver.next(lists);
        assertTrue(AppDriver.waitFor(() -> AppDriver.screenText(meal).contains("Apple juice")));
        AppDriver.click(meal, R.id.btn_add_meal);
        AppDriver.result(lists, meal);
        AppDriver.result(main, lists);
        assertTrue(AppDriver.waitFor(() -> meals(main).getExpandableListAdapter().getChildrenCount(1) == 1));
        // A saved meal added to lunch shows as one row: its name, then its kcal and the foods it
        // holds.
        assertEquals("Morning juice | 69 Kcal - Apple juice", row(main, 1, 0));
    }

    @Test
    public void diaryOpenedInLandscapeTurnsToTheSummary() throws Exception {
        Activity confirm = open(AppDriver.signedIn("n1-land@example.org"));
        AppDriver.click(confirm, R.id.btn_ok);
        // The qualifier is set after OK but before the diary is started, so the diary is created
        // in landscape.
        RuntimeEnvironment.setQualifiers("+land");
        Activity main = AppDriver.next(confirm);
        ((ViewPager) main.findViewById(R.id.vp_main)).setCurrentItem(0);
        assertTrue(AppDriver.waitFor(() -> AppDriver.screenText(main).contains(" Kcal")));
    }

    /** Breakfast's save-meal icon, the name typed, then Save. */
    static Activity saveBreakfast(Activity main, String name) {
        AppDriver.click(main, R.id.ic_save_meal);
        Activity save = AppDriver.next(main);
        AppDriver.type(save, R.id.etxt_meal_name, name);
        AppDriver.click(save, R.id.btn_save);
        return save;
    }

    static EditText mealName(Activity save) {
        // The error is read from the TextInputLayout wrapper, while typing goes to the inner field
        // etxt_meal_name.
        return ((TextInputLayout) save.findViewById(R.id.edt_meal_name)).getEditText();
    }

    @Test
    public void mealIsSavedOnlyUnderANameNotTaken() throws Exception {
        MyNutriScaleMainActivity main = openDiary("n1-name@example.org");
        addAppleJuice(main);
        // Two spaces count as no name, so the screen stays open with the error set.
        Activity blank = saveBreakfast(main, "  ");
        assertEquals("Enter a name for the meal", String.valueOf(mealName(blank).getError()));
        assertFalse(blank.isFinishing());
        AppDriver.type(blank, R.id.etxt_meal_name, "Morning juice");
        AppDriver.click(blank, R.id.btn_save);
        assertTrue(AppDriver.waitFor(blank::isFinishing));

        // " morning JUICE " differs from "Morning juice" only in case and in the spaces around it,
        // yet it is refused as taken.
        Activity taken = saveBreakfast(main, " morning JUICE ");
        assertEquals("A meal with this name already exists", ShadowToast.getTextOfLatestToast());
        assertFalse(taken.isFinishing());
    }

    /**
     * Null unless weigh ran. leave() reads it after each test.
     */
    private MyNutriscaleBleService scaleService;

    /**
     * The phone's side, as the system gives it (Bluetooth on, the permissions granted, Android binding the app's
     * scale service), then the details of the first food found -> the Nutriscale button: the weighing screen.
     */
    Activity weigh(HomeActivity home, String food) {
        AppDriver.bluetoothOn();
        // The bound service is kept so that leave() can destroy it when the test ends.
        scaleService = AppDriver.bound(MyNutriscaleBleService.class);
        Activity details = pick(addTo(openDiary(home), 0), food);
        AppDriver.click(details, R.id.btn_nutriscale);
        return AppDriver.next(details);
    }

    /** The user leaves the weighing screen, which lets the scale go. */
    @After
    public void leave() {
        if (scaleService != null) {
            scaleService.onDestroy();
        }
    }

    static boolean shows(Activity measure, String weight) {
        TextView shown = measure.findViewById(R.id.txt_weight_scale);
        return AppDriver.waitFor(() -> shown.getText().toString().equals(weight));
    }

    @Test
    public void foodWeighedOnTheKitchenScaleShowsItsNutrients() throws Exception {
        Activity measure = weigh(AppDriver.signedIn("n2@example.org"), "banana");
        // The scale reports 180 g for the banana picked above.
        DeviceStandIns.attach("BW-SCF5", 180);
        assertTrue(AppDriver.screenText(measure), shows(measure, "180"));
        AppDriver.click(measure, R.id.btn_ok);
        // 100 g of banana: 89 kcal, 1.1 g of proteins, 0.3 g of lipids
        assertTrue(AppDriver.screenText(measure), AppDriver.screenText(measure).contains("160Kcal"));
        // 1.1 g × 1.8 = 1.98 g, shown as 2.0g. The kcal shown above come from 89 × 1.8 = 160.2.
        assertEquals("2.0g", ((TextView) measure.findViewById(R.id.txt_proteins)).getText().toString());
        // 0.3 g × 1.8 = 0.54 g, shown as 0.5g.
        assertEquals("0.5g", ((TextView) measure.findViewById(R.id.txt_lipids)).getText().toString());
    }

    @Test
    public void liquidWeighedWithFluidOuncesSetIsShownInFluidOunces() throws Exception {
        HomeActivity home = AppDriver.signedIn("n2-floz@example.org");
        // The setting is stored before the module opens, so the weighing screen already has it
        // when it is created.
        Dao.settings().localDao().putInt("liquids", Units.LIQUIDS_OZ);
        Activity measure = weigh(home, "apple");
        AppDriver.click(measure, R.id.ck_liquid);
        DeviceStandIns.attach("BW-SCF5", 250);
        // 250 divided by about 29.57 gives 8.45, which is shown as 8.5.
        assertTrue(AppDriver.screenText(measure), shows(measure, "8.5"));
        assertEquals("fl oz", ((TextView) measure.findViewById(R.id.txt_weight_scale_unit)).getText().toString());
    }

    @Test
    public void confirmedDailyActivityIsNotAskedAgainAndGoalTypeIsKept() throws Exception {
        HomeActivity home = AppDriver.signedIn("n3@example.org");
        // The profile is sent before the module opens, so the check screen can show this height
        // and weight.
        dayOfActivities("n3@example.org");
        Activity confirm = open(home);
        assertTrue(confirm instanceof ConfirmDailyActivity);
        assertTrue(AppDriver.screenText(confirm), AppDriver.screenText(confirm).contains("height (165.0 cm), your weight (60.0 kg)"));
        AppDriver.click(confirm, R.id.btn_ok);
        MyNutriScaleMainActivity main = (MyNutriScaleMainActivity) AppDriver.next(confirm);

        Activity goals = editGoals(main);
        assertTrue(AppDriver.screenText(goals), AppDriver.screenText(goals).contains("2011 kcal recommended"));
        AppDriver.click(goals, R.id.rb_lose_weight);
        // 1810 is 201 below 2011, about a tenth less than the recommendation for keeping weight.
        assertTrue(AppDriver.screenText(goals).contains("1810 kcal recommended"));
        ((ViewGroup) goals.findViewById(R.id.lay_header)).getChildAt(2).performClick();
        // The goals screen closes as soon as its header control at index 2 is tapped.
        assertTrue(goals.isFinishing());

        Activity reopened = open(home);
        // A daily activity already confirmed is not asked again, so the module opens on the diary.
        assertTrue(reopened instanceof MyNutriScaleMainActivity);
        assertTrue(((RadioButton) editGoals(reopened).findViewById(R.id.rb_lose_weight)).isChecked());
    }

    /** The summary page's goal button, once the page has loaded the day. */
    static Activity editGoals(Activity main) {
        ((ViewPager) main.findViewById(R.id.vp_main)).setCurrentItem(0);
        AppDriver.waitFor(() -> AppDriver.screenText(main).contains(" Kcal"));
        AppDriver.click(main, R.id.img_edit_goals);
        return AppDriver.next(main);
    }

    /**
     * The user's profile given a height, a weight and a day of activities (8 h each lying, sitting and standing)
     * through the server's profile endpoint, then picked again as the profile list does.
     */
    static void dayOfActivities(String email) throws Exception {
        // Three 480-minute periods make 1440 minutes, the whole day, and every other activity
        // level is zero.
        AppDriver.profileSent(email, "\"birthDate\":\"1980-05-04\",\"gender\":\"F\",\"name\":[{\"given\":\"Ann\",\"family\":\"Lee\"}],"
                + "\"measurements\":[{\"name\":\"HEIGHT\",\"value\":165},{\"name\":\"WEIGHT\",\"value\":60}],"
                + "\"dailyActivity\":{\"withoutActivity\":480,\"sittingPosition\":480,\"standingPosition\":480,"
                + "\"lowActivity\":0,\"mediumActivity\":0,\"highActivity\":0}");
    }
}
