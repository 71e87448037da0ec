/*
 * Keeps eight working bounds, the normal and danger limits for systolic and diastolic pressure,
 * copied out of two GoalSettings range lists. loadGoals fills them from the profile's stored
 * goals, and loadDefaultGoals fills them from server defaults picked by the profile's age band.
 * The set methods all funnel into applyGoalRanges, which checks new values against the others,
 * stores them and redraws the view, or returns an error string id. saveGoals writes the bounds
 * back into the range lists and sends them with an extra goal on the io scheduler, reporting the
 * outcome on the main thread. Load-defaults and save each dispose the previous request first.
 */
package fr.sybenex.bewellconnect.mytensio.editgoals;

import com.android.volleyV2.AuthFailureError;

import fr.sybenex.bewellconnect.R;
import fr.sybenex.bewellconnect.goals.GoalMapper;
import fr.sybenex.bewellconnect.goals.GoalSettings;
import fr.sybenex.bewellconnect.goals.ValueRange;
import fr.sybenex.bewellconnect.goals.bloodpressure.BloodPressureGoal;
import fr.sybenex.bewellconnect.goals.bloodpressure.BloodPressureGoals;
import fr.sybenex.bewellconnect.profile.data.holders.Goal;
import fr.sybenex.bewellconnect.zbase.data.Dao;
import fr.sybenex.bewellconnect.zbase.data.DataOperationListener;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.Single;
import io.reactivex.SingleEmitter;
import io.reactivex.SingleOnSubscribe;

class TensioEditGoalsPresenterImpl implements TensioEditGoalsPresenter {
    /**
     * Range lists with green, orange and red entries; loadFromGoalSets reads green[0], red[0] and
     * red[1], and saveGoals rewrites these and the orange entries in place.
     */
    private GoalSettings sysGoals;
    private GoalSettings diaGoals;
    /**
     * Normal upper bounds are inclusive (green end minus one); danger lower bounds are the end of
     * red[0] and danger upper bounds the start of red[1].
     */
    private int normalSysFrom;
    private int normalDiaFrom;
    private int normalSysTo;
    private int normalDiaTo;
    private int dangerSysFrom;
    private int dangerDiaFrom;
    private int dangerSysTo;
    private int dangerDiaTo;
    private TensioEditGoalsView view;
    /**
     * The in-flight load-defaults or save subscription; disposePending cancels it so its emitter
     * stops delivering.
     */
    private Disposable pendingRequest;
    private BloodPressureGoals repository;

    TensioEditGoalsPresenterImpl(TensioEditGoalsView view) {
        this.view = view;
        // Bound to the profile current at construction; loadDefaultGoals and saveGoals look the
        // current profile up again on each call.
        repository = new BloodPressureGoal(Dao.profile().getCurrentProfile());
    }

