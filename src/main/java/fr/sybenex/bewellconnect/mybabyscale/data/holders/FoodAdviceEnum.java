/*
 * Fixed set of food categories, each carrying an Android drawable resource id for its icon and a
 * string resource id for its display name, read through the two getters.
 */
package fr.sybenex.bewellconnect.mybabyscale.data.holders;

import fr.sybenex.bewellconnect.R;

public enum FoodAdviceEnum {

    BREASTMILK(R.drawable.ic_babyscale_feeding_normal, R.string.babyscale_breast_milk),

    FRUITS(R.drawable.ic_fruits, R.string.babyscale_fruits),

    VEGETABLES(R.drawable.ic_vegetables, R.string.babyscale_vegetables),

    GRAINS(R.drawable.ic_grains, R.string.babyscale_grains),

    MEAT(R.drawable.ic_meat, R.string.babyscale_meat),

    DAIRY(R.drawable.ic_dairy, R.string.babyscale_dairy);

    private int foodAdviceNameStringId;
    private int resourceId;

    /**
     * Arguments are (drawable id, string id), matching the order used in each constant above.
     */
    FoodAdviceEnum(int resourceId, int foodAdviceNameStringId) {
        setResourceId(resourceId);
        setFoodAdviceNameStringId(foodAdviceNameStringId);
    }

    public int getFoodAdviceNameStringId() {
        return foodAdviceNameStringId;
    }

    public int getResourceId() {
        return resourceId;
    }

    /**
     * Package-private: code in this package can change a constant's id, and since each constant is
     * one shared instance, the change is seen everywhere that constant is used.
     */
    void setFoodAdviceNameStringId(int foodAdviceNameStringId) {
        this.foodAdviceNameStringId = foodAdviceNameStringId;
    }

    void setResourceId(int resourceId) {
        this.resourceId = resourceId;
    }
}
