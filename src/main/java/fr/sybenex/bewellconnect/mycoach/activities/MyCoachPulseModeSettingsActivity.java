/*
 * Lets the user switch the connected pedometer's heart-rate mode between off and auto, and keeps
 * the app's saved setting in step with the device. When the device is connected, initData asks it
 * for its mode and shows the module dialog. The GATT callback set in setupListeners then pushes
 * the saved mode (or auto when none is saved) if the device differs, updates the radios on the
 * main thread and stores the mode in hrMode. A radio tap sends the chosen mode, onSetHRMode saves
 * hrMode, and onDestroy removes the callback.
 */
package fr.sybenex.bewellconnect.mycoach.activities;

import android.bluetooth.BluetoothGatt;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.RadioButton;

import com.dralerio.utils.Logs;

import fr.sybenex.bewellconnect.R;
import fr.sybenex.bewellconnect.application.BWCApp;
import fr.sybenex.bewellconnect.connection.PedometerDeviceHolder;
import fr.sybenex.bewellconnect.dashboard.controllers.modules.Module;
import fr.sybenex.bewellconnect.mycoach.connectionv2.FindPhoneGattCallback;
import fr.sybenex.bewellconnect.ui.headers.PageHeaders;
import fr.sybenex.bewellconnect.zbase.activities.BaseActivity;
import fr.sybenex.bewellconnect.zbase.data.Dao;

import prideno.fr.bleframework.data.pedometer.pedometerVF.PedometerVFHRMode;
import prideno.fr.bleframework.device.pedometer.pedometerVF.PedometerVF;

public class MyCoachPulseModeSettingsActivity extends BaseActivity {

	private View autoContainer;
	private View offContainer;
	private RadioButton offRadio;
	private RadioButton autoRadio;
	/**
	 * Holds the last mode requested by a tap or settled in onGetHRMode; onSetHRMode persists this
	 * value, not anything read back from the device.
	 */
	private PedometerVFHRMode hrMode;
	/**
	 * Taken from PedometerDeviceHolder in initComponents; when it is null, no command is ever sent
	 * and no callback is installed.
	 */
	private PedometerVF pedometer;

