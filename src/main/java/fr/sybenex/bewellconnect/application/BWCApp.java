/*
 * Application subclass that sets up process-wide services at startup and exposes them through
 * static accessors. onCreate wires crash reporting, the DAO layer, a four-thread executor and a
 * Volley request queue with a disk cache and a credential-aware network, then tracks the resumed
 * activity through lifecycle callbacks. The static helpers reach the single instance through a
 * weak reference set in onCreate. The SnappyDB handle is opened lazily by getDaoDB and closed by
 * destroyDB, and token events from the Volley bus are persisted through Dao.auth().
 */
package fr.sybenex.bewellconnect.application;

import android.app.Activity;
import android.app.Application;
import android.app.LoaderManager;
import android.content.Context;
import android.os.Process;

import androidx.multidex.MultiDex;

import com.squareup.otto.Subscribe;

import com.android.volleyV2.RequestQueue;
import com.android.volleyV2.toolbox.BasicNetwork;
import com.android.volleyV2.toolbox.DiskBasedCache;
import com.android.volleyV2.toolbox.HurlStack;
import com.android.volleyV2.toolbox.TokensChangedEvent;
import com.android.volleyV2.toolbox.Volley;
import com.crashlytics.android.Crashlytics;
import com.github.mikephil.charting.utils.Utils;
import com.google.android.material.snackbar.Snackbar;
import com.dralerio.utils.Logs;
import com.snappydb.DB;
import com.snappydb.SnappydbException;

import fr.sybenex.bewellconnect.auth.data.dao.CredentialsProviderImpl;
import fr.sybenex.bewellconnect.dashboard.controllers.modules.Module;
import fr.sybenex.bewellconnect.mynutriscale.dal.DaoManager;
import fr.sybenex.bewellconnect.zbase.dao.LocalDao;
import fr.sybenex.bewellconnect.zbase.dao.exceptions.DatabaseNotInitializedException;
import fr.sybenex.bewellconnect.zbase.dao.exceptions.SnappyDBException;
import fr.sybenex.bewellconnect.zbase.dao.snappydb.SnappyDbFactory;
import fr.sybenex.bewellconnect.zbase.data.Dao;
import fr.sybenex.bewellconnect.zbase.dialogs.LoadingDialog;

import io.fabric.sdk.android.Fabric;

