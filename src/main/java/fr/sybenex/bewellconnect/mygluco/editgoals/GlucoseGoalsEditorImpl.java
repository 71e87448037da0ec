/*
 * Holds the editable glucose goal ranges for the current profile while the goals screen is open,
 * checks each edit, and saves or resets the ranges through the data layer. The constructor reads
 * five GoalSettings from the profile: overall, pre-meal, post-meal, evening and night. Each
 * validate method converts the user's input from the selected unit and hands it to applyRanges,
 * which rewrites the colored bands in place and returns an error string id or -1. The getters
 * convert the stored bounds back into the selected unit for display. saveGoals and restoreDefaults
 * run asynchronously and share one disposable, which release cancels before either starts.
 */
package fr.sybenex.bewellconnect.mygluco.editgoals;

import com.android.volleyV2.AuthFailureError;

import fr.sybenex.bewellconnect.R;
import fr.sybenex.bewellconnect.goals.GoalMapper;
import fr.sybenex.bewellconnect.goals.GoalSettings;
import fr.sybenex.bewellconnect.goals.ValueRange;
import fr.sybenex.bewellconnect.goals.gluco.GlucoseGoalSource;
import fr.sybenex.bewellconnect.goals.gluco.GlucoseGoals;
import fr.sybenex.bewellconnect.profile.data.holders.Goal;
import fr.sybenex.bewellconnect.settings.units.UnitValue;
import fr.sybenex.bewellconnect.settings.units.Units;
import fr.sybenex.bewellconnect.util2.AppUtils;
import fr.sybenex.bewellconnect.zbase.data.Dao;
import fr.sybenex.bewellconnect.zbase.data.DataOperationListener;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.Single;
import io.reactivex.SingleEmitter;
import io.reactivex.SingleOnSubscribe;

import java.util.Map;

class GlucoseGoalsEditorImpl implements GlucoGoalsPresenter {

    /**
     * Working copies edited in place until saved. In each band list, index 0 is the band below the
     * target and index 1 the band above it.
     */
    private GoalSettings glucoseRanges, preMealRanges, postMealRanges, eveningRanges, nightRanges;
    private GlucoEditGoalsView view;
    /**
     * Tracks the save or restore currently running, so a new request or release can cancel it.
     */
    private Disposable disposable;
    private GlucoseGoalSource goalsSource;


    GlucoseGoalsEditorImpl(GlucoEditGoalsView view) {
        this.view = view;
        goalsSource = new GlucoseGoals(Dao.profile().getCurrentProfile());
        glucoseRanges = goalsSource.getGlucoseGoal();
        preMealRanges = goalsSource.getPreMealGoal();
        postMealRanges = goalsSource.getPostMealGoal();
        eveningRanges = goalsSource.getEveningGoal();
        nightRanges = goalsSource.getNightGoal();
    }

