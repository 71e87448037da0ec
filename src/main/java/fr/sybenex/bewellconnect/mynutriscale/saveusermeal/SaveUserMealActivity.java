/*
 * Screen where the user names an edited meal and removes foods from it before saving it as a new
 * user meal. initData builds the header, attaches the adapter and creates a SaveMealDataPresenter
 * for the meal id from the intent, then asks it for data. The presenter answers through showFoods
 * or showError. Delete clicks go to the presenter, which pushes the shortened list back. Saving
 * validates the name and the list, delegates to the presenter, and finishes with RESULT_OK.
 */
package fr.sybenex.bewellconnect.mynutriscale.saveusermeal;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.material.textfield.TextInputLayout;
import com.dralerio.ui.PageHeader;
import com.dralerio.utils.Utils;

import fr.sybenex.bewellconnect.R;
import fr.sybenex.bewellconnect.application.BWCApp;
import fr.sybenex.bewellconnect.ui.headers.PageHeaders;
import fr.sybenex.bewellconnect.dashboard.controllers.modules.Module;
import fr.sybenex.bewellconnect.mynutriscale.foodlists.FoodListItem;
import fr.sybenex.bewellconnect.zbase.activities.BaseMenuActivity;
import fr.sybenex.bewellconnect.zbase.data.Dao;

import java.util.ArrayList;
import java.util.List;

public class SaveUserMealActivity extends BaseMenuActivity implements SaveMealView {

    /**
     * Intent extra naming the meal to edit; it is read once, in initData.
     */
    public static final String KEY_MEAL_ID = "KEY_MEAL_ID";

    private SaveMealPresenter presenter;

    private TextInputLayout mealNameInput;
    private ListView mealList;
    private Button saveButton;
    private String userId;

    /**
     * Created with an empty list so the ListView has a zero-row adapter before any data arrives.
     */
    private MealAdapter adapter = new MealAdapter(new ArrayList<>());
    private TextView emptyView;

    @Override
    protected int getLayoutId() {
        return R.layout.save_user_meal_activity;
    }

    @Override
    protected void bindViewHolder() {
        super.bindViewHolder();
        mealList = viewHolder.getListView(R.id.lv_food);
        saveButton = (Button) viewHolder.get(R.id.btn_save);
        mealNameInput = (TextInputLayout) viewHolder.get(R.id.edt_meal_name);
        emptyView = viewHolder.getTextView(R.id.txt_no_data);
    }

    @Override
    protected void initData() {
        super.initData();

        Utils.hideKeyboard(this);

        PageHeader.PageHeaderBuilder builder = PageHeaders.newPageHeaderWithCurrentProfile(Module.NUTRISCALE, this);
        builder.hideMenuButton();
        lockDrawer();
        builder.build();

        mealList.setAdapter(adapter);
        userId = Dao.profile().getCurrentProfile().getId();
        // Language of the app's current configuration locale, passed through the presenter to
        // FoodItemBuilder.
        String lang = BWCApp.getApp().getResources().getConfiguration().locale.getLanguage();
        String mealId = getIntent().getStringExtra(KEY_MEAL_ID);
        presenter = new SaveMealDataPresenter(this, userId, lang, mealId);

        // The presenter loads without a scheduler, so the foods are fetched and shown during this
        // call.
        presenter.getData();

        mealNameInput.getEditText().setImeOptions(EditorInfo.IME_ACTION_DONE);
    }

    @Override
    protected void setupListeners() {
        super.setupListeners();
        saveButton.setOnClickListener(view -> saveMealAndFinish());
        // The position is ignored because the presenter removes by item equality.
        adapter.setListener((position, item) -> {
            presenter.removeFood(item);
        });

        mealNameInput.getEditText().addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Clears any error left by validateInput as soon as the user edits the name.
                mealNameInput.getEditText().setError(null);
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
    }

    private void saveMealAndFinish() {
        if (validateInput()) {

            // The raw text is passed on; UserMealSaver trims it when saving, as validateInput did
            // for the name check.
            String mealName = mealNameInput.getEditText().getText().toString();
            presenter.saveMeal(mealName);
            // saveMeal runs synchronously, so the meal is stored before the result is set and the
            // screen closes.
            setResult(RESULT_OK);
            finish();
        }
    }

    private boolean validateInput() {

        // Checks run in order: empty name, empty food list, then a name clash in storage, and the
        // first failure stops with its own message. Example: a blank name with zero foods shows
        // only the name error, not the list toast.
        if (mealNameInput.getEditText().getText().toString().trim().isEmpty()) {
            mealNameInput.getEditText().setError(getResources().getString(R.string.mynutriscale_mandatory_meal_name));
            return false;
        }

        if (!validateFoodList()) {
            return false;
        }

        String name = mealNameInput.getEditText().getText().toString().trim();
        if (!new MealNameChecker(userId, name).isNameAvailable()) {
            Toast.makeText(this, R.string.nutriscale_meal_name_exists, Toast.LENGTH_SHORT).show();
            return false;
        }

        return true;
    }

    @Override
    public void showFoods(List<FoodListItem> list) {
        adapter.setItems(list);
        // Every refresh re-checks the list, so removing the last food toasts at once and swaps in
        // the empty view.
        validateFoodList();
    }

    /**
     * Besides validating, it always updates visibility and toasts when the list is empty.
     */
    private boolean validateFoodList() {
        if (adapter.getCount() == 0) {
            Toast.makeText(this, getResources().getString(R.string.mynutriscale_mandatory_list), Toast.LENGTH_SHORT).show();
            setListVisible(false);
            return false;
        } else {
            setListVisible(true);
        }
        return true;
    }

    private void setListVisible(boolean visible) {
        if (visible) {
            emptyView.setVisibility(View.GONE);
            mealList.setVisibility(View.VISIBLE);
        } else {
            emptyView.setVisibility(View.VISIBLE);
            mealList.setVisibility(View.GONE);
        }
    }

    @Override
    public void showError() {
        Toast.makeText(this, R.string.mynutriscale_oops_error, Toast.LENGTH_SHORT).show();
    }
}
