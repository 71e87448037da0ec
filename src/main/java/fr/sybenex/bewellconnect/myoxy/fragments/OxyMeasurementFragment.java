/*
 * Finds a Bluetooth LE pulse oximeter, connects to it, shows its live SpO2 and pulse, and lets the
 * user save the last accepted pair. onCreateFinished sets up the handlers and registers on the app
 * bus and the BLE center bus. tryScanning then checks Bluetooth and permission before startScan
 * runs. A reachability event for an oximeter or FS20 stops the scan and connects, and state events
 * set the connected flag, which a repeating check reads so it can rescan. Readings arrive through
 * onOximeterEvent or onDeviceData and pass through showMeasurement, which stores the values the
 * assign button saves, either directly in check-up mode or through the profile chooser result.
 * Visibility and pause/resume callbacks start and stop scanning through the resumeScanning /
 * stopScanningForGood pair, and onDestroyView tears down the BLE objects.
 */
package fr.sybenex.bewellconnect.myoxy.fragments;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.dralerio.utils.Logs;

import fr.sybenex.bewellconnect.R;
import fr.sybenex.bewellconnect.application.BWCApp;
import fr.sybenex.bewellconnect.application.MixpanelTracker;
import fr.sybenex.bewellconnect.common.bus.BusProvider;
import fr.sybenex.bewellconnect.util2.DateUtils2;
import fr.sybenex.bewellconnect.dashboard.controllers.modules.Module;
import fr.sybenex.bewellconnect.goals.MeasurementColor;
import fr.sybenex.bewellconnect.goals.heartrate.HeartRateGoals;
import fr.sybenex.bewellconnect.goals.oxygen.GoalGradingTable;
import fr.sybenex.bewellconnect.myoxy.addmanualdata.ManualDataSaver;
import fr.sybenex.bewellconnect.myoxy.addmanualdata.SaveResultListener;
import fr.sybenex.bewellconnect.myoxy.addmanualdata.OxyMeasurementSaver;
import fr.sybenex.bewellconnect.myoxy.data.holders.OxyHolder;
import fr.sybenex.bewellconnect.myoxy.info.OxygenInfoActivity;
import fr.sybenex.bewellconnect.myoxy.info.PulseInfoActivity;
import fr.sybenex.bewellconnect.myoxy.views.SeverityIndicator;
import fr.sybenex.bewellconnect.profile.activities.ProfileChooserActivity;
import fr.sybenex.bewellconnect.profile.data.holders.ProfileListResponse;
import fr.sybenex.bewellconnect.zbase.ble.GooglePlayServicesChecker;
import fr.sybenex.bewellconnect.zbase.ble.BluetoothStateMonitor;
import fr.sybenex.bewellconnect.zbase.ble.PermissionRequester;
import fr.sybenex.bewellconnect.zbase.data.Dao;
import fr.sybenex.bewellconnect.zbase.fragments.SubscriptionFragment;
import fr.sybenex.bewellconnect.zbase.permissions.MPermissions;

import com.squareup.otto.Subscribe;

import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import prideno.fr.bleframework.common.BLECenter;
import prideno.fr.bleframework.common.BLEContext;
import prideno.fr.bleframework.data.DeviceData;
import prideno.fr.bleframework.data.oximeter.OximeterData;
import prideno.fr.bleframework.device.DeviceFactory;
import prideno.fr.bleframework.device.GenericDevice;
import prideno.fr.bleframework.device.Oximeter;
import prideno.fr.bleframework.device.oximeter.OXI_FS20;
import prideno.fr.bleframework.event.common.BLEDeviceReachabilityEvent;
import prideno.fr.bleframework.event.common.BLEDeviceStateEvent;
import prideno.fr.bleframework.event.oximeter.OximeterEvent;

public class OxyMeasurementFragment extends SubscriptionFragment implements SaveResultListener
{

	public static final String TAG_FRAGMENT = "OxyMeasurementFragment";
	public static final String KEY_VALUE_OXYGEN_LEVEL = "KEY_VALUE_OXYGEN_LEVEL";
	public static final String KEY_VALUE_PULSE = "KEY_VALUE_PULSE";
	public static final String KEY_START_FROM_CHECKUP = "start_from_check_up";

