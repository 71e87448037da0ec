/*
 * Holds the pulse goal values that the fragments edit and converts between them and stored goal
 * bands. The constructor seeds the values from the current profile's heart-rate goals.
 * loadDefaults replaces the normal range and threshold with the default goal asynchronously, and
 * buildGoal writes the values back as green, orange and red bands. normalTo and dangerFrom sit one
 * below the stored band ends they come from, so one is subtracted on reading and added back on
 * writing.
 */
package fr.sybenex.bewellconnect.mytensio.editpulse;

import fr.sybenex.bewellconnect.goals.GoalMapper;
import fr.sybenex.bewellconnect.goals.GoalSettings;
import fr.sybenex.bewellconnect.goals.heartrate.GoalStore;
import fr.sybenex.bewellconnect.goals.heartrate.HeartRateGoals;
import fr.sybenex.bewellconnect.profile.data.holders.Goal;
import fr.sybenex.bewellconnect.zbase.data.Dao;
import fr.sybenex.bewellconnect.zbase.data.DataOperationListener;
import fr.sybenex.bewellconnect.zbase.data.GoalLimit;
import fr.sybenex.bewellconnect.zbase.data.GoalLimits;

import io.reactivex.Single;
import io.reactivex.SingleEmitter;
import io.reactivex.SingleOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

class PulseGoalsPresenter implements PulseGoalsModel {


    /**
     * The lower bound of the normal range
     */
    private int normalFrom;

    /**
     * The upper bound of the normal range
     */
    private int normalTo;

    /**
     * The danger threshold
     */
    private int dangerFrom;

    /**
     * The upper limit of the pulse values
     */
    private int dangerTo;

    /**
     * The lower limit of Tensio input values
     */
    private int lowerLimit;

    /**
     * Reference to the view
     */
    private PulseGoalsView view;
    /**
     * The running default load, kept so that a later load can cancel it.
     */
    private Disposable loadSubscription;
    private GoalStore profileStore;

    PulseGoalsPresenter(PulseGoalsView view) {
        this.view = view;
        // For example, a profile green band of 60 to 100 and a hypo limit of 120 give normalFrom
        // 60, normalTo 99 and dangerFrom 119. The fragments show these as 60, 99 and "> 119".
        profileStore = new HeartRateGoals(Dao.profile().getCurrentProfile());
        normalFrom = (int) profileStore.getGreenMin();
        normalTo = (int) profileStore.getGreenMax() - 1;
        dangerFrom = (int) profileStore.getHypoLimit() - 1;
        // The lower and upper limits are read only here; loadDefaults leaves them as they are.
        lowerLimit = (int) profileStore.getOrangeMin();
        dangerTo = (int) profileStore.getHyperLimit();
    }

    /**
     * The upper limit of the pulse values
     */
    @Override
    public int getDangerTo() {
        return dangerTo;
    }

    @Override
    public void setNormalFrom(int normalFrom) {
        this.normalFrom = normalFrom;
    }

    @Override
    public void loadDefaults() {
        // The earlier load is disposed first, so only the latest restore reaches the view.
        cancelLoad();
        loadSubscription = Single.create(new SingleOnSubscribe<Boolean>() {
            @Override
            public void subscribe(final SingleEmitter<Boolean> emitter) {
                // The DAO callback is wrapped in a Single so the result reaches the view on the
                // main thread, while subscribeOn(io) starts the request on an I/O thread.
                Dao.tensio().getDefaultPulseGoal(new DataOperationListener<Goal, Exception>() {
                    @Override
                    public void onDataSuccess(Goal goal) {
                        final GoalSettings goalSettings = GoalMapper.convert(goal);
                        // Only the first green band and the high red band (the second of two, as
                        // getHypoLimit reads it) are read, with the same minus-one conversion as the
                        // constructor. The lower and upper limits are kept.
                        normalFrom = (int) goalSettings.green.get(0).from;
                        normalTo = (int) goalSettings.green.get(0).to - 1;
                        // When the red list holds a single band, index 0 is used. An empty green
                        // or red list makes get throw IndexOutOfBoundsException.
                        dangerFrom = (int) goalSettings.red.get(goalSettings.red.size() > 1 ? 1 : 0).from - 1;
                        // Emitting is skipped once the subscription has been disposed, for example
                        // by cancelLoad, so a stale result does not reach the view.
                        if (!emitter.isDisposed()) {
                            emitter.onSuccess(true);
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
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(aBoolean -> {
            // Runs on the main thread; a DAO error is routed to view.onError instead.
            view.onGoalsChanged();
        }, throwable -> view.onError());
    }

    @Override
    public void setNormalTo(int normalTo) {
        this.normalTo = normalTo;
    }

    @Override
    public int getNormalTo() {
        return normalTo;
    }

    @Override
    public void setDangerFrom(int dangerFrom) {
        this.dangerFrom = dangerFrom;
    }

    @Override
    public int getNormalFrom() {
        return normalFrom;
    }

    @Override
    public int getLowerLimit() {
        return lowerLimit;
    }

    @Override
    public Goal buildGoal() {
        // Example with normal 60 to 99, threshold 119, lower limit 40 and upper limit 200: green
        // is 60 to 100, orange is 40 to 60 and 100 to 120, and red is 120 to 201. Each band ends
        // where the next one starts.
        Goal goal = new Goal();
        goal.setLabel("Heart Rate");
        GoalLimits limits = new GoalLimits();
        GoalLimit mGreenGoalLimit = new GoalLimit();
        mGreenGoalLimit.setFrom(normalFrom);
        mGreenGoalLimit.setTo(normalTo + 1);
        GoalLimit lowerBlueGoalLimit = new GoalLimit(lowerLimit, normalFrom);
        GoalLimit topBlueGoalLimit = new GoalLimit(normalTo + 1, dangerFrom + 1);
        List<GoalLimit> mBlueLimits = new ArrayList<>();
        mBlueLimits.add(lowerBlueGoalLimit);
        mBlueLimits.add(topBlueGoalLimit);
        GoalLimit mRedGoalLimit = new GoalLimit(dangerFrom + 1, dangerTo + 1);
        limits.setGreen(mGreenGoalLimit.toArray());
        limits.setOrange(mBlueLimits);
        limits.setRed(mRedGoalLimit.toArray());
        goal.setGoalLimits(limits);
        return goal;
    }

    /**
     * The danger threshold
     */
    @Override
    public int getDangerFrom() {
        return dangerFrom;
    }

    /**
     * Disposes and clears the running default load, and does nothing when no load is running.
     */
    public void cancelLoad() {
        if (loadSubscription != null) {
            loadSubscription.dispose();
            loadSubscription = null;
        }
    }
}
