/*
 * Saves an edited meal as a new user meal and rewires its source meal to point at it. The new meal
 * gets a time-based id, the trimmed name and the ids of the kept foods. The source meal is then
 * cut down to a single child link to the new meal plus the foods the user removed. Loading the
 * source through MealFoodLoader therefore still yields the removed foods followed by the kept
 * ones.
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

class UserMealSaver {

    private String mealName;

    private String userId;

    private String sourceMealId;

    private List<FoodListItem> foods;

    // these are the foods that were removed from the initial meal source
    private List<FoodListItem> removedFoods;

    /**
     * @param sourceMealId the id of the initial meal instance from which the edited meal comes
     */
    public UserMealSaver(String userId, String sourceMealId, List<FoodListItem> foods, String targetMealName, List<FoodListItem> removedFoods) {
        this.sourceMealId = sourceMealId;
        this.foods = foods;
        this.removedFoods = removedFoods;
        this.mealName = targetMealName;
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

    public void save() {

        // Same id rule as in MealBuilder: current time and user id through
        // MealDao.formatIdUserMeal.
        String id = MealDao.formatIdUserMeal(new Date(), userId);
        // the foodids as they are in source input
        List<String> originFoodIds = extractFoodIds(foods);

        MealData mealData = new MealData();
        // mealName must not be null, since it is trimmed here.
        mealData.setName(this.mealName.trim());
        mealData.setId(id);
        mealData.setCreateTime(new Date());
        mealData.setProfileId(userId);
        mealData.setMealType(MealType.USER);
        mealData.setFoodIds(originFoodIds);

        DaoManager.get().mealDao.save(mealData);

        // The new meal is saved before the source changes, so the source is never made to point at
        // an unsaved id.
        MealData sourceMealData = DaoManager.get().mealDao.getById(sourceMealId);
        // Earlier child links and foods of the source are replaced, not merged. Example: a source
        // with foods a, b and c where b was removed becomes foods [b] and meals [id], while the
        // new meal holds a and c.
        sourceMealData.getMealIds().clear();
        sourceMealData.getMealIds().add(id);
        sourceMealData.getFoodIds().clear();
        // A null removedFoods leaves the source with no food ids.
        sourceMealData.getFoodIds().addAll(extractFoodIds(removedFoods));
        DaoManager.get().mealDao.save(sourceMealData);

    }
}
