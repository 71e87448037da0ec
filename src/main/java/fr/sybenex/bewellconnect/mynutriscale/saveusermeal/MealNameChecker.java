/*
 * Checks whether a meal name is still free among the user's meals that are not deleted. Names are
 * compared after trimming and upper-casing, so " soup " clashes with "Soup", while the name of a
 * deleted meal can be reused.
 */
package fr.sybenex.bewellconnect.mynutriscale.saveusermeal;

import fr.sybenex.bewellconnect.mynutriscale.dal.DaoManager;
import fr.sybenex.bewellconnect.mynutriscale.data.MealData;

import java.util.HashSet;
import java.util.Set;

public class MealNameChecker {

    private String mealName;
    private String userId;

    public MealNameChecker(String userId, String mealName) {
        this.userId = userId;
        this.mealName = mealName;
    }
    
    public boolean isNameAvailable() {
        Set<String> existingNames = new HashSet<>();
        for (MealData mealData : DaoManager.get().mealDao.getUserMeals(userId)) {
            if (!mealData.isDeleted()) {
                existingNames.add(mealData.getName().trim().toUpperCase());
            }
        }
        return !existingNames.contains(mealName.trim().toUpperCase());
    }
    
}
