/*
 * Hosts the nutrition-scale pager with a circle indicator, opening on CURRENT_PAGE and disabling
 * the history entry. In portrait the header gets validate, info and delete buttons. Delete enters
 * an edit mode that hides them, shows an extra header view and puts the daily-meals fragment into
 * selection mode. Back, a page change or a confirmed dialog leaves that mode. The activity
 * registers with the shared event bus in initData, unregisters in onDestroy and exposes the bus
 * through getBus. Views must be bound before setupListeners, and listeners built before initData,
 * because each step uses what the previous one created.
 */
package fr.sybenex.bewellconnect.mynutriscale.activities;

import android.app.Fragment;
import android.content.Intent;
import android.content.res.Configuration;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.viewpager.widget.ViewPager;

import com.squareup.otto.Bus;

import com.dralerio.fragments.BaseFragment;
import com.dralerio.ui.PageHeader;
import com.dralerio.view.PageHeaderLayout;

import fr.sybenex.bewellconnect.R;
import fr.sybenex.bewellconnect.dashboard.controllers.modules.Module;
import fr.sybenex.bewellconnect.nutrition.pager.MainPagerAdapter;
import fr.sybenex.bewellconnect.mynutriscale.dailymeals.MyNutriScaleDailyMealsFragment;
import fr.sybenex.bewellconnect.mynutriscale.dal.DaoManager;
import fr.sybenex.bewellconnect.mynutriscale.data.MealData;
import fr.sybenex.bewellconnect.mytensio.fragments.BusProvider;
import fr.sybenex.bewellconnect.util2.DisplayUtils2;
import fr.sybenex.bewellconnect.ui.headers.PageHeaders;
import fr.sybenex.bewellconnect.zbase.activities.BaseMenuActivity;
import fr.sybenex.bewellconnect.zbase.dialogs.BaseRoundDialog;
import fr.sybenex.bewellconnect.zbase.ui.indicator.BaseModuleCircleIndicator;

import java.util.List;
import java.util.Map;

public class MyNutriScaleMainActivity extends BaseMenuActivity implements fr.sybenex.bewellconnect.mytensio.fragments.BusProvider {

    /**
     * Intent extra naming the pager position to jump to when an already running instance receives
     * a new intent.
     */
    public static final String NUTRI_SCALE_FRAGMENT_INDEX = "NUTRI_SCALE_FRAGMENT_INDEX";

    private MainPagerAdapter adapter;
    private ViewPager viewPager;
    private BaseModuleCircleIndicator indicator;
    private android.view.View.OnClickListener infoListener;
    private android.view.View.OnClickListener validateListener;
    private android.view.View.OnClickListener deleteListener;
    /**
     * These four header views are taken by position from the header layout in portrait only and
     * stay null in landscape.
     */
    private android.view.View validateButtonView;
    private android.view.View deleteButtonView;
    private android.view.View infoButtonView;
    private android.view.View editModeButtonView;
    private Bus eventBus;

    /**
     * Positions shared by the pager and the indicator; CURRENT_PAGE is the page cast to the
     * daily-meals fragment by edit mode and validation.
     */
    private static final int HISTORY_PAGE = 1;
    private static final int CURRENT_PAGE = 2;
    private static final int SHELF_INDEX = 3;
    /**
     * editMode decides whether back and page changes only leave edit mode; dailyMealsEnabled gates
     * the info button together with the visible page.
     */
    private boolean editMode = false;
    private boolean dailyMealsEnabled = false;

    /**
     * Reverses enterEditMode. It hides the edit-mode view, shows delete and validate again,
     * restores info by the page rule, and turns off selection in the daily-meals fragment before
     * clearing the flag.
     */
    private void exitEditMode(){
        editModeButtonView.setVisibility(View.GONE);
        deleteButtonView.setVisibility(View.VISIBLE);
        infoButtonView.setVisibility(headerVisibilityFor(viewPager.getCurrentItem()));
        validateButtonView.setVisibility(View.VISIBLE);
        MyNutriScaleDailyMealsFragment dailyMealsFragment = ((MyNutriScaleDailyMealsFragment)adapter.getItem(CURRENT_PAGE));
        dailyMealsFragment.setSelectionMode(false);
        editMode = false;
    }

