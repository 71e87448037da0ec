package fr.sybenex.bewellconnect.mycoach.editgoals;

import com.android.volleyV2.AuthFailureError;

import fr.sybenex.bewellconnect.goals.GoalMapper;
import fr.sybenex.bewellconnect.goals.GoalSettings;
import fr.sybenex.bewellconnect.goals.ValueRange;
import fr.sybenex.bewellconnect.goals.activity.GoalsCalculator;
import fr.sybenex.bewellconnect.goals.activity.GoalsRepositoryImpl;
import fr.sybenex.bewellconnect.profile.data.holders.Goal;
import fr.sybenex.bewellconnect.util2.DateUtils2;
import fr.sybenex.bewellconnect.zbase.data.Dao;

import io.reactivex.Completable;
import io.reactivex.disposables.Disposable;

import java.util.Date;

/**
 * Loads the current profile's goals on construction and pushes them to the view at once.
 */
public class EditGoalsPresenter implements GoalSaver {

    /**
     * A constant. Number of minutes in an hour (60).
     */
    private static final int MINUTES_IN_HOUR = 60;


    /**
     * The steps goal settings.
     */
    private GoalSettings stepsGoal;

    /**
     * The sleep goal settings.
     */
    private GoalSettings sleepGoal;

    /**
     * Gives us access to the data.
     */
    private GoalsCalculator goalsSource;

    /**
     * The view showing the goals.
     */
    private EditGoalsView view;

    /**
     * The pending save operation.
     */
    private Disposable pendingSave;


    /**
     * @param view The user interface used to diplay goals to update.
     */
    EditGoalsPresenter(EditGoalsView view) {
        this.view = view;
        // Bound to the profile that is current when the presenter is built.
        goalsSource = new GoalsRepositoryImpl(Dao.profile().getCurrentProfile());

        // Loads the current goals.
        stepsGoal = goalsSource.getStepGoal();
        sleepGoal = goalsSource.getSleepGoal();

        showCurrentValues();
    }

    /**
     * Replaces the first green range of both goals with the values from the UI, creating the
     * goals if needed. The sleep goal is stored in minutes.
     * @param steps Steps goal.
     * @param sleep Sleep goal in hours.
     */
    private void applyGoalValues(float steps, float sleep) {
        final Date dt = new Date();
        if (stepsGoal == null) {
            stepsGoal = new GoalSettings();
            // A new goal gets a placeholder green range so that set(0) below has an index to
            // replace.
            stepsGoal.green.add(new ValueRange(0, 0));
        }
        stepsGoal.creationDate = DateUtils2.formatDate(dt);
        // Only the first green range is replaced; any further ranges are kept.
        stepsGoal.green.set(0, new ValueRange(0, steps));

        if (sleepGoal == null) {
            sleepGoal = new GoalSettings();
            sleepGoal.green.add(new ValueRange(0, 0));
        }
        sleepGoal.creationDate = DateUtils2.formatDate(dt);
        // Sleep is stored in minutes: 8 h becomes 480.
        sleepGoal.green.set(0, new ValueRange(0, sleep * MINUTES_IN_HOUR));
    }

    /**
     * Shows the current goals in the UI, or the defaults when no goal is set.
     */
    private void showCurrentValues() {
        // Defaults are 10000 steps and 8 h. Integer division drops partial hours: 450 minutes
        // shows as 7.
        int steps = stepsGoal != null ? goalsSource.getStepGoalAmount() : 10000;
        int sleep = sleepGoal != null ? goalsSource.getSleepGoalAmount() / MINUTES_IN_HOUR : 8;

        view.showGoals(steps, sleep);
    }

    /**
     * Disposes the pending save operation, if any.
     */
    @Override
    public void cancel() {
        if (pendingSave != null) {
            pendingSave.dispose();
            pendingSave = null;
        }
    }

    /**
     * Saves the goals entered in the UI and reports the result to the view.
     * @param steps Steps goal.
     * @param sleep Sleep time goal in hours.
     */
    @Override
    public void save(float steps, float sleep) {
        // Only one save runs at a time: the previous one is disposed, so its result is never
        // reported.
        cancel();

        // Update the goal values with the UI one.
        applyGoalValues(steps, sleep);

        // Convert the two goals
        Goal caloriesGoal = GoalMapper.convert("Steps day", stepsGoal);
        // The field is named with this. because the local Goal variable shadows it.
        Goal sleepGoal = GoalMapper.convert("Sleep quantity", this.sleepGoal);

        // Clears the lower limit of the green ranges.
        caloriesGoal.getGoalLimits().getGreen().get(0).setFromNull();
        sleepGoal.getGoalLimits().getGreen().get(0).setFromNull();

        final Goal[] goals = new Goal[] { caloriesGoal, sleepGoal };

        // Save goals both in local and remote database.

        pendingSave = Completable.create(completer ->
                Dao.profile().updateGoals(Dao.profile().getCurrentProfile().getId(),
                        goals, new SaveGoalsListener(EditGoalsPresenter.this, goals, completer)))
                .subscribe(view::onSaveSuccess,
                        throwable -> {
                            // Only an AuthFailureError with status 403 counts as locked goals;
                            // every other failure is a generic save error.
                            if (throwable instanceof AuthFailureError
                                    && ((AuthFailureError) throwable).networkResponse != null
                                    && ((AuthFailureError) throwable).networkResponse.statusCode == 403) {
                                view.onLockedGoals();
                            } else {
                                view.onSaveError();
                    }
                });
    }
}
