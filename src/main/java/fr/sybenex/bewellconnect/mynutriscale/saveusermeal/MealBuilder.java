/*
 * Creates a new user meal copied from an existing one with a chosen list of food ids, and saves
 * it. Both constructors only store their inputs; nothing is read or written until buildMeal.
 * buildMeal gives the copy a time-based id, the source's name and the USER type. It records in
 * sourceEditMealId the root of the edit chain: the source's own sourceEditMealId if set, otherwise
 * the source's id.
 */
package fr.sybenex.bewellconnect.mynutriscale.saveusermeal;

import fr.sybenex.bewellconnect.mynutriscale.dal.DaoManager;
import fr.sybenex.bewellconnect.mynutriscale.dal.MealDao;
import fr.sybenex.bewellconnect.mynutriscale.data.MealData;
import fr.sybenex.bewellconnect.mynutriscale.data.MealType;
import fr.sybenex.bewellconnect.mynutriscale.foodlists.FoodListItem;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class MealBuilder {

    private static final String TAG = "h";

    private MealData sourceMeal;
    private List<String> foodIds;
    private String userId;

    public MealBuilder(MealData dataMeal, String userId, List<String> foodIds) {
        this.sourceMeal = dataMeal;
        this.foodIds = foodIds;
        this.userId = userId;
    }

    public MealBuilder(String userId, MealData mealData, List<FoodListItem> availableFoodList) {
        this.sourceMeal = mealData;
        // A null list gives no food ids, and duplicate ids are kept.
        this.foodIds = extractFoodIds(availableFoodList);
        this.userId = userId;
    }

    private List<String> extractFoodIds(List<FoodListItem> foodItems) {
        List<String> foodIds = new ArrayList<>();
        if (foodItems == null) {
            return foodIds;
        }
        for (FoodListItem i : foodItems) {
            foodIds.add(i.foodId);
        }
        return foodIds;
    }

    public MealData buildMeal() {

        String sourceMealId = sourceMeal.getId();

        String newMealId = MealDao.formatIdUserMeal(new Date(), this.userId);

        MealData mealData = new MealData();
        mealData.setName(sourceMeal.getName());
        mealData.setId(newMealId);
        mealData.setCreateTime(new Date());
        mealData.setProfileId(this.userId);
        mealData.setMealType(MealType.USER);
        mealData.setFoodIds(this.foodIds);

        // The source is read again from storage by id rather than taken from sourceMeal; if the
        // lookup returns null, the next line fails before anything is saved.
        MealData originalMeal = DaoManager.get().mealDao.getById(sourceMealId);
        // Example: copying meal B whose sourceEditMealId is A links the copy to A, and copying A,
        // which has none, also links to A, so every copy points at the root.
        String originalParentId = originalMeal.getSourceEditMealId() != null 
                ? originalMeal.getSourceEditMealId() : sourceMealId;
        mealData.setSourceEditMealId(originalParentId);

        DaoManager.get().mealDao.save(mealData);
        return mealData;
    }

}
