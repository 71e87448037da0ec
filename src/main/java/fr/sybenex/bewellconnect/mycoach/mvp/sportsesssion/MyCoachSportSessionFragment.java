/*
 * Runs a timed sport session screen: the user picks a sport, starts and pauses a chronometer, and
 * resets or saves the session, while elapsed time and burned calories refresh on each tick. All
 * session data and state live in the SessionController; the fragment mirrors that state in its
 * buttons and labels. The controller is restored on init, redrawn in onCreateFinished and
 * autosaved in onPause. Each dialog first closes any open dialog and pauses a running session by
 * clicking the pause button, so the shared click handler keeps the buttons, chronometer and
 * controller in step.
 */
package fr.sybenex.bewellconnect.mycoach.mvp.sportsesssion;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.Intent;
import android.view.View;
import android.widget.Chronometer;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.dralerio.fragments.BaseFragment;
import com.dralerio.view.FChronometer;

import fr.sybenex.bewellconnect.R;
import fr.sybenex.bewellconnect.application.BWCApp;
import fr.sybenex.bewellconnect.util2.DisplayUtils2;
import fr.sybenex.bewellconnect.dashboard.controllers.modules.Module;
import fr.sybenex.bewellconnect.mycoach.activities.MyCoachMainActivity;
import fr.sybenex.bewellconnect.mycoach.data.Intensity;
import fr.sybenex.bewellconnect.mycoach.data.realtime.IntensityValues;
import fr.sybenex.bewellconnect.mycoach.data.realtime.SportActivity;
import fr.sybenex.bewellconnect.mycoach.mvp.selectsportsession.SelectSportSessionActivity;
import fr.sybenex.bewellconnect.mycoach.mvp.sportsesssion.data.SessionUiArgs;
import fr.sybenex.bewellconnect.zbase.data.Dao;
import fr.sybenex.bewellconnect.zbase.dialogs.BaseRoundDialog;

public class MyCoachSportSessionFragment extends BaseFragment implements SessionView {

	/**
	 * Request code that ties the sport picker's result back to onActivityResult.
	 */
	private static final int REQ_CODE_SELECT_SPORT = 123;

	private SessionController sessionController;

	private TextView settingsButton;
	private TextView pausePlayButton;
	private TextView resetButton;
	private TextView saveButton;

	private TextView activityNameView;
	private FChronometer chronometer;
	private TextView kcalView;
	private TextView intensityView;
	private ImageView activityImage;

	/**
	 * Only one confirmation dialog is kept; each show method replaces it.
	 */
	private BaseRoundDialog dialog;

	/**
	 * Asks whether to drop the current session; on yes the controller is reset and onSaveSuccess
	 * runs, while no or a null callback only closes the dialog.
	 */
	private void showNewSessionDialog(final Runnable onSaveSuccess) {

		if (dialog != null && dialog.getDialog() != null && dialog.getDialog().isShowing()) {
			dialog.dismiss();
			dialog = null;
		}

		// Clicking the button instead of calling the controller also stops the widget and swaps
		// the button to play, since the click handler updates all of them together.
		if (sessionController.getState() == SessionController.CHRONOMETER_STATE_STARTED) {
			pausePlayButton.performClick();
		}

		// The same 4 dp radius, converted to pixels, is used for the dialog and its buttons.
		int cornerRadius = DisplayUtils2.fromDpToPx(4);
		BaseRoundDialog.Builder builder = new BaseRoundDialog.Builder(getActivity(), Module.COACH);
		builder.setTitleRes(R.string.mycoach_in_progress_session_title);
		builder.setMessageRes(R.string.mycoach_in_progress_session_desc);
		builder.addButtonFromContext(getActivity(), R.string.mycoach_yes);
		builder.addStrokeButton(getString(R.string.mycoach_no));
		builder.setTextAllCaps(false);
		builder.setCornerRadius(cornerRadius);
		builder.setButtonCornerRadius(cornerRadius);
		builder.setButtonsOrientation(LinearLayout.HORIZONTAL);
		builder.setCancelableTouchOutside(true);
		builder.setClickListener(new BaseRoundDialog.OnCompositeClickListener() {
			@Override
			public void onCompositeClick(DialogFragment baseRoundDialog, int i) {
				// Yes is added first in this dialog, so it is index 0; the reset and save dialogs
				// add no first and test index 1.
				if (i == 0 && onSaveSuccess != null) {
					sessionController.resetSession();
					onSaveSuccess.run();
				}
				baseRoundDialog.dismiss();
			}
		});
		dialog = builder.create();
		dialog.show(getActivity());
	}

