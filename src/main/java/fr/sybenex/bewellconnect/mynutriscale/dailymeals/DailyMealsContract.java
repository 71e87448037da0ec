/*
 * Operations a daily meals screen needs: load one date's meals and apply removals chosen through
 * selection.
 */
package fr.sybenex.bewellconnect.mynutriscale.dailymeals;

import java.util.Date;
import java.util.List;
import java.util.Map;

interface DailyMealsContract {

    void loadDailyInfo(Date date);

    void saveMealChanges(Map<String, List<String>> selectedFoods, Map<String, List<String>> unselectedFoods, Map<String, List<String>> selectedMeals);

}
