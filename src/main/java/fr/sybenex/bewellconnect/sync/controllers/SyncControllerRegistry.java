/*
 * Static lookup from dashboard module to its sync controller, filled once when the class loads.
 * Only COACH is registered, so a full sync runs just CoachSyncController and other modules get
 * null.
 */
package fr.sybenex.bewellconnect.sync.controllers;

import fr.sybenex.bewellconnect.dashboard.controllers.modules.Module;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

public class SyncControllerRegistry {

    private static Map<Module, SyncController> controllersByModule = new HashMap<>();

    static {
        controllersByModule.put(Module.COACH, new CoachSyncController());
    }

    /**
     * Returns the map's live values view rather than a copy.
     */
    public static Collection<SyncController> getSyncAllControllers() {
        return controllersByModule.values();
    }

    public static SyncController getSyncControllerForModule(Module module) {
        if (!controllersByModule.containsKey(module)) {
            return null;
        }
        return controllersByModule.get(module);
    }
}