    // -1 / null leaves a limit unchanged; returns an error string id, or -1 when all values were applied
    private int applyRanges(int hypo, int hyper, int[] preM, int[] postM, int[] evening, int[] night) {
        // Hypo becomes the lower edge of the overall green band and the end of its lower red band,
        // so it must stay below the green upper edge. For each of the four period goals it also
        // ends red[0] and starts orange[0]. Example: with green [70,180), hypo 65 gives green
        // [65,180) and red[0] ending at 65, while hypo 190 returns the range error.
        if (hypo != -1) {
            if (hypo < glucoseRanges.green.get(0).to) {
                glucoseRanges.green.set(0, new ValueRange(hypo, glucoseRanges.green.get(0).to));
                glucoseRanges.red.set(0, new ValueRange(glucoseRanges.red.get(0).from, hypo));
                GoalSettings[] ranges = {preMealRanges, postMealRanges, eveningRanges, nightRanges};
                for (GoalSettings range : ranges) {
                    range.red.set(0, new ValueRange(range.red.get(0).from, hypo));
                    range.orange.set(0, new ValueRange(hypo, range.orange.get(0).to));
                }
            } else return R.string.mygluco_range_error;
        }
        // Mirror of the hypo step for the upper edge: hyper must exceed the green lower edge, then
        // it ends the overall green band and starts red[1], and in each period goal it starts
        // red[1] and ends orange[1]. Hypo is applied first, so a call passing both that fails here
        // keeps the new hypo.
        if (hyper != -1) {
            if (hyper > glucoseRanges.green.get(0).from) {
                glucoseRanges.green.set(0, new ValueRange(glucoseRanges.green.get(0).from, hyper));
                glucoseRanges.red.set(1, new ValueRange(hyper, glucoseRanges.red.get(1).to));
                GoalSettings[] ranges = {preMealRanges, postMealRanges, eveningRanges, nightRanges};
                for (GoalSettings range : ranges) {
                    range.red.set(1, new ValueRange(hyper, range.red.get(1).to));
                    range.orange.set(1, new ValueRange(range.orange.get(1).from, hyper));
                }
            } else return R.string.mygluco_range_error;
        }
        // Period targets must be ordered and lie strictly inside the overall green band, checked
        // in that order so the returned error tells which side failed. Green is stored as [from,
        // to + 1) and red[1] starts at to + 1. For example, green [70,180) and input {80, 130}
        // give green [80,131), red[0] ending at 80 and red[1] starting at 131.
        if (preM != null) {
            if (preM[0] < preM[1]) {
                if (preM[0] > glucoseRanges.green.get(0).from) {
                    if (preM[1] < glucoseRanges.green.get(0).to) {
                        preMealRanges.green.set(0, new ValueRange(preM[0], preM[1] + 1));
                        preMealRanges.red.set(0, new ValueRange(preMealRanges.red.get(0).from, preM[0]));
                        preMealRanges.red.set(1, new ValueRange(preM[1] + 1, preMealRanges.red.get(1).to));
                    } else return R.string.mygluco_range_hyper_error;
                } else return R.string.mygluco_range_hypo_error;
            } else return R.string.mygluco_range_error;
        }
        // Same checks and +1 upper bound as the pre-meal block, applied to the post-meal goal.
        if (postM != null) {
            if (postM[0] < postM[1]) {
                if (postM[0] > glucoseRanges.green.get(0).from) {
                    if (postM[1] < glucoseRanges.green.get(0).to) {
                        postMealRanges.green.set(0, new ValueRange(postM[0], postM[1] + 1));
                        postMealRanges.red.set(0, new ValueRange(postMealRanges.red.get(0).from, postM[0]));
                        postMealRanges.red.set(1, new ValueRange(postM[1] + 1, postMealRanges.red.get(1).to));
                    } else return R.string.mygluco_range_hyper_error;
                } else return R.string.mygluco_range_hypo_error;
            } else return R.string.mygluco_range_error;
        }
        // Same checks and +1 upper bound as the pre-meal block, applied to the evening goal.
        if (evening != null) {
            if (evening[0] < evening[1]) {
                if (evening[0] > glucoseRanges.green.get(0).from) {
                    if (evening[1] < glucoseRanges.green.get(0).to) {
                        eveningRanges.green.set(0, new ValueRange(evening[0], evening[1] + 1));
                        eveningRanges.red.set(0, new ValueRange(eveningRanges.red.get(0).from, evening[0]));
                        eveningRanges.red.set(1, new ValueRange(evening[1] + 1, eveningRanges.red.get(1).to));
                    } else return R.string.mygluco_range_hyper_error;
                } else return R.string.mygluco_range_hypo_error;
            } else return R.string.mygluco_range_error;
        }
        // Same checks and +1 upper bound as the pre-meal block, applied to the night goal.
        if (night != null) {
            if (night[0] < night[1]) {
                if (night[0] > glucoseRanges.green.get(0).from) {
                    if (night[1] < glucoseRanges.green.get(0).to) {
                        nightRanges.green.set(0, new ValueRange(night[0], night[1] + 1));
                        nightRanges.red.set(0, new ValueRange(nightRanges.red.get(0).from, night[0]));
                        nightRanges.red.set(1, new ValueRange(night[1] + 1, nightRanges.red.get(1).to));
                    } else return R.string.mygluco_range_hyper_error;
                } else return R.string.mygluco_range_hypo_error;
            } else return R.string.mygluco_range_error;
        }
        // Reached only when every supplied limit passed, so the screen refreshes only after a
        // complete apply.
        view.showGoals();

        return -1;
    }

    @Override
    public int validateHypo(double hypo) {
        // The typed value is in the user's selected unit. It is converted and read back as an int
        // before being compared with the stored bands, which are kept in the default unit.
        UnitValue uv = Units.glucose();
        uv.setFromSelectedUnit(hypo);
        return applyRanges(uv.getIntValue(), -1, null, null, null, null);
    }

    @Override
    public int validateEvening(double from, double to) {
        // Both ends are converted separately and passed as {from, to} in the evening slot, with -1
        // and null leaving every other limit untouched.
        UnitValue uvFrom = Units.glucose();
        uvFrom.setFromSelectedUnit(from);
        int f = uvFrom.getIntValue();

        UnitValue uvTo = Units.glucose();
        uvTo.setFromSelectedUnit(to);
        int t = uvTo.getIntValue();

        return applyRanges(-1, -1, null, null, new int[]{f, t}, null);
    }

