/*
 * Collects a meal being composed in a draft, made of foods with quantities and optionally one
 * existing meal, and then writes it to storage. start or reset must run before the add methods,
 * hasItems or save, because the draft is null until then. save takes the new-meal or edit path
 * fixed at construction; both paths store one FoodData copy per original food, quantity and unit,
 * and reset the draft afterwards.
 */
package fr.sybenex.bewellconnect.mynutriscale.foodlists;

import fr.sybenex.bewellconnect.mynutriscale.dal.DaoManager;
import fr.sybenex.bewellconnect.mynutriscale.dal.FoodDao;
import fr.sybenex.bewellconnect.mynutriscale.dal.MealDao;
import fr.sybenex.bewellconnect.mynutriscale.data.FoodData;
import fr.sybenex.bewellconnect.mynutriscale.data.MealData;
import fr.sybenex.bewellconnect.mynutriscale.data.MealType;
import fr.sybenex.bewellconnect.mynutriscale.data.QuantityUnit;
import fr.sybenex.bewellconnect.mynutriscale.data.TemporaryFoodMealSelectionsData;
import fr.sybenex.bewellconnect.mynutriscale.saveusermeal.MealBuilder;
import fr.sybenex.bewellconnect.mynutriscale.saveusermeal.MealFoodLoader;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

class MealSaver {
    /**
     * Null until start or reset is called.
     */
    private TemporaryFoodMealSelectionsData draft;
    /**
     * Fixed at construction and decides which path save takes.
     */
    private boolean editing;

    public MealSaver(boolean editing) {
        this.editing = editing;
    }

    /**
     * Replaces the draft with a fresh one; both save paths call this once they finish.
     */
    public void reset() {
        draft = new TemporaryFoodMealSelectionsData();
    }

    public void addFood(FoodData food, double quantity, QuantityUnit unit) {
        draft.addFoodItem(food, quantity, unit);
    }

    public void addMeal(MealData meal) {
        draft.setMealData(meal);
    }

    public void start(String name, Date date, MealType mealType) {
        TemporaryFoodMealSelectionsData draft = new TemporaryFoodMealSelectionsData();

        draft.setLabel(name);
        draft.setDate(date);
        draft.setMealType(mealType);

        this.draft = draft;
    }

    /**
     * True when at least one food is selected or a meal is attached.
     */
    public boolean hasItems() {
        return !draft.getSelectedFoodItems().isEmpty() || draft.getMealData() != null;
    }

    public String save() {
        if (editing) {
            return updateExistingMeal();
        }
        else {
            return saveNewMeal();
        }
    }