	/**
	 * Marks pulse and oxygenLevel as empty; the assign button refuses to save while either holds
	 * it.
	 */
	private static final int NO_VALUE = -1;
	/**
	 * Extra key under which returnResult puts measureDate.
	 */
	private static final String KEY_DATE = "ckup_key_date";

	private static final int REQUEST_ENABLE_BT = 1234;
	/**
	 * Passed to setResult as the result code, not used as a request code here.
	 */
	private static final int REQUEST_CODE_TAKE_MEASUREMENT = 2018;

	private static final String TAG = OxyMeasurementFragment.class.getSimpleName();
	/**
	 * Delay in milliseconds between two runs of the connection check in scheduleConnectionCheck.
	 */
	private static final int CHECK_BLE_CONNECTION_TIMEOUT = 5000;

	/**
	 * Last accepted pulse; set only by an in-range reading in showMeasurement and cleared by
	 * resetMeasurementViews.
	 */
	private int pulse = NO_VALUE;

	private BluetoothStateMonitor bluetoothChecker;
	private ManualDataSaver manualDataPresenter;
	private BLECenter bleCenter;
	private Handler scanHandler;
	private String deviceAddress;
	private String deviceName;

	private int oxygenLevel = NO_VALUE;
	/**
	 * Time of the last accepted reading; until one arrives it holds the fragment's creation time.
	 */
	private Date measureDate = new Date();
	private ProfileListResponse profile;
	/**
	 * Set by connection state events and read by isDeviceMissing to decide whether the periodic
	 * check must rescan.
	 */
	private boolean connected = false;
	private GenericDevice device;
	/**
	 * Only onOximeterEvent reads this gate; disableMeasurement clears it and resumeScanning sets
	 * it again.
	 */
	private boolean active = true;
	/**
	 * True while a save started from the profile chooser result is running; onSuccess and
	 * onSaveError pick their branch from it and then clear it.
	 */
	private boolean savePending = false;
	/**
	 * Keeps resumeScanning and stopScanningForGood paired, so repeated onResume or visibility
	 * callbacks start or stop scanning only once.
	 */
	private boolean scanningRequested = false;
	/**
	 * Read from the arguments; it switches the button label, saves to the current profile without
	 * the chooser, and makes a successful save finish the activity with a result.
	 */
	private boolean startedFromCheckUp;
	private Handler checkHandler;

	/**
	 * Returns silently when bleCenter is null, i.e. before onCreateFinished or after
	 * onDestroyView; scanning starts only if permission is granted.
	 */
	private void requestPermissionAndScan()
	{
		if (bleCenter == null)
		{
			return;
		}

		GooglePlayServicesChecker.newPermissionRequester().requestPermission(getActivity(), new PermissionRequester.PermissionCallback()
		{
			@Override
			public void onGranted()
			{
				startScan();
			}
		});
	}

	/**
	 * Each run reposts itself before checking, so the check repeats every 5000 ms until
	 * checkHandler's callbacks are removed; when no device is connected it stops and restarts the
	 * scan.
	 */
	private void scheduleConnectionCheck()
	{
		if (checkHandler == null)
		{
			checkHandler = new Handler();
		}
		checkHandler.postDelayed(() ->
		{
			scheduleConnectionCheck();
			if (!isDeviceMissing()) return;
			stopScan();
			startScan();
		}, CHECK_BLE_CONNECTION_TIMEOUT);
	}

	private void restoreTouchEvents()
	{
		getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
	}

	/**
	 * True both before any device is found and after a disconnect or GATT failure.
	 */
	private boolean isDeviceMissing()
	{
		return device == null || !connected;
	}

	/**
	 * The caller finishes the activity afterwards, so the opener receives date, SpO2 and pulse
	 * together.
	 */
	private void returnResult()
	{
		Intent intent = new Intent();
		intent.putExtra(KEY_DATE, measureDate);
		intent.putExtra(KEY_VALUE_OXYGEN_LEVEL, oxygenLevel);
		intent.putExtra(KEY_VALUE_PULSE, pulse);
		getActivity().setResult(REQUEST_CODE_TAKE_MEASUREMENT, intent);
	}

