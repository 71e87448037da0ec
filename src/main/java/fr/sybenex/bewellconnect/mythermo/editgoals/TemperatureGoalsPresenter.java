/*
 * Holds the editing state for the current profile's temperature goals: a normal threshold and a
 * danger threshold, both stored in the default unit and converted to the user's selected unit
 * whenever the view reads them. The constructor seeds both from the profile's TemperatureGoal
 * bands, the setters take values picked in the selected unit, and isValid guards saving. save and
 * restoreDefaults each wrap a Dao.termo() call in an RxJava Single that runs on the io scheduler
 * and reports on the main thread. Each of them first disposes any pending Single, so only the
 * latest result reaches the view.
 */
package fr.sybenex.bewellconnect.mythermo.editgoals;

import com.android.volleyV2.AuthFailureError;

import fr.sybenex.bewellconnect.goals.GoalMapper;
import fr.sybenex.bewellconnect.goals.GoalSettings;
import fr.sybenex.bewellconnect.goals.ValueRange;
import fr.sybenex.bewellconnect.goals.temperature.TemperatureGoal;
import fr.sybenex.bewellconnect.goals.temperature.TemperatureGoals;
import fr.sybenex.bewellconnect.profile.data.holders.Goal;
import fr.sybenex.bewellconnect.settings.units.UnitValue;
import fr.sybenex.bewellconnect.settings.units.Units;
import fr.sybenex.bewellconnect.zbase.data.Dao;
import fr.sybenex.bewellconnect.zbase.data.DataOperationListener;

import io.reactivex.Single;
import io.reactivex.SingleEmitter;
import io.reactivex.SingleOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

class TemperatureGoalsPresenter implements EditGoalsPresenter {
    private double normalTemperature;
    private double dangerTemperature;
    private EditGoalsView view;
    private Disposable disposable;
    private String unitLabel;
    /**
     * Picker bounds in the default unit: the lowest orange bound plus 0.1, and the fixed value 43;
     * getTemperatureRange trims 0.1 off the top.
     */
    private double[] limits;
    private TemperatureGoals goalsSource;
    /**
     * The band set that save converts into a Goal; restoreDefaults replaces it with the server's
     * defaults.
     */
    private GoalSettings goalLimits;

    TemperatureGoalsPresenter(EditGoalsView view) {
        this.view = view;
        goalsSource = new TemperatureGoal(Dao.profile().getCurrentProfile());
        goalLimits = goalsSource.getTemperatureGoal();

        double[] lowOrangeBounds = goalsSource.getOrangeLowBounds();
        double[] highRedBounds = goalsSource.getRedHighBounds();

        // Normal is the upper end of the low orange band, and danger is the lower end of the high
        // red band, matching the "<" and "≥" labels the screen shows.
        normalTemperature = lowOrangeBounds[1];
        dangerTemperature = highRedBounds[0];

        unitLabel = Units.temp().getLabel();
        // Example: if the low orange band starts at 35.0, limits becomes 35.1 to 43, which the
        // picker later receives as 35.1 to 42.9.
        limits = new double[]{lowOrangeBounds[0] + 0.1, 43};
    }

