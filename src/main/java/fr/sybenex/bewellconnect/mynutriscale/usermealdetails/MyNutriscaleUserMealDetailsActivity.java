/*
 * Shows the foods of one saved user meal and lets the user add foods, delete selected foods and,
 * in import mode, send the meal back to the caller. The meal id and the import flag arrive as
 * intent extras. A UserMealDetailsPresenter loads the foods and pushes them back through
 * showMealFoods, which also replaces the held meal. Each listener, onActivityResult and
 * onBackPressed toggles the header's extra buttons, the adapter's selection state and the add-meal
 * button together. Foods are added through MyNutriScaleFoodListsActivity, whose returned meal id
 * is reloaded under a new presenter.
 */
package fr.sybenex.bewellconnect.mynutriscale.usermealdetails;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.google.android.material.snackbar.Snackbar;
import com.dralerio.view.PageHeaderLayout;

import fr.sybenex.bewellconnect.R;
import fr.sybenex.bewellconnect.application.BWCApp;
import fr.sybenex.bewellconnect.dashboard.controllers.modules.Module;
import fr.sybenex.bewellconnect.mynutriscale.dal.DaoManager;
import fr.sybenex.bewellconnect.mynutriscale.data.MealData;
import fr.sybenex.bewellconnect.mynutriscale.foodlists.FoodListItem;
import fr.sybenex.bewellconnect.mynutriscale.foodlists.MyNutriScaleFoodListsActivity;
import fr.sybenex.bewellconnect.mynutriscale.foodlists.FoodListAdapter;
import fr.sybenex.bewellconnect.mynutriscale.foodlists.SaveToMealArgs;
import fr.sybenex.bewellconnect.ui.headers.PageHeaders;
import fr.sybenex.bewellconnect.util2.DisplayUtils2;
import fr.sybenex.bewellconnect.zbase.activities.BaseMenuActivity;
import fr.sybenex.bewellconnect.zbase.data.Dao;
import fr.sybenex.bewellconnect.zbase.dialogs.BaseRoundDialog;

import java.util.ArrayList;
import java.util.List;

public class MyNutriscaleUserMealDetailsActivity extends BaseMenuActivity implements MealDetailsView {

    /**
     * Request code for the food list screen; onActivityResult reloads the meal only for this code
     * with RESULT_OK.
     */
    private static final int CODE_UPDATE_USER_MEAL = 69;
    /**
     * Read in initComponents, where getExtras() must be non-null; a missing mode flag reads as
     * false.
     */
    public static final String KEY_USER_MEAL_ID = "KEY_USER_MEAL_ID";
    public static final String KEY_MODE_IMPORT = "KEY_MODE_IMPORT";
    private String language;
    private String profileId;
    private MealData meal;
    private boolean importMode;

    private TextView mealNameView;
    private ListView foodListView;
    private View addFoodButtonView, deleteButtonView, selectionCancelView;
    private Button addMealButton;

    private MealDetailsPresenter presenter;
    private FoodListAdapter adapter;
    private FoodListAdapter.OnFoodClickListener itemClickListener;
    private View.OnClickListener confirmDeleteListener, deleteModeListener, addFoodListener;

    @Override
    protected int getLayoutId() {
        return R.layout.mynutriscale_user_meal_details_activity;
    }

    @Override
    protected void initComponents() {
        super.initComponents();
        language = BWCApp.getApp().getResources().getConfiguration().locale.getLanguage();
        profileId = Dao.profile().getCurrentProfile().getId();
        String mealId = getIntent().getExtras().getString(KEY_USER_MEAL_ID);
        meal = DaoManager.get().mealDao.getById(mealId);
        importMode = getIntent().getExtras().getBoolean(KEY_MODE_IMPORT);
    }

    @Override
    protected void bindViewHolder() {
        super.bindViewHolder();
        mealNameView = (TextView) viewHolder.get(R.id.txt_meal_name);
        foodListView = (ListView) viewHolder.get(R.id.lv_food);
        addMealButton = (Button) viewHolder.get(R.id.btn_add_meal);
    }