	private void showFingerOffMessage()
	{
		views.getTextView(R.id.info_text_view).setVisibility(View.VISIBLE);
		views.getTextView(R.id.info_text_view).setText(R.string.oxy_error_finger_off);
	}

	private void openPulseInfo()
	{
		Intent intent = new Intent(getActivity(), PulseInfoActivity.class);
		intent.putExtra("MODULE_COLOR_KEY", Module.OXY);
		startActivity(intent);
	}

	/**
	 * Does nothing if the handler or BLE center is gone, the adapter is missing or off, or the
	 * fragment is detached. The scan mask ORs the oximeter and FS20 options, so one scan looks for
	 * both models.
	 */
	private void startScan()
	{
		Logs.d(TAG, "startScanning()");

		if (bleCenter == null || scanHandler == null) return;

		BluetoothManager manager = (BluetoothManager) BWCApp.getApp().getSystemService(Context.BLUETOOTH_SERVICE);
		BluetoothAdapter bluetoothAdapter = manager.getAdapter();
		if (bluetoothAdapter == null || !bluetoothAdapter.isEnabled() || !isAdded() || getActivity() == null)
		{
			return;
		}

		scanHandler.post(() ->
		{
			if (getActivity() == null) return;

			// Without location permission the posted task ends without scanning;
			// requestPermissionAndScan is the path that asks for it.
			if (MPermissions.hasLocationPermission(getActivity()))
			{
				if (bleCenter.isScanning())
				{
					bleCenter.stopBLEScan();
					// Drops every pending scanHandler task, including an earlier delayed restart,
					// so only the one 3000 ms restart below remains.
					scanHandler.removeCallbacksAndMessages(null);
					scanHandler.postDelayed(() -> bleCenter.startBLEScan(DeviceFactory.Device.OXIMETER.getScanOption() | DeviceFactory.Device.FS20.getScanOption()), 3000);
				} else
				{
					bleCenter.startBLEScan(DeviceFactory.Device.OXIMETER.getScanOption() | DeviceFactory.Device.FS20.getScanOption());
				}
			}
		});
	}

	private void stopScan()
	{
		Logs.d(TAG, "stopScanning()");
		if (bleCenter != null)
		{
			bleCenter.stopBLEScan();
		}
	}

	/**
	 * Acts only if resumeScanning ran since the last stop, so a pause followed by a hide stops
	 * just once.
	 */
	private void stopScanningForGood(String tag)
	{
		if (scanningRequested)
		{
			Logs.d(TAG, "###@ enableAll() = stopScanningForGood() " + hashCode() + "| tag " + tag);
			disableMeasurement();
			scanningRequested = false;
		}
	}

	/**
	 * Both values must be strictly positive; a reading such as SpO2 0 with pulse 80 is dropped.
	 */
	private boolean isValidReading(int oxygenContent, int pulse)
	{
		return oxygenContent > 0 && pulse > 0;
	}

	/**
	 * Old check callbacks are removed before scheduling, so repeated resumes keep a single check
	 * chain instead of stacking them.
	 */
	private void resumeScanning(String tag)
	{
		if (!scanningRequested)
		{
			Logs.d(TAG, "###@ enableAll() = startScanning() " + hashCode() + "| tag " + tag);
			// takes readings again after disableMeasurement
			active = true;
			startScan();
			if (bleCenter != null)
			{
				if (checkHandler != null)
				{
					checkHandler.removeCallbacksAndMessages(null);
				}
				scheduleConnectionCheck();
			}
			scanningRequested = true;
		}
	}

	// SpO2 must lie within 70..100 and the pulse within the profile's goal limits
	private boolean isOutOfRange(int oxygenContent, int pulse)
	{
		// Goals are built from the current profile on every call, so a profile change applies to
		// the next reading; SpO2 69 is out of range whatever the pulse.
		HeartRateGoals goals = new HeartRateGoals(Dao.profile().getCurrentProfile());
		return !(oxygenContent >= 70 && oxygenContent <= 100 &&
				 pulse >= goals.getOrangeMin() && pulse <= goals.getHyperLimit());
	}

