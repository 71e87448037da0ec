/*
 * Answers whether a user has marked a food as favorite at one specific amount and unit. isFavorite
 * builds a composite food id from getOriginalId, the amount and the unit, then looks up the stored
 * food under that id. It asks the favorites store only when such a food exists; otherwise the
 * answer is false.
 */
package fr.sybenex.bewellconnect.mynutriscale.fooddetails;

import fr.sybenex.bewellconnect.mynutriscale.dal.DaoManager;
import fr.sybenex.bewellconnect.mynutriscale.dal.FoodDao;
import fr.sybenex.bewellconnect.mynutriscale.data.FoodData;
import fr.sybenex.bewellconnect.mynutriscale.data.QuantityUnit;

class FavoriteChecker {

    private String userId;
    private FoodData foodData;
    private double amount;
    private QuantityUnit unit;

    public FavoriteChecker(String userId, FoodData foodData, double amount,
                           QuantityUnit unit) {
        this.userId = userId;
        this.foodData = foodData;
        this.amount = amount;
        this.unit = unit;
    }

    public boolean isFavorite() {
        String fullFoodId = FoodDao.formatId(foodData.getOriginalId(), amount, unit);
        FoodData modifiedFoodData = DaoManager.get().foodDao.getById(fullFoodId);
        return modifiedFoodData != null &&
                DaoManager.get().favoriteFoodDao.isFavorite(userId, modifiedFoodData);
    }
}
