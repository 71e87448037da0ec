/*
 * Changes a user's favorite state for a food at one specific amount and unit, using the same
 * composite id as FavoriteChecker so the two agree. saveFavorite first looks for a stored food
 * under that id. If there is none, it builds one from the given food, re-keyed with that id and
 * tagged with the user's profile id, amount and unit, and saves it. It then toggles the favorite
 * on that stored record.
 */
package fr.sybenex.bewellconnect.mynutriscale.fooddetails;

import fr.sybenex.bewellconnect.mynutriscale.dal.DaoManager;
import fr.sybenex.bewellconnect.mynutriscale.dal.FoodDao;
import fr.sybenex.bewellconnect.mynutriscale.data.FoodData;
import fr.sybenex.bewellconnect.mynutriscale.data.QuantityUnit;

class FavoriteSaver {

    private String userId;
    private FoodData foodData;
    private double amount;
    private QuantityUnit unit;

    public FavoriteSaver(String userId, FoodData foodData, double amount,
                         QuantityUnit unit) {
        this.userId = userId;
        this.foodData = foodData;
        this.amount = amount;
        this.unit = unit;
    }

    /**
     * Builds the record stored under the composite id: the source food's data, with the id,
     * profile id, quantity and unit replaced.
     */
    private FoodData createFavoriteData(
            String fullFoodId,
            FoodData foodData,
            String profileId, double amount, QuantityUnit unit) {
        FoodData modifiedFoodData = new FoodData(foodData);
        modifiedFoodData.setId(fullFoodId);
        modifiedFoodData.setProfileId(profileId);
        modifiedFoodData.setQuantity(amount);
        modifiedFoodData.setQuantityUnit(unit);
        return modifiedFoodData;
    }

    public void saveFavorite() {
        String fullFoodId = FoodDao.formatId(foodData.getOriginalId(), amount, unit);
        FoodData modifiedFoodData = DaoManager.get().foodDao.getById(fullFoodId);
        // A record is created only when none exists for this id, so repeated toggles at the same
        // amount and unit reuse one stored food.
        if (modifiedFoodData == null) {
            modifiedFoodData = createFavoriteData(fullFoodId, foodData, userId, amount, unit);
            DaoManager.get().foodDao.save(modifiedFoodData);
        }
        // The favorite is always attached to the stored record, never to the caller's food, so
        // each portion size has its own favorite state.
        DaoManager.get().favoriteFoodDao.toggleFavorite(userId, modifiedFoodData);
    }
}
