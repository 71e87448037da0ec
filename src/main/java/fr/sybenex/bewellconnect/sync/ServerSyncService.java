/*
 * Runs server syncs on IntentService's worker thread, one queued intent at a time. startService
 * queues a request, optionally naming a module, and onHandleIntent runs either every registered
 * controller or the one for that module. Intents that arrive while offline are dropped, and the
 * single-module path also needs a current profile.
 */
package fr.sybenex.bewellconnect.sync;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

import com.dralerio.utils.IntentUtil;

import fr.sybenex.bewellconnect.dashboard.controllers.modules.Module;
import fr.sybenex.bewellconnect.sync.controllers.SyncController;
import fr.sybenex.bewellconnect.sync.controllers.SyncControllerRegistry;
import fr.sybenex.bewellconnect.zbase.data.Dao;
import fr.sybenex.bewellconnect.zbase.network.ConnectionMonitor;

public class ServerSyncService extends IntentService {

    public ServerSyncService() {
        super("ServerSyncService");
    }

    public static void startService(Context context, Module module) {
        Intent intent = new Intent(context, ServerSyncService.class);
        if (module != null) {
            IntentUtil.addData(intent, module);
        }
        context.startService(intent);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Module module = IntentUtil.getData(intent, Module.class);
        // Checked before any controller runs; a dropped intent is not queued again.
        if (!ConnectionMonitor.isConnectedToNetwork(getBaseContext())) {
            return;
        }
        if (module == null) {
            // no module given: run every sync controller
            for (SyncController controller : SyncControllerRegistry.getSyncAllControllers()) {
                // This path skips the profile check, so each controller guards it itself, as
                // CoachSyncController does.
                if (getBaseContext() != null) {
                    controller.sync(getBaseContext());
                }
            }
        } else {
            SyncController controller = SyncControllerRegistry.getSyncControllerForModule(module);
            // Modules with no registered controller are ignored; only COACH is registered.
            if (controller == null) {
                return;
            }
            if (Dao.profile().getCurrentProfile() == null) {
                // data can be synced only with a current profile
                return;
            }
            controller.sync(getBaseContext());
        }
    }

}
