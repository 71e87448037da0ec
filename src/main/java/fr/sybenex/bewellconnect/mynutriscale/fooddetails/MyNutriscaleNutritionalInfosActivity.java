/*
 * Shows the secondary nutrition values of a food received as a serialized intent extra, along with
 * its title and a favorite checkbox. initData reads the food first; the title, the list and the
 * favorite state all depend on it. The values are computed for the food's current quantity and the
 * user's unit settings, then shown as label and value rows. Toggling the favorite here changes the
 * same stored state that the details screen rereads when it resumes.
 */
package fr.sybenex.bewellconnect.mynutriscale.fooddetails;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import fr.sybenex.bewellconnect.R;
import fr.sybenex.bewellconnect.application.BWCApp;
import fr.sybenex.bewellconnect.ui.headers.PageHeaders;
import fr.sybenex.bewellconnect.util2.AppUtils;
import fr.sybenex.bewellconnect.dashboard.controllers.modules.Module;
import fr.sybenex.bewellconnect.mynutriscale.data.FoodData;
import fr.sybenex.bewellconnect.mynutriscale.foodlists.FoodNutritionCalculator;
import fr.sybenex.bewellconnect.settings.Language;
import fr.sybenex.bewellconnect.settings.units.Units;
import fr.sybenex.bewellconnect.zbase.activities.BaseMenuActivity;
import fr.sybenex.bewellconnect.zbase.data.Dao;

import java.util.ArrayList;
import java.util.List;

public class MyNutriscaleNutritionalInfosActivity extends BaseMenuActivity {

    public static final String KEY_FOOD_DATA = "KEY_FOOD_DATA";
    private FoodData foodData;

    /**
     * Reads the mass and liquid settings with the same keys and defaults as the details screen, so
     * both screens compute values the same way.
     */
    private List<String[]> buildNutritionRows() {
        boolean gramsMode = Dao.settings().localDao().getInt("mass", Units.MASS_DEFAULT) == Units.MASS_G;
        boolean millilitersMode = Dao.settings().localDao().getInt("liquids", Units.LIQUIDS_DEFAULT) == Units.LIQUIDS_ML;

        // The values follow foodData's quantity, which the details screen sets before opening this
        // one.
        FoodNutritionCalculator.NutritionValues nutritionValues = new FoodNutritionCalculator(
                gramsMode,
                millilitersMode,
                foodData,
                foodData.getComposition()
        ).computeValues();

        // Each row is a pair of label and value. The value has three decimals and a fixed unit
        // suffix, grams, milligrams or micrograms, depending on the nutrient.
        List<String[]> rows = new ArrayList<>();
        rows.add(new String[]{getString(R.string.mynutriscale_alcohol), AppUtils.formatDouble3Decimals(nutritionValues.alcohol) + "g"});
        rows.add(new String[]{getString(R.string.mynutriscale_vitamina), AppUtils.formatDouble3Decimals(nutritionValues.vitaminA) + "mcg"});
        rows.add(new String[]{getString(R.string.mynutriscale_vitaminc), AppUtils.formatDouble3Decimals(nutritionValues.vitaminC) + "mg"});
        rows.add(new String[]{getString(R.string.mynutriscale_calcium), AppUtils.formatDouble3Decimals(nutritionValues.calcium) + "mg"});
        rows.add(new String[]{getString(R.string.mynutriscale_sodium), AppUtils.formatDouble3Decimals(nutritionValues.sodium) + "mg"});
        rows.add(new String[]{getString(R.string.mynutriscale_iron), AppUtils.formatDouble3Decimals(nutritionValues.iron) + "mg"});
        rows.add(new String[]{getString(R.string.mynutriscale_sugar), AppUtils.formatDouble3Decimals(nutritionValues.sugar) + "g"});
        rows.add(new String[]{getString(R.string.mynutriscale_saturatedFat), AppUtils.formatDouble3Decimals(nutritionValues.saturatedFat) + "g"});
        rows.add(new String[]{getString(R.string.mynutriscale_fibers), AppUtils.formatDouble3Decimals(nutritionValues.fibers) + "g"});
        rows.add(new String[]{getString(R.string.mynutriscale_cholesterol), AppUtils.formatDouble3Decimals(nutritionValues.cholesterol) + "mg"});
        return rows;
    }

    private void showNutritionList() {
        ListView listView = viewHolder.getListView(R.id.lst_list);
        int margin = (int) getResources().getDimension(R.dimen.margin_40_px);
        LayoutInflater inflater = LayoutInflater.from(this);

        listView.setAdapter(new ArrayAdapter<String[]>(this,
                R.layout.mynutriscale_nutritional_info_item, buildNutritionRows()) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // A new row view is inflated for every position, without reusing convertView, so
                // padding and text never carry over from another row.
                convertView = inflater.inflate(
                        R.layout.mynutriscale_nutritional_info_item,
                        parent,
                        false);
                String[] row = getItem(position);
                ((TextView) convertView.findViewById(R.id.txt_label)).setText(row[0]);
                ((TextView) convertView.findViewById(R.id.txt_value)).setText(row[1]);
                // Only the last row gets bottom padding of twice the margin, which leaves space
                // below the list; all other rows get zero padding.
                if (position == getCount() - 1) {
                    convertView.setPadding(0, 0, 0, 2 * margin);
                } else {
                    convertView.setPadding(0, 0, 0, 0);
                }
                return convertView;
            }
        });
    }

    private void refreshTitle() {
        // Uses the French title when the device language matches French, and the English title for
        // any other language.
        String language = BWCApp.getApp().getResources().getConfiguration().locale.getLanguage();
        String foodName = language.equalsIgnoreCase(Language.FRENCH.getLocale().getLanguage())
                ? foodData.getTitleFr() : foodData.getTitleEn();
        viewHolder.getTextView(R.id.txt_food_name).setText(foodName);
    }

    /**
     * Needs a current profile, because the profile lookup is used directly. Favorite state is
     * checked for the food's exact quantity and unit.
     */
    private void refreshFavoriteState() {
        boolean isFavorite = new FavoriteChecker(
                Dao.profile().getCurrentProfile().getId(),
                foodData,
                foodData.getQuantity(),
                foodData.getQuantityUnit()
        ).isFavorite();
        CheckBox ckFavorite = findViewById(R.id.ck_favorite);
        ckFavorite.setChecked(isFavorite);
    }

    @Override protected void setupListeners() {
        super.setupListeners();
        // The larger container forwards taps to the checkbox, so both run the same listener.
        findViewById(R.id.fl_favorite_container).setOnClickListener(v ->
                findViewById(R.id.ck_favorite).performClick()
        );

        // Toggles the favorite for this quantity and unit, then sets the checkbox from the stored
        // state rather than from the checkbox's own toggle.
        findViewById(R.id.ck_favorite).setOnClickListener(v -> {
            new FavoriteSaver(
                    Dao.profile().getCurrentProfile().getId(),
                    foodData,
                    foodData.getQuantity(),
                    foodData.getQuantityUnit()
            ).saveFavorite();
            refreshFavoriteState();
        });
    }

    @Override protected int getLayoutId() {
        return R.layout.mynutriscale_extra_food_details_activity;
    }

    @Override protected void initData() {
        super.initData();
        PageHeaders.newPageHeaderWithCurrentProfile(Module.NUTRISCALE, this)
                .hideMenuButton()
                .build();
        lockDrawer();
        // foodData must be set before the three calls below, since each one reads it.
        foodData = (FoodData) getIntent().getSerializableExtra(KEY_FOOD_DATA);
        refreshTitle();
        showNutritionList();
        refreshFavoriteState();
    }
}
