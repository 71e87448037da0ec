/*
 * Shows a food's details: its name, family, quantity and main nutrition values. The user can edit
 * the quantity in metric or imperial units, toggle the food as a favorite, open the measurement or
 * nutritional info screens, and return the chosen food and quantity to the caller. initComponents
 * loads the food and the mass and liquid unit settings. initData derives the display unit and
 * fills the views, and refreshViews redraws them from foodData. The quantity field is the centre
 * of this: losing focus converts the typed value to grams or millilitres, stores it in foodData
 * and redraws, so the result buttons clear focus before reading foodData.
 */
package fr.sybenex.bewellconnect.mynutriscale.fooddetails;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.InputType;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dralerio.utils.Utils;
import com.dralerio.view.FEditText;

import fr.sybenex.bewellconnect.R;
import fr.sybenex.bewellconnect.application.BWCApp;
import fr.sybenex.bewellconnect.application.MixpanelTracker;
import fr.sybenex.bewellconnect.ui.headers.PageHeaders;
import fr.sybenex.bewellconnect.util2.AppUtils;
import fr.sybenex.bewellconnect.util2.DecimalTextWatcher;
import fr.sybenex.bewellconnect.dashboard.controllers.modules.Module;
import fr.sybenex.bewellconnect.mynutriscale.dal.DaoManager;
import fr.sybenex.bewellconnect.mynutriscale.data.DisplayQuantityUnit;
import fr.sybenex.bewellconnect.mynutriscale.data.FoodData;
import fr.sybenex.bewellconnect.mynutriscale.data.FoodFamilyData;
import fr.sybenex.bewellconnect.mynutriscale.data.QuantityUnit;
import fr.sybenex.bewellconnect.mynutriscale.foodlists.FoodNutritionCalculator;
import fr.sybenex.bewellconnect.mynutriscale.foodlists.FoodSelectionArg;
import fr.sybenex.bewellconnect.mynutriscale.measurement.MyNutriScaleMeasureActivity;
import fr.sybenex.bewellconnect.settings.Language;
import fr.sybenex.bewellconnect.settings.units.Units;
import fr.sybenex.bewellconnect.settings.units.converters.LiquidsConverter;
import fr.sybenex.bewellconnect.settings.units.converters.MassConverter;
import fr.sybenex.bewellconnect.zbase.activities.BaseMenuActivity;
import fr.sybenex.bewellconnect.zbase.data.Dao;

public class MyNutriScaleFoodDetailsActivity extends BaseMenuActivity {

    /**
     * Intent extra holding the food id. It is read in initComponents and also passed on to the
     * measurement screen.
     */
    public static final String KEY_FOOD_ID = "KEY_FOOD_ID";

    private RelativeLayout containerLayout;
    private LinearLayout scrollContainer;
    private Button addFoodButton;
    private Button saveButton;
    private TextView portionsText;
    private FEditText quantityEdit;
    private TextView foodFamilyText;
    private TextView glucidsText;
    private TextView kcalText;
    private Button nutriscaleButton;
    private TextView proteinsText;
    private TextView lipidsText;
    private FoodData foodData;
    /**
     * True when the mass setting is grams; false shows gram-based foods in ounces.
     */
    private boolean gramsMode;
    private boolean millilitersMode;
    private DecimalTextWatcher textWatcher;

    private FrameLayout imageContainer;
    private String language;
    /**
     * Unit the food is stored in, fixed at load. It decides whether the mass setting or the liquid
     * setting applies.
     */
    private QuantityUnit quantityUnit;
    /**
     * Unit shown to the user, derived once in initData from quantityUnit and the two mode flags.
     */
    private DisplayQuantityUnit displayUnit;

    private View nutritionalInfoView;
    /**
     * Request code that onActivityResult matches to recognise the measurement screen's answer.
     */
    private static final int CODE_OPEN_MEASUREMENT = 821;
    /**
     * Set when the nutritional info screen opens, so onResume knows to reread the favorite state,
     * which that screen can change.
     */
    private boolean returnedFromInfo = false;

    /**
     * Returns without touching the checkbox when there is no current profile. Favorites are keyed
     * by quantity and unit, so the box shows whether this exact portion, e.g. 150 g of the food,
     * is a favorite.
     */
    private void refreshFavorite() {
        if (Dao.profile() == null || Dao.profile().getCurrentProfile() == null) {
            return;
        }
        boolean isFavorite = new FavoriteChecker(
                Dao.profile().getCurrentProfile().getId(),
                foodData,
                foodData.getQuantity(),
                foodData.getQuantityUnit()
        ).isFavorite();
        CheckBox ckFavorite = findViewById(R.id.ck_favorite);
        ckFavorite.setChecked(isFavorite);
    }

