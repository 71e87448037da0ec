/*
 * Adapts the data layer's goal-save callback to an RxJava CompletableEmitter held for one save. On
 * success, it writes the goal into the current profile and rebuilds the presenter's weightGoal and
 * goalTargets from that profile. After that it completes the emitter. On error, it forwards the
 * exception. Both paths skip the emitter once it is disposed, so a departed subscriber is never
 * signalled.
 */
package fr.sybenex.bewellconnect.myscale.editgoals;

import fr.sybenex.bewellconnect.goals.weight.WeightGoal;
import fr.sybenex.bewellconnect.profile.data.holders.Goal;
import fr.sybenex.bewellconnect.zbase.data.Dao;
import fr.sybenex.bewellconnect.zbase.data.DataOperationListener;

import io.reactivex.CompletableEmitter;

class GoalSaveListener extends DataOperationListener<Goal[], Exception> {

    final WeightGoalPresenter presenter;
    final Goal goal;
    final CompletableEmitter emitter;

    GoalSaveListener(WeightGoalPresenter presenter, Goal goal, CompletableEmitter emitter) {
        this.presenter = presenter;
        this.goal = goal;
        this.emitter = emitter;
    }

    @Override
    public void onDataSuccess(Goal[] data) {
        // The profile is updated first so that the WeightGoal built next already reflects the
        // saved goal.
        Dao.profile().getCurrentProfile().updateGoal(goal);
        presenter.weightGoal = new WeightGoal(Dao.profile().getCurrentProfile());
        // The goal targets are derived from the new weightGoal, so they must be read after it is
        // replaced.
        presenter.goalTargets = presenter.weightGoal.getWeightLimits();
        if (!emitter.isDisposed()) {
            emitter.onComplete();
        }
    }

    @Override
    public void onDataError(Exception e) {
        if (!emitter.isDisposed()) {
            emitter.onError(e);
        }
    }
}