    /**
     * -1 marks a group as unchanged: systolic normal, systolic danger, diastolic normal and
     * diastolic danger are checked in that order, each only when its from argument is not -1. The
     * first failing check returns its string id at once, so earlier groups keep their new values
     * and the view is not redrawn; -1 comes back only after every requested group passes and both
     * show callbacks ran.
     */
    private int applyGoalRanges(int newNormalSysFrom, int newNormalDiaFrom,
                                int newNormalSysTo, int newNormalDiaTo, int newDangerSysFrom,
                                int newDangerDiaFrom, int newDangerSysTo, int newDangerDiaTo) {
        // check and apply normal sys
        if (newNormalSysFrom != -1) {
            // The lower bound must exceed the diastolic lower bound, stay below its own upper
            // bound and not go under the lower danger bound, and the upper bound must stay below
            // the upper danger bound. Example with diastolic from 70 and danger 90 and 180: 110 to
            // 135 passes, since 110 > 70, 110 < 135, 110 >= 90 and 135 < 180.
            if (newNormalSysFrom <= normalDiaFrom) {
                return R.string.tensio_goal_err_message_6;
            } else if (newNormalSysFrom >= newNormalSysTo) {
                return R.string.tensio_goal_err_message;
            } else if (newNormalSysFrom < dangerSysFrom) {
                return R.string.tensio_goal_err_message_4;
            } else if (newNormalSysTo >= dangerSysTo) {
                return R.string.tensio_goal_err_message_5;
            }
            // valid range
            normalSysFrom = newNormalSysFrom;
            normalSysTo = newNormalSysTo;
        }

        // check and apply danger sys
        if (newDangerSysFrom != -1) {
            // Compared with the normal bounds as updated above; with normal 120 to 139, danger 90
            // to 160 passes because 160 > 139, 90 < 139 and 90 <= 120.
            if (newDangerSysTo <= normalSysTo) {
                return R.string.tensio_goal_err_message_3;
            } else if (newDangerSysFrom >= normalSysTo || dangerSysFrom >= dangerSysTo || newDangerSysFrom > normalSysFrom) {
                return R.string.tensio_goal_err_message_2;
            }
            // valid range
            dangerSysFrom = newDangerSysFrom;
            dangerSysTo = newDangerSysTo;
        }

        // check and apply normal dia
        if (newNormalDiaFrom != -1) {
            // Unlike the systolic group, a lower bound equal to the lower danger bound is
            // rejected, and there is no comparison with the systolic values.
            if (newNormalDiaFrom >= newNormalDiaTo) {
                return R.string.tensio_goal_err_message;
            } else if (newNormalDiaFrom <= dangerDiaFrom) {
                return R.string.tensio_goal_err_message_4;
            } else if (newNormalDiaTo >= dangerDiaTo) {
                return R.string.tensio_goal_err_message_5;
            }
            // valid range
            normalDiaFrom = newNormalDiaFrom;
            normalDiaTo = newNormalDiaTo;
        }

        // check and apply danger dia
        if (newDangerDiaFrom != -1) {
            // Same shape as the systolic danger checks, against the diastolic normal bounds as
            // they stand after the step above.
            if (newDangerDiaTo <= normalDiaTo) {
                return R.string.tensio_goal_err_message_3;
            } else if (newDangerDiaFrom >= normalDiaTo || newDangerDiaFrom >= dangerDiaTo || newDangerDiaFrom > normalDiaFrom) {
                return R.string.tensio_goal_err_message_2;
            }
            // valid range
            dangerDiaFrom = newDangerDiaFrom;
            dangerDiaTo = newDangerDiaTo;
        }

        view.showNormalGoals(normalSysFrom, normalDiaFrom, normalSysTo, normalDiaTo);
        view.showDangerGoals(dangerSysFrom, dangerDiaFrom, dangerSysTo, dangerDiaTo);
        return -1;
    }

    private void loadFromGoalSets() {
        // The normal upper bounds drop one because green[0].to is one past the shown bound: a
        // green range 120 to 140 loads as 120 and 139, and saveGoals writes 139 + 1 back.
        normalSysFrom = (int) sysGoals.green.get(0).from;
        normalDiaFrom = (int) diaGoals.green.get(0).from;
        normalSysTo = (int) sysGoals.green.get(0).to - 1;
        normalDiaTo = (int) diaGoals.green.get(0).to - 1;
        // Needs at least two red entries and one green entry in each list; the int casts truncate
        // any fractional bound.
        dangerSysFrom = (int) sysGoals.red.get(0).to;
        dangerDiaFrom = (int) diaGoals.red.get(0).to;
        dangerSysTo = (int) sysGoals.red.get(1).from;
        dangerDiaTo = (int) diaGoals.red.get(1).from;
    }

    @Override
    public int setNormalSysRange(int intervalFrom, int intervalTo) {
        return applyGoalRanges(intervalFrom, -1, intervalTo, -1, -1, -1, -1, -1);
    }

