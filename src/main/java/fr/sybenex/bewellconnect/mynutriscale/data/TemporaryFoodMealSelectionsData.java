package fr.sybenex.bewellconnect.mynutriscale.data;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * Internal list to hold the selected food items, before they got to their final "Meal" destination.
 */
public class TemporaryFoodMealSelectionsData {

    private MealType mealType;
    private String label;
    /**
     * Values are {FoodData, Double quantity, QuantityUnit}, in that order.
     */
    private Map<Integer, Object[]> selectedFoodItems = new HashMap<>();
    private int nextFoodItemKey = 0;
    private Date date;
    private MealData mealData = null;

    public Date getDate() {
        return this.date;
    }

    public void addFoodItem(FoodData foodData, Double quantity, QuantityUnit unit) {
        // A running counter is the key, so keys run 0, 1, 2 in insertion order. The same food added
        // twice gets two entries.
        this.selectedFoodItems.put(this.nextFoodItemKey++,
                new Object[] {foodData, quantity, unit});
    }

    public void setMealData(MealData mealData) {
        this.mealData = mealData;
    }

    public void setMealType(MealType mealType) {
        this.mealType = mealType;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    public MealType getMealType() {
        return this.mealType;
    }

    public String getLabel() {
        return this.label;
    }

    /**
     * Returns the field itself. Removing entries does not change the key given to the next added
     * item.
     */
    public Map<Integer, Object[]> getSelectedFoodItems() {
        return this.selectedFoodItems;
    }

    public MealData getMealData() {
        return this.mealData;
    }

    @Override
    public String toString() {
        return "TemporaryFoodMealSelectionsData{" +
                "mealType=" + this.mealType +
                ", selectedFoodItems=" + this.selectedFoodItems +
                '}';
    }
}
