/*
 * Runs the live baby-scale measurement screen: a BLE scale manager reports weight readings, the
 * screen shows them with animations, and the user can add details and assign the final reading to
 * a profile before it is posted. Readings go through displayMeasurement, which posts to the main
 * thread; a final reading calls onMeasurementFinal, which shows the details link and the assign
 * button. The assign button opens a profile chooser, and its result in onActivityResult triggers
 * sendMeasurement; on success the active profile is updated, the view is reset and the host
 * activity reloads its events. The current data, feeding info, behaviours and three flags are
 * fields shared by these steps.
 */
package fr.sybenex.bewellconnect.mybabyscale.fragments;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.otto.Bus;

import com.dralerio.fragments.BaseFragment;

import fr.sybenex.bewellconnect.R;
import fr.sybenex.bewellconnect.application.MixpanelTracker;
import fr.sybenex.bewellconnect.babyscale.ble.BabyScaleBleManager;
import fr.sybenex.bewellconnect.dashboard.controllers.modules.Module;
import fr.sybenex.bewellconnect.mybabyscale.activities.BabyScaleEnterDataActivity;
import fr.sybenex.bewellconnect.mybabyscale.activities.BabyScaleMainActivity;
import fr.sybenex.bewellconnect.mybabyscale.data.holders.BabyScaleData;
import fr.sybenex.bewellconnect.mybabyscale.data.holders.FeedingInfo;
import fr.sybenex.bewellconnect.mybabyscale.views.BabyScaleMeasurementDetailsView;
import fr.sybenex.bewellconnect.mytensio.fragments.BusProvider;
import fr.sybenex.bewellconnect.profile.activities.ProfileChooserActivity;
import fr.sybenex.bewellconnect.profile.data.holders.ProfileListResponse;
import fr.sybenex.bewellconnect.settings.units.UnitValue;
import fr.sybenex.bewellconnect.settings.units.Units;
import fr.sybenex.bewellconnect.util2.DateUtils2;
import fr.sybenex.bewellconnect.zbase.data.Dao;
import fr.sybenex.bewellconnect.zbase.data.DataOperationListener;
import fr.sybenex.bewellconnect.zbase.dialogs.LoadingDialog;

import java.util.ArrayList;
import java.util.Date;

public class BabyScaleMeasureFragment extends BaseFragment implements BusProvider {
	
    protected LoadingDialog progressDialog;
    public static final String TAG = "BabyScaleMeasureFragmen";
	private static final long VALUE_700 = 700L;
	private static final long VALUE_1200 = 1200L;
	private static final long VALUE_1800 = 1800L;
	private static final float VALUE_10 = 10.0f;
	private static final float VALUE_1_2 = 1.2f;
    private static final float VALUE_1_2_NEGATIV = -1.2f;
	/**
	 * Request codes that onActivityResult uses to tell the profile-chooser result apart from the
	 * details-entry result.
	 */
	private static final int CHOOSE_PROFILE = 603;
	private static final int ADD_DATA_RC = 502;
	public static final String BEHAVIOURS_KEY = "SELECTED_BEHAVIOURS";
	
	private ImageView bluetoothIcon;
	private TextView measureText;
	private BabyScaleBleManager scaleConnection;
	private BabyScaleData babyScaleData;
	private FeedingInfo feedingInfo;
	private BabyScaleMeasurementDetailsView measurementDetails;
	private Button assignButton;
	private ProfileListResponse profile;
	/**
	 * Filled from the details-entry result and sent with the measurement; cleared by
	 * resetMeasurementView, so behaviours never carry over to the next reading.
	 */
	private ArrayList<String> selectedBehaviours = new ArrayList<>();
	private ObjectAnimator rockAnimator;
	private ObjectAnimator bounceAnimator;
	private ObjectAnimator blinkAnimator;
    /**
     * Set true by onScaleDisconnected and false by the listener's onDisconnected and by onDestroy;
     * onResume reads it to decide between cancelling the blink and starting a scan.
     */
    private boolean connectionLost = false;
    private ImageView babyTopImage;
    /**
     * Becomes true only at the end of onCreateFinished, after the animators exist;
     * resetMeasurementView and onDestroy check it so they never touch animators or views that are
     * not set up yet.
     */
    private boolean viewReady = false;
	/**
	 * Marks that the shown reading is final, so the next incoming reading resets the screen before
	 * it is displayed.
	 */
	private boolean measurementDone = false;
	
