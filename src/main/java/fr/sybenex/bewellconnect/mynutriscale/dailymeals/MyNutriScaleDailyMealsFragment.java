/*
 * Displays one day's meals and macro progress for the current profile and lets the user add food,
 * save a meal, open meal details or remove selected rows. Every load goes through the presenter
 * with the date switcher's start date. Results return through the callback methods:
 * onDailyInfoLoaded feeds the adapter and animates the four progress bars, while onLoadError shows
 * a toast. The date switcher, activity results, page selection and resuming after a pause all
 * trigger that same reload. In selection mode, reloadMeals turns the adapter's checked rows into
 * three maps and hands them to the presenter.
 */
package fr.sybenex.bewellconnect.mynutriscale.dailymeals;

import android.app.Activity;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.widget.ExpandableListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.dralerio.fragments.BaseFragment;
import com.dralerio.utils.Logs;
import com.dralerio.view.FTextView;

import fr.sybenex.bewellconnect.R;
import fr.sybenex.bewellconnect.application.BWCApp;
import fr.sybenex.bewellconnect.mynutriscale.activities.MyNutriScaleMainActivity;
import fr.sybenex.bewellconnect.mynutriscale.data.MealType;
import fr.sybenex.bewellconnect.mynutriscale.foodlists.MyNutriScaleFoodListsActivity;
import fr.sybenex.bewellconnect.mynutriscale.foodlists.SaveToMealArgs;
import fr.sybenex.bewellconnect.mynutriscale.saveusermeal.SaveUserMealActivity;
import fr.sybenex.bewellconnect.mynutriscale.usermealdetails.MyNutriscaleUserMealDetailsActivity;
import fr.sybenex.bewellconnect.zbase.data.Dao;
import fr.sybenex.bewellconnect.zbase.ui.dateswitcher.DateSwitcherReference;
import fr.sybenex.bewellconnect.zbase.ui.dateswitcher.DateSwitcherV3;
import fr.sybenex.bewellconnect.zbase.ui.dateswitcher.IDateSwitcher;
import fr.sybenex.bewellconnect.zbase.views.progress.ProgressBarAnimation;

import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * Fragment class for Meals
 */
public class MyNutriScaleDailyMealsFragment extends BaseFragment implements DailyMealsCallback {
    public static final String TAG = MyNutriScaleDailyMealsFragment.class.getSimpleName();
    /**
     * Every animation starts from this value, so each reload replays the bars from empty up to the
     * new percent over one second.
     */
    private static final int START_VALUE_OF_PROGRESS = 0;
    private static final int CODE_SELECT_FOOD_AND_MEALS = 321;
    /**
     * Only stored in requestCodeOnPause as a marker; it is never passed to startActivityForResult.
     */
    private static final int REQUEST_CODE_PAUSE_RESUME = 131;
    private static final int CODE_SAVE_MEAL_AS_USERMEAL = 345;
    private ProgressBar kcalProgressBar;
    private ProgressBar carbsProgressBar;
    private ProgressBar proteinsProgressBar;
    private ProgressBar lipidsProgressBar;
    private FTextView kcalProgressText;
    private FTextView carbsProgressText;
    private FTextView proteinsProgressText;
    private FTextView lipidsProgressText;
    private FTextView kcalValueText;
    private FTextView carbsValueText;
    private FTextView proteinsValueText;
    private FTextView lipidsValueText;
    private DateSwitcherV3 dateSwitcher;
    private ExpandableListView mealsList;
    private ExpandableMealsAdapter mealsAdapter;
    private ExpandableMealsAdapter.MealsListener adapterListener;
    private DailyMealsContract presenter;
    private String userId;
    /**
     * -1 means no pause has happened since the last resume-time reload.
     */
    private int requestCodeOnPause = -1;
    /**
     * Meal type whose food list was opened last; onDailyInfoLoaded expands that group once it has
     * direct food items, then clears it.
     */
    private MealType selectedMealType = null;
    /**
     * Kept alongside the adapter's own copy because hasAnyMeal flattens the groups with it.
     */
    private boolean selectionMode;

    /**
     * Empty group used when loaded data lacks a meal; its id is the meal type's code as text,
     * which onSaveMealClicked then sends as KEY_MEAL_ID.
     */
    private DailyMeals2.MealGroup createMealGroup(MealType t) {
        DailyMeals2.MealGroup group = new DailyMeals2.MealGroup();
        group.mealType = t;
        group.id = String.valueOf(t.code);
        return group;
    }

