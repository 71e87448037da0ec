/*
 * Builds and saves a weight goal for the current profile, and reports the stored goal to an edit
 * view. The constructor reads the profile's existing weight limits through WeightGoal, and
 * loadGoals hands the first green range and the completion date to the view. saveGoal converts the
 * entered weight, rewrites goalTargets, maps it to a Goal and sends it through the profile DAO
 * inside a Completable whose outcome goes back to the view. goalTargets is shared between loading
 * and saving, and each save first disposes any save still pending.
 */
package fr.sybenex.bewellconnect.myscale.editgoals;

import com.android.volleyV2.AuthFailureError;

import fr.sybenex.bewellconnect.util2.DateUtils2;
import fr.sybenex.bewellconnect.goals.GoalMapper;
import fr.sybenex.bewellconnect.goals.GoalSettings;
import fr.sybenex.bewellconnect.goals.ValueRange;
import fr.sybenex.bewellconnect.goals.weight.WeightGoal;
import fr.sybenex.bewellconnect.profile.data.holders.Goal;
import fr.sybenex.bewellconnect.settings.units.UnitValue;
import fr.sybenex.bewellconnect.settings.units.Units;
import fr.sybenex.bewellconnect.zbase.data.Dao;

import io.reactivex.Completable;
import io.reactivex.disposables.Disposable;

import java.util.Date;

public class WeightGoalPresenter implements EditGoalsPresenter {

	private EditGoalsView callback;
	private Disposable subscription;

	GoalSettings goalTargets;
	WeightGoal weightGoal;

	WeightGoalPresenter(EditGoalsView callback) {
		this.callback = callback;
		weightGoal = new WeightGoal(Dao.profile().getCurrentProfile());
		// May be null when the profile has no weight limits, in which case loadGoals shows nothing
		// until a save creates them.
		goalTargets = weightGoal.getWeightLimits();
	}

	/**
	 * Example: a target of 70 in the stored unit gives green [0, 70] and red [70, 0], so the
	 * target is the boundary between the two ranges.
	 */
	private void updateGoalTargets(float weight, Date goalDate) {
		UnitValue value = Units.weight();
		value.setFromSelectedUnit(weight);
		float weightInDefault = (float) value.getValue();

		// The placeholder ranges give set(0, …) below an element to replace when the profile had
		// no limits yet.
		if (goalTargets == null) {
			goalTargets = new GoalSettings();
			goalTargets.green.add(new ValueRange(0d, 0d));
			goalTargets.red.add(new ValueRange(0d, 0d));
		}
		goalTargets.startValue = Dao.profile().getCurrentProfile().getFloatWeight();
		goalTargets.completionDate = DateUtils2.formatDate(goalDate);
		goalTargets.creationDate = DateUtils2.formatDate(new Date());

		goalTargets.green.set(0, new ValueRange(0d, weightInDefault));
		goalTargets.red.set(0, new ValueRange(weightInDefault, 0d));
	}

	/**
	 * After a save this returns {0, target}, the lower and upper bounds of the first green range.
	 */
	private double[] goalValues() {
		double goalStartValue = goalTargets.green.get(0).from;
		double goalEndValue = goalTargets.green.get(0).to;

		return new double[]{goalStartValue, goalEndValue};
	}

	@Override
	public void loadGoals() {
		if (goalTargets != null) {
			callback.showGoalData(goalValues(),
					goalTargets.completionDate);
		}
	}

	@Override
	public void saveGoal(float weight, Date goalDate) {
		cancelSave();
		updateGoalTargets(weight, goalDate);

		Goal goal = GoalMapper.convert("WEIGHT", goalTargets);

		// The zero bounds are cleared on the mapped Goal only, so goalTargets still holds 0 and
		// loadGoals keeps showing it as the start value.
		goal.getGoalLimits().getGreen().get(0).setFromNull();
		goal.getGoalLimits().getRed().get(0).setToNull();

		// GoalSaveListener receives the emitter and must complete or fail it; the Disposable is
		// kept so cancelSave or the next save can stop the callbacks.
		subscription = Completable.create(e -> Dao.profile().updateGoals(Dao.profile().getCurrentProfile().getId(),
				new Goal[] { goal }, new GoalSaveListener(this, goal, e)))
				.subscribe(callback::onGoalSaved, t -> {
					// Only an AuthFailureError whose response carries HTTP 403 opens the
					// locked-goals dialog; any other failure, including an auth failure without a
					// response, shows the generic save error.
					if (t instanceof AuthFailureError
							&& ((AuthFailureError) t).networkResponse != null
							&& ((AuthFailureError) t).networkResponse.statusCode == 403) {
						callback.showLockedGoalsDialog();
					} else {
						callback.showSaveError();
					}
				});
	}

	/**
	 * Clearing the field after disposing makes repeated calls do nothing.
	 */
	public void cancelSave() {
		if (subscription != null) {
			subscription.dispose();
			subscription = null;
		}
	}
}