	private void showAssignButton()
	{
		// The early return makes repeated final readings harmless; resetMeasurementView disables
		// the button again, so the next final reading can show it.
		if (assignButton.isEnabled())
		{
			return;
		}
		
		assignButton.setEnabled(true);
		assignButton.setVisibility(View.VISIBLE);
	}

	private void sendMeasurement() {
        progressDialog = LoadingDialog.show(getActivity(), null, false);
        final Date calendar = new Date();
        // The timestamp is taken when the user assigns the reading, not when the scale produced
        // it; profile must already be set by the chooser result.
        Dao.babyScale().postMeasurement(getActivity(), calendar, babyScaleData, feedingInfo, selectedBehaviours, "Connected Device", profile, new DataOperationListener() {
			@Override
			public void onDataError(Object data) {
				super.onDataError(data);
				dismissProgressDialog();
			}
			
			@Override
			public void onDataSuccess(Object data) {
				super.onDataSuccess(data);
				// The result is then used in order: the profile values are updated from
				// babyScaleData, the dialog is dismissed, and resetMeasurementView clears the
				// screen for a new weighing.
				MixpanelTracker.getInstance().trackProfileEvent("MEASURE_DEVICE_MYBABYSCALE", profile.getId());
				updateProfileMeasures(profile);
                dismissProgressDialog();
                Toast.makeText(getActivity(), R.string.general_measurement_send_succesfully, Toast.LENGTH_SHORT).show();
                resetMeasurementView();

				if (getActivity() instanceof BabyScaleMainActivity) {
					((BabyScaleMainActivity) getActivity()).requestEvents(new Date(),false);
				}
			}

		});
    }
	
	private void registerScaleListener() {
		scaleConnection.setListener(new BabyScaleBleManager.BabyScaleListener() {
			@Override
			public void onConnected() {
                // The scale's connection callback routes into onScaleDisconnected, which stops the
                // Bluetooth icon blinking, sets connectionLost and starts the baby animations.
                onScaleDisconnected();
			}
			
			@Override
			public void onDataReceived(BabyScaleData data) {
				displayMeasurement(data);
			}
			@Override
			public void onDisconnected() {
                // The blink is cancelled and started again so it restarts from its first frame
                // rather than going on mid-cycle.
                restartBlink();
                connectionLost = false;
			}
		});
	}
	
	private void startAnimations() {
		// Checking both animators stops start() from restarting animations that are already
		// running, which would make the image jump back to its start values.
		if (rockAnimator.isRunning() || bounceAnimator.isRunning())
		{
			return;
		}
		bounceAnimator.start();
		rockAnimator.start();
	}
	private void restartBlink()
    {
       blinkAnimator.cancel();
        blinkAnimator.start();
    }
	private void stopAnimations() {
		bounceAnimator.cancel();
		rockAnimator.cancel();
	}
	
	private String formatWeight(double weightMeasurement) {
		// Zero or negative weights show a placeholder: 3.456 becomes "3.46 " plus the unit label,
		// and 0 becomes "_ " plus the label; the number uses the device locale, so the decimal
		// separator may be a comma.
		if (weightMeasurement > 0) {
			return String.format(getResources().getConfiguration().locale, "%.2f",
					weightMeasurement) + " " + Units.weight().getLabel();
		} else {
			return "_ " + Units.weight().getLabel();
		}
	}
	
