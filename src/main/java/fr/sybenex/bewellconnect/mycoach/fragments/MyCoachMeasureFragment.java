/*
 * Shows live pedometer readings (steps, calories, distance, heart rate, battery) and the time
 * since the last sync, driven by events from a bus that the fragment joins in onStart and leaves
 * in onStop. After a sync ends, startMeasurement puts the tracker into real-time mode: a Pedometer
 * is told once, while a PedometerVF is told again every 10 seconds through a main-thread Handler
 * loop that stopPolling cancels. Each real-time event rewrites the counters and goal progress, and
 * lastSteps keeps the latest step count so the goal can be redrawn when the page becomes visible.
 * connectedDeviceHash is set when a sync starts and lets onResume notice that a different device
 * object is now held, so it can rebuild its controller.
 */
package fr.sybenex.bewellconnect.mycoach.fragments;

import android.bluetooth.BluetoothGatt;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.squareup.otto.Subscribe;

import com.dralerio.utils.Logs;

import fr.sybenex.bewellconnect.R;
import fr.sybenex.bewellconnect.goals.activity.GoalsCalculator;
import fr.sybenex.bewellconnect.goals.activity.GoalsRepositoryImpl;
import fr.sybenex.bewellconnect.connection.PedometerDeviceHolder;
import fr.sybenex.bewellconnect.connection.SyncManager;
import fr.sybenex.bewellconnect.connection.sync.PedometerControllerFactory;
import fr.sybenex.bewellconnect.pedometer.holders.StartSyncEvent;
import fr.sybenex.bewellconnect.pedometer.holders.PedometerRealTimeData;
import fr.sybenex.bewellconnect.pedometer.holders.EndWithSuccessSyncEvent;
import fr.sybenex.bewellconnect.pedometer.holders.RemoveTrackerEvent;
import fr.sybenex.bewellconnect.pedometer.holders.EndWithFailSyncEvent;
import fr.sybenex.bewellconnect.pedometer.holders.BatteryLevel;
import fr.sybenex.bewellconnect.pedometer.queue.PedometerCommandQueue;
import fr.sybenex.bewellconnect.mycoach.data.holders.PedometerType;
import fr.sybenex.bewellconnect.mycoach.data.logic.CoachLogic;
import fr.sybenex.bewellconnect.settings.units.UnitFormat;
import fr.sybenex.bewellconnect.settings.units.converters.ConverterFactory;
import fr.sybenex.bewellconnect.common.bus.BusProvider;
import fr.sybenex.bewellconnect.zbase.data.Dao;
import fr.sybenex.bewellconnect.zbase.fragments.BaseEventBusFragment;
import fr.sybenex.bewellconnect.zbase.fragments.OnPageSelectedListener;

import java.util.Date;

import prideno.fr.bleframework.device.GenericDevice;
import prideno.fr.bleframework.device.pedometer.pedometer.Pedometer;
import prideno.fr.bleframework.device.pedometer.pedometerVF.PedometerVF;
import prideno.fr.bleframework.event.common.BLEDeviceStateEvent;

public class MyCoachMeasureFragment extends BaseEventBusFragment implements OnPageSelectedListener {

	/**
	 * Constants
	 */
	public static final String TAG = MyCoachMeasureFragment.class.getSimpleName();

	/**
	 * Scales the device's distance before the unit converter runs, when the distance setting is 6;
	 * for example, 2500 becomes 2.5.
	 */
	private static final double M_TO_KM = 0.001;
	/**
	 * The device's calorie count is multiplied by this and the product is cast to int, so 12345
	 * shows as 12 with the fraction dropped.
	 */
	private static final float CAL_TO_KCAL = 0.001f;
	/*
		Conversion
	 */
	private static final int KM_TO_M = 1000;
	/**
	 * Imperial
	 */
	private static final int IMPERIAL_DECIMALS = 2;

	/**
	 * Delay in milliseconds between real-time requests sent to a PedometerVF while polling runs.
	 */
	private static final long TIME_RETRY_REAL_TIME = 10000;

	private int goalSteps;
	private int goalProgress;
	private Animation pulseAnimation;

	private ImageView heartImage;
	private boolean heartRateActive;
	private long lastHeartRate;