    @Override
    public void save() {
        // Disposing the earlier subscription keeps a stale result from closing the screen or
        // showing an error after a new save has started.
        disposePending();

        disposable = Single.create(new SingleOnSubscribe<Boolean>() {
            @Override
            public void subscribe(SingleEmitter<Boolean> emitter) throws Exception {
                final Goal tempGoalSource = GoalMapper.convert("Temperature", goalLimits);
                // The current bands are turned into a Goal named "Temperature", which is then
                // updated with the two edited thresholds.
                final Goal goalToSend = GoalMapper.update(tempGoalSource, normalTemperature, dangerTemperature);

                Dao.termo().saveGoals(goalToSend, new DataOperationListener<Goal, Exception>() {
                    @Override
                    public void onDataSuccess(Goal response) {
                        // On success, the profile's stored goal takes the server's reply while the
                        // local TemperatureGoal takes the goal that was sent; the emitter is
                        // checked so that a disposed subscription gets nothing.
                        Dao.profile().getCurrentProfile().updateGoal(response);
                        goalsSource.setTemperatureGoal(GoalMapper.convert(goalToSend));
                        if (!emitter.isDisposed()) {
                            emitter.onSuccess(true);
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
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(success -> {
                    view.closeScreen();
                }, error -> {
                    // Only an AuthFailureError whose response has status 403 counts as locked
                    // goals; any other failure, including an AuthFailureError with no response,
                    // shows the generic error.
                    if(error instanceof AuthFailureError && ((AuthFailureError)error).networkResponse != null
                            && ((AuthFailureError)error).networkResponse.statusCode == 403){
                        view.showLockedGoalsDialog();
                    }else {
                        view.showError();
                    }
                });
    }


    @Override
    public void setNormalTemperature(double normalTemperature) {
        UnitValue temp = Units.temp();
        // The value arrives in the user's selected unit; the field stores getValue() after
        // setFromSelectedUnit, which is the form that refreshView and the getters read back
        // through setFromDefaultUnit.
        temp.setFromSelectedUnit(normalTemperature);
        this.normalTemperature = temp.getValue();
    }

    @Override
    public void restoreDefaults() {
        disposePending();

        disposable = Single.create(new SingleOnSubscribe<Boolean>() {
            @Override
            public void subscribe(SingleEmitter<Boolean> emitter) throws Exception {

                Dao.termo().getDefaultGoals(new DataOperationListener<Goal, Exception>() {
                    @Override
                    public void onDataSuccess(Goal response) {
                        // The defaults replace goalLimits, so a later save starts from them.
                        // Normal becomes the top of the first green range and danger the bottom of
                        // the second red range, so the reply needs at least one green range and
                        // two red ranges.
                        goalLimits = GoalMapper.convert(response);
                        ValueRange lowLimit = goalLimits.green.get(0);
                        ValueRange highLimit = goalLimits.red.get(1);

                        normalTemperature = lowLimit.to;
                        dangerTemperature = highLimit.from;

                        if (!emitter.isDisposed()) {
                            emitter.onSuccess(true);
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
                .subscribe(success -> {
                    // The view is refreshed only once the defaults have arrived; on failure the
                    // previous thresholds are left unchanged.
                    refreshView();
                }, error -> {
                    view.showError();
                });
    }

    @Override
    public void setDangerTemperature(double dangerTemperature) {
        UnitValue temp = Units.temp();
        temp.setFromSelectedUnit(dangerTemperature);
        this.dangerTemperature = temp.getValue();
    }

    @Override
    public void refreshView() {
        // Each stored threshold gets its own UnitValue and is converted from the default unit into
        // the displayed one before being sent with the unit label.
        UnitValue normalTempUnit = Units.temp();
        normalTempUnit.setFromDefaultUnit(normalTemperature);
        double normalValue = normalTempUnit.getValue();

        UnitValue dangerTempUnit = Units.temp();
        dangerTempUnit.setFromDefaultUnit(dangerTemperature);
        double dangerValue = dangerTempUnit.getValue();

        view.showGoals(normalValue, dangerValue, unitLabel);
    }

    @Override
    public double getNormalTemperature() {
        UnitValue value = Units.temp();
        value.setFromDefaultUnit(normalTemperature);
        return value.getValue();
    }

    @Override
    public double[] getTemperatureRange() {
        double[] valueRange = new double[2];
        UnitValue value = Units.temp();
        value.setFromDefaultUnit(limits[0]);
        valueRange[0] = value.getValue();

        value = Units.temp();
        // 0.1 is taken off the upper limit before conversion, so with the fixed 43 the picker tops
        // out at 42.9 in the default unit.
        value.setFromDefaultUnit(limits[1] - 0.1);
        valueRange[1] = value.getValue();

        return valueRange;
    }

    @Override
    public boolean isValid() {
        // The comparison is strict, so equal thresholds such as 37.5 and 37.5 are rejected.
        return normalTemperature < dangerTemperature;
    }

    @Override
    public double getDangerTemperature() {
        UnitValue value = Units.temp();
        value.setFromDefaultUnit(dangerTemperature);
        return value.getValue();
    }


    /**
     * Does nothing when no subscription is pending, and clearing the field makes a second call a
     * no-op.
     */
    public void disposePending() {
        if (disposable != null) {
            disposable.dispose();
            disposable = null;
        }
    }
}
