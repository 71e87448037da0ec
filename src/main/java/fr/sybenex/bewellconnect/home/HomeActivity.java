/*
 * Home screen activity that shows a three-column grid of health shelf icons, a profile page header
 * and a bottom indicator linking to the profile and dashboard screens. initData builds the startup
 * checker and the views, then may show a one-time acknowledgement dialog. onResume reruns the
 * startup checks each time the screen returns, and onDestroy disposes them. As the HomeCallback,
 * it turns no-internet errors into a snackbar and a failed version check into a store-update
 * dialog.
 */
package fr.sybenex.bewellconnect.home;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.widget.GridView;
import android.widget.Toast;

import com.dralerio.dialogs.BaseDialog;
import com.dralerio.ui.PageHeader;
import com.dralerio.utils.IntentUtil;

import fr.sybenex.bewellconnect.R;
import fr.sybenex.bewellconnect.application.MixpanelTracker;
import fr.sybenex.bewellconnect.dashboard.activities.DashBoardActivity;
import fr.sybenex.bewellconnect.dashboard.controllers.modules.Module;
import fr.sybenex.bewellconnect.dashboard.controllers.modules.ModuleLauncher;
import fr.sybenex.bewellconnect.profile.activities.ProfileV2Activity;
import fr.sybenex.bewellconnect.ui.headers.PageHeaders;
import fr.sybenex.bewellconnect.util2.DisplayUtils2;
import fr.sybenex.bewellconnect.util2.SnackbarUtils;
import fr.sybenex.bewellconnect.shelf.data.ShelfIcons;
import fr.sybenex.bewellconnect.zbase.activities.BaseMenuActivity;
import fr.sybenex.bewellconnect.zbase.dao.LocalDao;
import fr.sybenex.bewellconnect.zbase.data.Dao;
import fr.sybenex.bewellconnect.zbase.dialogs.BaseRoundDialog;
import fr.sybenex.bewellconnect.zbase.ui.indicator.BaseModuleCircleIndicator;

public class HomeActivity extends BaseMenuActivity implements HomeCallback {
    public static final String KEY_RESTART_SETTINGS_CHANGED = "KEY_RESTART_SETTINGS_CHANGED";
    /**
     * A stored version number below this value, together with a true fresh-install flag, makes
     * showAcknowledgeDialogOnce display its dialog.
     */
    public static final int ACKNOWLEDGE_BUILD_CONFIG_VERSION = 251;

    /**
     * Child positions in the bottom indicator: profile, this home screen and the dashboard.
     */
    public static final int PROFILE_BOTTOM_BUTTON_INDEX = 0;
    public static final int BW_BOTTOM_BUTTON_INDEX = 1;
    public static final int DASHBOARD_BOTTOM_BUTTON_INDEX = 2;

    private static final int NUM_OF_COLUMNS_HEALTH = 3;

    private static final String TAG = HomeActivity.class.getSimpleName();

    private HomeStartupChecker startupChecker;

    private BaseModuleCircleIndicator indicator;

    private GridView healthGrid;

    /**
     * Shows a one-time acknowledgement dialog on a fresh install whose stored version
     * is below ACKNOWLEDGE_BUILD_CONFIG_VERSION
     */
    private void showAcknowledgeDialogOnce() {
        // Missing keys default to version 0 and fresh install true, so on a first run 0 < 251 and
        // true, and the dialog shows.
        int lastVersionShown = Dao.localDao().load("CURRENT_VERSION_NUMBER", 0);
        boolean isFreshInstall = Dao.localDao().load("fresh_install", true);
        if(lastVersionShown < ACKNOWLEDGE_BUILD_CONFIG_VERSION && isFreshInstall) {
            // Both values are persisted before the dialog is shown; with fresh_install now false,
            // the condition fails on every later call whatever the stored version.
            Dao.localDao().save("CURRENT_VERSION_NUMBER", 279, LocalDao.StorageType.Sp);
            Dao.localDao().save("fresh_install", false, LocalDao.StorageType.Sp);
            BaseRoundDialog.Builder builder = new BaseRoundDialog.Builder(this, Module.PROFILE);
            builder.setTitleRes(R.string.general_warning);
            builder.setMessageRes(R.string.general_acknowledge_goals_changed);
            builder.addButtonFromContext(this, R.string.aknowledge);
            builder.setCornerRadius(4);
            BaseDialog baseRoundDialog = builder.create();
            baseRoundDialog.show(this);
        }
    }

    private void initHealthGrid() {
        healthGrid = (GridView)findViewById(R.id.gv_health);
        healthGrid.setAdapter(new HealthShelfAdapter());
        healthGrid.setNumColumns(NUM_OF_COLUMNS_HEALTH);
        // The item is read back from the adapter by position and cast, so HealthShelfAdapter must
        // return ShelfIcons instances.
        healthGrid.setOnItemClickListener((parent, view, position, id) -> {
            ShelfIcons shelfIcon = (ShelfIcons)healthGrid.getAdapter().getItem(position);
            launchShelfIcon(shelfIcon);
        });
    }