	private int pulseDuration;
	/**
	 * Hash of the device held when the last sync started. It stays -1 until a StartSyncEvent is
	 * seen, and -1 turns off the device-swap check in onResume.
	 */
	private int connectedDeviceHash = -1;
	/**
	 * Created lazily in onResume with the device held at that moment, then reused.
	 */
	private PedometerCommandQueue pendingCommands;
	/**
	 * Set only by startMeasurement and cleared only when onResume handles a swapped device;
	 * onResume and onPause use it to decide whether to resume or pause real-time reading.
	 */
	private boolean realTimeStarted;
	/**
	 * Null until onCreateFinished sets it to 0; setMenuVisibility skips the goal refresh while it
	 * is null.
	 */
	private Integer lastSteps;

	private Handler handler;
	private Runnable realTimeRunnable;

	private TextView distanceUnitText;

	public MyCoachMeasureFragment() {
		// Bound to the main looper, so the polling runnable runs on the UI thread and may touch
		// views.
		handler = new Handler(Looper.getMainLooper());
		goalSteps = 10000;
		goalProgress = 0;
		heartRateActive = false;
		realTimeStarted = false;
		lastHeartRate = -1;
	}

	@Override
	protected int getLayoutId() {
		return R.layout.mycoach_measure_fragment;
	}

	@Override
	protected void linkUI() {
		super.linkUI();

		heartImage = views.getImageView(R.id.img_heart);
		views.getRelativeLayout(R.id.rl_heartrate_container);
		distanceUnitText = views.getTextView(R.id.txt_distance_unit);
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		Logs.d(TAG, "onAttach");
	}

	@Override
	protected void onCreateFinished() {
		super.onCreateFinished();

		lastSteps = 0;
		loadGoalSteps();
		// Starts with the not-connected text and 0 progress; updateSyncText below may overwrite
		// the sync text.
		showNotConnectedState();
		updateSyncText();
		updateDistanceUnit();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Stops the real-time loop so it no longer fires once the views are gone.
		stopPolling();
	}

	@Override
	public void onDetach() {
		super.onDetach();
		Logs.d(TAG, "onDetach");
	}

	@Subscribe
	public void onEndWithFailSyncEvent(EndWithFailSyncEvent data) {

		Logs.d(TAG, "onEndWithFailSyncEvent");
		views.getTextView(R.id.txt_sync).setText(R.string.mycoach_sync_in_failed);
		// Real-time mode restarts even after a failed sync; the failure text stays until a
		// real-time event refreshes the sync text.
		restartMeasurement(false);
	}

	@Subscribe
	public void onEndWithSuccesSyncEvent(EndWithSuccessSyncEvent data) {
		Logs.d(TAG, "onEndWithSuccesSyncEvent");
		updateSyncText();
		restartMeasurement(true);
	}

	@Override
	public void onPageSelected(int position) {
		updateSyncText();
	}

	@Override
	public void onPause() {
		super.onPause();
		GenericDevice device = PedometerDeviceHolder.getInstance().getDevice();
		// Only a PedometerVF has the Handler loop, so a Pedometer's real-time mode is not stopped
		// here. While realTimeStarted is still set, onResume restarts the loop through
		// startMeasurement.
		if (realTimeStarted && device instanceof PedometerVF) {
			stopPolling();
		}
	}

	@Subscribe
	public void onPedometerEvent(BLEDeviceStateEvent event) {

		// A connection state of 4 stops polling and greys out the heart rate; the connected state
		// is only logged.
		if (event.getConnectionState() == 4) {
			Logs.d(TAG, "onPedometerEvent - DISCONNECTED ");
			stopPolling();
			resetHeartRateView();
		} else if (event.getConnectionState() == BluetoothGatt.STATE_CONNECTED) {
			Logs.d(TAG, "onPedometerEvent - CONNECTED ");
		}
	}

	@Subscribe
	public void onRemoveTracker(RemoveTrackerEvent data) {

		Logs.d(TAG, "onRemoveTracker");
		views.getTextView(R.id.txt_sync).setText(R.string.mycoach_tracker_not_connected);
		stopPolling();
		resetHeartRateView();
		// Passing false with -1 hides the battery icon.
		updateBatteryLevel(false, -1);
	}