	@Override
	protected void setupListeners() {
		super.setupListeners();

		View.OnClickListener radioClick = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The radios change even when the device is missing or disconnected; only the
				// dialog, the command and the later save are skipped.
				if (v.getId() == R.id.rl_off_container) {
					offRadio.setChecked(true);
					autoRadio.setChecked(false);

					// connection state 2: connected
					if (pedometer == null || (pedometer != null && pedometer.getBleConnection().getConnectionState() != BluetoothGatt.STATE_CONNECTED)) {
						return;
					}
					BWCApp.getApp().showModuleDialog(MyCoachPulseModeSettingsActivity.this, Module.COACH);
					// Recorded before the command goes out, so onSetHRMode persists this mode.
					hrMode = PedometerVFHRMode.PedoVFHRModeOff;
					pedometer.getCommandProvider().setHRMode(PedometerVFHRMode.PedoVFHRModeOff);
				} else if (v.getId() == R.id.rl_auto_container) {
					offRadio.setChecked(false);
					autoRadio.setChecked(true);

					if (pedometer == null || (pedometer != null && pedometer.getBleConnection().getConnectionState() != BluetoothGatt.STATE_CONNECTED)) {
						return;
					}
					BWCApp.getApp().showModuleDialog(MyCoachPulseModeSettingsActivity.this, Module.COACH);
					hrMode = PedometerVFHRMode.PedoVFHRModeAuto;
					pedometer.getCommandProvider().setHRMode(PedometerVFHRMode.PedoVFHRModeAuto);
				}
			}
		};
		autoContainer.setOnClickListener(radioClick);
		offContainer.setOnClickListener(radioClick);

		// pedometer is read here, so initComponents must have run before setupListeners; with no
		// device the radios only toggle locally.
		if (pedometer != null) {
			pedometer.setPedometerVFGATTCallback(new FindPhoneGattCallback() {

				private Handler handler = new Handler(Looper.getMainLooper());

				@Override
				public void onGetHRMode(PedometerVFHRMode hrMode) {
					super.onGetHRMode(hrMode);

					Logs.d("##", "onGetHRMode() " + hrMode);

					// Example: the device reports off and the saved setting is auto, so
					// setHRMode(auto) is sent and the radios show auto. With nothing saved, auto
					// is forced. When the device and the saved setting agree, no command is sent
					// and only the dialog is dismissed.
					PedometerVFHRMode savedSetting = Dao.coach().getPulseModeSetting();
					if (savedSetting == null) {
						// These assignments change the callback parameter, which shadows the field
						// of the same name; the field is only updated at the end of this method.
						hrMode = PedometerVFHRMode.PedoVFHRModeAuto;
						Logs.d("##", "onGetHRMode() _hrMode + set? PedoVFHRModeAuto");
						pedometer.getCommandProvider().setHRMode(hrMode);
					} else {
						if (hrMode != savedSetting) {
							Logs.d("##", "onGetHRMode() _hrMode + set ? " + savedSetting.name());
							pedometer.getCommandProvider().setHRMode(savedSetting);
							hrMode = savedSetting;
						}
					}

					// Copied to a final local because the runnable needs the value and the
					// parameter has been reassigned.
					final PedometerVFHRMode currentMode = hrMode;
					// The dialog and radio buttons are only touched inside this runnable, which
					// runs through a handler on the main looper.
					handler.post(new Runnable() {
						@Override
						public void run() {
							BWCApp.getApp().dismissModuleDialog();
							if (currentMode == PedometerVFHRMode.PedoVFHRModeAuto) {
								offRadio.setChecked(false);
								autoRadio.setChecked(true);
							} else if (currentMode == PedometerVFHRMode.PedoVFHRModeOff) {
								offRadio.setChecked(true);
								autoRadio.setChecked(false);
							}
						}
					});

					MyCoachPulseModeSettingsActivity.this.hrMode = hrMode;
				}

				@Override
				public void onSetHRMode(boolean success) {
					super.onSetHRMode(success);
					Logs.d("##", "onSetHRMode() " + success);
					handler.post(new Runnable() {
						@Override
						public void run() {
							BWCApp.getApp().dismissModuleDialog();
						}
					});
					// Saves the activity's hrMode, whichever way success came back.
					Dao.coach().savePulseModeSetting(MyCoachPulseModeSettingsActivity.this.hrMode);
				}
			});
		}
	}

	@Override
	protected void onDestroy() {
		if (pedometer != null) {
			// Cleared before super.onDestroy so the device stops calling back into this activity's
			// views.
			pedometer.setPedometerVFGATTCallback(null);
		}
		super.onDestroy();
	}

	@Override
	protected int getLayoutId() {
		return R.layout.mycoach_pulse_mode_settings_activity;
	}

	@Override
	protected void initComponents() {
		super.initComponents();

		// The cast requires the held device to be a PedometerVF; any other type throws
		// ClassCastException, while null passes through.
		pedometer = (PedometerVF) PedometerDeviceHolder.getInstance().getDevice();
	}

	@Override
	protected void bindViewHolder() {
		super.bindViewHolder();

		autoContainer = findViewById(R.id.rl_auto_container);
		offContainer = findViewById(R.id.rl_off_container);
		offRadio = (RadioButton) findViewById(R.id.rb_off);
		autoRadio = (RadioButton) findViewById(R.id.rb_auto);
	}

	@Override
	protected void initData() {
		super.initData();
		PageHeaders
				.newPageHeaderWithCurrentProfile(
						Module.COACH,
						this).hideMenuButton().build();

		if (pedometer != null) {
			// Only a connected device is queried; otherwise no dialog is shown and the radios keep
			// their layout state.
			if (pedometer.getBleConnection().getConnectionState() == BluetoothGatt.STATE_CONNECTED) {
				BWCApp.getApp().showModuleDialog(this, Module.COACH);
				pedometer.getCommandProvider().getHRMode();
			}
		}
	}
}
