/*
 * Starts a module's screen for a result, using its main activity when the current profile already
 * has the module active and its intro activity otherwise. It then records the module on the
 * profile and reports the open to the Mixpanel tracker.
 */
package fr.sybenex.bewellconnect.dashboard.controllers.modules;

import android.os.Bundle;

import fr.sybenex.bewellconnect.application.MixpanelTracker;
import fr.sybenex.bewellconnect.zbase.activities.BaseActivity;
import fr.sybenex.bewellconnect.zbase.activities.BaseWelcomeActivity;
import fr.sybenex.bewellconnect.zbase.data.Dao;

public class ModuleLauncher {
    public static final int REQ_OPEN_MODULE = 100;
    public static final String OPEN_FROM_DASHBOARD = "OPEN_FROM_DASHBOARD";

    /**
     * The active flag is read before saveModule runs, so the launch target reflects the state
     * before this open. Results come back under REQ_OPEN_MODULE.
     */
    public static void openModule(BaseActivity activity, Module module) {
        final boolean moduleActivated = Dao.profile().isModuleActive(module);

        activity.startActivityForResultWithBundle(moduleActivated ? module.mainActivity : module.introActivity, BaseWelcomeActivity.getArgsFromModule(module), REQ_OPEN_MODULE);

        if (!moduleActivated) {
            Dao.profile().saveModule(module);
        }

        MixpanelTracker.getInstance().trackSubappOpen(module);
    }

    public static void openModuleFromDashboard(BaseActivity activity, Module module) {
        final boolean moduleActivated = Dao.profile().isModuleActive(module);

        Bundle bundle = BaseWelcomeActivity.getArgsFromModule(module);
        // This follows the same flow as openModule, except that the args carry OPEN_FROM_DASHBOARD
        // set to true for the opened activity to read.
        bundle.putBoolean(OPEN_FROM_DASHBOARD, true);

        activity.startActivityForResultWithBundle(moduleActivated ? module.mainActivity : module.introActivity, bundle, REQ_OPEN_MODULE);

        if (!moduleActivated) {
            Dao.profile().saveModule(module);
        }

        MixpanelTracker.getInstance().trackSubappOpen(module);
    }
}