	@Override
	public void onResume() {
		super.onResume();
		Logs.d(TAG, "onResume()");
		GenericDevice device = PedometerDeviceHolder.getInstance().getDevice();

		// Clears all readings when no device is held, when the device has no connection, or when
		// the held device object differs from the one recorded at sync start.
		if ((device == null || !device.hasConnection())
				|| (device != null && connectedDeviceHash != -1 && device.hashCode() != connectedDeviceHash)) {
			resetHeartRateView();
			updateBatteryLevel(false, -1);
			views.getTextView(R.id.txt_bpm_value).setText(getString(R.string.mycoach_bpm_no_value));
			views.getTextView(R.id.txt_kcal_burned).setText(getString(R.string.mycoach_no_value));
			views.getTextView(R.id.txt_distance).setText(getString(R.string.mycoach_no_value));
			views.getTextView(R.id.txt_steps).setText(getString(R.string.mycoach_no_value));
			// For a swapped device, builds a fresh controller, adopts its hash and clears
			// realTimeStarted, then returns before real-time mode is resumed or the sync text is
			// refreshed.
			if (device != null && connectedDeviceHash != -1 && device.hashCode() != connectedDeviceHash) {

				PedometerControllerFactory.createNewPedometerController(device);
				connectedDeviceHash = device.hashCode();
				realTimeStarted = false;
				return;
			}
		}

		// Only a device reporting the GATT connected state gets its heart-rate view and real-time
		// mode resumed.
		if (device != null && device.hasConnection() && device.getConnectionState() == BluetoothGatt.STATE_CONNECTED) {
			PedometerType deviceType = PedometerType.getByName(device.getBleDevice().getName());

			// Only the heart-rate model keeps its last reading; other models show the disabled
			// circle.
			if (deviceType != PedometerType.PEDOMETER_V2_HR) {
				resetHeartRateView();
			} else if (deviceType == PedometerType.PEDOMETER_V2_HR) {
				showLastHeartRate();
			}

			if (pendingCommands == null) {
				pendingCommands = new PedometerCommandQueue(PedometerDeviceHolder.getInstance().getDevice());
			}

			// Real time resumes only if it was running before. The battery request is queued
			// first, and startMeasurement runs once the queue empties.
			if (realTimeStarted) {
				PedometerCommandQueue.Command command = new PedometerCommandQueue.Command() {
					@Override
					public void execute() {
						// Reads the device again at execution time and sends the battery request
						// through whichever API its type offers; any other type sends nothing.
						GenericDevice genericDevice = PedometerDeviceHolder.getInstance().getDevice();
						if (genericDevice instanceof Pedometer) {
							((Pedometer) genericDevice).getBatteryInfo();
						} else if (genericDevice instanceof PedometerVF) {
							((PedometerVF) genericDevice).getCommandProvider().getBatteryInfo();
						}
					}
				};
				pendingCommands.start(new PedometerCommandQueue.CommandCallback() {
					@Override
					public void onQueueEmpty() {
						startMeasurement();
					}
				}, command);
			}
		}
		updateSyncText();
	}

	@Override
	public void onStart() {
		super.onStart();
		// Subscriptions are live only between onStart and onStop, so events fired while the
		// fragment is stopped are not shown.
		BusProvider.getBus().register(this);
	}

	@Subscribe
	public void onStartRealTime(PedometerRealTimeData data) {
		Logs.d(TAG, "onStartRealTime= " + data.toString());

		updateSyncText();
		views.getTextView(R.id.txt_steps).setText(Long.toString(data.getStep()));
		updateGoalProgress(data.getStep());
		// Kept so setMenuVisibility can redraw progress without waiting for the next event.
		lastSteps = (int) data.getStep();

		PedometerType deviceType = PedometerType.getByName(PedometerDeviceHolder.getInstance().getDevice().getBleDevice().getName());

		views.getTextView(R.id.txt_kcal_burned).setText(String.valueOf((int) (data.getCalorie() * CAL_TO_KCAL)));

		// Setting 6 converts the scaled distance and formats it with two decimals, which matches
		// the mi label from updateDistanceUnit; any other setting shows the raw device value.
		if (Dao.settings().getDistanceUnit() == 6) {
			views.getTextView(R.id.txt_distance).setText(String.valueOf(UnitFormat.format(ConverterFactory.getInstance().getConverter("distance").convert(data.getDistance() * M_TO_KM,
					5, 6), IMPERIAL_DECIMALS)));
		} else {
			views.getTextView(R.id.txt_distance).setText(Long.toString(data.getDistance()));
		}

		// Heart rate is handled only for the heart-rate model and only when the pulse is not -1. A
		// positive pulse is shown, animated and stored in lastHeartRate; zero or another
		// non-positive value falls back to the stored one.
		if (data.getHeartRatePulse() != -1 && deviceType == PedometerType.PEDOMETER_V2_HR) {
			if (!heartRateActive && data.getHeartRatePulse() > 0) {
				showHeartRate(data.getHeartRatePulse());
			}

			if (data.getHeartRatePulse() > 0) {
				views.getTextView(R.id.txt_bpm_value).setText(String.valueOf(data.getHeartRatePulse()));
				showHeartRate(data.getHeartRatePulse());
				lastHeartRate = data.getHeartRatePulse();
			} else {
				showLastHeartRate();
			}
		} else if (heartRateActive) {
			// A reading without heart rate turns off a heart-rate view that was active.
			resetHeartRateView();
		}
	}

