package fr.sybenex.bewellconnect.mynutriscale.foodlists;

import fr.sybenex.bewellconnect.mynutriscale.dal.DaoManager;
import fr.sybenex.bewellconnect.mynutriscale.data.FoodData;

/**
 * Toggles one stored food as a favorite for a user.
 */
public class FavoriteSaver {
    private String userId, foodId;

    public FavoriteSaver(String userId, String foodId) {
        this.userId = userId;
        this.foodId = foodId;
    }

    public void save() {
        // The food is re-read by id, and whatever getById returns goes to toggleFavorite, as the list's star toggles.
        FoodData food = DaoManager.get().foodDao.getById(foodId);

        DaoManager.get().favoriteFoodDao.toggleFavorite(userId, food);
    }
}