	@Override
	protected int getLayoutId()
	{
		return R.layout.myoxy_measurement_fragment;
	}

	/**
	 * Bluetooth-enable and permission results both retry tryScanning whatever their result code;
	 * tryScanning checks the state again itself.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode)
		{
			case REQUEST_ENABLE_BT:
			case MPermissions.REQUEST_PERMISSION:
				tryScanning();
				break;
			case ProfileChooserActivity.REQ_CODE:
				{
					if (resultCode == Activity.RESULT_OK && data != null)
					{
						profile = (ProfileListResponse) data.getSerializableExtra("selected_profile");
						OxyHolder holder = (OxyHolder) data.getSerializableExtra("OXY");
						// Set before saving so onSuccess records the tracking event and
						// onSaveError leaves touches alone for this chooser-driven save.
						savePending = true;
						manualDataPresenter.saveConnectedDeviceData(profile.getId(), profile.getMonitoringKey(), holder.oxygenLevel, holder.pulse, holder.date,
								holder.deviceMac, holder.deviceModel);
					}
					break;
				}
		}
	}

	/**
	 * Returns after onDestroy has nulled the monitor; when Bluetooth is off it asks to enable it
	 * and continues from the listener.
	 */
	public void tryScanning()
	{
		Logs.d(TAG, "tryScanning()");

		if (bluetoothChecker == null) return;

		if (bluetoothChecker.isBluetoothEnabled())
		{
			requestPermissionAndScan();
		} else
		{
			bluetoothChecker.requestEnable(new BluetoothStateMonitor.BluetoothStateListener()
			{
				@Override
				public void onEnabled()
				{
					requestPermissionAndScan();
				}
			});
		}
	}

	/**
	 * Views and stored values are reset first, so after an out-of-range reading pulse and
	 * oxygenLevel stay NO_VALUE and the assign button will not save it. For example, SpO2 65 shows
	 * "--" in both fields.
	 */
	public void showMeasurement(OximeterEvent event)
	{
		OximeterData data = event.getOximeterData();
		resetMeasurementViews();
		if (isOutOfRange(data.getOxygenContent(), data.getPulse()))
		{
			// The out-of-range text is shown only for Oximeter devices, while both values still
			// show "--".
			if (device instanceof Oximeter)
			{
				views.getTextView(R.id.info_text_view).setVisibility(View.VISIBLE);
				views.getTextView(R.id.info_text_view).setText(R.string.general_measurement_out_of_range_desc);
			}

			views.getTextView(R.id.txt_pulse).setText("--");
			views.getTextView(R.id.txt_oxigen_level).setText("--");
		} else
		{
			views.getTextView(R.id.txt_pulse).setText(String.format(Locale.getDefault(), "%d", data.getPulse()));

			HeartRateGoals heartRateGoals = new HeartRateGoals(Dao.profile().getCurrentProfile());
			MeasurementColor graphColor = heartRateGoals.getColor(data.getPulse());
			int pulseColor = graphColor.color;
			views.getImageView(R.id.si_pulse_level).setColorFilter(ContextCompat.getColor(getActivity(), pulseColor));
			pulse = data.getPulse();
			measureDate = new Date();

			oxygenLevel = data.getOxygenContent();
			// Relies on device having been set by onBLEDeviceReachabilityEvent before readings
			// arrive.
			deviceAddress = device.getBleDevice().getAddress();
			deviceName = device.getBleDevice().getName();
			views.getTextView(R.id.txt_oxigen_level).setText(String.format(Locale.getDefault(), "%d", oxygenLevel));
			MeasurementColor spo2Color = new GoalGradingTable(Dao.profile().getCurrentProfile()).getColor(oxygenLevel);
			((SeverityIndicator) views.get(R.id.si_oxygen_level)).setSeverity(spo2Color);

			// In check-up mode the info text is left as it was, so a finger-off message stays
			// visible.
			if (startedFromCheckUp) return;

			views.getTextView(R.id.info_text_view).setVisibility(View.INVISIBLE);
		}
	}