import java.lang.ref.WeakReference;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class BWCApp extends Application {

	/**
	 * Shares the fresh install key, so the acknowledge popup flag and the first-run flag are one
	 * stored value, "fresh_install".
	 */
	public static final String DISPLAY_ACKNOWLEDGE_POPUP_KEY = BWCApp.FRESH_INSTALL_KEY;
	public static final String FRESH_INSTALL_KEY = "fresh_install";
	public static final String CURRENT_VERSION_NUMBER = "CURRENT_VERSION_NUMBER";
	private static final String TAG = BWCApp.class.getSimpleName();
	/**
	 * Weak, so this static field alone does not keep the application object reachable; it stays
	 * null until onCreate assigns it.
	 */
	private static WeakReference<BWCApp> appRef;
	private RequestQueue requestQueue;
	private LoadingDialog moduleDialog;
	/**
	 * Static, unlike moduleDialog, so showProgressDialogStatic and stopLoadingStatic share one
	 * dialog across all callers.
	 */
	private static LoadingDialog progressDialog;
	/** Current active activity */
	private WeakReference<Activity> topActivity = new WeakReference<>(null);
	private WeakReference<Snackbar> internetSnackbar = new WeakReference<>(null);
	private ExecutorService executor;
	private DB snappyDb;

	/**
	 * Clears only when the pausing activity is the tracked one, so a late pause of an older
	 * activity after a newer one has resumed leaves the newer one in place.
	 */
	private static void clearTopActivity(Activity a) {
		if (BWCApp.getApp().topActivity.get() == a) {
			BWCApp.getApp().topActivity = new WeakReference<>(null);
		}
	}

	private static void setTopActivity(Activity a) {
		BWCApp.getApp().topActivity = new WeakReference<>(a);
	}

	/**
	 * Closes and drops the cached handle so the next getDaoDB call reopens it; if close throws,
	 * the error is logged and the handle is kept.
	 */
	public static void destroyDB() {
		try {
			BWCApp app = BWCApp.getApp();
			if (app != null) {
				if (app.snappyDb != null && app.snappyDb.isOpen()) {
					app.snappyDb.close();
					app.snappyDb = null;
				}
			}
		} catch (SnappydbException e) {
			Logs.e(TAG, "destroyDB()", e);
		}
	}

	/**
	 * Installs a handler that forwards to the system one, lets Crashlytics start on top of it,
	 * then wraps whatever handler is default after that with one that logs the throwable before
	 * forwarding.
	 */
	private void setupCrashReporting() {
		// reset to a plain handler that delegates to the system one
		final Thread.UncaughtExceptionHandler systemExceptionHandler = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
			@Override
			public void uncaughtException(Thread t, Throwable e) {
				if (null != systemExceptionHandler) {
					systemExceptionHandler.uncaughtException(t, e);
				}
			}
		});
		Fabric.with(this, new Crashlytics());

		final Thread.UncaughtExceptionHandler defaultExceptionHandler = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {

			@Override
			public void uncaughtException(Thread thread, Throwable ex) {
				Logs.e(ex);
				if (null != defaultExceptionHandler) {
					defaultExceptionHandler.uncaughtException(thread, ex);
				}
			}
		});
	}

	public static BWCApp getApp() {
		return appRef != null ? appRef.get() : null;
	}

	public static Context getAppContext() {
		BWCApp app = appRef != null ? appRef.get() : null;
		if (app != null) {
			return app;
		}
		return null;
	}

	/**
	 * Reuses the open handle, or creates one through SnappyDbFactory when none exists or it was
	 * closed; the library exception is rethrown as the app's SnappyDBException.
	 */
	public static DB getDaoDB() throws DatabaseNotInitializedException, SnappyDBException {
		BWCApp app = getApp();
		if (app == null) {
			throw new DatabaseNotInitializedException();
		} else {
			try {
				if (app.snappyDb == null || !app.snappyDb.isOpen()) {
					app.snappyDb = SnappyDbFactory.createDB(app);
				}
			} catch (SnappydbException e) {
				throw new SnappyDBException(e);
			}
			return app.snappyDb;
		}
	}

	public static Snackbar getInternetSnackbar() {
		return getApp().internetSnackbar.get();
	}

	/**
	 * Returns null between a pause and the next resume, since clearTopActivity empties the
	 * reference for the paused activity.
	 */
	public static Activity getTopActivity() {
		return getApp().topActivity.get();
	}

	public static void setInternetSnackbar(Snackbar internetSnackbar) {
		getApp().internetSnackbar = new WeakReference<>(internetSnackbar);
	}

	public static void showProgressDialogStatic(Module module) {
		progressDialog = LoadingDialog.show(getTopActivity(), null, module, false);
	}

	public static void stopLoadingStatic() {
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
	}

	public RequestQueue getRequestQueue() {
		return requestQueue;
	}

	public void showModuleDialog(Activity context, Module module) {
		moduleDialog = LoadingDialog.show(context, null, module, false);
	}

	public void showTopModuleDialog(Module module) {
		moduleDialog = LoadingDialog.show(getTopActivity(), null, module, false);
	}

	@Override
	protected void attachBaseContext(Context base) {
		super.attachBaseContext(base);
		// Runs before onCreate so secondary dex files are installed before any class outside the
		// primary dex is loaded.
		MultiDex.install(this);
	}

	public ExecutorService getExecutor() {
		return executor;
	}

	public void showLoadingDialog() {
		moduleDialog = LoadingDialog.show(getTopActivity(), null, false);
	}

	public void dismissModuleDialog() {
		if (moduleDialog != null) {
			moduleDialog.dismiss();
			moduleDialog = null;
		}
	}

	@Override
	public void onCreate() {
		super.onCreate();

		Logs.d("###TAG",
				"BWCApp.onCreate() " + this.getPackageName() + " " + Process.myPid() + " " + Process.myUid());

		BuildFlavor.setup();

		Logs.setPrintEnabled(false);
		setupCrashReporting();

		// Must be set before the cache set-up below, which reaches the context through
		// getAppContext.
		appRef = new WeakReference<>(this);

		// At most four tasks run at once; further submissions wait in the pool's queue.
		executor = Executors.newFixedThreadPool(4);

		Dao.init(this);

		DaoManager.get().initialize();

		Utils.init(getResources());

		// Instantiate the cache
		DiskBasedCache cache = new DiskBasedCache(BWCApp.getAppContext().getCacheDir(), 1024 * 1024);

		// Set up the network to use HttpURLConnection as the HTTP client.

		BasicNetwork network = new BasicNetwork(new HurlStack(), new CredentialsProviderImpl(Dao.auth()));

		// Instantiate the RequestQueue with the cache and network.
		requestQueue = new RequestQueue(cache, network);

		// Start the queue
		requestQueue.start();

		// Registers this object so tokenChanged receives each TokensChangedEvent posted on
		// Volley.volleyBus.
		Volley.volleyBus.register(this);

		LoaderManager.enableDebugLogging(true);

		// Applies the saved or default language to the application resources during startup.
		LocaleContextWrapper.changeAppLanguage(getAppContext());

		registerActivityLifecycleCallbacks(new ActivityLifecycleAdapter() {
			@Override
			public void onActivityResumed(Activity activity) {
				setTopActivity(activity);
				Logs.e(TAG, "onActivityResumed");
			}

			@Override
			public void onActivityPaused(Activity a) {
				clearTopActivity(a);
				Logs.e(TAG, "onActivityPaused");
			}
		});

		// Runs on the first start only: a missing key reads as the given default, false.
		if (!Dao.localDao().load(FRESH_INSTALL_KEY, false)) {
			Dao.realytics().sendMetric("FreshInstall");
			Dao.localDao().save(FRESH_INSTALL_KEY, true, LocalDao.StorageType.Sp);
			// Records the version number 279 next to the flag, in Sp storage.
			Dao.localDao().save(CURRENT_VERSION_NUMBER, 279, LocalDao.StorageType.Sp);
		}

		MixpanelTracker.getInstance().recordInstallTime();
	}

	@Override
	public void onTerminate() {
		super.onTerminate();
		Logs.e(TAG, "onTerminate");
	}

	/**
	 * Otto calls this for each TokensChangedEvent once onCreate has registered the instance on the
	 * bus.
	 */
	@Subscribe
	public void tokenChanged(TokensChangedEvent event) {
		Dao.auth().saveLoginTokens(event.response);
		Logs.e("Tokens", "tokens-changed");
	}

}
