/*
 * A screen for editing the ECG goal of the current profile. setupListeners checks the profile's
 * enrollment to decide whether editing is blocked. initData then builds the header, with a
 * validate button only when editing is allowed, so validateListener must already be set when
 * initData runs. Validating reads the goal from the embedded pulse-goals fragment and sends it
 * through the profile DAO. The screen closes on success, and a separate dialog handles locked
 * goals.
 */
package fr.sybenex.bewellconnect.myecg.activities;

import android.view.View;
import android.widget.Toast;

import com.android.volleyV2.AuthFailureError;

import fr.sybenex.bewellconnect.R;
import fr.sybenex.bewellconnect.application.BWCApp;
import fr.sybenex.bewellconnect.goals.GoalDialogs;
import fr.sybenex.bewellconnect.mytensio.editpulse.EditPulseGoalsFragment;
import fr.sybenex.bewellconnect.profile.data.holders.Goal;
import fr.sybenex.bewellconnect.ui.headers.PageHeaders;
import fr.sybenex.bewellconnect.zbase.activities.BaseActivity;
import fr.sybenex.bewellconnect.zbase.data.Dao;
import fr.sybenex.bewellconnect.zbase.data.DataOperationListener;

import static fr.sybenex.bewellconnect.dashboard.controllers.modules.Module.ECG;

public class EcgChangeGoalsActivity extends BaseActivity {

	private EditPulseGoalsFragment goalsFragment;
	private View.OnClickListener validateListener;

	@Override
	protected void setupListeners() {
		super.setupListeners();
		// An enrolled profile gets a visible overlay over the editing area and no validate
		// listener.
		if (Dao.profile().getCurrentProfile().getEnrollment() != null) {
			viewHolder.get(R.id.fl_block_editing).setVisibility(View.VISIBLE);
			validateListener = null;
		} else {
			validateListener = view -> saveGoal();
		}
	}

	@Override
	protected int getLayoutId() {
		return R.layout.ecg_change_goals_activity;
	}

	@Override
	protected void bindViewHolder() {
		super.bindViewHolder();
		// Looked up by container ID after binding; initData and saveGoal both rely on it being
		// non-null.
		goalsFragment = (EditPulseGoalsFragment) getFragmentManager().findFragmentById(R.id.frg_edit_pulse);
	}

	@Override
	protected void initData() {
		super.initData();

		// goals of an enrolled profile can't be edited, so no validate button
		(Dao.profile().getCurrentProfile().getEnrollment() != null
				? PageHeaders.newPageHeaderWithCurrentProfile(ECG, this)
				: PageHeaders.newPageHeaderWithCurrentProfile(ECG, this)
						.addExtraButton(R.drawable.ic_top_bar_validate, validateListener)).build();

		goalsFragment.setModule(ECG);
	}

	/**
	 * Shows the module's progress dialog, then sends the edited goal as a one-element array for
	 * the current profile's ID. Every callback path dismisses that dialog.
	 */
	private void saveGoal() {
		BWCApp.getApp().showTopModuleDialog(ECG);
		Goal goal = goalsFragment.getGoal();
		Dao.profile().updateGoals(Dao.profile().getCurrentProfile().getId(), new Goal[]{goal}, new DataOperationListener() {
			@Override
			public void onDataSuccess(Object data) {
				BWCApp.getApp().dismissModuleDialog();
				Toast.makeText(EcgChangeGoalsActivity.this, R.string.myecg_goal_send_success_msg, Toast.LENGTH_SHORT).show();
				// RESULT_OK lets the caller know the goal was saved before this screen closes.
				setResult(RESULT_OK);
				finish();
			}

			@Override
			public void onDataError(Object data) {
				// A 403 on an authentication failure means the goals are locked, so it gets the
				// locked-goals dialog. Any other error, including an AuthFailureError without a
				// network response, gets the generic error toast.
				if (data instanceof AuthFailureError && ((AuthFailureError) data).networkResponse != null
						&& ((AuthFailureError) data).networkResponse.statusCode == 403) {
					BWCApp.getApp().dismissModuleDialog();
					GoalDialogs.showLockedGoalsDialog(EcgChangeGoalsActivity.this, null, ECG);
				} else {
					Toast.makeText(EcgChangeGoalsActivity.this, R.string.general_goal_send_error_msg, Toast.LENGTH_SHORT).show();
					BWCApp.getApp().dismissModuleDialog();
				}
			}
		});
	}
}
