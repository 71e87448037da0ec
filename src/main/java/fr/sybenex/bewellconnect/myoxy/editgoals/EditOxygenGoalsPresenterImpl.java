/*
 * Keeps the current profile's oxygen goal bands in memory, derives the two editable limits from
 * them and writes them back on save. The constructor reads the bands once, load derives the limits
 * and shows them, and the setters change only the limits. restoreDefault replaces the bands with
 * defaults from Dao.oxy(), and saveGoal rebuilds the bands from the limits and sends them with a
 * pulse goal. One Disposable tracks the save or restore in progress, and starting either one
 * cancels the other.
 */
package fr.sybenex.bewellconnect.myoxy.editgoals;

import com.android.volleyV2.AuthFailureError;
import com.dralerio.utils.Logs;

import fr.sybenex.bewellconnect.R;
import fr.sybenex.bewellconnect.goals.GoalMapper;
import fr.sybenex.bewellconnect.goals.GoalSettings;
import fr.sybenex.bewellconnect.goals.ValueRange;
import fr.sybenex.bewellconnect.goals.oxygen.GoalGradingTable;
import fr.sybenex.bewellconnect.goals.oxygen.GoalsRepository;
import fr.sybenex.bewellconnect.profile.data.holders.Goal;
import fr.sybenex.bewellconnect.zbase.data.Dao;
import fr.sybenex.bewellconnect.zbase.data.DataOperationListener;

import io.reactivex.Single;
import io.reactivex.SingleEmitter;
import io.reactivex.SingleOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

public class EditOxygenGoalsPresenterImpl implements EditOxygenGoalsPresenter {

    private static final String TAG = "k";

    private EditOxygenGoalsView view;

    private GoalsRepository repository;

    private Disposable subscription;

    private GoalSettings goalRanges;

    private int normalLimit;

    private int dangerLimit;

    EditOxygenGoalsPresenterImpl(final EditOxygenGoalsView view) {

        this.view = view;
        repository = new GoalGradingTable(Dao.profile().getCurrentProfile());
        goalRanges = repository.getOxygenGoal();
    }

    /**
     * Derives the limits from the first green and red ranges, truncating to int. For example,
     * green from 95 and red to 90 give normalLimit 94 and dangerLimit 90. Both lists must be
     * non-empty.
     */
    private void updateRanges() {

        normalLimit = (int)(goalRanges.green.get(0).from - 1);
        dangerLimit = (int)goalRanges.red.get(0).to;
    }

    @Override
    public void cancel() {

        if (subscription != null) {

            subscription.dispose();
            subscription = null;
        }
    }