    /**
     * Relies on setupListeners having already created the header listeners and itemClickListener;
     * otherwise the header buttons and the adapter would receive null listeners.
     */
    @Override
    protected void initData() {
        super.initData();
        PageHeaders.newPageHeaderWithCurrentProfile(Module.NUTRISCALE, this)
                .hideMenuButton()
                .addExtraButton(R.drawable.ic_top_bar_validate, confirmDeleteListener)
                .addExtraButton(R.drawable.ic_add_white_24dp, addFoodListener)
                .addExtraButton(R.drawable.ic_delete_nav, deleteModeListener)
                .setApplyPaddingToExtraButtons(true)
                .build();
        lockDrawer();
        // the extra buttons are the last children of the header
        PageHeaderLayout header = (PageHeaderLayout) findViewById(R.id.lay_header);
        // Indices counted from the end depend on the header's child order, so adding, removing or
        // reordering addExtraButton calls changes which view each field holds; the very last child
        // is not taken.
        addFoodButtonView = header.getChildAt(header.getChildCount() - 2);
        deleteButtonView = header.getChildAt(header.getChildCount() - 3);
        selectionCancelView = header.getChildAt(header.getChildCount() - 4);
        selectionCancelView.setVisibility(View.GONE);
        mealNameView.setText(meal.getName());
        setupAdapter();
        // The adapter created just above must exist before getData, whose callback fills it.
        presenter = new UserMealDetailsPresenter(this, language, profileId, meal);
        presenter.getData();
        // Outside import mode the screen is read-only: the add, delete and add-meal controls stay
        // hidden.
        addFoodButtonView.setVisibility(importMode? View.VISIBLE : View.GONE);
        deleteButtonView.setVisibility(importMode? View.VISIBLE : View.GONE);
        addMealButton.setVisibility(importMode? View.VISIBLE : View.GONE);
    }


    /**
     * Starts empty; items arrive through showMealFoods.
     */
    private void setupAdapter() {
        adapter = new FoodListAdapter(new ArrayList<>());
        adapter.setListener(itemClickListener);
        foodListView.setAdapter(adapter);
    }

