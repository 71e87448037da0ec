/*
 * Finds the weight goal that applies on a given date from all stored goals. It returns null when
 * the date falls before the first stored goal, and a fresh goal for that date when none are
 * stored.
 */
package fr.sybenex.bewellconnect.mynutriscale.calculategoals;

import fr.sybenex.bewellconnect.mynutriscale.dal.DaoManager;
import fr.sybenex.bewellconnect.mynutriscale.data.WeightGoalData;

import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

public class GetLastWeightGoalUsecase {

    public WeightGoalData getLastWeightGoal(Date forDate) {
        List<WeightGoalData> allWeightGoals = DaoManager.get().weightGoalDao.getAll();

        WeightGoalData weightGoal = null;
        if(allWeightGoals.isEmpty() == false){
            weightGoal = allWeightGoals.get(0);
            // Scans in stored order and stops at the first goal dated after forDate, keeping the
            // last one before it. For goals on days 1, 5 and 10, asking for day 7 gives day 5.
            for(WeightGoalData data : allWeightGoals) {
                if (data.getDate().compareTo(forDate) > 0) {
                    break;
                }
                weightGoal = data;
            }
        }

        if (weightGoal == null) {
            weightGoal = new WeightGoalData(forDate);
        }
        if (!allWeightGoals.isEmpty() && forDate.compareTo(allWeightGoals.get(0).getDate()) < 0) {
            Collections.sort(allWeightGoals, new WeightGoalDataComparator());
            return null;
        }
        return weightGoal;
    }

    private static class WeightGoalDataComparator implements Comparator<WeightGoalData> {
        @Override
        public int compare(WeightGoalData left, WeightGoalData right) {
            return left.compareTo(right);
        }
    }
}
