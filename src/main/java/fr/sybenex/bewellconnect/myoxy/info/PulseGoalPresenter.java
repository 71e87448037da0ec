/*
 * Loads the default goal array from Dao.tensio() off the main thread. On the main thread it picks
 * the goal labelled "Heart Rate", ignoring case, maps it with GoalMapper and passes it to the
 * view. The selected goal is stored in the heartRateGoal field, and that field is what the view
 * receives. Errors are forwarded to onLoadError. loadGoals cancels any earlier request, so only
 * one is held at a time.
 */
package fr.sybenex.bewellconnect.myoxy.info;

import fr.sybenex.bewellconnect.goals.GoalMapper;
import fr.sybenex.bewellconnect.goals.GoalSettings;
import fr.sybenex.bewellconnect.profile.data.holders.Goal;
import fr.sybenex.bewellconnect.zbase.data.Dao;
import fr.sybenex.bewellconnect.zbase.data.DataOperationListener;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.Single;
import io.reactivex.SingleEmitter;
import io.reactivex.SingleOnSubscribe;

import java.util.Arrays;
import java.util.List;

public class PulseGoalPresenter implements InfoPresenter {

    private Disposable disposable;
    private InfoView view;
    /**
     * Kept between loads. When no label matches, the field keeps the value it had before.
     */
    private GoalSettings heartRateGoal;

    PulseGoalPresenter(InfoView view) {
        this.view = view;
    }

    @Override
    public void cancelRequests() {
        if (disposable != null) {
            disposable.dispose();
            disposable = null;
        }
    }

    private void selectHeartRateGoal(List<Goal> goals) {
        // The loop does not stop at the first match, so when several goals match, the last one is
        // kept.
        for (Goal goal : goals) {
            if (goal.getLabel().equalsIgnoreCase("Heart Rate")) {
                heartRateGoal = GoalMapper.convert(goal);
            }
        }
    }

    @Override
    public void loadGoals() {
        cancelRequests();
        disposable = Single.create(new SingleOnSubscribe<Goal[]>() {
            @Override
            public void subscribe(final SingleEmitter<Goal[]> emitter) {
                Dao.tensio().getDefaultGoals(new DataOperationListener<Goal[], Exception>() {

                    @Override
                    public void onDataSuccess(Goal[] goalArray) {
                        // The base success handler runs before the array is emitted. The error
                        // path below forwards errors without calling the base handler.
                        super.onDataSuccess(goalArray);
                        if (!emitter.isDisposed()) {
                            emitter.onSuccess(goalArray);
                        }
                    }

                    @Override
                    public void onDataError(Exception exception) {
                        if (!emitter.isDisposed()) {
                            emitter.onError(exception);
                        }
                    }
                });
            }
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(goals -> {
                    // Arrays.asList wraps the array as a list. Selection runs on the main thread,
                    // just before the view is updated.
                    selectHeartRateGoal(Arrays.asList(goals));
                    view.showClassification(heartRateGoal);
                }, throwable -> view.onLoadError());
    }

}