    @Override
    public void loadDefaultGoals() {
        disposePending();
        // Wraps the callback-based default lookup in a Single subscribed on the io scheduler;
        // results are observed on the main thread so the view callbacks run there.
        pendingRequest = Single.create(new SingleOnSubscribe<Goal[]>() {
            @Override
            public void subscribe(final SingleEmitter<Goal[]> emitter) {
                Dao.tensio().getDefaultGoals(new DataOperationListener<Goal[], Exception>() {

                    @Override
                    public void onDataSuccess(Goal[] data) {
                        // These isDisposed guards drop results that arrive after disposePending
                        // has cancelled this request.
                        if (!emitter.isDisposed()) {
                            emitter.onSuccess(data);
                        }
                    }

                    @Override
                    public void onDataError(Exception error) {
                        if (!emitter.isDisposed()) {
                            emitter.onError(error);
                        }
                    }
                });
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(goals -> {
                    // Defaults come in two age bands matched by exact label, so a 79-year-old
                    // profile takes "Systolic blood pressure LT 80.0"; if a label is absent, the
                    // previous sysGoals or diaGoals stay in use.
                    String ageLabel = Dao.profile().getCurrentProfile().getIntAge() >= 80 ? " GTE 80.0" : " LT 80.0";
                    for (Goal goal : goals) {
                        if (goal.getLabel().equals("Systolic blood pressure" + ageLabel)) {
                            sysGoals = GoalMapper.convert(goal);
                        } else if (goal.getLabel().equals("Diastolic blood pressure" + ageLabel)) {
                            diaGoals = GoalMapper.convert(goal);
                        }
                    }
                    loadFromGoalSets();
                    view.showNormalGoals(normalSysFrom, normalDiaFrom, normalSysTo, normalDiaTo);
                    view.showDangerGoals(dangerSysFrom, dangerDiaFrom, dangerSysTo, dangerDiaTo);
                }, error -> {
                    // On this path only showError hides the screen's loading dialog.
                    view.showError();
                });

    }

    @Override
    public void saveGoals(Goal extraParameter) {
        disposePending();
        pendingRequest = Single.create(new SingleOnSubscribe<Boolean>() {
            @Override
            public void subscribe(final SingleEmitter<Boolean> emitter) {
                // Rebuilds the systolic bands in ascending order: with danger 90 and 180 and
                // normal 120 to 139 this gives red 1 to 90, orange 90 to 120, green 120 to 140,
                // orange 140 to 180 and red from 180 to its old upper end.
                sysGoals.red.set(0, new ValueRange(1.0, dangerSysFrom));
                sysGoals.red.set(1, new ValueRange(dangerSysTo, sysGoals.red.get(1).to));
                // The orange entries read red[0] and red[1] after they were replaced above, so
                // these lines must stay after the red ones.
                sysGoals.orange.set(0, new ValueRange(sysGoals.red.get(0).to, normalSysFrom));
                sysGoals.orange.set(1, new ValueRange(normalSysTo + 1, sysGoals.red.get(1).from));
                sysGoals.green.set(0, new ValueRange(normalSysFrom, normalSysTo + 1));
                // The diastolic red band starts at 0 rather than 1, and its second orange band is
                // only written when the list already has one.
                diaGoals.red.set(0, new ValueRange(0.0, dangerDiaFrom));
                diaGoals.red.set(1, new ValueRange(dangerDiaTo, diaGoals.red.get(1).to));
                diaGoals.orange.set(0, new ValueRange(diaGoals.red.get(0).to, normalDiaFrom));
                if (diaGoals.orange.size() > 1)
                    diaGoals.orange.set(1, new ValueRange(normalDiaTo + 1, diaGoals.red.get(1).from));
                diaGoals.green.set(0, new ValueRange(normalDiaFrom, normalDiaTo + 1));
                final Goal goal1 = GoalMapper.convert("Systolic blood pressure", sysGoals);
                final Goal goal2 = GoalMapper.convert("Diastolic blood pressure", diaGoals);

                // extraParameter travels as the third goal in the same update request.
                final Goal[] goals = new Goal[]{goal1, goal2, extraParameter};
                Dao.profile().updateGoals(Dao.profile().getCurrentProfile().getId(), goals, new DataOperationListener<Goal[], Exception>() {

                    @Override
                    public void onDataSuccess(Goal[] data) {
                        // The cached profile is changed only after the server accepts all three
                        // goals, so later reads from the current profile see the saved values.
                        Dao.profile().getCurrentProfile().updateGoal(goal1); //important to keep the changes
                        Dao.profile().getCurrentProfile().updateGoal(goal2);
                        Dao.profile().getCurrentProfile().updateGoal(extraParameter);
                        if (!emitter.isDisposed())
                            emitter.onSuccess(true);
                    }

                    @Override
                    public void onDataError(Exception error) {
                        if (!emitter.isDisposed())
                            emitter.onError(error);
                    }
                });
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe((result) -> {
                    view.onGoalSaved();
                }, (error) -> {
                    // A 403 in an AuthFailureError gets the locked goals dialog; any other
                    // failure, including an AuthFailureError with no network response, falls
                    // through to showError.
                    if (error instanceof AuthFailureError) {
                        AuthFailureError authFailureError = (AuthFailureError) error;
                        if (authFailureError.networkResponse != null && authFailureError.networkResponse.statusCode == 403) {
                            view.showLockedGoals();
                            return;
                        }
                    }
                    view.showError();
                });
    }

    @Override
    public int getNormalSysTo() {
        return normalSysTo;
    }

    @Override
    public int setDangerSysRange(int intervalFrom, int intervalTo) {
        return applyGoalRanges(-1, -1, -1, -1, intervalFrom, -1, intervalTo, -1);
    }

    @Override
    public int getDangerDiaFrom() {
        return dangerDiaFrom;
    }

    @Override
    public int setNormalToRange(int intervalFrom, int intervalTo) {
        // Keeps both current normal lower bounds and treats the pair as the new systolic and
        // diastolic normal upper bounds, so both normal groups are checked again.
        return applyGoalRanges(normalSysFrom, normalDiaFrom, intervalFrom, intervalTo, -1, -1, -1, -1);
    }

    @Override
    public int getNormalDiaFrom() {
        return normalDiaFrom;
    }

    @Override
    public int setNormalDiaRange(int intervalFrom, int intervalTo) {
        // Only the diastolic normal group is checked; the systolic values are left alone.
        return applyGoalRanges(-1, intervalFrom, -1, intervalTo, -1, -1, -1, -1);
    }

    @Override
    public int getNormalSysFrom() {
        return normalSysFrom;
    }

    @Override
    public int setNormalFrom(int intervalFrom, int intervalTo) {
        return applyGoalRanges(intervalFrom, intervalTo, -1, -1, -1, -1, -1, -1);
    }


    @Override
    public void loadGoals() {
        // Runs synchronously: both show callbacks fire before this method returns.
        sysGoals = repository.getSystolicGoal();
        diaGoals = repository.getDiastolicGoal();

        loadFromGoalSets();
        // show the goals
        view.showNormalGoals(normalSysFrom, normalDiaFrom, normalSysTo, normalDiaTo);
        view.showDangerGoals(dangerSysFrom, dangerDiaFrom, dangerSysTo, dangerDiaTo);
    }

    @Override
    public int setDangerFrom(int intervalFrom, int intervalTo) {
        return applyGoalRanges(-1, -1, -1, -1, intervalFrom, intervalTo, -1, -1);
    }

    @Override
    public int getNormalDiaTo() {
        return normalDiaTo;
    }

    @Override
    public int setDangerDiaRange(int intervalFrom, int intervalTo) {
        return applyGoalRanges(-1, -1, -1, -1, -1, intervalFrom, -1, intervalTo);
    }

    @Override
    public int getDangerSysFrom() {
        return dangerSysFrom;
    }

    @Override
    public int setDangerTo(int intervalFrom, int intervalTo) {
        // Keeps both current danger lower bounds and treats the pair as the new systolic and
        // diastolic upper danger bounds, so both danger groups are checked again.
        return applyGoalRanges(-1, -1, -1, -1, dangerSysFrom, dangerDiaFrom, intervalFrom, intervalTo);
    }

    @Override
    public int getDangerSysTo() {
        return dangerSysTo;
    }

    @Override
    public int getDangerDiaTo() {
        return dangerDiaTo;
    }

    /**
     * Called at the start of each load-defaults and save so that only the newest request delivers;
     * clearing the field makes repeated calls harmless.
     */
    public void disposePending() {
        if (pendingRequest != null) {
            pendingRequest.dispose();
            pendingRequest = null;
        }
    }

}
