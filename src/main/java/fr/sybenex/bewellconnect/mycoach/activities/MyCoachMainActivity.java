/*
 * Hosts the coach pager with its summary, history and activity pages (indices 0, 1 and 2) and
 * makes sure the saved pedometer is reachable. It runs this check when created and when told a new
 * pedometer was connected. checkPedometerConnection either starts a sync on a device that is
 * already connected, or runs a chain: a Bluetooth enable request, a permission request, then
 * binding MyCoachScanBleService, which reports back through the ScanningListener methods here.
 * Each final scan outcome (connected, not found or error) goes through unbindScanService, as does
 * onDestroy, and it clears both the binding and the Bluetooth monitor. The home indicator item and
 * the back key both let an active sport session confirm its end before leaving.
 */
package fr.sybenex.bewellconnect.mycoach.activities;

import android.app.Fragment;
import android.bluetooth.BluetoothGatt;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.res.Configuration;
import android.os.IBinder;
import android.view.View;
import android.widget.Toast;

import androidx.viewpager.widget.ViewPager;

import com.dralerio.utils.Logs;
import com.dralerio.view.PageHeaderLayout;

import fr.sybenex.bewellconnect.R;
import fr.sybenex.bewellconnect.application.BWCApp;
import fr.sybenex.bewellconnect.permissions.PermissionChecker;
import fr.sybenex.bewellconnect.connection.PedometerDeviceHolder;
import fr.sybenex.bewellconnect.connection.SyncManager;
import fr.sybenex.bewellconnect.dashboard.controllers.modules.Module;
import fr.sybenex.bewellconnect.home.HomeActivity;
import fr.sybenex.bewellconnect.mycoach.adapters.MyCoachPagerAdapter;
import fr.sybenex.bewellconnect.mycoach.connectionv2.MyCoachScanBleService;
import fr.sybenex.bewellconnect.mycoach.connectionv2.ScanningListener;
import fr.sybenex.bewellconnect.mycoach.mvp.sportsesssion.MyCoachSportSessionFragment;
import fr.sybenex.bewellconnect.zbase.views.CustomViewPager;
import fr.sybenex.bewellconnect.common.bus.BusProvider;
import fr.sybenex.bewellconnect.ui.headers.PageHeaders;
import fr.sybenex.bewellconnect.util.PageListenerInjector;
import fr.sybenex.bewellconnect.util2.AppUtils;
import fr.sybenex.bewellconnect.share.activities.ShareActivity;
import fr.sybenex.bewellconnect.zbase.activities.BaseMenuActivity;
import fr.sybenex.bewellconnect.zbase.ble.BluetoothStateMonitor;
import fr.sybenex.bewellconnect.zbase.ble.GooglePlayServicesChecker;
import fr.sybenex.bewellconnect.zbase.ble.PermissionRequester;
import fr.sybenex.bewellconnect.zbase.dao.DaoFactory;
import fr.sybenex.bewellconnect.zbase.data.Dao;
import fr.sybenex.bewellconnect.zbase.data.Events;
import fr.sybenex.bewellconnect.zbase.ui.indicator.BaseModuleCircleIndicator;

import java.util.Date;
import java.util.List;

import prideno.fr.bleframework.device.GenericDevice;

/**
 * Main screen of the coach module: a view pager with summary, history and activity pages and its indicator.
 */
public class MyCoachMainActivity extends BaseMenuActivity implements ScanningListener {

	/**
	 * Page shown when the activity is created
	 */
	public static final int DEFAULT_PAGE = 2;

	public static final String FRAGMENT_INDEX_KEY = "fragment_index";
	public static final String KEY_NEW_PEDOMETER_CONNECTED = "KEY_NEW_PEDOMETER_CONNECTED";
	///// Pages ----------
	/**
	 * Summary page index in fragment list
	 */
	public static final int SUMMARY_PAGE = 0;
	/**
	 * History page index in fragment list
	 */
	public static final int HISTORY_PAGE = 1;
	/**
	 * Activity page index in fragment list
	 */
	public static final int ACTIVITY_PAGE = 2;

	private static final String TAG = MyCoachMainActivity.class.getSimpleName();

	private BaseModuleCircleIndicator pageIndicator;
	private CustomViewPager pageViewPager;

	private View.OnClickListener shareClickListener;
	private View.OnClickListener infoClickListener;
	private View leftExtraButton;
	private View rightExtraButton;