    @Override
    protected void setupListeners() {
        super.setupListeners();
        // Hides the add and delete buttons and makes the list selectable while the food list
        // screen is open; onActivityResult undoes this whatever the result.
        addFoodListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                deleteButtonView.setVisibility(View.GONE);
                addFoodButtonView.setVisibility(View.GONE);
                adapter.setSelectable(true);

                Intent myNutriscaleFoodListsActivity = new Intent(MyNutriscaleUserMealDetailsActivity.this,
                        MyNutriScaleFoodListsActivity.class);
                myNutriscaleFoodListsActivity.putExtra("KEY_IMPORT_TO_USER_MEAL", true);
                // SaveToMealArgs carries the profile and the meal's create time and type, so foods
                // picked there go into this meal.
                myNutriscaleFoodListsActivity.putExtra("KEY_SAVE_TO_MEAL_ARGS",
                        new SaveToMealArgs(profileId, meal.getCreateTime(), meal.getMealType()));

                startActivityForResult(myNutriscaleFoodListsActivity, CODE_UPDATE_USER_MEAL);

            }
        };
        // Enters delete mode: hides add, delete and add-meal and shows the confirm view wired to
        // confirmDeleteListener.
        deleteModeListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                adapter.setSelectionMode(false);
                deleteButtonView.setVisibility(View.GONE);
                addFoodButtonView.setVisibility(View.GONE);
                selectionCancelView.setVisibility(View.VISIBLE);
                addMealButton.setVisibility(View.GONE);
            }
        };
        // Outside selection mode or with nothing selected, a tap only leaves selection mode and
        // restores the buttons; otherwise a dialog asks for confirmation.
        confirmDeleteListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!adapter.isSelectionMode() || adapter.getSelectedItems().isEmpty()) {
                    if (adapter.isSelectionMode()) {
                        adapter.exitSelectionMode();
                        deleteButtonView.setVisibility(View.VISIBLE);
                        addFoodButtonView.setVisibility(View.VISIBLE);
                        selectionCancelView.setVisibility(View.GONE);
                        addMealButton.setVisibility(importMode? View.VISIBLE : View.GONE);
                    }
                }else {
                    int padding = DisplayUtils2.fromDpToPx(4);
                    BaseRoundDialog.Builder builder = new BaseRoundDialog.Builder(
                            MyNutriscaleUserMealDetailsActivity.this,
                            Module.NUTRISCALE);
                    builder.setTitleRes(R.string.nutriscale_delete_food);
                    builder.setMessageRes(R.string.nutriscale_delete_food_confirmation_message);
                    builder.addStrokeButton(getString(R.string.mycoach_yes));
                    builder.addButton(getString(R.string.mycoach_no));
                    builder.setTextAllCaps(false);
                    builder.setCornerRadius(padding);
                    builder.setButtonCornerRadius(padding);
                    builder.setButtonsOrientation(LinearLayout.HORIZONTAL);
                    builder.setCancelableTouchOutside(true);

                    builder.setClickListener((dialog, which) -> {
                        // Only button index 0 removes; any other button just dismisses. The
                        // selection is passed to the presenter before exitSelectionMode, so that
                        // order must be kept.
                        if (which == 0) {
                            presenter.removeFoods(adapter.getSelectedItems());
                            adapter.exitSelectionMode();
                            deleteButtonView.setVisibility(View.VISIBLE);
                            addFoodButtonView.setVisibility(View.VISIBLE);
                            selectionCancelView.setVisibility(View.GONE);
                            addMealButton.setVisibility(importMode? View.VISIBLE : View.GONE);

                            showDeletedSnackbar();
                        }
                        dialog.dismiss();
                    });

                    BaseRoundDialog dialog = builder.create();
                    dialog.show(MyNutriscaleUserMealDetailsActivity.this);
                }
            }
        };
        // A tap saves the food as a favorite through the presenter, then reloads the list.
        itemClickListener = new FoodListAdapter.OnFoodClickListener() {
            @Override
            public void onFoodClicked(FoodListItem item) {
                presenter.importMeal(item.foodId);
                presenter.getData();
            }
        };
        // Returns the current meal, which may have been rebuilt after deletions, under
        // KEY_RESPONSE_SELECTION and closes the screen.
        addMealButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent();
                intent.putExtra("KEY_RESPONSE_SELECTION", meal);
                setResult(Activity.RESULT_OK, intent);
                finish();
            }
        });
    }

    @Override
    public void showMealFoods(MealData meal, List<FoodListItem> foods) {
        this.meal = meal;
        adapter.setItems(foods);
    }

    @Override
    public void showLoadError() {
        Toast.makeText(this, R.string.mynutriscale_oops_error, Toast.LENGTH_SHORT).show();
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // This reset runs for every result, including a cancelled one.
        adapter.setSelectable(false);
        adapter.exitSelectionMode();
        deleteButtonView.setVisibility(View.VISIBLE);
        addFoodButtonView.setVisibility(View.VISIBLE);
        if (requestCode == CODE_UPDATE_USER_MEAL) {
            if (resultCode == Activity.RESULT_OK) {
                String savedMealId = data.getStringExtra("KEY_RESPONSE_SAVED_MEAL_ID");
                // The presenter keeps its own meal reference, so a new one is built around the
                // reloaded meal.
                meal = DaoManager.get().mealDao.getById(savedMealId);
                presenter = new UserMealDetailsPresenter(this, language, profileId, meal);
                presenter.getData();
            }
        }
    }

    @Override
    public void onBackPressed() {
        // The first back press only leaves selection mode; here the add-meal button is shown
        // whatever importMode is.
        if (adapter.isSelectionMode()) {
            adapter.exitSelectionMode();
            deleteButtonView.setVisibility(View.VISIBLE);
            addFoodButtonView.setVisibility(View.VISIBLE);
            selectionCancelView.setVisibility(View.GONE);
            addMealButton.setVisibility(View.VISIBLE);
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Centres the text with text alignment on API 17 and above and horizontal gravity below that,
     * then colours it white.
     */
    private void showDeletedSnackbar() {
        Snackbar snackbar = Snackbar.make(viewHolder.get(R.id.root),
                R.string.nutriscale_food_successfully_delete_from_my_meal, Snackbar.LENGTH_LONG);
        TextView txt = (TextView) snackbar.getView().findViewById(R.id.snackbar_text);
        if (Build.VERSION.SDK_INT >= 17) {
            txt.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
        } else {
            txt.setGravity(Gravity.CENTER_HORIZONTAL);
        }
        txt.setTextColor(ContextCompat.getColor(this, R.color.white));
        snackbar.show();
    }
}
