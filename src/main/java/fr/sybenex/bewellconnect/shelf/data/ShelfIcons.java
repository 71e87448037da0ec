/*
 * Catalogues the entries shown on the shelf, each tying a drawable icon to a dashboard Module, a
 * link key and two availability flags. Entries with no Module carry an app package name instead,
 * which is read from a string resource while the enum initialises. fromModule finds the entry for
 * a module, and healthIcons hands out every entry in shelf order.
 */
package fr.sybenex.bewellconnect.shelf.data;

import fr.sybenex.bewellconnect.R;
import fr.sybenex.bewellconnect.application.BWCApp;
import fr.sybenex.bewellconnect.dashboard.controllers.modules.Module;

public enum ShelfIcons {
    MY_TENSIO(R.drawable.ic_shelf_tensio_icon2, Module.TENSIO, "subapp_link_tensio", true, true),
    MY_ECG(R.drawable.ic_shelf_ecg_icon2, Module.ECG, "subapp_link_ecg", true, false),
    MY_THERMO(R.drawable.ic_shelf_thermo_icon2, Module.TERMO, "subapp_link_thermo", true, true),
    MY_GLUCO(R.drawable.ic_shelf_gluco_icon2, Module.GLUCO, "subapp_link_gluco", true, false),
    MY_OXY(R.drawable.ic_shelf_oxy_icon2, Module.OXY, "subapp_link_oxy", true, true),
    MY_COACH(R.drawable.ic_shelf_coach_icon2, Module.COACH, "subapp_link_coach", true, false),
    MY_SCALE(R.drawable.ic_shelf_scale_icon2, Module.SCALE, "subapp_link_scale", true, true),
    MY_NUTRI_SCALE(R.drawable.ic_shelf_nutriscale_icon2, Module.NUTRISCALE, "subapp_link_nutri_scale", true, false),
    MY_BABY_SCALE(R.drawable.ic_shelf_babyscale_icon2, Module.BABYSCALE, "subapp_link_baby_scale", true, false),
    MY_TENS(R.drawable.ic_shelf_tens_icon2, null, "subapp_link_tens", R.string.mytens_packagename, true, false),
    MY_PERITENS(R.drawable.ic_shelf_peritens_icon2, null, "subapp_link_peritens", R.string.myperitens_packagename, true, false);

    boolean activated;
    /**
     * Stays null for every entry built with the five-argument constructor; only MY_TENS and
     * MY_PERITENS set it.
     */
    String appPackage;
    final int icon;
    final Module module;
    final String linkKey;
    /**
     * True for every entry, while dashboardImplemented is true only for MY_TENSIO, MY_THERMO,
     * MY_OXY and MY_SCALE.
     */
    final boolean implemented;
    final boolean dashboardImplemented;

    ShelfIcons(int icon, Module module, String linkKey, boolean implemented, boolean dashboardImplemented) {
        this.icon = icon;
        this.module = module;
        this.linkKey = linkKey;
        this.implemented = implemented;
        this.dashboardImplemented = dashboardImplemented;
    }

    /**
     * Runs during enum class initialisation, so the application context must already be reachable
     * the first time any constant is used.
     */
    ShelfIcons(int icon, Module module, String linkKey, int appPackageRes, boolean implemented, boolean dashboardImplemented) {
        this(icon, module, linkKey, implemented, dashboardImplemented);
        this.appPackage = BWCApp.getAppContext().getString(appPackageRes);
    }

    /**
     * Scans in declaration order, compares by reference and returns the first match, or null when
     * none matches. Passing null returns MY_TENS, the first entry whose module is null.
     */
    public static ShelfIcons fromModule(Module module) {
        for (ShelfIcons icon : values()) {
            if (icon.module == module) {
                return icon;
            }
        }
        return null;
    }

    /**
     * Builds a new array on each call, so a caller can reorder or overwrite it without affecting
     * other callers.
     */
    public static ShelfIcons[] healthIcons() {
        return new ShelfIcons[]{
                MY_TENSIO,
                MY_ECG,
                MY_THERMO,
                MY_GLUCO,
                MY_OXY,
                MY_COACH,
                MY_SCALE,
                MY_NUTRI_SCALE,
                MY_BABY_SCALE,
                MY_TENS,
                MY_PERITENS
        };
    }

    public String getAppPackage() {
        return appPackage;
    }

    public int getIcon() {
        return icon;
    }

    public Module getModule() {
        return module;
    }

    public boolean isDashboardImplemented() {
        return dashboardImplemented;
    }

    public boolean isImplemented() {
        return implemented;
    }
}