    private void refreshViews() {
        refreshFavorite();
        // Uses the French title when the device language matches French, and the English title for
        // any other language.
        String foodName = language.equalsIgnoreCase(Language.FRENCH.getLocale().getLanguage())
                ? foodData.getTitleFr() : foodData.getTitleEn();
        viewHolder.getTextView(R.id.txt_food_name).setText(foodName);

        FoodFamilyData foodFamilyData = DaoManager.get().foodFamilyDao
                .getById(foodData.getFoodFamilyId());

        String foodFamilyTitle = language.equalsIgnoreCase(Language.FRENCH.getLocale().getLanguage())
                ? foodFamilyData.getTitleFr() : foodFamilyData.getTitleEn();

        // The values come from the current foodData quantity, so refreshViews must run after every
        // quantity change.
        FoodNutritionCalculator.NutritionValues nutritionValues =
                new FoodNutritionCalculator(
                        gramsMode,
                        millilitersMode,
                        foodData,
                        foodData.getComposition()
                ).computeValues();

        double quantity = foodData.getQuantity();
        String valueToBind = null;

        // The stored quantity is in grams or millilitres; convert it for imperial display units
        if (displayUnit == DisplayQuantityUnit.FLOZ ||
                displayUnit == DisplayQuantityUnit.ML) {
            // Metric display keeps the stored value but truncates it to an int, e.g. 150.7 ml
            // shows as 150. Imperial display converts the value and keeps decimals via
            // formatDouble.
            if (!millilitersMode) {
                quantity = new LiquidsConverter().toOunces(quantity);
            }
            valueToBind = (millilitersMode ? ((int) quantity) : AppUtils.formatDouble(quantity))
                    + displayUnit.desc;
        } else {
            if (!gramsMode) {
                quantity = new MassConverter().toOunces(quantity);
            }
            valueToBind = (gramsMode ? ((int) quantity) : AppUtils.formatDouble(quantity))
                    + displayUnit.desc;
        }

        // The portion count is fixed at 1; the quantity field carries the amount.
        portionsText.setText(String.valueOf(1));
        // Goes through setQuantityText so this programmatic update bypasses the text watcher.
        setQuantityText(valueToBind);
        foodFamilyText.setText(foodFamilyTitle);
        kcalText.setText(Math.round(nutritionValues.kcal) + "Kcal");
        glucidsText.setText(AppUtils.formatDouble(nutritionValues.carbs) + "g");
        proteinsText.setText(AppUtils.formatDouble(nutritionValues.proteins) + "g");
        lipidsText.setText(AppUtils.formatDouble(nutritionValues.lipids) + "g");
    }

    /**
     * Strips unit suffixes and accepts a comma as the decimal mark, e.g. "12,5oz" becomes 12.5.
     * "fl oz" is removed before "oz" so no "fl " is left behind. Anything else that fails to
     * parse, including an empty field, yields 0.
     */
    private double parseQuantity(String quantityString) {
        quantityString = quantityString
                .replace("g", "").replace("ml", "").replace("fl oz", "")
                .replace("oz", "")
                .replace(",", ".");
        double quantity = 0D;

        try {
            quantity = Double.parseDouble(quantityString);
        } catch (Exception e) {
            // unparsable input is read as 0
        }
        return quantity;
    }

    /**
     * Detaches the watcher while writing so the formatted text, which carries a unit suffix, is
     * not handled as user input, then reattaches it.
     */
    private void setQuantityText(String text) {
        quantityEdit.removeTextChangedListener(textWatcher);
        quantityEdit.setText(text);
        quantityEdit.addTextChangedListener(textWatcher);
    }

