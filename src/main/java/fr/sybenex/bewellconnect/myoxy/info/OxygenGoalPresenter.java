/*
 * Fetches the default oxygen goal from Dao.oxy() off the main thread. The goal is converted with
 * GoalMapper on the main thread and handed to the view, and errors go to onLoadError. Only one
 * request is held at a time: loadGoals cancels any earlier one, and cancelRequests disposes it and
 * clears the field. The view is fixed at construction.
 */
package fr.sybenex.bewellconnect.myoxy.info;

import fr.sybenex.bewellconnect.goals.GoalMapper;
import fr.sybenex.bewellconnect.profile.data.holders.Goal;
import fr.sybenex.bewellconnect.zbase.data.Dao;
import fr.sybenex.bewellconnect.zbase.data.DataOperationListener;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.Single;
import io.reactivex.SingleEmitter;
import io.reactivex.SingleOnSubscribe;

public class OxygenGoalPresenter implements InfoPresenter {

    private Disposable disposable;
    private InfoView view;

    OxygenGoalPresenter(InfoView view) {
        this.view = view;
    }

    @Override
    public void cancelRequests() {
        // RxJava makes dispose a no-op on an already disposed Disposable, so this check covers
        // only null.
        if (disposable != null) {
            disposable.dispose();
            disposable = null;
        }
    }

    @Override
    public void loadGoals() {
        cancelRequests();
        // Cancelling first means a repeated loadGoals call delivers only the newest goal.
        disposable = Single.create(new SingleOnSubscribe<Goal>() {
            @Override
            public void subscribe(SingleEmitter<Goal> emitter) {
                Dao.oxy().getDefaultOxygenGoal(new DataOperationListener<Goal, Exception>() {

                    @Override
                    public void onDataSuccess(Goal goal) {
                        // The base listener's handler runs first. The goal is emitted only if the
                        // Single is still subscribed.
                        super.onDataSuccess(goal);
                        if (!emitter.isDisposed()) {
                            emitter.onSuccess(goal);
                        }
                    }

                    @Override
                    public void onDataError(Exception exception) {
                        // The base error handler also runs before the error is forwarded, as it
                        // does on success.
                        super.onDataError(exception);
                        if (!emitter.isDisposed()) {
                            emitter.onError(exception);
                        }
                    }
                });
            }
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(goal -> view.showClassification(GoalMapper.convert(goal)), throwable -> view.onLoadError());
    }

}