	/**
	 * Asks to confirm a reset; yes clears the controller and restores the idle layout.
	 */
	private void showResetDialog() {

		if (dialog != null && dialog.getDialog() != null && dialog.getDialog().isShowing()) {
			dialog.dismiss();
			dialog = null;
		}

		// Pauses a running session through the button, as before the other dialogs.
		if (sessionController.getState() == SessionController.CHRONOMETER_STATE_STARTED) {
			pausePlayButton.performClick();
		}

		int cornerRadius = DisplayUtils2.fromDpToPx(4);
		BaseRoundDialog.Builder builder = new BaseRoundDialog.Builder(getActivity(), Module.COACH);
		builder.setTitleRes(R.string.mycoach_reset_session_title);
		builder.setMessageRes(R.string.mycoach_reset_session_desc);
		builder.addStrokeButton(getString(R.string.mycoach_no));
		builder.addButtonFromContext(getActivity(), R.string.mycoach_yes);
		builder.setTextAllCaps(false);
		builder.setCornerRadius(cornerRadius);
		builder.setButtonCornerRadius(cornerRadius);
		builder.setButtonsOrientation(LinearLayout.HORIZONTAL);
		builder.setCancelableTouchOutside(true);
		builder.setClickListener(new BaseRoundDialog.OnCompositeClickListener() {
			@Override
			public void onCompositeClick(DialogFragment baseRoundDialog, int buttonIndex) {
				// No is added first, so yes is index 1.
				if (buttonIndex == 1) {
					resetSessionView();
				}
				baseRoundDialog.dismiss();
			}
		});
		dialog = builder.create();
		dialog.show(getActivity());
	}

	/**
	 * Asks to confirm saving; yes hands the session to the controller and waits for the save
	 * callback.
	 */
	private void showSaveDialog() {

		if (dialog != null && dialog.getDialog() != null && dialog.getDialog().isShowing()) {
			dialog.dismiss();
			dialog = null;
		}

		if (sessionController.getState() == SessionController.CHRONOMETER_STATE_STARTED) {
			pausePlayButton.performClick();
		}

		int cornerRadius = DisplayUtils2.fromDpToPx(4);
		BaseRoundDialog.Builder builder = new BaseRoundDialog.Builder(getActivity(), Module.COACH);
		builder.setTitleRes(R.string.mycoach_save_session_title);
		builder.setMessageRes(R.string.mycoach_save_session_desc);
		builder.addStrokeButton(getString(R.string.mycoach_no));
		builder.addButtonFromContext(getActivity(), R.string.mycoach_yes);
		builder.setTextAllCaps(false);
		builder.setCornerRadius(cornerRadius);
		builder.setButtonCornerRadius(cornerRadius);
		builder.setButtonsOrientation(LinearLayout.HORIZONTAL);
		builder.setCancelableTouchOutside(true);
		builder.setClickListener(new BaseRoundDialog.OnCompositeClickListener() {
			@Override
			public void onCompositeClick(DialogFragment baseRoundDialog, int buttonIndex) {
				if (buttonIndex == 1) {
					// The module dialog stays up until either callback, and both dismiss it.
					BWCApp.getApp().showTopModuleDialog(Module.COACH);
					sessionController.saveSession(new SaveCallback() {
						@Override
						public void onFailure() {
							// On failure the session is left as it was, so the user can try saving
							// again.
							BWCApp.getApp().dismissModuleDialog();
							Toast.makeText(getActivity(),
									R.string.mycouch_failed_save, Toast.LENGTH_SHORT)
									.show();
						}

						@Override
						public void onSuccess() {
							BWCApp.getApp().dismissModuleDialog();
							// On success the screen returns to idle and the host switches to
							// today's history; the host must be a MyCoachMainActivity or the cast
							// throws.
							resetSessionView();
							((MyCoachMainActivity) getActivity()).showTodayInHistory();
						}
					});
				}
				baseRoundDialog.dismiss();
			}
		});
		dialog = builder.create();
		dialog.show(getActivity());
	}