	@Subscribe
	public void onStartSyncEvent(StartSyncEvent data) {
		Logs.d(TAG, "onStartSyncEvent");
		views.getTextView(R.id.txt_sync).setText(R.string.mycoach_sync_in_progress);
		if (PedometerDeviceHolder.getInstance().getDevice() != null) {
			// Recorded so onResume can tell whether the held device was replaced since this sync
			// began.
			connectedDeviceHash = PedometerDeviceHolder.getInstance().getDevice().hashCode();
		}
	}

	@Override
	public void onStop() {
		super.onStop();
		BusProvider.getBus().unregister(this);
	}

	@Subscribe
	public void onUpdateBatteryLevel(BatteryLevel data) {
		Logs.d(TAG, "onUpdateBatteryLevel= " + data.getLevel());
		updateBatteryLevel(true, data.getLevel());
	}

	@Override
	protected void setListeners() {
		super.setListeners();
	}

	@Override
	public void setMenuVisibility(boolean menuVisible) {
		super.setMenuVisibility(menuVisible);
		// The parent passes page visibility on to this method. When the page becomes visible, the
		// goal is reloaded from the profile and progress is redrawn from the last step count.
		if (menuVisible && lastSteps != null) {
			loadGoalSteps();
			updateGoalProgress(lastSteps);
		}
	}

	private void resetHeartRateView() {
		views.getRelativeLayout(R.id.rl_heartrate_container).setBackgroundResource(R.drawable.circle_coach_heartrate_disabled);
		views.getTextView(R.id.txt_bpm_value).setText(getString(R.string.mycoach_bpm_no_value));
		// Clearing the flag lets the next positive pulse in onStartRealTime switch the view back
		// on.
		heartRateActive = false;
		stopPulseAnimation();
	}

	private void showLastHeartRate() {
		// lastHeartRate starts at -1, so nothing is shown until a positive pulse has been stored.
		if (lastHeartRate > -1) {
			views.getTextView(R.id.txt_bpm_value).setText(String.valueOf(lastHeartRate));
			showHeartRate(lastHeartRate);
		}
	}

	private void startRealTimePolling() {
		// The runnable is built once and reused, so removeCallbacks can find it later.
		if (realTimeRunnable == null) {
			realTimeRunnable = new Runnable() {
				@Override
				public void run() {
					if (!SyncManager.getInstance().isSyncing()) {
						GenericDevice device = PedometerDeviceHolder.getInstance().getDevice();
						if (device instanceof PedometerVF) {
							startDeviceRealTime((PedometerVF) device);
						}
					}
					// Reschedules even while a sync is running, so polling carries on by itself
					// once the sync ends.
					handler.postDelayed(this, TIME_RETRY_REAL_TIME);
				}
			};
		}
		// Removing before posting keeps a single chain of runs, even when startMeasurement is
		// called twice.
		handler.removeCallbacks(realTimeRunnable);
		handler.post(realTimeRunnable);
	}

	private void stopPulseAnimation() {
		heartImage.clearAnimation();
		heartImage.animate().cancel();
	}

	private void stopPolling() {
		handler.removeCallbacks(realTimeRunnable);
		// Also clears anything else posted to this fragment's own handler.
		handler.removeCallbacksAndMessages(null);
	}

	private void updateGoalProgress(float steps) {
		// goalSteps holds the last loaded goal, which is 10000 by default.
		goalProgress = CoachLogic.getGoalProgress(goalSteps, steps);
		views.getTextView(R.id.txt_goals).setText(getString(R.string.mycoach_goals_day, goalSteps));
		updateGoalViews(goalProgress);
	}