    /**
     * Sets the flag first, then shows only the edit-mode header view and switches the daily-meals
     * fragment to selection mode.
     */
    private void enterEditMode(){
        editMode = true;
        editModeButtonView.setVisibility(android.view.View.VISIBLE);
        infoButtonView.setVisibility(android.view.View.GONE);
        validateButtonView.setVisibility(android.view.View.GONE);
        deleteButtonView.setVisibility(android.view.View.GONE);
        MyNutriScaleDailyMealsFragment dailyMealsFragment = ((MyNutriScaleDailyMealsFragment)adapter.getItem(CURRENT_PAGE));
        dailyMealsFragment.setSelectionMode(true);
    }

    /**
     * For each meal id in the selection map (list 0) that the meal DAO still resolves, adds its
     * food count from the food map (list 2) plus its selected entries. One known meal with 3 foods
     * and 1 selected gives 4, so the result is true; ids the DAO cannot find add nothing.
     */
    private boolean hasFoodEntries(){
        List<Map<String, List<String>>> mealLists = ((MyNutriScaleDailyMealsFragment)adapter.getItem(CURRENT_PAGE)).getMealLists();
        int selectedNumber = 0;
        Map<String, List<String>> selectionMap = mealLists.get(0);
        Map<String, List<String>> foodMap = mealLists.get(2);
        for(Map.Entry<String, List<String>> entry : selectionMap.entrySet()){
            MealData meal = DaoManager.get().mealDao.getById(entry.getKey());
            if(meal != null) {
                List<String> mealFoods = foodMap.get(meal.getId());
                selectedNumber += mealFoods.size();
                List<String> selectedFoods = selectionMap.get(meal.getId());
                selectedNumber += selectedFoods.size();
            }
        }
        return selectedNumber == 0 ? false : true;
    }
    /**
     * Info is shown only on CURRENT_PAGE with daily meals enabled: page 2 and enabled gives
     * VISIBLE, while page 1 or disabled gives GONE.
     */
    private int headerVisibilityFor(int page){
        return page == CURRENT_PAGE && dailyMealsEnabled == true ? View.VISIBLE : View.GONE;
    }