	@Subscribe
	public void onBLEDeviceConnectionStateEvent(BLEDeviceStateEvent bleDeviceStateEvent)
	{
		// Events that arrive once the activity is gone or finishing are ignored.
		if (getActivity() == null || getActivity().isFinishing()) return;

		Logs.d(TAG, "onBLEDeviceConnectionStateEvent= " + bleDeviceStateEvent.toString());

		switch (bleDeviceStateEvent.getConnectionState())
		{
			// Only a GATT failure triggers a new scan; the states also set the flag the connection
			// watchdog (isDeviceMissing) reads.
			case 0:
				Logs.d(TAG, "onBLEDeviceConnectionStateEvent= CONNECTION_STATE_GATT_FAILED");
				connected = false;
				tryScanning();
				break;
			case 1:
				Logs.d(TAG, "onBLEDeviceConnectionStateEvent= CONNECTION_STATE_CONNECTING");
				break;
			case 2:
				Logs.d(TAG, "onBLEDeviceConnectionStateEvent= CONNECTION_STATE_CONNECTED");
				connected = true;
				break;
			case 3:
				Logs.d(TAG, "onBLEDeviceConnectionStateEvent= CONNECTION_STATE_DISCONNECTING");
				break;
			case 4:
				Logs.d(TAG, "onBLEDeviceConnectionStateEvent= CONNECTION_STATE_DISCONNECTED");
				connected = false;
				break;
			case 5:
				Logs.d(TAG, "onBLEDeviceConnectionStateEvent= CONNECTION_STATE_READY_FOR_COMMAND");
				break;
		}
	}

