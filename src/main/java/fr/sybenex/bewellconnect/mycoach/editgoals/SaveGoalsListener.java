package fr.sybenex.bewellconnect.mycoach.editgoals;

import fr.sybenex.bewellconnect.profile.data.holders.Goal;
import fr.sybenex.bewellconnect.zbase.data.Dao;
import fr.sybenex.bewellconnect.zbase.data.DataOperationListener;

import io.reactivex.CompletableEmitter;

/**
 * Connects the DAO callback of one save to its Completable.
 */
class SaveGoalsListener extends DataOperationListener<Goal[], Exception> {

    /**
     * The goals which are saved in the profile on success.
     */
    final Goal[] goals;

    /**
     * Signals the end of the save operation.
     */
    final CompletableEmitter completer;


    /**
     * @param goals The goals holders to save in profile.
     * @param completer A back ground async operation.
     */
    SaveGoalsListener(final EditGoalsPresenter presenter, final Goal[] goals,
                      final CompletableEmitter completer) {
        super();
        this.goals = goals;
        this.completer = completer;
    }

    /**
     * Saves the goals in the current profile and completes the operation.
     */
    @Override
    public void onDataSuccess(Goal[] response) {
        // The goals that were sent are stored in the profile, not the response, and only on
        // success.
        Dao.profile().getCurrentProfile().setGoals(goals);

        // Once disposed (activity destroyed or a newer save started), the result is dropped, but
        // the profile is still updated.
        if (!completer.isDisposed()) {
            completer.onComplete();
        }
    }

    /**
     * Forwards the error unless the operation was disposed.
     * @param error The reason why the goals were not saved.
     */
    @Override
    public void onDataError(Exception error) {
        if (!completer.isDisposed()) {
            completer.onError(error);
        }
    }
}