    private void initPageHeader() {
        PageHeader.PageHeaderBuilder builder = PageHeaders.newPageHeaderWithCurrentProfile(Module.PROFILE, this);
        builder.hideLeftButton();
        builder.build();
    }

    private void launchShelfIcon(ShelfIcons shelfIcon) {
        Toast toast;
        // An app package takes priority over a module; an icon with neither only shows a
        // coming-soon toast.
        if(shelfIcon.getAppPackage() != null) {
            Intent launchIntent = IntentUtil.getAppLaunchIntent(this, shelfIcon.getAppPackage());
            // If no activity can launch that package, a toast is shown instead of calling
            // startActivity.
            if (IntentUtil.doesIntentResolves(launchIntent, this)) {
                startActivity(launchIntent);
            } else {
                toast = Toast.makeText(this, getString(R.string.play_store_not_found_or_disabled), Toast.LENGTH_LONG);
                toast.show();
            }
        } else if(shelfIcon.getModule() != null) {
            ModuleLauncher.openModule(this, shelfIcon.getModule());
        } else {
            toast = Toast.makeText(getBaseContext(), R.string.general_coming_soon, Toast.LENGTH_SHORT);
            toast.show();
        }
    }
	
	public static void open(Activity activity){
        Intent intent = new Intent(activity, HomeActivity.class);
		// With CLEAR_TOP, an existing HomeActivity in the task has the activities above it closed
		// instead of gaining a second copy.
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        activity.startActivity(intent);
    }

    @Override
    protected void setupListeners(){
        super.setupListeners();
        indicator.getChildView(PROFILE_BOTTOM_BUTTON_INDEX).setOnClickListener(view -> startActivityPlain(ProfileV2Activity.class));
        indicator.getChildView(DASHBOARD_BOTTOM_BUTTON_INDEX).setOnClickListener(view -> {
            MixpanelTracker.getInstance().trackEvent("DASHBOARD_CLICK");
            startActivityPlain(DashBoardActivity.class);
        });
    }

    @Override
    public void handleError(Throwable thrown) {
        // Only the no-internet case produces UI here; ServerSideException and any other error are
        // ignored by this screen.
        if(thrown instanceof ExceptionWrapper.NoInternetException)
            showSnackbar(SnackbarUtils.createNoInternetSnackbar(this));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Disposing the pending check stops its main-thread callbacks from reaching this activity
        // after destruction.
        startupChecker.dispose();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume; once the minimum version check has succeeded, start() only repeats
        // the connectivity check.
        startupChecker.start();
        // Reselects the home button, because the indicator may show another selection after the
        // user returns from a screen it opened.
        indicator.checkItem(BW_BOTTOM_BUTTON_INDEX);
    }

    @Override
    public void showUpdateRequiredDialog() {
        // Converted from dp so that the dialog and button corners scale with screen density.
        int cornerRadius = DisplayUtils2.fromDpToPx(4);

        BaseRoundDialog.Builder builder = new BaseRoundDialog.Builder(this, Module.PROFILE);
        builder.setTitleRes(R.string.app_name_label);
        builder.setTextAllCaps(false);
        builder.setMessageRes(R.string.profile_update_required_message);
        builder.addButton(getString(R.string.profile_update_required_title));
        builder.setButtonAllCaps(false);
        builder.setCornerRadius(cornerRadius);
        builder.setButtonCornerRadius(cornerRadius);
        // Touching outside does not close this dialog, so the user cannot simply tap past the
        // update prompt.
        builder.setCancelableTouchOutside(false);
        builder.setClickListener((fragment, buttonIndex) -> {
            // Index 0 is the only button added above, the update button.
            if (buttonIndex == 0) {
                String appPackageName = getPackageName();
                try {
                    // Opens the Play Store app first; if no activity handles the market URI, the
                    // catch opens the web store page for the same package id.
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
                }
            }
        });
        BaseDialog dialog = builder.create();

        dialog.setOnDismissListener(new BaseDialog.OnDismissListener() {
            @Override
            public void onDismiss() {

            }

            @Override
            public boolean shouldDismissOnClick() {
                // Returning false here is meant to keep the dialog up after the update button is
                // pressed.
                return false;
            }

            @Override
            public boolean onBackPress() {
                return true;
            }
        });
        dialog.show(this);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_home;
    }

    @Override
    protected void bindViewHolder() {
        super.bindViewHolder();
        // The indicator must be bound here before initData, setupListeners and onResume use it.
        indicator = (BaseModuleCircleIndicator) viewHolder.get(R.id.vp_custom);
    }

    @Override
    protected void initData() {
        super.initData();
        // Created here and started from onResume, so its callbacks always target this activity
        // instance.
        startupChecker = new HomeStartupChecker(this);
        initPageHeader();
        initHealthGrid();
        indicator.checkItem(BW_BOTTOM_BUTTON_INDEX);
        // Runs after the views are set up, so the dialog appears over the home screen.
        showAcknowledgeDialogOnce();
    }
}