    // Saves the new meal
    private String saveNewMeal() {
        // The id comes from date, label and meal type, so a second save with the same three reuses
        // the stored meal and appends to its lists instead of creating a new meal.
        String mealId = MealDao.formatId(draft.getDate(), draft.getLabel(), draft.getMealType());
        MealData meal = DaoManager.get().mealDao.getById(mealId);
        if (meal == null) {
            // daca nu exista in bd
            meal = createMeal(mealId, draft.getLabel(), draft.getDate(), draft.getMealType());
        }

        // sortez cheile din map
        List<Integer> keys = new ArrayList<>(draft.getSelectedFoodItems().keySet());
        // Sorting the keys makes foods get linked in ascending key order, whatever order the map
        // iterates in.
        Collections.sort(keys);

        for (Integer key : keys) {
            // Each entry is laid out as FoodData, Double quantity, QuantityUnit; any other layout
            // fails the casts below.
            Object[] entry = draft.getSelectedFoodItems().get(key);
            FoodData f = (FoodData) entry[0];
            double quantity = (double) entry[1];
            QuantityUnit unit = (QuantityUnit) entry[2];

            // verificam daca in baza de date avem mancarea care vreau sa o introduc
            String foodId = FoodDao.formatId(f.getOriginalId(), quantity, unit);

            // The same original food at the same quantity and unit maps to one id, so one stored
            // copy is shared and is created only on first use.
            FoodData newFood = DaoManager.get().foodDao.getById(foodId);
            // daca nu exista mancarea o introducem in baza
            if (newFood == null) {
                newFood = createFoodCopy(foodId, f, draft.getLabel(), quantity, unit);

                DaoManager.get().foodDao.save(newFood);
            }

            // legam mancarea sau depre care tocmai am vorbit cu meal-ul din baza de date
            meal.getFoodIds().add(newFood.getId());

            // daca exista food simplu adaugam in recents aliment
            DaoManager.get().recentFoodDao.addRecentFood(draft.getLabel(),
                    newFood.getId(),
                    newFood.getOriginalId(),
                    newFood.getQuantity(),
                    newFood.getQuantityUnit());


        }

        // daca selectezi food ca meal trebuie tot sa intre in recente
        if (draft.getMealData() != null) {
            // The attached meal is linked by id, and each of its foods is also recorded as recent
            // under the draft label.
            meal.getMealIds().add(draft.getMealData().getId());

            List<FoodData> foods = new MealFoodLoader(draft.getMealData().getId()).loadFoods();

            for (FoodData f : foods) {
                // Each food is re-read by id; a null result would throw at getId.
                FoodData finalFood = DaoManager.get().foodDao.getById(f.getId());

                DaoManager.get().recentFoodDao.addRecentFood(draft.getLabel(),
                        finalFood.getId(),
                        finalFood.getOriginalId(),
                        finalFood.getQuantity(),
                        finalFood.getQuantityUnit());
            }
        }

        // The meal is saved once, after all links are added; on a reused meal the earlier ids stay
        // and new ones are appended, repeats included.
        DaoManager.get().mealDao.save(meal);

        reset();

        return mealId;
    }

    // Updates an existing meal
    private String updateExistingMeal() {
        // Edit mode looks the meal up by date and label only, with no meal type; the meal must
        // exist, or getFoodIds throws.
        String userMealId = MealDao.formatIdUserMeal(
                draft.getDate(),
                draft.getLabel()
        );

        MealData mealData = DaoManager.get().mealDao.getById(userMealId);

        List<Integer> position = new ArrayList<>(draft.getSelectedFoodItems().keySet());
        Collections.sort(position);

        // Starts from the meal's current food ids and appends the new ones, so existing foods are
        // kept.
        List<String> entries = new ArrayList<>(mealData.getFoodIds());
        for (Integer pos : position) {
            Object[] item = draft.getSelectedFoodItems().get(pos);
            FoodData food = (FoodData) item[0];
            double quantity = (double) item[1];
            QuantityUnit unit = (QuantityUnit) item[2];

            String fullFoodId = FoodDao.formatId(food.getOriginalId(), quantity, unit);

            FoodData existing = DaoManager.get().foodDao.getById(fullFoodId);

            if (existing == null) {
                existing = createFoodCopy(fullFoodId, food, draft.getLabel(), quantity, unit);

                DaoManager.get().foodDao.save(existing);
            }

            // This path records no recent foods and does not use the draft's attached meal.
            entries.add(fullFoodId);
        }

        // MealBuilder combines the stored meal, its profile id and the merged ids, and the id of
        // the meal it builds is what save returns.
        MealData updatedMeal = new MealBuilder(mealData, mealData.getProfileId(), entries)
                                        .buildMeal();

        reset();

        return updatedMeal.getId();
    }

    /**
     * The label passed in is stored as the meal's profile id, and the draft date becomes its
     * create time.
     */
    private MealData createMeal(String id, String label, Date date, MealType type) {
        MealData meal = new MealData();
        meal.setId(id);
        meal.setProfileId(label);
        meal.setCreateTime(date);
        meal.setMealType(type);

        return meal;
    }

    private FoodData createFoodCopy(
            String id,
            FoodData source,
            String profileId,
            double quantity,
            QuantityUnit quantityUnit
    ) {
        // Starts from the FoodData copy constructor, then overrides id, profile id, quantity and
        // unit so the copy stands for this one portion.
        FoodData food = new FoodData(source);
        food.setId(id);
        food.setProfileId(profileId);
        food.setQuantity(quantity);
        food.setQuantityUnit(quantityUnit);

        return food;
    }
}