	@Subscribe
	public void onBLEDeviceReachabilityEvent(BLEDeviceReachabilityEvent event)
	{
		// A reachable event with a null MAC, or for a device that is not an oximeter or FS20,
		// leaves the current device unchanged.
		if (event.isReachable() && bleCenter != null)
		{
			if (event.getMac() != null)
			{
				GenericDevice device = bleCenter.getDevice(event.getMac());
				if (device instanceof Oximeter || device instanceof OXI_FS20)
				{
					// The scan is stopped before connecting; scanning resumes only through the
					// periodic check or a GATT failure.
					stopScan();
					this.device = device;
					this.device.connect();
				}
			}
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
		super.onConfigurationChanged(newConfig);
		// Orientation is locked to portrait only while this fragment is the visible page.
		if (getUserVisibleHint())
		{
			getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			Logs.d(OxyMeasurementFragment.class.getSimpleName(), "###@ onConfigurationChanged() SCREEN_ORIENTATION_PORTRAIT " + hashCode());
		}
	}

	@Override
	protected void onCreateFinished()
	{
		super.onCreateFinished();

		views.getImageView(R.id.si_pulse_level).setColorFilter(ContextCompat.getColor(getActivity(), MeasurementColor.GREEN.color));
		// Keeps the screen on for the whole measurement.
		getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		scanHandler = new Handler();
		manualDataPresenter = new OxyMeasurementSaver(this);
		profile = Dao.profile().getCurrentProfile();
		// Must be set before tryScanning, because requestPermissionAndScan returns early while it
		// is null.
		bleCenter = BLEContext.getBLECenter(getActivity());
		views.getTextView(R.id.txt_date).setText(DateUtils2.getOficialDateFormatWithLocale(Calendar.getInstance().getTime()));
		startedFromCheckUp = getArguments() != null && getArguments().getBoolean(KEY_START_FROM_CHECKUP);
		views.getButton(R.id.btn_assign_to).setText(startedFromCheckUp ? android.R.string.ok : R.string.oxy_assign_results_to);

		bluetoothChecker = new BluetoothStateMonitor(getActivity());
		tryScanning();
		scheduleConnectionCheck();
		// Two buses are used: the app bus here and the BLE center bus that delivers device events;
		// onDestroy and onDestroyView unregister them respectively.
		BusProvider.getBus().register(this);
		bleCenter.getBus().register(this);
	}

	/**
	 * Only the app bus is unregistered here; the BLE bus was already released in onDestroyView.
	 */
	@Override
	public void onDestroy()
	{
		super.onDestroy();
		Logs.d(TAG, "onDestroy()");
		BusProvider.getBus().unregister(this);
		bluetoothChecker.release();
		// Nulled so tryScanning returns early after destruction.
		bluetoothChecker = null;
	}

	/**
	 * Clears pending posts and disconnects before nulling bleCenter and scanHandler, which turns
	 * later startScan and requestPermissionAndScan calls into no-ops.
	 */
	@Override
	public void onDestroyView()
	{
		super.onDestroyView();
		Logs.d(TAG, "onDestroyView()");
		if (bluetoothChecker != null)
		{
			bluetoothChecker.release();
		}
		if (scanHandler != null)
		{
			scanHandler.removeCallbacksAndMessages(null);
		}
		if (checkHandler != null)
		{
			checkHandler.removeCallbacksAndMessages(null);
		}

		disconnectFromCurrentDevice();

		scanHandler = null;
		bleCenter.getBus().unregister(this);
		bleCenter = null;
		this.device = null;
		checkHandler = null;
	}

	/**
	 * Handles FS20 data carried in an extras map and posts to the main looper because it touches
	 * views. A PULSE extra becomes an OximeterEvent built from SPO2 and PULSE and goes straight to
	 * showMeasurement, without the active and isValidReading checks of onOximeterEvent.
	 */
	@Subscribe
	public void onDeviceData(DeviceData event)
	{
		new Handler(Looper.getMainLooper()).post(() ->
		{
			if (event.getExtras().containsKey("SOURCE") && ((String) event.getExtras().get("SOURCE")).equalsIgnoreCase("FS20"))
			{
				if (event.getExtras().containsKey("PULSE"))
				{
					showMeasurement(new OximeterEvent(new OximeterData(this.device.getBleDevice().getAddress(), System.currentTimeMillis(), ((int) event.getExtras()
							.get("SPO2")), ((int) event.getExtras().get("PULSE")))));
				} else if (event.getExtras().containsKey("WAVE"))
				{
					// Wave packets only report whether the finger is off; nothing hides the
					// message here, but the next in-range reading does outside check-up mode.
					boolean sensorOff = (boolean) event.getExtras().get("SENSOR_OFF");
					if (sensorOff)
					{
						showFingerOffMessage();
					}
				}
			}
		});
	}

	@Subscribe
	public void onOximeterEvent(OximeterEvent event)
	{
		if (getActivity() == null || getActivity().isFinishing()) return;

		// Runs on the UI thread, and getActivity is checked again because the fragment may have
		// detached before the task runs.
		getActivity().runOnUiThread(() ->
		{
			Logs.d(TAG, "onOximeterEvent: oxygenContent=" + event.getOximeterData().getOxygenContent() + ", pulse=" + event.getOximeterData().getPulse());

			if (getActivity() == null) return;

			if (!active) return;

			if (!isValidReading(event.getOximeterData().getOxygenContent(), event.getOximeterData().getPulse()))
			{
				Logs.d(TAG,
						"onGetOximeterData: invalid values " + event.getOximeterData().getOxygenContent() + ", " + event.getOximeterData().getPulse()
				);
				return;
			}

			showMeasurement(event);
		});
	}

	@Override
	public void onPause()
	{
		super.onPause();
		// Paired with resumeScanning in onResume; the flag makes a later hide a no-op.
		stopScanningForGood("onPause()");
	}

	@Override
	public void onResume()
	{
		super.onResume();
		// Registers on the app bus again on each resume.
		BusProvider.getBus().register(this);
		restoreTouchEvents();
		resumeScanning("onResume()");
	}

	/**
	 * In check-up mode, re-enables the button, returns the reading and closes; after a chooser
	 * save it only tracks; otherwise it restores touches. savePending is cleared in every case.
	 */
	@Override
	public void onSuccess()
	{
		if (startedFromCheckUp)
		{
			MixpanelTracker.getInstance().trackEvent("MEASURE_DEVICE_MYOXY");
			views.get(R.id.btn_assign_to).setEnabled(true);
			returnResult();
			getActivity().finish();
		} else if (savePending)
		{
			MixpanelTracker.getInstance().trackEvent("MEASURE_DEVICE_MYOXY");
		} else
		{
			restoreTouchEvents();
		}
		savePending = false;
	}

	@Override
	public void onSaveError()
	{
		// A failed save in check-up mode re-enables the button so the user can retry.
		Toast.makeText(getActivity(), R.string.general_measurement_sent_failed, Toast.LENGTH_SHORT).show();
		if (startedFromCheckUp)
		{
			views.get(R.id.btn_assign_to).setEnabled(true);
		} else if (!savePending)
		{
			restoreTouchEvents();
		}
		savePending = false;
	}

	/**
	 * The assign button uses the last accepted reading. For example, after a hide reset both
	 * values are NO_VALUE and it only shows a toast.
	 */
	@Override
	protected void setListeners()
	{
		views.get(R.id.btn_assign_to).setOnClickListener(v ->
		{
			// No valid reading is kept since the last reset.
			if (pulse == NO_VALUE || oxygenLevel == NO_VALUE)
			{
				Toast.makeText(getActivity(), R.string.oxy_no_oxygen_pulse, Toast.LENGTH_LONG).show();
				return;
			}

			// The holder goes to the profile chooser, which returns it in onActivityResult for
			// saving.
			OxyHolder holder = new OxyHolder(measureDate, oxygenLevel, pulse, "Connected Device", deviceAddress, deviceName);

			if (startedFromCheckUp)
			{
				// Disabled until onSuccess or onSaveError re-enables it, which blocks duplicate
				// saves.
				views.get(R.id.btn_assign_to).setEnabled(false);
				manualDataPresenter.saveConnectedDeviceData(Dao.profile().getCurrentProfile().getId(), Dao.profile().getCurrentProfile().getMonitoringKey(), oxygenLevel, pulse, measureDate, deviceAddress,
						deviceName);
			} else
			{
				ProfileChooserActivity.showActivity(getActivity(), Module.OXY, holder);
			}
		});

		views.get(R.id.txt_pulse_rate).setOnClickListener(v -> openPulseInfo());
		views.get(R.id.txt_spo).setOnClickListener(v ->
		{
			Intent intent = new Intent(getActivity(), OxygenInfoActivity.class);
			startActivity(intent);
		});
	}

	/**
	 * Becoming visible resumes scanning; hiding stops it and clears the shown values, so a stale
	 * reading is never saved.
	 */
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser)
	{
		super.setUserVisibleHint(isVisibleToUser);
		if (isVisibleToUser)
		{
			resumeScanning("setUserVisibleHint()");
		} else
		{
			stopScanningForGood("setUserVisibleHint()");
			resetMeasurementViews();
		}
	}