    @Override
    protected void setupListeners() {
        super.setupListeners();

        // Indicator child SHELF_INDEX acts as a way back rather than a page: tapping it closes
        // this activity.
        indicator.getChildView(SHELF_INDEX).setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(android.view.View v) {
                finish();
            }
        });

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            // Last fragment this listener saw; it is null until the first selection, so that first
            // call only records a fragment and sends neither notification.
            private BaseFragment currentFragment;

            @Override
            public void onPageScrollStateChanged(int state) {

            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // The null check is needed because the info view exists only in portrait.
                if (infoButtonView != null) {
                    infoButtonView.setVisibility(headerVisibilityFor(position));
                }
                // Swiping away from the daily meals while selecting cancels the selection.
                if(editMode){
                    exitEditMode();
                }
                indicator.checkItem(position);

                Fragment item = adapter.getItem(position);

                if (item != null && item instanceof BaseFragment) {
                    BaseFragment bfSelected = ((BaseFragment) item);

                    // The newly selected fragment is told first, then the previous one learns it
                    // lost selection.
                    if (currentFragment != null) {
                        bfSelected.onPageSelectedInViewPager();
                        currentFragment.onPageSelectionLostInViewPager();
                    }

                    currentFragment = bfSelected;

                }
            }
        });

        infoListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(MyNutriScaleMainActivity.this, MyNutriScaleInfoActivity.class);
                startActivity(i);
            }
        };

        // When hasFoodEntries counts nothing, validate acts like back; otherwise it asks for
        // confirmation first.
        validateListener = new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                if(!hasFoodEntries()) {
                    onBackPressed();
                }
                else {
                    int cornerRadius = DisplayUtils2.fromDpToPx(4);

                    BaseRoundDialog.Builder builder = new BaseRoundDialog.Builder(MyNutriScaleMainActivity.this, Module.NUTRISCALE);
                    builder.setTitleRes(R.string.nutriscale_delete_food);
                    builder.setMessageRes(R.string.nutriscale_delete_food_confirmation_message);
                    builder.addStrokeButton(getString(R.string.mycoach_yes));
                    builder.addButton(getString(R.string.mycoach_no));
                    builder.setTextAllCaps(false);
                    builder.setCornerRadius(cornerRadius);
                    builder.setButtonCornerRadius(cornerRadius);
                    builder.setButtonsOrientation(LinearLayout.HORIZONTAL);
                    builder.setCancelableTouchOutside(true);
                    // Only which == 0 reloads the daily meals and leaves edit mode; any choice
                    // dismisses the dialog.
                    builder.setClickListener((dialog, which) -> {
                        if(which == 0){
                            ((MyNutriScaleDailyMealsFragment)adapter.getItem(CURRENT_PAGE)).reloadMeals();
                            exitEditMode();
                        }
                        dialog.dismiss();
                    });
                    builder.create().show(MyNutriScaleMainActivity.this);
                }
            }
        };

        deleteListener = new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                enterEditMode();
            }
        };
    }

    @Override
    protected boolean isFooterEnabled() {
        return true;
    }

    /**
     * Called from outside to toggle daily meals. The info button is refreshed using CURRENT_PAGE
     * rather than the visible page, and only when the button exists.
     */
    public void setDailyMealsEnabled(boolean value){
        dailyMealsEnabled = value;
        if (infoButtonView != null) {
            infoButtonView.setVisibility(headerVisibilityFor(CURRENT_PAGE));
        }
    }

    @Override
    public void onBackPressed() {
        // In edit mode, back only leaves edit mode and keeps the activity open.
        if(editMode){
            exitEditMode();
        }
        else {
            super.onBackPressed();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // eventBus is assigned only in initData, so it is null if initData never ran.
        if (eventBus != null) {
            eventBus.unregister(this);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (intent == null) {
            return;
        }

        // A missing extra reads as -1.
        int fragmentIndex = intent.getIntExtra(NUTRI_SCALE_FRAGMENT_INDEX, -1);
        // Checking the indicator also moves the pager. The index is not range-checked here.
        if(fragmentIndex == -1) {
            //Default nutriscale opens at the CURRENT_PAGE index
            return;
        }
        indicator.checkItem(fragmentIndex);
    }

    @Override
    public Bus getBus() {
        // Returns the bus assigned in initData, which is null before that point.
        return eventBus;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.mynutriscale_activity_main;
    }

    @Override
    protected void bindViewHolder() {
        super.bindViewHolder();

        // The pager, its adapter and the indicator must exist here, since setupListeners and
        // initData both use them.
        viewPager = viewHolder.getViewPager(R.id.vp_main);
        adapter = new MainPagerAdapter(getFragmentManager());
        viewPager.setAdapter(adapter);
        // ViewPager keeps up to two pages on each side of the visible one attached.
        viewPager.setOffscreenPageLimit(2);
        indicator = (BaseModuleCircleIndicator) viewHolder.get(R.id.vp_custom);
    }

    @Override
    protected void initData() {
        super.initData();

        // This registration is paired with the unregister in onDestroy.
        eventBus = fr.sybenex.bewellconnect.common.bus.BusProvider.getBus();
        eventBus.register(this);

        // The header is built here only in portrait; in landscape the four header views stay null.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            PageHeader.PageHeaderBuilder headerBuilder =
                    PageHeaders.newPageHeaderWithCurrentProfile(Module.NUTRISCALE, this);
            headerBuilder.addExtraButton(R.drawable.ic_top_bar_validate, validateListener);
            headerBuilder.addExtraButton(R.drawable.ic_info_pivot, infoListener);
            headerBuilder.addExtraButton(R.drawable.ic_delete_nav, deleteListener);
            headerBuilder.setApplyPaddingToExtraButtons(true);
            headerBuilder.build();
            FrameLayout headerLayout = (PageHeaderLayout) findViewById(R.id.lay_header);
            // Buttons are read back from the end of the header layout. With validate, info and
            // delete added in that order, delete is last, info second-last and validate
            // third-last, and the child before them becomes the edit-mode view. Adding or
            // reordering extra buttons shifts these indexes.
            deleteButtonView = headerLayout.getChildAt(headerLayout.getChildCount() - 1);
            infoButtonView = headerLayout.getChildAt(headerLayout.getChildCount() - 2);
            validateButtonView = headerLayout.getChildAt(headerLayout.getChildCount() - 3);
            editModeButtonView = headerLayout.getChildAt(headerLayout.getChildCount() - 4);
            // The edit-mode view starts hidden and is shown only by enterEditMode.
            editModeButtonView.setVisibility(android.view.View.GONE);
        }
        // The indicator is attached to the pager before both move to CURRENT_PAGE, so the pager
        // opens on the daily meals rather than on position 0.
        indicator.setViewPager(viewPager);
        viewPager.setCurrentItem(CURRENT_PAGE);
        indicator.checkItem(CURRENT_PAGE);

        // The history entry is looked up by view id HISTORY_PAGE and disabled.
        indicator.findViewById(HISTORY_PAGE).setEnabled(false);
    }

}
