/*
 * Turns stored FoodData records into display rows for the meal-saving screen. Each getFoodList
 * call reads the user's mass and liquid unit settings once, maps them to metric flags, and hands
 * these with the user id and language to one FoodItemBuilder per food. Rows keep the order of the
 * input list.
 */
package fr.sybenex.bewellconnect.mynutriscale.saveusermeal;

import fr.sybenex.bewellconnect.mynutriscale.data.FoodData;
import fr.sybenex.bewellconnect.mynutriscale.foodlists.FoodItemBuilder;
import fr.sybenex.bewellconnect.mynutriscale.foodlists.FoodListItem;
import fr.sybenex.bewellconnect.settings.units.Units;
import fr.sybenex.bewellconnect.zbase.data.Dao;

import java.util.ArrayList;
import java.util.List;

public class FoodListBuilder {
    private List<FoodData> foods;
    private String userId;
    private String language;

    public FoodListBuilder(List<FoodData> foods, String language, String currentProfileId) {
        this.language = language;
        this.userId = currentProfileId;
        this.foods = foods;
    }

    private List<FoodListItem> buildFoodList() {

        List<FoodListItem> items = new ArrayList<>();

        // Missing settings fall back to the defaults. Metric means grams for mass and millilitres
        // for liquids, and any other stored value counts as non-metric.
        final int localMass = Dao.settings().localDao().getInt("mass", Units.MASS_DEFAULT);
        final boolean massMetric = localMass == Units.MASS_G;
        final int localLiquids = Dao.settings().localDao().getInt("liquids", Units.LIQUIDS_DEFAULT);
        final boolean liquidMetric = localLiquids == Units.LIQUIDS_ML;

        // A null foods list throws here; an empty one gives an empty result.
        for (FoodData data : this.foods) {
            FoodItemBuilder foodItemBuilder = new FoodItemBuilder(data,
                    massMetric,
                    liquidMetric,
                    userId,
                    language);
            FoodListItem foodListItem = foodItemBuilder.toListItem();
            items.add(foodListItem);
        }

        return items;
    }

    public List<FoodListItem> getFoodList() {
        return buildFoodList();
    }
}