    @Override
    protected void setupListeners() {
        super.setupListeners();

        // Both result buttons return the food with its current quantity and unit. They differ only
        // in the add-mode extra, which is true here and false for the save button.
        addFoodButton.setOnClickListener(v -> {
            MixpanelTracker.getInstance().trackEvent("MEASURE_MANUAL_MYNUTRISCALE");

            // Clearing focus runs the focus listener, which commits the typed quantity to foodData
            // before foodData is packed into the result.
            quantityEdit.clearFocus();

            FoodSelectionArg selectionArg = new FoodSelectionArg(foodData, foodData.getQuantity(),
                    foodData.getQuantityUnit());
            Intent intent = new Intent();
            intent.putExtra("KEY_RESPONSE_SELECTION", selectionArg);
            intent.putExtra("KEY_RESPONSE_MODE_ADD_MODE", true);
            setResult(Activity.RESULT_OK, intent);
            finish();
        });

        saveButton.setOnClickListener(v -> {
            MixpanelTracker.getInstance().trackEvent("MEASURE_MANUAL_MYNUTRISCALE");

            quantityEdit.clearFocus();

            FoodSelectionArg selectionArg = new FoodSelectionArg(foodData, foodData.getQuantity(),
                    foodData.getQuantityUnit());
            Intent intent = new Intent();
            intent.putExtra("KEY_RESPONSE_SELECTION", selectionArg);
            intent.putExtra("KEY_RESPONSE_MODE_ADD_MODE", false);
            setResult(Activity.RESULT_OK, intent);
            finish();
        });

        // Runs once after the first layout pass, since it unregisters itself. It sizes the image
        // container to the container's measured width and height, which are only known after
        // layout.
        containerLayout.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        containerLayout.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                        int width = containerLayout.getMeasuredWidth();
                        int height = containerLayout.getMeasuredHeight();
                        RelativeLayout.LayoutParams params =
                                new RelativeLayout.LayoutParams(width, height);
                        imageContainer.setLayoutParams(params);
                    }
                });

        // Passes only the food id; the measurement screen's answer is handled in onActivityResult.
        nutriscaleButton.setOnClickListener(v -> {
            Intent intent = new Intent(MyNutriScaleFoodDetailsActivity.this,
                    MyNutriScaleMeasureActivity.class);
            intent.putExtra(KEY_FOOD_ID, foodData.getId());
            startActivityForResult(intent, CODE_OPEN_MEASUREMENT);
        });

        quantityEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Grams and millilitres are edited as whole numbers; ounces and fluid ounces keep
                // decimals.
                boolean integerUnit =
                        displayUnit == DisplayQuantityUnit.GRAMS
                                || displayUnit == DisplayQuantityUnit.ML;

                double quantity = parseQuantity(quantityEdit.getText().toString());
                InputMethodManager imm = (InputMethodManager) v.getContext()
                        .getSystemService(Context.INPUT_METHOD_SERVICE);

                // Holds the value in the stored base unit: millilitres for fluid ounces, grams for
                // ounces, or the typed number unchanged for metric units. E.g. typing 2 with OZ
                // shown stores MassConverter's gram value for 2 oz.
                double grams = quantity;
                if (displayUnit == DisplayQuantityUnit.FLOZ) {
                    grams = new LiquidsConverter().toMillilitres(quantity);
                } else if (displayUnit == DisplayQuantityUnit.OZ) {
                    grams = new MassConverter().toGrams(quantity);
                }

                // On gaining focus, the unit suffix is dropped so the user edits a bare number,
                // with the cursor at the end. On losing focus, the suffix is restored, the
                // base-unit value is written to foodData and the whole screen redraws.
                if (hasFocus) {
                    String valueToSet = integerUnit ? String.valueOf((int) quantity) : AppUtils.formatDouble(quantity);
                    setQuantityText(valueToSet);
                    quantityEdit.setSelection(quantityEdit.getText().length());
                    imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
                } else {
                    String textToSet = (integerUnit ? String.valueOf((int) quantity)
                            : AppUtils.formatDouble(quantity)) + displayUnit.desc;
                    setQuantityText(textToSet);
                    foodData.setQuantity(grams);
                    refreshViews();
                }
            }
        });
        // Done clears focus and hands it to the scroll container, which triggers the commit in the
        // focus listener. Returning false leaves the action to default handling.
        quantityEdit.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                v.clearFocus();
                scrollContainer.requestFocus();
                Utils.hideKeyboard(this);
            }
            return false;
        });
        // Closing the keyboard by other means also clears focus, so the value is committed there
        // too.
        quantityEdit.setKeyboardCloseListener(() -> quantityEdit.clearFocus());
        // Input is integer-only when the food's unit matches a metric setting, e.g. a gram-based
        // food with the grams setting. Imperial display needs the decimal key.
        boolean integerMode =
                (quantityUnit == QuantityUnit.GRAMS && gramsMode) ||
                        (quantityUnit == QuantityUnit.ML && millilitersMode);
        quantityEdit.setInputType(integerMode ? InputType.TYPE_CLASS_NUMBER :
                (InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL));
        textWatcher = new DecimalTextWatcher(quantityEdit, 6, integerMode ? 0 : 1);
        quantityEdit.addTextChangedListener(textWatcher);

        // The larger container forwards taps to the checkbox, so both run the same listener.
        findViewById(R.id.fl_favorite_container).setOnClickListener(v ->
                findViewById(R.id.ck_favorite).performClick()
        );

        // Toggles the favorite for the current quantity and unit, then rereads the stored state
        // rather than keeping the checkbox's own toggle. Does nothing when there is no current
        // profile.
        findViewById(R.id.ck_favorite).setOnClickListener(v -> {
            if (Dao.profile() == null || Dao.profile().getCurrentProfile() == null) {
                return;
            }
            new FavoriteSaver(
                    Dao.profile().getCurrentProfile().getId(),
                    foodData,
                    foodData.getQuantity(),
                    foodData.getQuantityUnit()
            ).saveFavorite();
            refreshFavorite();
        });
        // Passes the whole foodData, including the edited quantity, so the info screen shows
        // values for that quantity.
        nutritionalInfoView.setOnClickListener(v -> {
            returnedFromInfo = true;
            Intent intent = new Intent(this, MyNutriscaleNutritionalInfosActivity.class);
            intent.putExtra(MyNutriscaleNutritionalInfosActivity.KEY_FOOD_DATA, foodData);
            launchIntent(intent);
        });
    }

    /**
     * Any returned result finishes this screen. Only an OK answer to the measurement request is
     * passed on to the caller; no result is set here otherwise.
     */
    @Override protected void onActivityResult(int requestCode, int resultCode,
                                              Intent data) {
        if (resultCode == Activity.RESULT_OK &&
                requestCode == CODE_OPEN_MEASUREMENT) {
            setResult(Activity.RESULT_OK, data);
        }
        finish();
    }


    /**
     * Clearing focus on pause commits any typed quantity before the screen leaves the foreground.
     */
    @Override protected void onPause() {
        super.onPause();
        quantityEdit.clearFocus();
        Utils.hideKeyboard(quantityEdit);
    }

    @Override protected void onResume() {
        super.onResume();
        // Rereads the favorite only after the info screen; other resumes skip these lookups.
        if (returnedFromInfo) {
            refreshFavorite();
            returnedFromInfo = false;
        }
    }

    @Override protected int getLayoutId() {
        return R.layout.mynutriscale_activity_food_sheet;
    }

    @Override protected void initComponents() {
        super.initComponents();
        // Language code of the app's current locale, compared with French to pick titles.
        language = BWCApp.getApp().getResources().getConfiguration().locale.getLanguage();
        // Each flag is true only when its setting equals the metric value (grams or millilitres);
        // Units supplies the default when the setting is unset.
        gramsMode = Dao.settings().localDao().getInt("mass", Units.MASS_DEFAULT) == Units.MASS_G;
        millilitersMode = Dao.settings().localDao().getInt("liquids", Units.LIQUIDS_DEFAULT) == Units.LIQUIDS_ML;

        // The launching intent must carry extras with KEY_FOOD_ID, and the food must exist,
        // because its unit is read at once.
        String foodId = getIntent().getExtras().getString(KEY_FOOD_ID);
        foodData = DaoManager.get().foodDao.getById(foodId);
        quantityUnit = foodData.getQuantityUnit();
    }

    @Override protected void bindViewHolder() {
        super.bindViewHolder();
        scrollContainer = viewHolder.getLinearLayout(R.id.sv_scroll_container);
        imageContainer = viewHolder.getFrameLayout(R.id.fr_image);
        containerLayout = viewHolder.get(R.id.rl_container);
        addFoodButton = viewHolder.get(R.id.btn_add_food);
        saveButton = viewHolder.get(R.id.btn_save);
        portionsText = viewHolder.get(R.id.txt_portions);
        quantityEdit = viewHolder.get(R.id.etxt_quantity);
        nutriscaleButton = viewHolder.get(R.id.btn_nutriscale);
        foodFamilyText = viewHolder.get(R.id.txt_foodfamilly);
        kcalText = viewHolder.get(R.id.txt_kcal);
        glucidsText = viewHolder.get(R.id.txt_glucids);
        proteinsText = viewHolder.get(R.id.txt_proteins);
        lipidsText = viewHolder.get(R.id.txt_lipids);
        nutritionalInfoView = viewHolder.get(R.id.fl_nutritional_infos);
    }

    @Override protected void initData() {
        super.initData();

        PageHeaders.newPageHeaderWithCurrentProfile(Module.NUTRISCALE, this)
                .hideMenuButton()
                .build();
        lockDrawer();

        // A gram-based food shows GRAMS or OZ, depending on the mass setting. Any other unit is
        // treated as a liquid and shows ML or FLOZ, e.g. a millilitre food with the fluid-ounce
        // setting shows FLOZ.
        displayUnit = quantityUnit == QuantityUnit.GRAMS ?
                (gramsMode ? DisplayQuantityUnit.GRAMS : DisplayQuantityUnit.OZ) :
                (millilitersMode ? DisplayQuantityUnit.ML : DisplayQuantityUnit.FLOZ);

        refreshViews();
    }
}