	private void showHeartRate(long heartRatePulse) {
		views.getRelativeLayout(R.id.rl_heartrate_container).setBackgroundResource(R.drawable.circle_coach_heartrate_enabled);
		heartRateActive = true;
		updatePulseAnimation(heartRatePulse);
	}

	private void startDeviceRealTime(PedometerVF device) {
		device.getCommandProvider().startRealTimeMode();
	}

	private void updateBatteryLevel(boolean isPedometerConnected, int batteryLevel) {

		// A level of 0 or below, or a missing connection, hides the icon.
		if (isPedometerConnected && batteryLevel > 0) {

			views.getImageView(R.id.iv_battery_level).setVisibility(View.VISIBLE);

			GenericDevice device = PedometerDeviceHolder.getInstance().getDevice();
			PedometerType deviceType = PedometerType.getByName(device.getBleDevice().getName());

			Logs.d("DEBUG", "Battery level = " + batteryLevel);
			// The V2 models are mapped on a 0 to 100 scale and V1 on a 0 to 10 scale; any other
			// type keeps the image already shown.
			if (deviceType == PedometerType.PEDOMETER_V2 || deviceType == PedometerType.PEDOMETER_V2_HR) {
				showV2BatteryIcon(batteryLevel);
			} else if (deviceType == PedometerType.PEDOMETER_V1) {
				showV1BatteryIcon(batteryLevel);
			}
		} else {
			views.getImageView(R.id.iv_battery_level).setVisibility(View.GONE);
		}
	}