    private void animateProgress(DailyMeals2.MacroProgress progress, ProgressBar progressBar, TextView progressText, TextView valueText) {
        // With -1 the bar keeps whatever tint it already has, initially the orange set in linkUI.
        if (progress.color != -1) {
            progressBar.getProgressDrawable().setColorFilter(progress.color, PorterDuff.Mode.SRC_IN);
        }
        ProgressBarAnimation anim = new ProgressBarAnimation(progressBar, START_VALUE_OF_PROGRESS, (float) progress.percent);
        anim.setDuration(1000);
        progressBar.startAnimation(anim);
        // The label shows the percent truncated toward zero, so 67.9 is displayed as "67".
        progressText.setText(String.valueOf((int) progress.percent));
        valueText.setText(progress.label);
    }

    private void openFoodList(DailyMeals2.MealGroup group) {
        selectedMealType = group.mealType;

        final Intent intent = new Intent(activity, MyNutriScaleFoodListsActivity.class);
        // New food is saved against the date currently shown and the clicked meal type; the
        // outcome arrives in onActivityResult under CODE_SELECT_FOOD_AND_MEALS.
        final SaveToMealArgs args = new SaveToMealArgs(userId, dateSwitcher.getStartDate(), group.mealType);
        intent.putExtra("KEY_SAVE_TO_MEAL_ARGS", args);
        startActivityForResult(intent, CODE_SELECT_FOOD_AND_MEALS);
    }

    /**
     * Because flattenItems includes entries and direct items in both modes, this is true exactly
     * when any group has at least one entry or food item. Selection mode changes only the row
     * count, never the outcome, and null data counts as empty.
     */
    private boolean hasAnyMeal(DailyMeals2 data) {
        if (data == null) {
            return false;
        }

        int count = 0;

        if (data.breakfast != null) {
            count += data.breakfast.flattenItems(selectionMode).size();
        }
        if (data.lunch != null) {
            count += data.lunch.flattenItems(selectionMode).size();
        }
        if (data.dinner != null) {
            count += data.dinner.flattenItems(selectionMode).size();
        }
        if (data.snack != null) {
            count += data.snack.flattenItems(selectionMode).size();
        }

        return count > 0;
    }

    private void updateActivityState(DailyMeals2 data) {
        boolean hasMeals = hasAnyMeal(data);
        // Assumes the fragment is hosted by MyNutriScaleMainActivity; any other host fails on this
        // cast.
        MyNutriScaleMainActivity nutriActivity = ((MyNutriScaleMainActivity) getActivity());
        nutriActivity.setDailyMealsEnabled(hasMeals);
    }

    private DailyMeals2.MealGroup[] createMealGroups() {
        return new DailyMeals2.MealGroup[]{
                createMealGroup(MealType.BREAKFAST),
                createMealGroup(MealType.LUNCH),
                createMealGroup(MealType.DINNER),
                createMealGroup(MealType.SNACK)
        };
    }

    private void resetDateSwitcher() {
        // Switches to single-day mode before jumping to today, so the switcher's start date names
        // one day.
        dateSwitcher.onStateChanged(DateSwitcherReference.DAY.getId());
        dateSwitcher.setToday();
    }

    @Override
    public void onDailyInfoLoaded(DailyMeals2 data) {

        // Missing meals are replaced by empty groups, so the adapter always receives four groups
        // in the fixed order breakfast, lunch, dinner, snack.
        DailyMeals2.MealGroup[] groups = new DailyMeals2.MealGroup[4];

        groups[0] = data.breakfast != null ? data.breakfast : createMealGroup(MealType.BREAKFAST);
        groups[1] = data.lunch != null ? data.lunch : createMealGroup(MealType.LUNCH);
        groups[2] = data.dinner != null ? data.dinner : createMealGroup(MealType.DINNER);
        groups[3] = data.snack != null ? data.snack : createMealGroup(MealType.SNACK);

        mealsAdapter.setMeals(groups);
        updateActivityState(data);

        animateProgress(data.kcalProgress, kcalProgressBar, kcalProgressText, kcalValueText);
        animateProgress(data.carbsProgress, carbsProgressBar, carbsProgressText, carbsValueText);
        animateProgress(data.proteinsProgress, proteinsProgressBar, proteinsProgressText, proteinsValueText);
        animateProgress(data.lipidsProgress, lipidsProgressBar, lipidsProgressText, lipidsValueText);

        // Indexes the array and expands the list by the meal type's code, so each type's code must
        // equal its position above. Only direct food items count here; if the group is still
        // empty, the type stays remembered for a later load.
        if (selectedMealType != null && !groups[selectedMealType.code].items.isEmpty()) {
            mealsList.expandGroup(selectedMealType.code);
            selectedMealType = null;
        }
    }

