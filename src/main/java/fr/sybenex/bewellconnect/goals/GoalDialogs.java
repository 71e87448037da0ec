/*
 * Builds and shows two rounded goal dialogs through BaseRoundDialog.Builder: one asks the user to
 * confirm before editing goals, and one warns that goals are locked. Both dialogs use a 4 dp
 * corner radius for the dialog and its buttons. Each method configures the builder, attaches
 * listeners, then creates the dialog and shows it on the given activity. Navigation happens only
 * inside the click listeners, after the user presses a button.
 */
package fr.sybenex.bewellconnect.goals;

import android.app.Activity;
import android.content.Intent;
import android.view.Gravity;
import android.view.ViewGroup;

import com.dralerio.fragments.BaseFragment;

import fr.sybenex.bewellconnect.R;
import fr.sybenex.bewellconnect.dashboard.controllers.modules.Module;
import fr.sybenex.bewellconnect.util2.DisplayUtils2;
import fr.sybenex.bewellconnect.zbase.dialogs.BaseRoundDialog;

public class GoalDialogs {

    /**
     * Shows an OK/Cancel warning with one checkbox placed above the buttons. A requestCode of -1
     * means the target activity is launched through baseFragment without waiting for a result. Any
     * other value launches it for a result with that code.
     */
    public static void showEditGoalsWarningDialog(Activity activity, BaseFragment baseFragment, Class<? extends Activity> activityToLaunch, Module module, int requestCode) {

        int cornerRadius = DisplayUtils2.fromDpToPx(4);
        BaseRoundDialog.Builder builder = new BaseRoundDialog.Builder(activity, module);
        builder.setTitleRes(R.string.general_goals_label);
        builder.setMessageRes(R.string.general_change_goal_not_recommended);
        builder.addButtonsFromContext(activity, new int[]{android.R.string.ok, android.R.string.cancel});
        builder.addCheckboxRes(R.string.general_goals_update_not_recomended);
        builder.setCheckboxesOnTop(true);
        builder.setTextAllCaps(false);
        builder.disableButton(0);
        builder.setButtonCornerRadius(cornerRadius);
        builder.setMessageGravity(Gravity.START);
        builder.setCornerRadius(cornerRadius);
        // Toggling checkbox 0 sets the enabled state of the second child in the button container.
        // It also sets that child's opacity, dimming it to half while the box is unchecked, so the
        // user sees that the button is inactive.
        builder.setCheckListener((dialog, which, isChecked) -> {
            if (which == 0) {
                // the first checkbox enables the second button
                ((ViewGroup) dialog.getDialog().findViewById(R.id.lay_btn_container)).getChildAt(1).setEnabled(isChecked);
                ((ViewGroup) dialog.getDialog().findViewById(R.id.lay_btn_container)).getChildAt(1).setAlpha(isChecked ? 1f : 0.5f);
            }
        });
        // Only position 1 leads to navigation; a click on any other button launches nothing from
        // this listener.
        builder.setClickListener((dialog, pos) -> {
            if (pos == 1) {
                // -1 is the value that selects a plain launch, with no result expected.
                if (requestCode==-1)
                    baseFragment.showActivity(activityToLaunch);
                else
                    baseFragment.showActivityForResult(activityToLaunch,requestCode);
            }
        });
        builder.create().show(activity);
    }

    /**
     * Shows a single-button warning. The button finishes the current activity when
     * activityToLaunch is null; otherwise it starts activityToLaunch with a plain Intent.
     */
    public static void showLockedGoalsDialog(Activity activity, Class<? extends Activity> activityToLaunch, Module module){
        int cornerRadius = DisplayUtils2.fromDpToPx(4);
        BaseRoundDialog.Builder builder = new BaseRoundDialog.Builder(activity, module);
        builder.setTitleRes(R.string.general_warning);
        builder.setTextAllCaps(false);
        builder.setMessageRes(R.string.goals_warning_message);
        builder.addButtonRes(R.string.profile_ok);
        builder.setClickListener((dialog, pos) -> {
            if (activityToLaunch == null) {
                activity.finish();
            } else {
                Intent intent = new Intent(activity, activityToLaunch);
                activity.startActivity(intent);
            }
        });
        builder.setButtonAllCaps(false);
        builder.setCornerRadius(cornerRadius);
        builder.setButtonCornerRadius(cornerRadius);
        // Touches outside the dialog do not dismiss it, so the user has to go through the button
        // to reach the listener above.
        builder.setCancelableTouchOutside(false);
        builder.create().show(activity);
    }
}