	/**
	 * Lets the host confirm before replacing an active session; the runnable runs only after yes.
	 */
	public void confirmSessionEnd(final Runnable onConfirmListener) {
		showNewSessionDialog(onConfirmListener);
	}

	@Override
	protected int getLayoutId() {
		return R.layout.mycoach_sport_session_fragment;
	}

	@Override
	protected void init() {
		super.init();
		sessionController = new SessionController();
		sessionController.attachView(this);
		// Restores any autosaved session stored under the current profile id; with none, the
		// controller stays idle.
		sessionController.restoreSession(Dao.profile().getCurrentProfile().getId());
	}

	@Override
	protected void linkUI() {
		super.linkUI();
		chronometer = views.get(R.id.txt_counter, FChronometer.class);
		activityNameView = views.getTextView(R.id.txt_activity_name);
		settingsButton = views.getTextView(R.id.txt_settings);
		pausePlayButton = views.getTextView(R.id.txt_pause_play);
		resetButton = views.getTextView(R.id.txt_reset);
		saveButton = views.getTextView(R.id.txt_save);
		kcalView = views.getTextView(R.id.txt_kcal_burned);
		intensityView = views.getTextView(R.id.txt_sport_intensity);
		activityImage = views.getImageView(R.id.img_activity);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only an OK result from the sport picker is handled; a cancel leaves the current screen
		// untouched.
		if (resultCode == Activity.RESULT_OK && requestCode == REQ_CODE_SELECT_SPORT) {
			SportActivity activity = (SportActivity) data.getSerializableExtra(SelectSportSessionActivity.SELECTED_SPORT);
			// Retrieve intensity value
			String activityCode = activity.getSportName();
			// The picker stores levels starting at 1, which the Intensity helpers turn into a code
			// for the saved data and a label resource.
			String intensityCode = Intensity.getIntensityCodeV2(activity.getSelectedIntensity());
			IntensityValues intensityValues = activity.getSelectedIntensityValue();

			int activitySelectedResId = activity.getIconResIdIcon();
			int activityPageTitle = activity.getSportDescResId();
			int intensityText = Intensity.getIntensityResIdV2(activity.getSelectedIntensity());

			// First holds the title resource, second the intensity label, third the icon;
			// onCreateFinished reads them back after a restore.
			SessionUiArgs uiArgs = new SessionUiArgs();
			uiArgs.setThirdValue(activitySelectedResId);
			uiArgs.setSecondValue(intensityText);
			uiArgs.setFirstValue(activityPageTitle);

			// The weight is truncated to int, so 72.8 becomes 72; the new session stays idle until
			// play is pressed.
			sessionController.startNewSession(activityCode, intensityCode, uiArgs, Dao.profile().getCurrentProfile().getId(),
					(int) Dao.profile().getCurrentProfile().getWeightAsDouble(), intensityValues);
			activityNameView.setText(activityPageTitle);
			activityNameView.setVisibility(View.VISIBLE);
			intensityView.setText(intensityText);

			// Only play is enabled here; reset and save stay off until the session is started.
			pausePlayButton.setEnabled(true);
			// A zero icon means the sport has none, so a default image is shown without the tint.
			if (sessionController.getSessionInfo().getThirdValue() != 0) {
				activityImage.setImageResource(sessionController.getSessionInfo().getThirdValue());
				activityImage.setColorFilter(ContextCompat.getColor(getActivity(), R.color.coach));
			} else {
				activityImage.setImageResource(R.drawable.ic_sport_intensity);
			}
			activityImage.setVisibility(View.VISIBLE);
		}
	}