    /**
     * Stores the flag for hasAnyMeal and forwards it so the adapter can switch to expanded,
     * checkable rows.
     */
    public void setSelectionMode(boolean enabled) {
        this.selectionMode = enabled;
        mealsAdapter.setSelectionMode(enabled);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.nutriscale_meals_fragment;
    }

    @Override
    protected void init() {
        super.init();
        final String language = BWCApp.getApp().getResources().getConfiguration().locale.getLanguage();
        // The presenter is bound to the profile id current at this point and to the app locale's
        // language code.
        presenter = new DailyMealsPresenter(this, Dao.profile().getCurrentProfile().getId(), language);
    }

    @Override
    public void onMealsSaved() {
        // Reloads the shown day after the bulk changes; the deletion message fits because
        // reloadMeals sends only delete and remove maps.
        presenter.loadDailyInfo(dateSwitcher.getStartDate());
        MyNutriScaleFoodListsActivity.showSnackbarWithMessage(views.get(R.id.root), R.string.nutriscale_food_successfully_deleted);
    }

    @Override
    protected void linkUI() {
        super.linkUI();

        kcalProgressBar = (ProgressBar) findViewById(R.id.kcal_progress_value);
        carbsProgressBar = (ProgressBar) findViewById(R.id.carbs_progress_value);
        proteinsProgressBar = (ProgressBar) findViewById(R.id.proteins_progress_value);
        lipidsProgressBar = (ProgressBar) findViewById(R.id.lipids_progress_value);

        kcalProgressText = (FTextView) findViewById(R.id.kcal_progress_text_view);
        carbsProgressText = (FTextView) findViewById(R.id.carbs_progress_text_view);
        proteinsProgressText = (FTextView) findViewById(R.id.proteins_progress_text_view);
        lipidsProgressText = (FTextView) findViewById(R.id.lipids_progress_text_view);

        kcalValueText = (FTextView) findViewById(R.id.kcal_value);
        carbsValueText = (FTextView) findViewById(R.id.carbs_value);
        proteinsValueText = (FTextView) findViewById(R.id.proteins_value);
        lipidsValueText = (FTextView) findViewById(R.id.lipids_value);

        dateSwitcher = (DateSwitcherV3) findViewById(R.id.date_switcher);

        mealsList = (ExpandableListView) findViewById(R.id.meals_list);
        mealsList.setGroupIndicator(null);
        mealsList.setChildIndicator(null);
        mealsList.setDividerHeight(0);

        // Default orange tint for all four bars; animateProgress replaces it only when a loaded
        // progress carries its own colour.
        kcalProgressBar.getProgressDrawable().setColorFilter(ContextCompat.getColor(activity, R.color.indicator_orange_good), PorterDuff.Mode.SRC_IN);
        carbsProgressBar.getProgressDrawable().setColorFilter(ContextCompat.getColor(activity, R.color.indicator_orange_good), PorterDuff.Mode.SRC_IN);
        proteinsProgressBar.getProgressDrawable().setColorFilter(ContextCompat.getColor(activity, R.color.indicator_orange_good), PorterDuff.Mode.SRC_IN);
        lipidsProgressBar.getProgressDrawable().setColorFilter(ContextCompat.getColor(activity, R.color.indicator_orange_good), PorterDuff.Mode.SRC_IN);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only the food-list and save-meal requests that return RESULT_OK show a snackbar; the
        // saved meal id is only logged.
        if (requestCode == CODE_SELECT_FOOD_AND_MEALS && resultCode == Activity.RESULT_OK) {
            final String responseId = data.getStringExtra("KEY_RESPONSE_SAVED_MEAL_ID");
            Logs.d(TAG, responseId);
            MyNutriScaleFoodListsActivity.showSnackbarWithMessage(views.get(R.id.root), R.string.nutriscale_food_successfully_added);
        } else if (requestCode == CODE_SAVE_MEAL_AS_USERMEAL && resultCode == Activity.RESULT_OK) {
            MyNutriScaleFoodListsActivity.showSnackbarWithMessage(views.get(R.id.root), R.string.mynutriscale_meal_successfully_saved);
        }
        // Runs for every request and result code, including cancellations, so the list is always
        // refreshed on return.
        presenter.loadDailyInfo(dateSwitcher.getStartDate());
    }

