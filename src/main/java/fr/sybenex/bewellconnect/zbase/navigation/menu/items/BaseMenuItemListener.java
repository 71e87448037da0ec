/*
 * Common base for drawer item handlers: holds the host activity from which subclasses start
 * screens and show dialogs.
 */
package fr.sybenex.bewellconnect.zbase.navigation.menu.items;

import android.app.Activity;

import fr.sybenex.bewellconnect.dashboard.controllers.modules.Module;
import fr.sybenex.bewellconnect.zbase.navigation.menu.MenuDrawer;

public abstract class BaseMenuItemListener implements MenuDrawer.MenuItemHandler {

    protected Activity activity;

    public BaseMenuItemListener(Activity activity, Module module) {
        this.activity = activity;
    }
}