    @Override
    public void release() {
        // Disposing marks the pending Single's emitter as disposed, so late data-layer callbacks
        // stop emitting to the view. Clearing the field makes repeated calls harmless.
        if (disposable != null) {
            disposable.dispose();
            disposable = null;
        }
    }

    @Override
    public int validatePostMeal(double from, double to) {
        // Same conversion as the evening validator, passed in the post-meal slot.
        UnitValue uvFrom = Units.glucose();
        uvFrom.setFromSelectedUnit(from);
        int f = uvFrom.getIntValue();

        UnitValue uvTo = Units.glucose();
        uvTo.setFromSelectedUnit(to);
        int t = uvTo.getIntValue();

        return applyRanges(-1, -1, null, new int[]{f, t}, null, null);
    }

    @Override
    public String formatValue(double value) {
        // Reads the stored glucose unit preference, falling back to Units.GLUCO_DEFAULT. For
        // GLUCOSE_MG the value is shown as a whole number by truncation, so 126.7 gives "126";
        // otherwise formatDouble decides the output.
        boolean isUS = Dao.settings().localDao().getInt("glucose", Units.GLUCO_DEFAULT)
                == Units.GLUCOSE_MG;
        return isUS ? String.valueOf(Double.valueOf(value)    .intValue()) : AppUtils.formatDouble(value);
    }

