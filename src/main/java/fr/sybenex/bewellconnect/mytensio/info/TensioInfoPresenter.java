/*
 * Loads the default tensio goals from Dao.tensio() off the main thread, picks out the systolic,
 * diastolic and heart-rate goals by label, converts each with GoalMapper, and hands them to an
 * InfoView on the main thread. load() and dispose() share the single disposable field: load first
 * drops any running request, and dispose cancels it so a late result does not reach the view. The
 * three GoalSettings fields keep their values between loads.
 */
package fr.sybenex.bewellconnect.mytensio.info;

import fr.sybenex.bewellconnect.goals.GoalMapper;
import fr.sybenex.bewellconnect.goals.GoalSettings;
import fr.sybenex.bewellconnect.profile.data.holders.Goal;
import fr.sybenex.bewellconnect.zbase.data.Dao;
import fr.sybenex.bewellconnect.zbase.data.DataOperationListener;

import io.reactivex.Single;
import io.reactivex.SingleEmitter;
import io.reactivex.SingleOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.Arrays;
import java.util.List;

public class TensioInfoPresenter implements InfoPresenter {

    private InfoView view;
    private Disposable disposable;
    /**
     * These are filled only by applyGoals. A label that never appears leaves its field null, or at
     * the value from an earlier load, when the view is called.
     */
    private GoalSettings systolicGoal = null;
    private GoalSettings diastolicGoal = null;
    private GoalSettings heartRateGoal = null;

    TensioInfoPresenter(InfoView view) {
        this.view = view;
    }

    @Override
    public void load() {
        // Any earlier subscription is cancelled first, so at most one request is active and the
        // field always refers to the latest one.
        dispose();

        disposable =
                Single.create(new SingleOnSubscribe<Goal[]>() {
                    @Override
                    public void subscribe(final SingleEmitter<Goal[]> emitter) {
                        // The callback API is wrapped in a Single. The work is started on an io()
                        // thread, and the result is delivered to the main thread by observeOn.
                        Dao.tensio().getDefaultGoals(new DataOperationListener<Goal[], Exception>() {
                            @Override
                            public void onDataSuccess(Goal[] data) {
                                // If the subscription was disposed before the callback fired, the
                                // result is dropped instead of being emitted to a cancelled
                                // subscriber.
                                if (!emitter.isDisposed()) {
                                    emitter.onSuccess(data);
                                }
                            }

                            @Override
                            public void onDataError(Exception e) {
                                if (!emitter.isDisposed()) {
                                    emitter.onError(e);
                                }
                            }
                        });
                    }
                })
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(
                                goals -> {
                                    // The goals are first stored in the fields, and then both view
                                    // calls read those fields on the main thread.
                                    applyGoals(Arrays.asList(goals));

                                    view.showGoals(systolicGoal, diastolicGoal);

                                    view.showPulse(heartRateGoal);
                                },
                                throwable -> view.showError()
                        );
    }

    @Override
    public void dispose() {
        if (disposable != null) {
            disposable.dispose();

            // Clearing the field makes a second dispose() call, or the one at the start of load(),
            // do nothing.
            disposable = null;
        }
    }

    private void applyGoals(List<Goal> goals) {
        for (Goal goal : goals) {
            // Labels must match these strings exactly, and any other label is skipped. If a label
            // repeats, the later goal in the array overwrites the earlier one.
            switch (goal.getLabel()) {
                case "Systolic blood pressure LT 80.0":
                    systolicGoal = GoalMapper.convert(goal);
                    break;
                case "Diastolic blood pressure LT 80.0":
                    diastolicGoal = GoalMapper.convert(goal);
                    break;
                case "Heart Rate":
                    heartRateGoal = GoalMapper.convert(goal);
            }
        }
    }
}
