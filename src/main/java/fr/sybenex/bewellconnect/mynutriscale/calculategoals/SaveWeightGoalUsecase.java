/*
 * Computes the current profile's calorie goal for today and saves it with the profile's weight
 * goal type. The energy estimate is scaled by the goal type, rounded, and stored under an id
 * formed by WeightGoalDao.formatId from the current date and the profile id.
 */
package fr.sybenex.bewellconnect.mynutriscale.calculategoals;

import fr.sybenex.bewellconnect.mynutriscale.dal.DaoManager;
import fr.sybenex.bewellconnect.mynutriscale.dal.WeightGoalDao;
import fr.sybenex.bewellconnect.mynutriscale.data.WeightGoalData;
import fr.sybenex.bewellconnect.mynutriscale.data.WeightGoalType;
import fr.sybenex.bewellconnect.zbase.data.Dao;

import java.util.Date;

public class SaveWeightGoalUsecase {
    public void saveWeightGoal() {
        String profileId = Dao.profile().getCurrentProfile().getId();
        String weightGoalId = WeightGoalDao.formatId(new Date(), profileId);

        WeightGoalType weightGoalType = Dao.profile().getWeightGoalType();

        // KEEP uses 1, LOSE 0.9 and any other type 1.1, so an estimate of 2000 gives 1800 when
        // losing and 2200 for any other non-KEEP type.
        float multiplyCoef = weightGoalType == WeightGoalType.KEEP ? 1 :
                weightGoalType == WeightGoalType.LOSE ? 0.9f : 1.1f;
        float goal = new EnergyExpenditureCalculator(Dao.profile().getCurrentProfile())
                .calculateDailyEnergy();

        float ceilGoal = (float) Math.round(multiplyCoef * goal);
        WeightGoalData weightGoal = new WeightGoalData(weightGoalId, ceilGoal, weightGoalType);
        DaoManager.get().weightGoalDao.save(weightGoal);
    }
}