    @Override
    public void saveGoal(final Goal pulseGoal) {

        cancel();
        subscription = Single.create(new SingleOnSubscribe<Boolean>() {

            @Override
            public void subscribe(final SingleEmitter<Boolean> subscriber) throws Exception {

                // Rebuilds the three bands so they meet at the limits. With normal 94 and danger
                // 90, orange spans 90 to 95, green starts at 95 and keeps its upper end, and red
                // keeps its lower end and stops at 90.
                goalRanges.orange.set(0, new ValueRange(dangerLimit, normalLimit + 1));
                goalRanges.green.set(0, new ValueRange((normalLimit + 1), goalRanges.green.get(0).to));
                goalRanges.red.set(0, new ValueRange(goalRanges.red.get(0).from, dangerLimit));

                // The bands become a Goal named "Oxygen saturation", and both goals go out in a
                // single updateGoals call.
                final Goal oxygenGoal = GoalMapper.convert("Oxygen saturation", goalRanges);
                Dao.profile().updateGoals(
                        Dao.profile().getCurrentProfile().getId(),
                        new Goal[]{ oxygenGoal, pulseGoal },
                        new DataOperationListener<Goal[], Exception>() {
                            @Override
                            public void onDataSuccess(Goal[] result) {
                                // On success the in-memory current profile gets both goals before
                                // the emitter fires; the emitter is checked because cancel may
                                // have disposed the save meanwhile.
                                Dao.profile().getCurrentProfile().updateGoal(oxygenGoal);
                                Dao.profile().getCurrentProfile().updateGoal(pulseGoal);
                                if (!subscriber.isDisposed()) {
                                    subscriber.onSuccess(true);
                                }
                            }

                            @Override
                            public void onDataError(Exception errorMessage) {
                                if (!subscriber.isDisposed()) {
                                    subscriber.onError(errorMessage);
                                }
                            }
                        }
                );
            }
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        goals -> {
                            // onSuccess
                            view.onSaved();
                        },
                        error -> {
                            // onError
                            if (error instanceof AuthFailureError &&
                                    ((AuthFailureError) error).networkResponse != null &&
                                    ((AuthFailureError) error).networkResponse.statusCode
                                            == 403) {
                                // An AuthFailureError carrying status 403 is reported as locked
                                // goals; any other failure, including an AuthFailureError with no
                                // response, gets the generic error.
                                view.showLockedGoals();
                            } else {
                                view.showError();
                            }
                        });
    }

    @Override
    public int setNormalLimit(int normalLimit) {

        // The normal limit may equal the danger limit but not go below it. A rejected value
        // changes neither the state nor the view.
        if(normalLimit < dangerLimit) {

            return R.string.oxy_oxygen_level_danger_higher;
        }

        this.normalLimit = normalLimit;
        view.showRanges(normalLimit, dangerLimit);
        return -1;
    }

    @Override
    public int getNormalLimit() {

        return normalLimit;
    }

    @Override
    public int[] getNormalRange() {

        // The top bound is lowered by one, so picker values 70 to 100 become 70 to 99.
        int[] range = repository.getPickerValues();
        range[1] -= 1;
        return range;
    }

    @Override
    public int setDangerLimit(int dangerLimit) {

        // Mirrors setNormalLimit: the danger limit may equal the normal limit but not exceed it,
        // and both rejections use the same message.
        if(dangerLimit > normalLimit) {

            return R.string.oxy_oxygen_level_danger_higher;
        }

        this.dangerLimit = dangerLimit;
        view.showRanges(normalLimit, dangerLimit);
        return -1;
    }

    @Override
    public int getDangerLimit() {

        return dangerLimit;
    }

    @Override
    public int[] getDangerRange() {
        int[] range = repository.getPickerValues();
        // Lowered by two, so a top value of 100 becomes 98.
        range[1] -= 2;
        return range;
    }

    @Override
    public void restoreDefault() {

        cancel();
        // The default goal is fetched through Dao.oxy(). Back on the main thread it replaces
        // goalRanges and both limits, but nothing is saved until saveGoal runs.
        subscription = Single.create(new SingleOnSubscribe<Goal>() {

            @Override
            public void subscribe(final SingleEmitter<Goal> e) throws Exception {

                Dao.oxy().getDefaultOxygenGoal(new DataOperationListener<Goal, Exception>() {

                    @Override
                    public void onDataSuccess(final Goal result) {

                        if (!e.isDisposed()) {

                            e.onSuccess(result);
                        }
                    }

                    @Override
                    public void onDataError(final Exception errorMessage) {

                        if (!e.isDisposed()) {

                            e.onError(errorMessage);
                        }
                    }
                });
            }
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        result -> {

                            // onSuccess
                            goalRanges = GoalMapper.convert(result);
                            updateRanges();

                            Logs.d(TAG, "onShowGoals()");
                            view.showRanges(normalLimit, dangerLimit);
                        },
                        error -> {

                            // onError
                            Logs.d(TAG, "onErrorOccurred()");
                            view.showError();
                        });
    }

    @Override
    public void load() {

        // Uses the bands read in the constructor, so load does no background work and answers at
        // once.
        updateRanges();

        view.showRanges(normalLimit, dangerLimit);
    }
}