	/**
	 * The rate is in beats per minute. 60 bpm gives a 1000
	 * ms period and 75 bpm gives 800 ms. Callers only pass positive values, so the division never
	 * sees zero. The animation is loaded once and then only re-timed.
	 */
	private void updatePulseAnimation(long beatsPerMinute) {
		if (heartImage.getAnimation() == null) {
			pulseAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.pulse2);
			heartImage.startAnimation(pulseAnimation);
		}
		// One beat per period, in milliseconds
		pulseDuration = (int) (60.0f / beatsPerMinute * 1000.0f);
		pulseAnimation.setDuration(pulseDuration);
		heartImage.startAnimation(pulseAnimation);
	}

	private void restartMeasurement(boolean keepActual) {

		startMeasurement();
	}

	private void updateGoalViews(int progress) {
		views.getProgressBar(R.id.pb_goal).setProgress(progress);
		views.getTextView(R.id.txt_goal_status).setText(Integer.toString(progress) + "%");
	}

	private void showV1BatteryIcon(int batteryLevel) {
		Logs.d(TAG, "V1 batteryLevel=" + batteryLevel);
		// V1 bands: 1 to 2 empty, 3 to 4 quarter, 5 to 6 half, 7 to 8 three quarters, 9 to 10
		// full. For example, 6 gives the half icon; values above 10 change nothing.
		if (batteryLevel <= 2) {
			views.getImageView(R.id.iv_battery_level).setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.ic_coach_battery_empty));
		} else if (batteryLevel >= 3 && batteryLevel <= 4) {
			views.getImageView(R.id.iv_battery_level).setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.ic_coach_battery_25));
		} else if (batteryLevel >= 5 && batteryLevel <= 6) {
			views.getImageView(R.id.iv_battery_level).setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.ic_coach_battery_50));
		} else if (batteryLevel >= 7 && batteryLevel <= 8) {
			views.getImageView(R.id.iv_battery_level).setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.ic_coach_battery_75));
		} else if (batteryLevel >= 9 && batteryLevel <= 10) {
			views.getImageView(R.id.iv_battery_level).setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.ic_coach_battery_100));
		}
	}

	private void showV2BatteryIcon(int batteryLevel) {
		Logs.d(TAG, "V2 batteryLevel=" + batteryLevel);
		// V2 bands: up to 15 empty, 16 to 35 quarter, 36 to 65 half, 66 to 85 three quarters, 86
		// to 100 full. For example, 50 gives the half icon; values above 100 change nothing.
		if (batteryLevel <= 15) {
			views.getImageView(R.id.iv_battery_level).setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.ic_coach_battery_empty));
		} else if (batteryLevel >= 16 && batteryLevel <= 35) {
			views.getImageView(R.id.iv_battery_level).setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.ic_coach_battery_25));
		} else if (batteryLevel >= 36 && batteryLevel <= 65) {
			views.getImageView(R.id.iv_battery_level).setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.ic_coach_battery_50));
		} else if (batteryLevel >= 66 && batteryLevel <= 85) {
			views.getImageView(R.id.iv_battery_level).setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.ic_coach_battery_75));
		} else if (batteryLevel >= 86 && batteryLevel <= 100) {
			views.getImageView(R.id.iv_battery_level).setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.ic_coach_battery_100));
		}
	}

	private void startMeasurement() {

		// Set before the device check, so onResume tries to resume real time later even if no
		// device is held now.
		realTimeStarted = true;

		GenericDevice device = PedometerDeviceHolder.getInstance().getDevice();
		if (device != null) {

			// A new controller is built for the device each time measurement starts.
			PedometerControllerFactory.createNewPedometerController(device);

			// A Pedometer is switched into real-time mode once; a PedometerVF is asked again on
			// every polling tick.
			if (device instanceof Pedometer) {
				((Pedometer) device).startRealTimeMode();
			} else if (device instanceof PedometerVF) {
				startRealTimePolling();
			}
		}
	}

	private void updateSyncText() {

		if (SyncManager.getInstance().isSyncing()) {
			views.getTextView(R.id.txt_sync).setText(R.string.mycoach_sync_in_progress);
		} else {

			String messageAboutTime = getString(R.string.mycoach_last_sync_message) + " ";
			long actualTime = new Date().getTime();
			long lastSyncTime;

			if (Dao.coach().getLastSyncedDay() != null) {
				lastSyncTime = Dao.coach().getLastSyncedDay().getTime();
			} else {
				// With no recorded sync, lastSyncTime is 0, and the not-connected text set here is
				// replaced by the dash message below whenever the final guard passes.
				views.getTextView(R.id.txt_sync).setText(R.string.mycoach_tracker_not_connected);
				lastSyncTime = 0;
			}

			long difference = actualTime - lastSyncTime;
			// Integer division truncates each unit. For example, 90 minutes since the last sync
			// gives minutes 90, hours 1 and days 0, so the hours message shows 1.
			int minutes = (int) (difference / (60 * 1000));
			int hours = (int) (difference / (60 * 60 * 1000));
			int days = (int) (difference / (24 * 60 * 60 * 1000));

			String syncText;

			if (lastSyncTime == 0) {
				syncText = messageAboutTime + "-";
			} else if (days > 30) {
				syncText = messageAboutTime + getString(R.string.mycoach_plus_one_month_ago).toLowerCase();
			} else if (days > 0) {
				syncText = messageAboutTime + getString(R.string.mycoach_days_ago, days).toLowerCase();
			} else if (hours > 0) {
				syncText = messageAboutTime + getString(R.string.mycoach_hours_ago, hours).toLowerCase();
			} else {

				// Anything under 2 minutes, including 0, uses the one-minute message.
				if (minutes > 1) {
					syncText = messageAboutTime + getString(R.string.mycoach_minutes_ago, minutes).toLowerCase();
				} else {
					syncText = messageAboutTime + getString(R.string.mycoach_one_minute_ago);
				}
			}

			// Guards against the fragment being detached, or its views not bound, when this runs
			// from an event or a page change.
			if(views!=null && views.getTextView(R.id.txt_sync)!=null && getActivity()!=null)
				views.getTextView(R.id.txt_sync).setText(syncText);
		}
	}

	private void loadGoalSteps() {
		// Without a step goal, the previous goal is kept, which starts at 10000 steps.
		GoalsCalculator goalsCalculator = new GoalsRepositoryImpl(Dao.profile().getCurrentProfile());
		if (goalsCalculator.getStepGoal() != null) {
			goalSteps = goalsCalculator.getStepGoalAmount();
		}
	}

	private void updateDistanceUnit() {
		// The label uses the same setting test as the distance value in onStartRealTime.
		if (Dao.settings().getDistanceUnit() == 6) {
			distanceUnitText.setText(getString(R.string.mycoach_distance_m, getString(R.string.unit_mi)));
		} else{
			distanceUnitText.setText(getString(R.string.mycoach_distance_m, getString(R.string.mycoach_meters)));
		}
	}

	private void showNotConnectedState() {
		views.getTextView(R.id.txt_sync).setText(getString(R.string.mycoach_tracker_not_connected));
		updateGoalProgress(0.0f);
	}
}