	private BluetoothStateMonitor bleScanner;
	private MyCoachScanBleService.ScanServiceBinder scanServiceBinder;
	/**
	 * Set from the return of MyCoachScanBleService.startService and again in onServiceConnected;
	 * unbindScanService reads it so unbindService is only called while this flag says a binding
	 * exists.
	 */
	private boolean serviceBound;

	private ServiceConnection serviceConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			Logs.d(TAG, "onServiceConnected()");
			// The binder is kept so onSingleDeviceFound can ask it to connect the found device,
			// and registering this activity as the listener is what routes scan results back to
			// the callbacks below.
			scanServiceBinder = (MyCoachScanBleService.ScanServiceBinder) service;
			serviceBound = true;
			scanServiceBinder.setScanListener(MyCoachMainActivity.this);
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			Logs.d(TAG, "onServiceDisconnected()");
			// Only the flag is cleared; scanServiceBinder keeps its last value.
			serviceBound = false;
		}
	};

	/*** scans for the saved pedometer when it is not connected or Bluetooth is off, otherwise starts a sync ***/
	private void checkPedometerConnection() {

		boolean bleOn = PermissionChecker.hasBleFeatureAndBluetoothEnabled(BWCApp.getAppContext());
		boolean isPedometerSaved = Dao.coach().getPedometer() != null;
		GenericDevice device = PedometerDeviceHolder.getInstance().getDevice();
		// connection state 2: connected
		boolean isPedometerConnected = device != null && device.getConnectionState() == BluetoothGatt.STATE_CONNECTED;

		// A scan is needed when a pedometer is saved but Bluetooth is off or the device is not
		// connected. Example: saved, Bluetooth on and a null device comes here, while saved,
		// Bluetooth on and connected takes the sync branch. The last branch is reached only when
		// no pedometer is saved and none is connected. A connected but unsaved device falls
		// through every branch and nothing happens.
		if (isPedometerSaved && (!bleOn || !isPedometerConnected)) {

			Logs.d(TAG, "checkPermissionsOnFirstUse() need to scan");
			// bleScanner is only created here. unbindScanService releases it, and binding can only
			// follow from this branch.
			if (bleScanner != null) {
				bleScanner.release();
			}
			bleScanner = new BluetoothStateMonitor(this);

			// The runnable runs later, only after Bluetooth is enabled and permissions are
			// granted, so it reads the saved pedometer again instead of trusting the earlier
			// check.
			scanAndRun(new Runnable() {
				@Override
				public void run() {
					Logs.d(TAG, "run() " + this.hashCode());

					if (Dao.coach().getPedometer() != null) {
						// The second element of the saved pedometer array is handed to the
						// service, and the returned boolean is stored in serviceBound before
						// onServiceConnected also sets it.
						serviceBound = MyCoachScanBleService.startService(MyCoachMainActivity.this, serviceConnection, Dao.coach().getPedometer()[1]);
					}
				}
			});
		} else if (isPedometerConnected && (isPedometerSaved && bleOn)) {
			Logs.d(TAG, "checkPermissionsOnFirstUse() already connected .startSync()");
			PedometerDeviceHolder.getInstance().syncIfConnected();
		} else if (!isPedometerConnected) {
			Logs.d(TAG, "checkPermissionsOnFirstUse() PROBLEM!!");
		}
	}

	/**
	 * Unbinds only when bound and releases the monitor once, so onDestroy and each scan outcome
	 * can all call it.
	 */
	private void unbindScanService() {
		if (serviceBound) {
			unbindService(serviceConnection);
			serviceBound = false;
		}
		if (bleScanner != null) {
			bleScanner.release();
			bleScanner = null;
		}
	}

	/**
	 * Precondition: bleScanner is non-null, which checkPedometerConnection ensures just before
	 * calling. If Bluetooth stays off, onDisabled does nothing, so no scan starts and the monitor
	 * is kept until the next check or onDestroy.
	 */
	private void scanAndRun(final Runnable runAfter) {
		bleScanner.requestEnable(new BluetoothStateMonitor.BluetoothStateListener() {
			@Override
			public void onEnabled() {
				requestPermissionsThen(runAfter);
			}

			@Override
			public void onDisabled() {

			}
		});
	}

	/**
	 * runAfter runs only when permission is granted; denial or failure ends the chain without
	 * binding any service.
	 */
	private void requestPermissionsThen(final Runnable runAfter) {
		GooglePlayServicesChecker.newPermissionRequester().requestPermission(this, new PermissionRequester.PermissionCallback() {
			@Override
			public void onGranted() {

				if (runAfter != null) {
					runAfter.run();
				}
			}

			@Override
			public void onDenied() {

			}

			@Override
			public void onFailed() {

			}
		});
	}

	@Override
	protected void setupListeners() {
		super.setupListeners();
		// Indicator child 3 acts as a home button. If a sport session inside MyCoachMainFragment
		// is active, home opens only from its confirmation callback. With no fragment, or no
		// active session, home opens at once.
		pageIndicator.getChildView(3).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				boolean sessionInProgress = false;
				Fragment mainFragment = getFragmentManager().findFragmentByTag("MyCoachMainFragment");
				if (mainFragment != null) {
					Fragment fragment = mainFragment.getChildFragmentManager().findFragmentByTag("MyCoachSportSessionFragment");
					if (fragment != null && fragment instanceof MyCoachSportSessionFragment) {
						MyCoachSportSessionFragment sportSessionFragment = (MyCoachSportSessionFragment) fragment;
						if (sportSessionFragment.isSessionActive()) {
							sessionInProgress = true;
							sportSessionFragment.confirmSessionEnd(new Runnable() {
								@Override
								public void run() {
									HomeActivity.open(MyCoachMainActivity.this);
								}
							});
						}
					}
				}

				if (!sessionInProgress) {
					HomeActivity.open(MyCoachMainActivity.this);
				}
			}
		});

		// These listeners are consumed by the header built in initData, so setupListeners has to
		// run before initData or the header buttons get null listeners.
		shareClickListener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ShareActivity.show(MyCoachMainActivity.this, null);
			}
		};

		infoClickListener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent showInfoIntent = new Intent(MyCoachMainActivity.this, MyCoachInfoActivity.class);
				startActivity(showInfoIntent);
			}
		};

		PageListenerInjector.injectListener(pageViewPager, new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageScrollStateChanged(int state) {
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageSelected(int position) {
				// The header buttons are only looked up in portrait, so in landscape they stay
				// null and page changes leave the header untouched.
				if (leftExtraButton == null || rightExtraButton == null) {
					return;
				}
				// Both extra buttons show on every page except DEFAULT_PAGE (2, the activity
				// page); for example, swiping to page 1 makes both visible and returning to page 2
				// hides them.
				leftExtraButton.setVisibility(position != DEFAULT_PAGE ? View.VISIBLE : View.GONE);
				rightExtraButton.setVisibility(position != DEFAULT_PAGE ? View.VISIBLE : View.GONE);
				// AppUtils.dpToPx converts 40 dp to pixels for the screen density, and this right
				// padding is applied again on every page change.
				rightExtraButton.setPadding(0, 0, AppUtils.dpToPx(40), 0);
			}
		});
	}

	@Override
	protected int getLayoutId() {
		return R.layout.mycoach_main_activity_v2;
	}

	@Override
	protected void bindViewHolder() {
		super.bindViewHolder();
		pageViewPager = (CustomViewPager) viewHolder.get(R.id.vp_main);
		pageIndicator = (BaseModuleCircleIndicator) viewHolder.get(R.id.vp_indicator);
	}

	@Override
	protected void initData() {
		super.initData();

		DaoFactory.getFactory().getDayInfoDao().setEnabled(true);

		Logs.d(TAG, "onCreateFinished() this " + this.hashCode());

		MyCoachPagerAdapter adapter = new MyCoachPagerAdapter(getFragmentManager());

		pageViewPager.setAdapter(adapter);

		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
			PageHeaders
					.newPageHeaderWithCurrentProfile(
							Module.COACH,
							this).addExtraButton(R.drawable.ic_info_pivot,
							infoClickListener).addExtraButton(
							R.drawable.ic_share, shareClickListener)
					.build();

			PageHeaderLayout headerLayout = (PageHeaderLayout) findViewById(R.id.lay_header);

			// Header children are picked by position: the third-last and second-last are taken as
			// the two extra buttons added just above, so adding or reordering header children
			// changes which views these fields hold.
			leftExtraButton = headerLayout.getChildAt(headerLayout.getChildCount() - 3);
			rightExtraButton = headerLayout.getChildAt(headerLayout.getChildCount() - 2);
		}
		pageIndicator.setViewPager(pageViewPager);
		// The indicator and the pager are both set to DEFAULT_PAGE, so the first screen shown is
		// the activity page.
		pageIndicator.checkItem(DEFAULT_PAGE);
		pageViewPager.setCurrentItem(DEFAULT_PAGE);
		// A limit of 3 is more than the page count, so all three fragments stay alive while
		// swiping.
		pageViewPager.setOffscreenPageLimit(3);

		checkPedometerConnection();
	}

	@Override
	protected boolean isFooterEnabled() {
		return true;
	}

	/**
	 * Moves the pager and the indicator to HISTORY_PAGE (1), then posts an event on the shared bus
	 * carrying the current date and sub-tab 1 for whichever subscriber displays the history graph.
	 */
	public void showTodayInHistory() {
		pageViewPager.setCurrentItem(HISTORY_PAGE);
		pageIndicator.checkItem(HISTORY_PAGE);

		Events.DisplayFixGraphFragment displayFixGraphFragment = new Events.DisplayFixGraphFragment(0);
		displayFixGraphFragment.date = new Date();
		displayFixGraphFragment.setSubTabIdx(HISTORY_PAGE);
		BusProvider.getBus().post(displayFixGraphFragment);
	}

	@Override
	public void onMultipleDevicesFound(List<GenericDevice> devices) {

	}

	@Override
	public void onSingleDeviceFound(GenericDevice device) {
		// Uses the binder kept in onServiceConnected; the result of the connection attempt comes
		// back through onDeviceConnected.
		scanServiceBinder.connectDevice(device);
	}

	@Override
	public void onDeviceConnected(GenericDevice device) {
		Toast.makeText(this, getString(R.string.mycoach_connected_to), Toast.LENGTH_SHORT).show();
		// A sync is requested before unbinding. Because unbindScanService also releases the
		// Bluetooth monitor, any later scan has to start again from checkPedometerConnection.
		PedometerDeviceHolder.getInstance().syncIfConnected();
		unbindScanService();
	}

	@Override
	public void onNoDeviceFound() {
		Toast.makeText(this, R.string.mycoach_device_not_found, Toast.LENGTH_SHORT).show();
		unbindScanService();
	}

	@Override
	public void updateProgress(int progress) {

	}

	@Override
	public void onScanError() {
		Toast.makeText(this, R.string.general_error_occurred, Toast.LENGTH_SHORT).show();
		unbindScanService();
	}

	@Override
	public void onBackPressed() {
		// Same rule as the home button: with an active session the default back handling is
		// skipped, and the activity finishes only from the session's confirmation callback.
		boolean sessionInProgress = false;
		Fragment mainFragment = getFragmentManager().findFragmentByTag("MyCoachMainFragment");
		if (mainFragment != null) {
			Fragment fragment = mainFragment.getChildFragmentManager().findFragmentByTag("MyCoachSportSessionFragment");
			if (fragment != null && fragment instanceof MyCoachSportSessionFragment) {
				MyCoachSportSessionFragment sportSessionFragment = (MyCoachSportSessionFragment) fragment;
				if (sportSessionFragment.isSessionActive()) {
					sessionInProgress = true;
					sportSessionFragment.confirmSessionEnd(new Runnable() {
						@Override
						public void run() {
							MyCoachMainActivity.this.finish();
						}
					});
				}
			}
		}
		if (!sessionInProgress) {
			super.onBackPressed();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		// The sync manager is torn down first, then the scan binding and monitor;
		// unbindScanService does nothing when neither exists.
		SyncManager.destroyManager();
		unbindScanService();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);

		Logs.d(TAG, "onNewIntent() this " + this.hashCode());
		if (intent == null) {
			return;
		}

		// A new-pedometer extra reruns the whole check on this existing instance, which releases
		// and rebuilds the Bluetooth monitor if a scan is needed.
		if (intent.hasExtra(KEY_NEW_PEDOMETER_CONNECTED)) {
			checkPedometerConnection();
		}

		if (intent.hasExtra(FRAGMENT_INDEX_KEY)) {
			// A missing or non-int value falls back to DEFAULT_PAGE.
			int position = intent.getIntExtra(FRAGMENT_INDEX_KEY, DEFAULT_PAGE);

			pageIndicator.checkItem(position);
		}
	}
}