    @Override
    protected void onCreateFinished() {
        super.onCreateFinished();
        final String language = BWCApp.getApp().getResources().getConfiguration().locale.getLanguage();
        userId = Dao.profile().getCurrentProfile().getId();

        // The adapter starts with four empty groups and receives whatever adapterListener holds at
        // this point, which setListeners assigns.
        mealsAdapter = new ExpandableMealsAdapter(getActivity(), createMealGroups(), language);
        mealsList.setAdapter(mealsAdapter);
        mealsAdapter.setListener(adapterListener);
        resetDateSwitcher();
    }

    @Override
    public void onPageSelectedInViewPager() {
        super.onPageSelectedInViewPager();
        // Skips the load while dateSwitcher is not yet bound, since the start date comes from it.
        if (dateSwitcher != null) {
            presenter.loadDailyInfo(dateSwitcher.getStartDate());
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Marks that the fragment went to the background so the next onResume reloads; the first
        // resume after creation still finds -1 and skips.
        requestCodeOnPause = REQUEST_CODE_PAUSE_RESUME;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (requestCodeOnPause != -1) {
            presenter.loadDailyInfo(dateSwitcher.getStartDate());
            requestCodeOnPause = -1;
        }
    }

    @Override
    public void onLoadError() {
        Toast.makeText(getActivity(), R.string.mynutriscale_oops_error, Toast.LENGTH_SHORT).show();
    }

    @Override
    protected void setListeners() {
        super.setListeners();

        dateSwitcher.setOnDateIntervalChangedListener(new IDateSwitcher.DateIntervalListener() {
            @Override
            public void onDateIntervalChanged(DateSwitcherReference reference, Date startDate, Date endDate) {
                presenter.loadDailyInfo(startDate);
            }
        });

        adapterListener = new ExpandableMealsAdapter.MealsListener() {
            @Override
            public boolean isGroupExpandable(int groupPosition) {
                // Reports the list's current expanded state for that position.
                return mealsList.isGroupExpanded(groupPosition);
            }

            @Override
            public void onGroupCollapsed(int groupPosition) {
                mealsList.collapseGroup(groupPosition);
            }

            @Override
            public void onGroupExpanded(int groupPosition) {
                mealsList.expandGroup(groupPosition);
            }

            @Override
            public void onAddMealClicked(DailyMeals2.MealGroup group) {
                openFoodList(group);
            }

            @Override
            public void onSaveMealClicked(DailyMeals2.MealGroup group) {
                Intent intent = new Intent(getActivity(), SaveUserMealActivity.class);
                // The group's id identifies the meal to store as a user meal; the outcome returns
                // under CODE_SAVE_MEAL_AS_USERMEAL.
                intent.putExtra("KEY_MEAL_ID", group.id);
                startActivityForResult(intent, CODE_SAVE_MEAL_AS_USERMEAL);

            }

            @Override
            public void onFoodClicked(String userMealId) {
                Intent intent = new Intent(getActivity(), MyNutriscaleUserMealDetailsActivity.class);
                intent.putExtra("KEY_USER_MEAL_ID", userMealId);
                // Started through the host activity without a request code, so returning from
                // details refreshes only through the resume-time reload.
                getActivity().startActivity(intent);
            }
        };
    }

    public void reloadMeals() {
        // The adapter returns three maps in a fixed order: foods to delete, meals to delete, and
        // foods to remove from their meals, each keyed to lists of strings.
        List<Map<String, List<String>>> selections = mealsAdapter.buildSelectionMaps();

        Map<String, List<String>> deleteFoodMap = selections.get(0);
        Map<String, List<String>> deleteMealMap = selections.get(1);
        Map<String, List<String>> removeFromMealMap = selections.get(2);

        presenter.saveMealChanges(deleteFoodMap, deleteMealMap, removeFromMealMap);
    }

    public List<Map<String, List<String>>> getMealLists() {
        // Builds a fresh set of the same three maps without sending anything to the presenter.
        return mealsAdapter.buildSelectionMaps();
    }
}