	/**
	 * Does nothing before the views exist; otherwise it shows 0 in both fields with green
	 * indicators and empties the stored values.
	 */
	public void resetMeasurementViews()
	{
		if (views == null) return;

		pulse = NO_VALUE;
		oxygenLevel = NO_VALUE;

		views.getTextView(R.id.txt_pulse).setText(String.format(Locale.getDefault(), "%d", 0));

		views.getTextView(R.id.txt_oxigen_level).setText(String.format(Locale.getDefault(), "%d", 0));

		views.getImageView(R.id.si_pulse_level).setColorFilter(ContextCompat.getColor(getActivity(), MeasurementColor.GREEN.color));
		((SeverityIndicator) views.get(R.id.si_oxygen_level)).setSeverity(MeasurementColor.GREEN);
	}

	/**
	 * Also clears both handlers, so neither the connection check nor a delayed scan restart runs
	 * again until resumeScanning.
	 */
	public void disableMeasurement()
	{
		active = false;
		stopScan();

		if (checkHandler != null)
		{
			checkHandler.removeCallbacksAndMessages(null);
		}
		if (scanHandler != null)
		{
			scanHandler.removeCallbacksAndMessages(null);
		}
	}

	/**
	 * Compares against the BluetoothProfile connecting and connected states; any other state, or
	 * no device, leaves the link as it is.
	 */
	public void disconnectFromCurrentDevice()
	{
		Logs.d(TAG, "disconnectFromCurrentDevice()");

		// A device ready for command is also connected.
		if (this.device != null && (this.device.getConnectionState() == BluetoothProfile.STATE_CONNECTING || this.device.getConnectionState() == BluetoothProfile.STATE_CONNECTED))
		{
			this.device.disconnect();
		}
	}

}