	@Override
	protected void onCreateFinished() {
		super.onCreateFinished();

		// Idle gets the empty layout; otherwise buttons, texts and chronometer are set to match a
		// started or paused session.
		if (sessionController.getState() == SessionController.CHRONOMETER_STATE_IDLE) {
			resetSessionView();
		} else {
			// Changing sport is blocked while a session is running or paused.
			settingsButton.setEnabled(false);
			pausePlayButton.setEnabled(true);
			if (sessionController.getState() == SessionController.CHRONOMETER_STATE_STARTED) {
				pausePlayButton.setCompoundDrawablesWithIntrinsicBounds(0,
						R.drawable.mycoach_selector_pause, 0, 0);
				pausePlayButton.setText(R.string.mycoach_pause);
				// The widget only drives the ticks; the text shown on each tick comes from the
				// controller.
				chronometer.start();
			} else {
				pausePlayButton.setCompoundDrawablesWithIntrinsicBounds(0,
						R.drawable.mycoach_selector_play, 0, 0);
				pausePlayButton.setText(R.string.mycoach_start);
				chronometer.stop();
			}
			resetButton.setEnabled(true);
			saveButton.setEnabled(true);
			chronometer.setText(sessionController.getElapsedText());
			kcalView.setText(sessionController.getKcalText());
			activityNameView.setText(sessionController.getSessionInfo().getFirstValue());
			activityNameView.setVisibility(View.VISIBLE);
			intensityView.setText(sessionController.getSessionInfo().getSecondValue());
			if (sessionController.getSessionInfo().getThirdValue() != 0) {
				activityImage.setImageResource(sessionController.getSessionInfo().getThirdValue());
				activityImage.setColorFilter(ContextCompat.getColor(getActivity(), R.color.coach));
				activityImage.setVisibility(View.VISIBLE);
			} else {
				activityImage.setVisibility(View.INVISIBLE);
			}
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		// Caches the session whenever the fragment pauses; the controller skips this for an idle
		// session.
		sessionController.autoSave();
	}

	@Override
	protected void setListeners() {
		super.setListeners();

		// One handler serves all four buttons, told apart by view id.
		View.OnClickListener onClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				if (v.getId() == R.id.txt_settings) {
					startActivityForResult(new Intent(getActivity(), SelectSportSessionActivity.class), REQ_CODE_SELECT_SPORT);
				} else if (v.getId() == R.id.txt_pause_play) {
					// Play from idle or paused starts the widget and the controller; the
					// controller stamps the issue date only when leaving idle.
					if (sessionController.getState() != SessionController.CHRONOMETER_STATE_STARTED) {
						chronometer.start();
						sessionController.startSession();
						pausePlayButton.setCompoundDrawablesWithIntrinsicBounds(0,
								R.drawable.mycoach_selector_pause, 0, 0);
						pausePlayButton.setText(R.string.mycoach_pause);
						// Settings is locked once timing starts, and reset and save become
						// available.
						settingsButton.setEnabled(false);
						saveButton.setEnabled(true);
						resetButton.setEnabled(true);
					} else {
						// Pausing keeps reset and save enabled so the paused session can still be
						// dropped or saved.
						chronometer.stop();
						sessionController.pauseSession();
						pausePlayButton.setCompoundDrawablesWithIntrinsicBounds(0,
								R.drawable.mycoach_selector_play, 0, 0);
						pausePlayButton.setText(R.string.mycoach_start);
					}
				} else if (v.getId() == R.id.txt_reset) {
					showResetDialog();
				} else if (v.getId() == R.id.txt_save) {
					showSaveDialog();
				}
			}
		};

		settingsButton.setOnClickListener(onClickListener);
		pausePlayButton.setOnClickListener(onClickListener);
		resetButton.setOnClickListener(onClickListener);
		saveButton.setOnClickListener(onClickListener);

		chronometer.setOnChronometerTickListener(new Chronometer.OnChronometerTickListener() {
			@Override
			public void onChronometerTick(Chronometer chronometer) {
				// Each tick replaces the widget's own text with the controller's elapsed time and
				// refreshes the calories.
				chronometer.setText(sessionController.getElapsedText());
				kcalView.setText(sessionController.getKcalText());
			}
		});
	}

	/**
	 * Null-safe so the host can ask before init has run; a paused session counts as active.
	 */
	public boolean isSessionActive() {
		return sessionController != null && sessionController.getState() != SessionController.CHRONOMETER_STATE_IDLE;
	}

	/**
	 * Returns the screen to its idle layout and resets the controller too, so the two never
	 * disagree.
	 */
	public void resetSessionView() {
		settingsButton.setEnabled(true);
		pausePlayButton.setEnabled(false);
		pausePlayButton.setCompoundDrawablesWithIntrinsicBounds(0,
				R.drawable.mycoach_selector_play, 0, 0);
		activityImage.setImageResource(R.drawable.ic_sport_intensity);
		resetButton.setEnabled(false);
		saveButton.setEnabled(false);
		sessionController.resetSession();
		chronometer.stop();
		chronometer.setText("00:00:00");
		kcalView.setText("-");
		activityNameView.setVisibility(View.INVISIBLE);
		intensityView.setText("-");
	}
}
