/*
 * Android screen for picking foods or saved meals to add to a meal being built, with four tabs
 * (all, recents, favourites, my meals), a debounced search box and bulk deletion of saved meals.
 * Tab changes, searches and resumes all go through loadTab, which shows the spinner and asks the
 * presenter for data. The presenter answers through the FoodSearchView callbacks, and each one
 * renders only if its tab is still current. Tapping a row opens a details screen for a result. The
 * returned food or meal is collected in a MealSaver, which can save and finish with the new meal
 * id.
 */
package fr.sybenex.bewellconnect.mynutriscale.foodlists;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.google.android.material.snackbar.Snackbar;
import com.dralerio.utils.Utils;
import com.dralerio.view.PageHeaderLayout;

import fr.sybenex.bewellconnect.R;
import fr.sybenex.bewellconnect.application.BWCApp;
import fr.sybenex.bewellconnect.dashboard.controllers.modules.Module;
import fr.sybenex.bewellconnect.mynutriscale.data.MealData;
import fr.sybenex.bewellconnect.mynutriscale.fooddetails.MyNutriScaleFoodDetailsActivity;
import fr.sybenex.bewellconnect.mynutriscale.usermealdetails.MyNutriscaleUserMealDetailsActivity;
import fr.sybenex.bewellconnect.ui.headers.PageHeaders;
import fr.sybenex.bewellconnect.util2.DisplayUtils2;
import fr.sybenex.bewellconnect.zbase.activities.BaseMenuActivity;
import fr.sybenex.bewellconnect.zbase.data.Dao;
import fr.sybenex.bewellconnect.zbase.dialogs.BaseRoundDialog;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class MyNutriScaleFoodListsActivity extends BaseMenuActivity implements FoodSearchView {

	/**
	 * Queries shorter than this are sent on as an empty string, which loadTab passes to the
	 * presenter instead of null.
	 */
	private static final int MINIMUM_CHARACTER_FOR_SEARCH = 3;
	/**
	 * Request codes that let onActivityResult tell a food details result from a meal import
	 * result.
	 */
	private static final int CODE_OPEN_DETAILS = 123;
	private static final int CODE_IMPORT_MEAL = 719;
	/**
	 * Pixels added to the touch x, so a tap up to this far left of the clear icon still clears the
	 * search.
	 */
	private static final int EXTRA_MARGIN = 40;
	/**
	 * Tab indices used by loadTab, updateNoDataView and the presenter callbacks to decide what to
	 * load and render.
	 */
	private static final int TAB_ALL = 0;
	private static final int TAB_RECENTS = 1;
	private static final int TAB_MYFOODS = 2;
	private static final int TAB_MYMEALS = 3;

	/**
	 * Required input: a SaveToMealArgs that initData uses to start the MealSaver.
	 */
	public static final String KEY_SAVE_TO_MEAL_ARGS = "KEY_SAVE_TO_MEAL_ARGS";
	/**
	 * Result extra read from the details screens: a FoodSelectionArg for foods, a MealData for
	 * imported meals.
	 */
	public static final String KEY_RESPONSE_SELECTION = "KEY_RESPONSE_SELECTION";
	public static final String KEY_RESPONSE_MODE_ADD_MODE = "KEY_RESPONSE_MODE_ADD_MODE";
	/**
	 * Result extra this screen returns: the id MealSaver.save produced.
	 */
	public static final String KEY_RESPONSE_SAVED_MEAL_ID = "KEY_RESPONSE_SAVED_MEAL_ID";
	/**
	 * Input flag: import mode hides the my-meals tab and is passed to MealSaver.
	 */
	public static final String KEY_IMPORT_TO_USER_MEAL = "KEY_IMPORT_TO_USER_MEAL";


	private ListView foodListView;
	private EditText searchEditText;

	private FrameLayout progressLayout;
	private View selectionModeButton;
	private View deleteMealsButton;

	private FoodListAdapter adapter;


	private FoodListCallbacks presenter;
	private int currentTab = TAB_ALL;
	/**
	 * null means unfiltered; after a short query it is "" instead. onResume reloads with this
	 * value.
	 */
	private String currentQuery = null;
	private FoodListAdapter.OnFoodClickListener itemClickListener;
	private SearchTextWatcher searchTextWatcher;
	/**
	 * Captured when the search pipeline subscribes and null before that, which is why
	 * onTextChanged checks for null.
	 */
	private ObservableEmitter<String> searchEmitter;
	private Disposable searchDisposable;

	/**
	 * Collects picked foods and meals until save or reset; its pending items decide whether back
	 * shows the exit warning.
	 */
	private MealSaver mealSaveController;

	/**
	 * Empties the box without starting a search, because the watcher is off during setText. It
	 * reloads the current tab unfiltered only if a query (even "") had been applied.
	 */
	private void clearSearch() {
		searchTextWatcher.setEnabled(false);
		searchEditText.setText("");
		// setText calls onTextChanged at once, and for empty text that sets a different left icon,
		// so this line must come after it to win.
		searchEditText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_nutri_scale_search, 0, 0, 0);
		Utils.hideKeyboard(MyNutriScaleFoodListsActivity.this);
		searchTextWatcher.setEnabled(true);
		if (currentQuery != null)
			loadTab(currentTab, null);
	}

	/**
	 * With a non-empty selection, asks for confirmation. Button 0 hands the selected items to
	 * presenter.onFoodsMarked, leaves selection mode, reloads the meals tab and shows a snackbar.
	 * In selection mode with nothing selected, it just leaves selection mode and brings back the
	 * select button.
	 */
	private void showDeleteMealsDialog() {
		if (adapter.isSelectionMode() && !adapter.getSelectedItems().isEmpty()) {
			int cornerSize = DisplayUtils2.fromDpToPx(4);
			BaseRoundDialog.Builder builder = new BaseRoundDialog.Builder(this, Module.NUTRISCALE);
			builder.setTitleRes(R.string.mynutriscale_delete_meal_dialog_title);
			builder.setMessageRes(R.string.mynutriscale_detele_meal_dialog_desc);
			builder.addStrokeButton(getString(R.string.mycoach_yes)); //OK
			builder.addButton(getString(R.string.mycoach_no)); //Cancel
			builder.setTextAllCaps(false);
			builder.setCornerRadius(cornerSize);
			builder.setButtonCornerRadius(cornerSize);
			builder.setButtonsOrientation(LinearLayout.HORIZONTAL);
			builder.setCancelableTouchOutside(true);
			builder.setClickListener((dialog, which) -> {
				if (which == 0) {
					selectionModeButton.setVisibility(View.GONE);
					deleteMealsButton.setVisibility(View.GONE);
					presenter.onFoodsMarked(adapter.getSelectedItems());
					adapter.exitSelectionMode();
					loadTab(TAB_MYMEALS, null);
					showDeleteConfirmation();
				}
				dialog.dismiss(); //dismiss after every button clicked
			});
			builder.create().show(this);
		} else if (adapter.isSelectionMode()) {
			selectionModeButton.setVisibility(View.VISIBLE);
			deleteMealsButton.setVisibility(View.GONE);
			adapter.exitSelectionMode();
		}
	}

	private void initFoodAdapter() {
		// Passes itemClickListener as it is at this moment; it stays null until setupListeners has
		// assigned it.
		adapter = new FoodListAdapter(new ArrayList<>());
		adapter.setListener(itemClickListener);
		foodListView.setAdapter(adapter);
	}

	/**
	 * Confirming discards the MealSaver's pending items and closes with RESULT_CANCELED;
	 * cancelling only closes the dialog.
	 */
	private void showExitWarningDialog() {

		int cornerSize = DisplayUtils2.fromDpToPx(4);
		BaseRoundDialog.Builder builder = new BaseRoundDialog.Builder(this, Module.NUTRISCALE);
		builder.setTitleRes(R.string.general_warning);
		builder.setMessageRes(R.string.nutriscale_confirmation_message);
		builder.addStrokeButton(getString(R.string.mycoach_yes)); //OK
		builder.addButtonFromContext(this, R.string.mycoach_no); //Cancel
		builder.setTextAllCaps(false);
		builder.setCornerRadius(cornerSize);
		builder.setButtonCornerRadius(cornerSize);
		builder.setButtonsOrientation(LinearLayout.HORIZONTAL);
		builder.setCancelableTouchOutside(true);
		builder.setClickListener((dialog, which) -> {
			if (which == 0) {
				mealSaveController.reset();
				setResult(Activity.RESULT_CANCELED, null);
				finish();
			}
			dialog.dismiss(); //dismiss after every button clicked
		});
		builder.create().show(this);


	}

	private void setSearchBarVisible(int visibility) {
		searchEditText.setVisibility(visibility);
		viewHolder.get(R.id.food_search_separator).setVisibility(visibility);
		// Hiding the bar also mutes the watcher, so the meals tab never emits search queries.
		searchTextWatcher.setEnabled(visibility == View.VISIBLE);
	}

	/**
	 * Shows the spinner, hides both header buttons and leaves selection mode before asking the
	 * presenter for data. The meals tab ignores the query. currentTab is set only after the
	 * presenter call, so a callback delivered inside that call would still see the old tab and be
	 * dropped. An unknown tab value is stored but loads nothing.
	 */
	private void loadTab(int tab, String query) {
		progressLayout.setVisibility(View.VISIBLE);
		selectionModeButton.setVisibility(View.GONE);
		deleteMealsButton.setVisibility(View.GONE);

		adapter.exitSelectionMode();

		switch (tab) {
			case TAB_ALL:
				presenter.loadAllFoods(query);
				break;
			case TAB_RECENTS:
				presenter.loadRecents(query);
				break;
			case TAB_MYFOODS:
				presenter.loadMyFoods(query);
				break;
			case TAB_MYMEALS:
				presenter.loadMyMeals();
				break;
		}
		currentTab = tab;
		currentQuery = query;
	}


	@Override
	protected void setupListeners() {
		super.setupListeners();
		// Selection mode swaps the select button for the delete button; the delete button then
		// opens the confirmation dialog.
		selectionModeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				adapter.setSelectionMode(true);
				selectionModeButton.setVisibility(View.GONE);
				deleteMealsButton.setVisibility(View.VISIBLE);
			}
		});
		deleteMealsButton.setOnClickListener(v -> {
			showDeleteMealsDialog();
		});

		// The search observable has one emitter, saved in searchEmitter. Text changes push values
		// into it, and the chain below debounces them into loadTab.
		Observable<String> searchObservable = Observable.create(new ObservableOnSubscribe<String>() {
			@Override
			public void subscribe(ObservableEmitter<String> emitter) throws Exception {
				searchEmitter = emitter;
			}
		});
		searchTextWatcher = new SearchTextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

				// The icon shows the state: a search icon on the left while empty, a close icon on
				// the right (the clear target) once text exists.
				if (s.length() == 0)
					searchEditText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.btn_symptoms_search, 0, 0, 0);
				else {
					searchEditText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_nutri_scale_close, 0);
				}

				if (isEnabled() && searchEmitter != null) {
					// e.g. "ap" emits "" (unfiltered reload), "app" emits "app".
					if (s.length() >= MINIMUM_CHARACTER_FOR_SEARCH) {
						searchEmitter.onNext(s.toString());
					} else {
						searchEmitter.onNext("");
					}
				}
			}
		};
		// debounce keeps only the last value after 350 ms without typing, e.g. quickly typing "a",
		// "ap", "app" gives a single loadTab with "app". Results are handled on the main thread,
		// where loadTab touches views. subscribeOn posts the subscription to the main looper, so
		// searchEmitter is set a little later.
		searchDisposable = searchObservable
				.debounce(350, TimeUnit.MILLISECONDS)
				.subscribeOn(AndroidSchedulers.mainThread())
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(new Consumer<String>() {
					@Override
					public void accept(String query) {
						loadTab(currentTab, query);
					}
				});

		searchEditText.addTextChangedListener(searchTextWatcher);
		searchEditText.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_UP) {
					// index 2 is the right-hand compound drawable (the clear button)
					if (searchEditText.getCompoundDrawables()[2] != null) {
						// Counts a tap from the icon's left edge minus EXTRA_MARGIN rightward;
						// returning true consumes the event so it is not passed on.
						if (event.getRawX() + EXTRA_MARGIN >= (searchEditText.getRight() - searchEditText.getCompoundDrawables()[2].getBounds().width())) {
							clearSearch();
							return true;
						}
					}
				}
				return false;
			}
		});

		foodListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Taps only change the selection while selecting, so no details screen opens.
				if (adapter.isSelectionMode())
					return;

				Bundle bundle = new Bundle();
				FoodListAdapter adapter = (FoodListAdapter) parent.getAdapter();
				FoodListItem item = adapter.getItem(position);
				// Rows with a foodId open food details; rows without one are saved meals (as built
				// by GetAllUserMealsUsecase) and open in import mode.
				if (item.foodId != null) {
					Intent showFoodDetailsIntent = new Intent(MyNutriScaleFoodListsActivity.this, MyNutriScaleFoodDetailsActivity.class);
					showFoodDetailsIntent.putExtra("KEY_FOOD_ID", item.foodId);

					showFoodDetailsIntent.putExtras(bundle);
					startActivityForResult(showFoodDetailsIntent, CODE_OPEN_DETAILS);
				} else {
					bundle.putSerializable("KEY_USER_MEAL_ID", item.mealId);
					bundle.putBoolean("KEY_MODE_IMPORT", true);
					Intent showMealDetailsIntent = new Intent(MyNutriScaleFoodListsActivity.this, MyNutriscaleUserMealDetailsActivity.class);
					showMealDetailsIntent.putExtras(bundle);
					startActivityForResult(showMealDetailsIntent, CODE_IMPORT_MEAL);
				}
			}
		});
		// Every tab switch clears the search first. If a query was active, clearSearch reloads the
		// old tab before the new tab is loaded, and only the current tab's callback renders. The
		// meals tab hides the search bar.
		viewHolder.getRadioGroup(R.id.rg_navigation_food_list).setOnCheckedChangeListener((radioGroup, position) -> {

			clearSearch();
			viewHolder.get(R.id.search_is_gone).setVisibility(View.GONE);
			switch (position) {
				case R.id.rb_all:
					loadTab(TAB_ALL, null);
					setSearchBarVisible(View.VISIBLE);
					break;
				case R.id.rb_recent:
					loadTab(TAB_RECENTS, null);
					setSearchBarVisible(View.VISIBLE);
					break;
				case R.id.rb_food:
					loadTab(TAB_MYFOODS, null);
					setSearchBarVisible(View.VISIBLE);
					break;
				case R.id.rb_meals:
					loadTab(TAB_MYMEALS, null);
					setSearchBarVisible(View.GONE);
					break;
			}

		});

		// Favourite toggle on a row: saved through the presenter. On the favourites tab the list
		// is reloaded so it shows the change.
		itemClickListener = item -> {
			presenter.onFavoriteSaved(item.foodId);
			if (currentTab == TAB_MYFOODS) {
				loadTab(TAB_MYFOODS, null);
				setSearchBarVisible(View.VISIBLE);
			}
		};

	}

	@Override
	protected boolean isFooterEnabled() {
		return true;
	}

	@Override
	protected int getLayoutId() {
		return R.layout.my_nutriscale_food_lists_activity;
	}

	@Override
	protected void initComponents() {
		super.initComponents();
		PageHeaders.newPageHeaderWithCurrentProfile(Module.NUTRISCALE, this)
				.hideMenuButton()
				.addExtraButton(R.drawable.ic_delete_nav, null)
				.addExtraButton(R.drawable.ic_top_bar_validate, null)
				.setApplyPaddingToExtraButtons(true)
				.build();

		PageHeaderLayout pageHeaderLayout = (PageHeaderLayout) findViewById(R.id.lay_header);
		// The buttons are found by position from the end of the header's children, so adding or
		// reordering header buttons changes which views these are.
		selectionModeButton = pageHeaderLayout.getChildAt(pageHeaderLayout.getChildCount() - 3);
		deleteMealsButton = pageHeaderLayout.getChildAt(pageHeaderLayout.getChildCount() - 2);

		selectionModeButton.setVisibility(View.GONE);
		deleteMealsButton.setVisibility(View.GONE);
		lockDrawer();
		Utils.hideKeyboard(this);

		final String profileId = Dao.profile().getCurrentProfile().getId();
		// Two-letter-style language code of the app locale, e.g. "fr", given to the presenter with
		// the current profile.
		final String language = BWCApp.getApp().getResources().getConfiguration().locale.getLanguage();
		presenter = new FoodListPresenter(profileId, language, this);
	}

	@Override
	protected void bindViewHolder() {
		super.bindViewHolder();
		searchEditText = viewHolder.getEditText(R.id.edt_food_search);
		foodListView = (ListView) findViewById(R.id.lv_food);
		progressLayout = viewHolder.getFrameLayout(R.id.fl_progress);
	}

	/**
	 * Long snackbar with centred white text; setTextAlignment needs API 17, so older versions fall
	 * back to gravity.
	 */
	void showDeleteConfirmation() {
		Snackbar snackBar = Snackbar.make(viewHolder.get(R.id.root), R.string.mynutriscale_detele_meal_confirmation, Snackbar.LENGTH_LONG);
		TextView text = (TextView) snackBar.getView().findViewById(R.id.snackbar_text);

		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR1) {
			text.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
		} else {
			text.setGravity(Gravity.CENTER_HORIZONTAL);
		}
		text.setTextColor(ContextCompat.getColor(this, R.color.white));
		snackBar.show();
	}

	@Override
	public void showRecents(boolean areQueryResults, List<FoodListItem> food) {
		// Results for a tab that is no longer current are ignored, and the spinner is left for the
		// current tab's load.
		if (currentTab == TAB_RECENTS) {
			showFoodItems(areQueryResults, food);
			progressLayout.setVisibility(View.GONE);
		}

	}

	@Override
	public void showRecentsError() {
		progressLayout.setVisibility(View.GONE);
		Toast.makeText(MyNutriScaleFoodListsActivity.this, R.string.mynutriscale_oops_error, Toast.LENGTH_SHORT).show();
	}

	@Override
	public void showMyFoods(boolean areQueryResults, List<FoodListItem> food) {
		if (currentTab == TAB_MYFOODS) {
			showFoodItems(areQueryResults, food);
			progressLayout.setVisibility(View.GONE);
		}

	}

	@Override
	public void showFoodsToAdd(List<FoodListItem> food) {
		if (currentTab == TAB_ALL) {
			// Always treated as query results for the empty-state texts.
			showFoodItems(true, food);
			progressLayout.setVisibility(View.GONE);
		}

	}

	/**
	 * An empty list swaps the list view for the no-data panel, and the adapter keeps its old
	 * items. Otherwise the adapter gets the new items.
	 */
	private void showFoodItems(boolean areQueryResults, List<FoodListItem> foodItems) {
		if (foodItems.isEmpty()) {
			foodListView.setVisibility(View.GONE);
			viewHolder.get(R.id.ll_no_data).setVisibility(View.VISIBLE);
			updateNoDataView(areQueryResults);
		} else {
			foodListView.setVisibility(View.VISIBLE);
			viewHolder.get(R.id.ll_no_data).setVisibility(View.GONE);
			adapter.setItems(foodItems);
		}
	}

	@Override
	public void showAllFoods(boolean areQueryResults, List<FoodListItem> foodItems) {
		// Renders the meals result; the select button appears only when there is at least one
		// meal.
		if (currentTab == TAB_MYMEALS) {
			showFoodItems(areQueryResults, foodItems);
			progressLayout.setVisibility(View.GONE);
			selectionModeButton.setVisibility(!foodItems.isEmpty() ? View.VISIBLE : View.GONE);
		}
	}

	@Override
	public void showAllError() {
		progressLayout.setVisibility(View.GONE);
		Toast.makeText(MyNutriScaleFoodListsActivity.this, R.string.mynutriscale_oops_error, Toast.LENGTH_SHORT).show();
	}

	@Override
	public void hideLoading() {
		progressLayout.setVisibility(View.GONE);
		Toast.makeText(MyNutriScaleFoodListsActivity.this, R.string.mynutriscale_oops_error, Toast.LENGTH_SHORT).show();
	}

	@Override
	public void showMealsEmpty() {
		progressLayout.setVisibility(View.GONE);
		Toast.makeText(MyNutriScaleFoodListsActivity.this, R.string.mynutriscale_oops_error, Toast.LENGTH_SHORT).show();
	}

	/**
	 * Chooses the empty-state icon and texts by currentTab, and for some tabs areQueryResults
	 * picks the second line. The padding view shows only on the meals tab.
	 */
	private void updateNoDataView(boolean areQueryResults) {
		ImageView iconView = (ImageView) viewHolder.get(R.id.img_no_data_icon);
		TextView noDataText1 = (TextView) viewHolder.get(R.id.txt_no_data1);
		TextView noDataText2 = (TextView) viewHolder.get(R.id.txt_no_data2);
		View padding = viewHolder.get(R.id.v_padding);

		switch (currentTab) {
			case TAB_ALL:
				iconView.setImageResource(R.drawable.ic_nutriscale_no_data_apple);
				noDataText1.setText(R.string.nutriscale_no_data_no_food_found);
				noDataText2.setText(R.string.nutriscale_no_data_no_food_found2);
				padding.setVisibility(View.GONE);
				break;

			case TAB_RECENTS:
				iconView.setImageResource(R.drawable.ic_nutriscale_no_data_apple);
				noDataText1.setText(R.string.nutriscale_no_data_no_recent_found);
				if (areQueryResults) {
					noDataText2.setText(R.string.nutriscale_no_data_no_food_found2);
				} else {
					noDataText2.setText(R.string.nutriscale_no_data_no_recent_found2);
				}
				padding.setVisibility(View.GONE);
				break;

			case TAB_MYFOODS:
				iconView.setImageResource(R.drawable.ic_nutriscale_no_data_star);
				noDataText1.setText(R.string.nutriscale_no_data_no_favourite_found);
				if (areQueryResults) {
					noDataText2.setText(R.string.nutriscale_no_data_no_favourite_found1);
				} else {
					noDataText2.setText(R.string.nutriscale_no_data_no_favourite_found2);
				}
				padding.setVisibility(View.GONE);
				break;

			case TAB_MYMEALS:
				iconView.setImageResource(R.drawable.ic_nutriscale_no_data_farfurie);
				noDataText1.setText(R.string.nutriscale_no_data_no_meal_found);
				if (!areQueryResults) {
					noDataText2.setText(R.string.nutriscale_no_data_no_meal_found1);
				}
				padding.setVisibility(View.VISIBLE);
				break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		String mealId;
		Intent result;
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode != Activity.RESULT_OK)
			return;
		else if (requestCode == CODE_OPEN_DETAILS) {
			FoodSelectionArg selection = (FoodSelectionArg) data.getSerializableExtra(KEY_RESPONSE_SELECTION);
			boolean addMode = data.getBooleanExtra(KEY_RESPONSE_MODE_ADD_MODE, true);
			if (addMode) {
				showSnackbarWithMessage(viewHolder.get(R.id.root), R.string.nutriscale_food_successfully_added);
				mealSaveController.addFood(selection.foodData, selection.quantity, selection.quantityUnit);
			} else {
				mealSaveController.addFood(selection.foodData, selection.quantity, selection.quantityUnit);
				mealId = mealSaveController.save();
				result = new Intent();
				result.putExtra(KEY_RESPONSE_SAVED_MEAL_ID, mealId);
				setResult(Activity.RESULT_OK, result);
				finish();
			}
		} else if (requestCode == CODE_IMPORT_MEAL) {
			MealData mealData = (MealData) data.getSerializableExtra(KEY_RESPONSE_SELECTION);
			mealSaveController.addMeal(mealData);
			mealId = mealSaveController.save();
			result = new Intent();
			result.putExtra(KEY_RESPONSE_SAVED_MEAL_ID, mealId);
			setResult(Activity.RESULT_OK, result);
			finish();
		}
	}

	/**
	 * Same centred white long snackbar as showDeleteConfirmation, anchored to any given view.
	 */
	public static void showSnackbarWithMessage(View view, int messageId) {
		View parentLayout = view;

		Snackbar snackBar = Snackbar.make(parentLayout, messageId, Snackbar.LENGTH_LONG);
		TextView text = (TextView) snackBar.getView().findViewById(R.id.snackbar_text);

		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR1) {
			text.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
		} else {
			text.setGravity(Gravity.CENTER_HORIZONTAL);
		}

		text.setTextColor(ContextCompat.getColor(view.getContext(), R.color.white));
		snackBar.show();

	}

	@Override
	protected void initData() {
		super.initData();
		initFoodAdapter();
		currentTab = TAB_ALL;
		setSearchBarVisible(View.VISIBLE);

		boolean importMode = getIntent().getBooleanExtra(KEY_IMPORT_TO_USER_MEAL, false);
		if (importMode) {
			viewHolder.get(R.id.rb_meals).setVisibility(View.GONE);
		}
		// Focus goes to the list rather than the search field; ADJUST_RESIZE shrinks the window
		// for the keyboard.
		foodListView.requestFocus();
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

		SaveToMealArgs saveMealArgs = (SaveToMealArgs) getIntent().getSerializableExtra(KEY_SAVE_TO_MEAL_ARGS);
		mealSaveController = new MealSaver(importMode);
		mealSaveController.start(saveMealArgs.getProfileId(), saveMealArgs.getDate(), saveMealArgs.getMealType());

	}

	@Override
	public void onBackPressed() {
		if (adapter.isSelectionMode()) {
			adapter.exitSelectionMode();
			deleteMealsButton.setVisibility(View.GONE);
			selectionModeButton.setVisibility(View.VISIBLE);
		} else if (mealSaveController.hasItems()) {
			showExitWarningDialog();
		} else {
			super.onBackPressed();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		loadTab(currentTab, currentQuery);
	}

	@Override
	protected void onDestroy() {
		// Disposing stops the debounced search from calling loadTab after the activity is
		// destroyed.
		if (searchDisposable != null)
			searchDisposable.dispose();
		super.onDestroy();
	}

}
