/*
 * Shows four weight-goal figures (goal weight, due date, weight left to reach the goal and days
 * left) in ScaleGoalItem views, all read from ScaleLogic. refreshAll fills them on every resume
 * and again when the edit-goals activity returns RESULT_OK for this fragment's request code. The
 * edit icon opens that activity, or a locked-goals dialog when the profile has an enrollment, and
 * enableEditing hides the icon if called before onCreateFinished.
 */
package fr.sybenex.bewellconnect.myscale.fragments;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.dralerio.fragments.BaseFragment;

import fr.sybenex.bewellconnect.R;
import fr.sybenex.bewellconnect.dashboard.controllers.modules.Module;
import fr.sybenex.bewellconnect.goals.GoalDialogs;
import fr.sybenex.bewellconnect.myscale.data.logic.ScaleLogic;
import fr.sybenex.bewellconnect.myscale.editgoals.MyScaleEditGoalsActivity;
import fr.sybenex.bewellconnect.myscale.views.ScaleGoalItem;
import fr.sybenex.bewellconnect.settings.units.UnitValue;
import fr.sybenex.bewellconnect.settings.units.Units;
import fr.sybenex.bewellconnect.zbase.data.Dao;

public class MyScaleGoalsSummaryFragment extends BaseFragment {

    /**
     * Request code passed when opening the edit-goals activity and matched in onActivityResult.
     */
    private static final int EDIT_GOALS_RC = 1100;
    /**
     * Read once in onCreateFinished, where true hides the edit icon and false shows it.
     */
    private Boolean editable = false;

    /**
     * The order set in linkUI fixes the indexes: 0 goal weight, 1 due date, 2 left to lose or
     * gain, 3 days left.
     */
    private ScaleGoalItem[] goalItems;

    private void showGoalWeight() {
        float weight = ScaleLogic.getGoalWeight();
        int progress = ScaleLogic.getGoalProgress();

        goalItems[0].setGoalValue(Units.weightLabel(false, weight).getText());
        goalItems[0].setGoalProgress(progress);
    }

    public static MyScaleGoalsSummaryFragment getInstance() {
        return new MyScaleGoalsSummaryFragment();
    }

    private void showDaysLeft() {
        Integer daysLeft = ScaleLogic.getDaysLeft();

        // A null count, as ScaleLogic returns it, is shown as a dash rather than a number.
        if (daysLeft == null) {
            goalItems[3].setGoalValue("-");
        } else {
            goalItems[3].setGoalValue(Integer.toString(daysLeft));
        }
    }

    private void showDueDate() {
        String dueDate = ScaleLogic.getGoalDueDate();
        int dueDateProgress = ScaleLogic.getDateProgress();

        goalItems[1].setGoalValue(dueDate);
        goalItems[1].setGoalProgress(dueDateProgress);
    }

    private void refreshAll() {
        // Fetches the current profile; the result is not used here
        Dao.profile().getCurrentProfile();

        showGoalWeight();
        showDueDate();
        showLeftToLose();
        showDaysLeft();
    }

    /**
     * Weight still to change for the goal, with the title chosen by its sign.
     */
    private void showLeftToLose() {
        Float leftToLose = ScaleLogic.getWeightLeftToAchieveGoal();
        String title = getString(R.string.myscale_left_to_loose);

        String valueText;
        if (leftToLose == null) {
            valueText = "-";
        } else {
            // A negative amount means weight has to be gained: for -3.5 the value is shown as 3.5
            // under the left-to-gain title instead of left-to-lose.
            if (leftToLose < 0) {
                leftToLose = Math.abs(leftToLose);
                title = getString(R.string.myscale_left_to_gain);
            }
            UnitValue value = Units.weightLabel(false, leftToLose);
            value.prefixWithLabel("0 ");
            valueText = value.getText();
        }

        goalItems[2].setGoalValue(valueText);
        goalItems[2].setGoalTitle(title);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.goals_summary_fragment;
    }

    @Override
    protected void linkUI() {
        super.linkUI();

        goalItems = new ScaleGoalItem[] {
                (ScaleGoalItem) views.get(R.id.goal_weight),
                (ScaleGoalItem) views.get(R.id.goal_due_date),
                (ScaleGoalItem) views.get(R.id.goal_left_to_loose),
                (ScaleGoalItem) views.get(R.id.goal_days_left)
        };
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Results from other request codes or a cancelled edit leave the figures as they are.
        if (resultCode == Activity.RESULT_OK && requestCode == EDIT_GOALS_RC) {
            refreshAll();
        }
    }

    @Override
    protected void onCreateFinished() {
        super.onCreateFinished();
        // The visibility is decided only at creation, so changing editable later has no effect on
        // the icon.
        if(editable){
            views.get(R.id.iv_edit_goals).setVisibility(View.GONE);
        }else{
            views.get(R.id.iv_edit_goals).setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        refreshAll();
    }

    @Override
    protected void setListeners() {
        super.setListeners();

        views.get(R.id.iv_edit_goals).setOnClickListener(view -> {
            // A profile with an enrollment never reaches the editor from here; it gets the
            // locked-goals dialog for the scale module instead.
            if (Dao.profile().getCurrentProfile().getEnrollment() != null) {
                GoalDialogs.showLockedGoalsDialog(getActivity(),
                        MyScaleEditGoalsActivity.class, Module.SCALE);
            } else {
                showActivityForResult(MyScaleEditGoalsActivity.class, EDIT_GOALS_RC);
            }
        });
    }

    /**
     * Must run before onCreateFinished, since that is the only place the flag is read.
     */
    public void enableEditing() {
        editable = true;
    }
}