	private void displayMeasurement(final BabyScaleData data) {
        // Posted to the main looper so every view change below runs on the UI thread, whatever
        // thread the scale listener calls from.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
         		UnitValue unit = Units.weight();
                unit.setValueAndFormat(data.getBodyWeight());
                // The weight is passed through the selected weight unit first, so the text shows
                // the value in the user's unit.
                double bodyWeight = unit.getValue();
                String bodyWeightString = formatWeight(bodyWeight);
				if (measurementDone)
				{
					// The screen is reset before the new text is set; resetMeasurementView writes
					// a label into measureText, which would otherwise replace the new weight.
					resetMeasurementView();
				}
                measureText.setText(bodyWeightString);
				babyScaleData = data;
				startAnimations();
				if (data.isFinal())
				{
					onMeasurementFinal();
				}
            }
        });


	}
	
	private void updateProfileMeasures(ProfileListResponse profile) {
		ProfileListResponse activeProfile = Dao.profile().getCurrentProfile();
		// The refresh flag is saved even when the chosen profile is not the active one; the active
		// profile's values change only when the ids match.
		Dao.profile().saveRefreshFlag(true);
		
		if (activeProfile.getId().equals(profile.getId())) {
			if (babyScaleData.getBodyWeight() > 0) {
				// Weight is stored as received, while height goes through the length unit's
				// setFromSelectedUnit before it is saved as a float.
				activeProfile.setSVWeight(babyScaleData.getBodyWeight());
			}
			
			if (babyScaleData.getBodyHeight() > 0) {
				UnitValue unit = Units.length();
				unit.setFromSelectedUnit(babyScaleData.getBodyHeight());
				activeProfile.setSVHeight((float) unit.getValue());
			}
		}
		
	}

    private void onScaleDisconnected() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                blinkAnimator.cancel();
                // Cancelling leaves the icon at whatever alpha the animation had reached, so full
                // opacity is set again to show a steady icon.
                bluetoothIcon.setAlpha(1);
                connectionLost = true;
                startAnimations();
            }
        });

    }
	
	private void createAnimators()
	{
		// The image moves down by 0 to 10 px over 1200 ms after a 700 ms delay, then back up,
		// forever; the rotation swings from -1.2 to 1.2 degrees over 1800 ms.
		bounceAnimator = ObjectAnimator.ofFloat(babyTopImage, "translationY", 0, VALUE_10);
		bounceAnimator.setDuration(VALUE_1200);
		bounceAnimator.setStartDelay(VALUE_700);
		bounceAnimator.setRepeatMode(ValueAnimator.REVERSE);
		bounceAnimator.setRepeatCount(ValueAnimator.INFINITE);
		
		rockAnimator = ObjectAnimator.ofFloat(babyTopImage, "rotation", VALUE_1_2_NEGATIV, VALUE_1_2);
		rockAnimator.setDuration(VALUE_1800);
		rockAnimator.setRepeatMode(ValueAnimator.REVERSE);
		rockAnimator.setRepeatCount(ValueAnimator.INFINITE);
	}
	private ObjectAnimator createBlinkAnimator()
    {
                // The icon's alpha fades between 0.2 and 1 over 700 ms each way, so a full blink
                // cycle lasts 1400 ms after the first 700 ms delay.
                ObjectAnimator blinkAnimator =ObjectAnimator.ofFloat(bluetoothIcon, "alpha", 0.2f, 1f);
                blinkAnimator.setDuration(VALUE_700);
                blinkAnimator.setStartDelay(VALUE_700);
                blinkAnimator.setRepeatMode(ValueAnimator.REVERSE);
                blinkAnimator.setRepeatCount(ValueAnimator.INFINITE);
                return blinkAnimator;
    }
	
	@Override
	protected int getLayoutId() {
		return R.layout.babyscale_measure_fragment;
	}
	@Override
	protected void init() {
        scaleConnection = new BabyScaleBleManager(getActivity());
	}
	@Override
	protected void linkUI() {
		super.linkUI();
		bluetoothIcon = (ImageView) views.get(R.id.iv_bluetooth);
		measureText = views.getTextView(R.id.txt_measure);
		measurementDetails = (BabyScaleMeasurementDetailsView) views.get(R.id.measurement_details);
		assignButton = (Button) views.get(R.id.btn_assign_to);
		babyTopImage = views.getImageView(R.id.imv_baby_top);
		measureText.setTypeface(Typeface.DEFAULT_BOLD);
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == Activity.RESULT_OK) {
			if (requestCode == ADD_DATA_RC) {
				// The extras are read under each class's simple name, the same keys as in the
				// intent that showActivityForResult builds for the entry screen.
				babyScaleData = (BabyScaleData) data.getSerializableExtra(BabyScaleData.class.getSimpleName());
				feedingInfo = (FeedingInfo) data.getSerializableExtra(FeedingInfo.class.getSimpleName());
				selectedBehaviours = data.getStringArrayListExtra(BEHAVIOURS_KEY);
				// After details are entered, the "add details" link is replaced by the details
				// view, which then shows its own edit click target.
				views.get(R.id.tv_babyscale_add_details).setVisibility(View.GONE);
				measurementDetails.setData(babyScaleData, feedingInfo);
				measurementDetails.setVisibility(View.VISIBLE);
			}
			if (requestCode == CHOOSE_PROFILE) {
				profile = (ProfileListResponse) data.getSerializableExtra("selected_profile");
				sendMeasurement();
			}
		}

	}

	@Override
	protected void onCreateFinished() {
		super.onCreateFinished();
		getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // The blink animator must exist before restartBlink, and createAnimators must run before
        // viewReady is set, because later callbacks rely on both.
        blinkAnimator =createBlinkAnimator();
        restartBlink();
		babyScaleData = new BabyScaleData();
		assignButton.setEnabled(false);
		createAnimators();
        views.getTextView(R.id.txt_date).setText(DateUtils2.getOficialDateFormat(new Date()));
        viewReady = true;
		measureText.setText("_ " +Units.weight().getLabel());

	}

    @Override
    public void onDestroy() {
        super.onDestroy();
        connectionLost = false;
        // The scale is released and the view reset only when init created the manager; onDestroy
        // also clears connectionLost.
        if (scaleConnection != null) {
            scaleConnection.release();
			resetMeasurementView();
        }
        if (viewReady) {
            stopAnimations();
            blinkAnimator.cancel();
        }
    }

    @Override
	public void onPause() {
		super.onPause();
        // The BLE scan stops while paused and is started again in onResume only when
        // connectionLost is false.
        scaleConnection.stopBleCenter();
	}
	
	@Override
	public void onResume() {
		super.onResume();
        // scanning is only restarted when no scale is currently attached
        if (connectionLost)
        {
            blinkAnimator.cancel();
        }
        else {
            scaleConnection.startScanning();
        }

	}
	
	@Override
	protected void setListeners() {
		registerScaleListener();
		views.get(R.id.tv_babyscale_add_details).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				showActivityForResult(BabyScaleEnterDataActivity.class, ADD_DATA_RC, babyScaleData, selectedBehaviours);
			}
		});
		views.get(R.id.btn_assign_to).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				int color = ProfileChooserActivity.getColorId(getActivity());
				Intent intent = new Intent(getActivity(), ProfileChooserActivity.class);
				intent.putExtra("color", color);
				intent.putExtra("MODULE", Module.BABYSCALE);
				startActivityForResult(intent, CHOOSE_PROFILE);
			}
		});
		measurementDetails.setEditClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The entry screen gets whichever of babyScaleData and feedingInfo are present,
				// with the behaviours; if both are null, nothing opens.
				if (babyScaleData != null && feedingInfo != null)
					showActivityForResult(BabyScaleEnterDataActivity.class, ADD_DATA_RC, babyScaleData, feedingInfo, selectedBehaviours);
				if (babyScaleData != null && feedingInfo == null)
					showActivityForResult(BabyScaleEnterDataActivity.class, ADD_DATA_RC, babyScaleData, selectedBehaviours);
				if (babyScaleData == null && feedingInfo != null)
					showActivityForResult(BabyScaleEnterDataActivity.class, ADD_DATA_RC, feedingInfo, selectedBehaviours);
			}
		});
	}

    public void resetMeasurementView() {
        if (viewReady) {
			measurementDone = false;
			assignButton.setEnabled(false);
            assignButton.setVisibility(View.GONE);
            // Puts the screen back to the waiting state: details and assign button hidden, label
            // text shown, animations running, and behaviours cleared.
            views.get(R.id.tv_babyscale_add_details).setVisibility(View.GONE);
            views.get(R.id.measurement_details).setVisibility(View.GONE);
            measureText.setText(R.string.babyscale_measurement_label);
            startAnimations();
            views.get(R.id.baby_container).setVisibility(View.VISIBLE);
            selectedBehaviours.clear();
		}
    }

    @Override
	public Bus getBus() {
		// Casts without a check, so this fragment must be hosted by BabyScaleMainActivity when the
		// bus is requested.
		return ((BabyScaleMainActivity) getActivity()).getBus();
	}

    protected void dismissProgressDialog() {
        // The dialog is null until the first send, so the check guards every call made before
        // sendMeasurement.
        if (null == progressDialog) {
            return;
        }
        if (progressDialog.isShowing() == false) {
            return;
        }
        progressDialog.dismiss();
    }

	public void onMeasurementFinal() {
		measurementDone = true;
		// The shown date is refreshed to the moment of the final reading; the animations stop and
		// the assign button appears.
		views.getTextView(R.id.txt_date).setText(DateUtils2.getOficialDateFormat(new Date()));
		views.get(R.id.baby_container).setVisibility(View.GONE);
		views.get(R.id.tv_babyscale_add_details).setVisibility(View.VISIBLE);
		showAssignButton();
		stopAnimations();
	}
}