    @Override
    public void restoreDefaults() {
        // Cancels any save or restore still running, so only one request can reach the view at a
        // time.
        release();
        disposable = Single.create(new SingleOnSubscribe<Boolean>() {
            @Override
            public void subscribe(SingleEmitter<Boolean> e) {
                Dao.gluco().getDefaultGoals(new DataOperationListener<Goal[], Exception>() {
                    @Override
                    public void onDataSuccess(Goal[] data) {
                        // A cancelled restore must not overwrite the ranges the user is editing.
                        if (e.isDisposed()) {
                            return;
                        }
                        // The fetched defaults pass through applyDefaultLimits and are then looked
                        // up by the same name keys saveGoals writes. All five fields are replaced,
                        // so unsaved edits are discarded.
                        Map<String, GoalSettings> defaults = GoalMapper.readAllGoals(goalsSource.applyDefaultLimits(data));
                        glucoseRanges = defaults.get("Glucose");
                        preMealRanges = defaults.get("Pre-meal glucose");
                        postMealRanges = defaults.get("Post-meal glucose");
                        eveningRanges = defaults.get("Evening glucose");
                        nightRanges = defaults.get("Night glucose");

                        if (!e.isDisposed()) {
                            e.onSuccess(true);
                        }
                    }

                    @Override
                    public void onDataError(Exception error) {
                        if (!e.isDisposed()) {
                            e.onError(error);
                        }
                    }
                });
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(b -> view.showGoals(), error -> view.showError());
    }

    @Override
    public int validateHyper(double hyper) {
        UnitValue uv = Units.glucose();
        uv.setFromSelectedUnit(hyper);
        return applyRanges(-1, uv.getIntValue(), null, null, null, null);
    }

    @Override
    public int validatePreMeal(double from, double to) {
        // Same conversion as the evening validator, passed in the pre-meal slot.
        UnitValue uvFrom = Units.glucose();
        uvFrom.setFromSelectedUnit(from);
        int f = uvFrom.getIntValue();

        UnitValue uvTo = Units.glucose();
        uvTo.setFromSelectedUnit(to);
        int t = uvTo.getIntValue();

        return applyRanges(-1, -1, new int[]{f, t}, null, null, null);
    }

    @Override
    public void load() {
        // Ranges were already read in the constructor, so loading only cancels pending work and
        // redraws.
        release();
        view.showGoals();
    }

    @Override
    public int validateNight(double from, double to) {
        // Same conversion as the evening validator, passed in the night slot.
        UnitValue uvFrom = Units.glucose();
        uvFrom.setFromSelectedUnit(from);
        int f = uvFrom.getIntValue();

        UnitValue uvTo = Units.glucose();
        uvTo.setFromSelectedUnit(to);
        int t = uvTo.getIntValue();

        return applyRanges(-1, -1, null, null, null, new int[]{f, t});
    }

    @Override
    public double[] getPreMealGoals() {
        UnitValue uvFrom = Units.glucose();
        // Period green upper bounds are stored one above the entered value, so 1.0 is subtracted
        // before converting back. With green [80,131) this yields the selected-unit forms of 80
        // and 130, matching what validatePreMeal received.
        uvFrom.setFromDefaultUnit(preMealRanges.green.get(0).from);
        double f = uvFrom.getValue();

        UnitValue uvTo = Units.glucose();
        uvTo.setFromDefaultUnit(preMealRanges.green.get(0).to - 1.0);
        double t = uvTo.getValue();

        return new double[]{f, t};
    }

    @Override
    public double[] getPostMealGoals() {
        // Same one-less upper bound as the pre-meal getter, for the post-meal goal.
        UnitValue uvFrom = Units.glucose();
        uvFrom.setFromDefaultUnit(postMealRanges.green.get(0).from);
        double f = uvFrom.getValue();

        UnitValue uvTo = Units.glucose();
        uvTo.setFromDefaultUnit(postMealRanges.green.get(0).to - 1.0);
        double t = uvTo.getValue();

        return new double[]{f, t};
    }

    @Override
    public double[] getAllowedRange() {
        // Returns the goal source's limits unchanged, without unit conversion here.
        return goalsSource.getLimits();
    }

    @Override
    public double[] getHyperHypoGoals() {
        UnitValue uvFrom = Units.glucose();
        // Unlike the period getters, the upper edge is returned without subtracting 1, because
        // applyRanges stores hyper directly as the green upper edge.
        uvFrom.setFromDefaultUnit(glucoseRanges.green.get(0).from);
        double f = uvFrom.getValue();

        UnitValue uvTo = Units.glucose();
        uvTo.setFromDefaultUnit(glucoseRanges.green.get(0).to);
        double t = uvTo.getValue();

        return new double[]{f, t};
    }

    @Override
    public double[] getNightGoals() {
        UnitValue uvFrom = Units.glucose();
        // Same one-less upper bound as the pre-meal getter, for the night goal.
        uvFrom.setFromDefaultUnit(nightRanges.green.get(0).from);
        double f = uvFrom.getValue();

        UnitValue uvTo = Units.glucose();
        uvTo.setFromDefaultUnit(nightRanges.green.get(0).to - 1.0);
        double t = uvTo.getValue();

        return new double[]{f, t};
    }

    @Override
    public double[] getEveningGoals() {
        UnitValue uvFrom = Units.glucose();
        // Same one-less upper bound as the pre-meal getter, for the evening goal.
        uvFrom.setFromDefaultUnit(eveningRanges.green.get(0).from);
        double f = uvFrom.getValue();

        UnitValue uvTo = Units.glucose();
        uvTo.setFromDefaultUnit(eveningRanges.green.get(0).to - 1.0);
        double t = uvTo.getValue();

        return new double[]{f, t};
    }

    @Override
    public void saveGoals() {
        // Cancels a pending restore or earlier save, so only this save's result closes the screen
        // or shows an error.
        release();
        disposable = Single.create(new SingleOnSubscribe<Boolean>() {
            @Override
            public void subscribe(SingleEmitter<Boolean> e) {
                // Each range set is mapped to a Goal under the name key that restoreDefaults reads
                // back.
                Goal g1 = GoalMapper.convert("Glucose", glucoseRanges);
                Goal g2 = GoalMapper.convert("Pre-meal glucose", preMealRanges);
                Goal g3 = GoalMapper.convert("Post-meal glucose", postMealRanges);
                Goal g4 = GoalMapper.convert("Evening glucose", eveningRanges);
                Goal g5 = GoalMapper.convert("Night glucose", nightRanges);
                // All five goals go to the data layer in one update for the current profile id.
                // Only on success is the in-memory profile updated goal by goal, so a failed save
                // leaves it as it was.
                Dao.profile().updateGoals(Dao.profile().getCurrentProfile().getId(), new Goal[]{g1, g2, g3, g4, g5}, new DataOperationListener<Goal[], Exception>() {
                    @Override
                    public void onDataSuccess(Goal[] data) {
                        Dao.profile().getCurrentProfile().updateGoal(g1);
                        Dao.profile().getCurrentProfile().updateGoal(g2);
                        Dao.profile().getCurrentProfile().updateGoal(g3);
                        Dao.profile().getCurrentProfile().updateGoal(g4);
                        Dao.profile().getCurrentProfile().updateGoal(g5);
                        if (!e.isDisposed()) {
                            e.onSuccess(true);
                        }

                    }

                    @Override
                    public void onDataError(Exception error) {
                        if (!e.isDisposed()) {
                            e.onError(error);
                        }
                    }
                });
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(b -> view.closeScreen(), error -> {
                    // An AuthFailureError whose response has status 403 opens the locked dialog.
                    // Any other failure, including an auth error with no response, shows the
                    // generic error.
                    if (error instanceof AuthFailureError
                            && ((AuthFailureError) error).networkResponse != null
                            && ((AuthFailureError) error).networkResponse.statusCode == 403) {
                        view.showLockedDialog();
                    } else {
                        view.showError();
                    }
                });
    }
}
