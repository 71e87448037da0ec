/*
 * Defines the fixed set of app modules. Each constant holds a displayed name, an item code, intro
 * and main activity classes, a loader id, a color and drawable ids, which callers such as
 * ModuleLauncher read directly. Three static lookups map back to a constant by item code, by
 * loader id or by an activity's class name. Each lookup scans values() in declaration order and
 * returns the first match or null.
 */
package fr.sybenex.bewellconnect.dashboard.controllers.modules;

import android.app.Activity;

import com.dralerio.utils.Logs;

import fr.sybenex.bewellconnect.R;
import fr.sybenex.bewellconnect.application.BWCApp;
import fr.sybenex.bewellconnect.mybabyscale.activities.BabyScaleMainActivity;
import fr.sybenex.bewellconnect.mycoach.connectionv2.MyCoachEntryPointActivity;
import fr.sybenex.bewellconnect.myecg.activities.EcgMainActivity;
import fr.sybenex.bewellconnect.mygluco.activities.GlucoMainActivity;
import fr.sybenex.bewellconnect.mynutriscale.activities.MyNutriscaleEntryPointActivity;
import fr.sybenex.bewellconnect.myoxy.activities.MyOxyMainActivity;
import fr.sybenex.bewellconnect.myscale.activities.MyScaleMainActivity;
import fr.sybenex.bewellconnect.mytensio.activities.TensioMainActivity;
import fr.sybenex.bewellconnect.mythermo.activities.TermoMainActivity;
import fr.sybenex.bewellconnect.zbase.activities.BaseWelcomeActivity;

public enum Module {
    TENSIO(R.string.mytensio, "DT01", BaseWelcomeActivity.class, TensioMainActivity.class, 10, R.color.tensio, R.drawable.ic_shelf_tensio_icon, R.drawable.ic_tensio_app_icon_white_border, R.drawable.ic_tensio_view, R.drawable.ic_tensio_delete),
    TERMO(R.string.mytermo, "DT02", BaseWelcomeActivity.class, TermoMainActivity.class, 11, R.color.termo, R.drawable.ic_shelf_thermo_icon, R.drawable.ic_termo_app_icon_white_border, R.drawable.ic_thermo_view, R.drawable.ic_thermo_delete),
    COACH(R.string.mycoach, "DT07", BaseWelcomeActivity.class, MyCoachEntryPointActivity.class, 12, R.color.coach, R.drawable.ic_shelf_coach_icon, R.drawable.ic_shelf_coach_icon_white_border, 0, 0),
    OXY(R.string.myoxy,"DT06",  BaseWelcomeActivity.class, MyOxyMainActivity.class, 13, R.color.oxy, R.drawable.ic_shelf_oxy_icon, R.drawable.ic_oxy_app_with_white_border, 0, R.drawable.ic_oxy_delete),
    BABYSCALE(R.string.mybabyscale, "DT03", BaseWelcomeActivity.class, BabyScaleMainActivity.class, 18, R.color.baby_scale, R.drawable.ic_shelf_babyscale_icon, R.drawable.ic_shelf_babyscale_icon_white_border, 0, 0),
    NUTRISCALE(R.string.mynutriscale, "DT10", BaseWelcomeActivity.class, MyNutriscaleEntryPointActivity.class, 20, R.color.nutri_scale, R.drawable.ic_shelf_nutriscale_icon, R.drawable.ic_shelf_nutriscale_icon_white_border, 0, 0),
    /**
     * SCALE shares the item code DT03 with BABYSCALE, which is declared earlier, so
     * fromItemName("DT03") returns BABYSCALE.
     */
    SCALE(R.string.myscale, "DT03", BaseWelcomeActivity.class, MyScaleMainActivity.class, 14, R.color.scale, R.drawable.ic_shelf_scale_icon, R.drawable.ic_scale_app_icon_white_border, 0, 0),
    GLUCO(R.string.module_gluco_lbl, "DT08",  BaseWelcomeActivity.class, GlucoMainActivity.class, 15, R.color.gluco, R.drawable.ic_shelf_gluco_icon, R.drawable.ic_gluco_menu, 0, 0),
    /**
     * PROFILE has no item code or activities, so fromItemName can never match it. Its loader id 0
     * is unique, so fromLoaderId(0) returns it. It uses -1 as its menu image id, while missing
     * images elsewhere use 0.
     */
    PROFILE(R.string.profile, null, null, null, 0, R.color.subscribe_bw, 0, -1, 0, 0),
    ECG(R.string.myecg, "DT09", BaseWelcomeActivity.class, EcgMainActivity.class, 16, R.color.ecg, R.drawable.ic_shelf_ecg_icon, R.drawable.ic_shelf_ecg_icon_white_border, R.drawable.ic_ecg_pdf, R.drawable.ic_ecg_delete),
    ;

    /**
     * 0 marks an image a module lacks: COACH, for example, has neither a view-more nor a delete
     * image.
     */
    public final int deleteImageId;
    public final int menuImageId;

    public final int viewMoreImageId;
    public final int loaderId;

    public final int color;

    public final int imageId;

    public final Class introActivity;
    public final Class mainActivity;
    public final String itemName;
    /**
     * Holds resolved text rather than a resource id, although the constructor receives a resource
     * id.
     */
    public final String displayedName;

    Module(int displayedName, String itemName, Class introActivity, Class mainActivity, int loaderId, int color, int imageId, int menuImageId, int viewMoreImageId, int deleteImageId) {
        // This runs once per constant when the enum class initializes, so the application context
        // must already exist by then. The stored text does not follow a later locale change.
        this.displayedName = BWCApp.getAppContext().getString(displayedName);
        this.introActivity = introActivity;
        this.mainActivity = mainActivity;
        this.itemName = itemName;
        this.loaderId = loaderId;
        this.color = color;
        this.imageId = imageId;
        this.menuImageId = menuImageId;
        this.viewMoreImageId = viewMoreImageId;
        this.deleteImageId = deleteImageId;
    }

    /**
     * A null argument throws IllegalArgumentException. An unknown code returns null, and any
     * exception during the scan is logged and also yields null.
     */
    public static Module fromItemName(String itemName) {
        if (itemName == null) {
            throw new IllegalArgumentException("itemName is null");
        }

        try {
            for (Module module : Module.values()) {
                if (itemName.equals(module.itemName)) {
                    return module;
                }
            }
        } catch (Exception e) {
            Logs.e(e);
        }

        return null;
    }

    public static Module fromLoaderId(int loaderId) {
        for (Module module : values()) {
            if (module.loaderId == loaderId) {
                return module;
            }
        }
        return null;
    }

    /**
     * Matches when the lowercased constant name is a substring of the lowercased fully qualified
     * class name, and the first constant to match wins. For example, BabyScaleMainActivity
     * contains both "babyscale" and "scale", and BABYSCALE is returned because it is tested before
     * SCALE. Reordering the constants can change results, and a name such as BaseWelcomeActivity
     * matches nothing and gives null.
     */
    public static Module moduleOf(Activity activity) {
        String className = activity.getClass().getName().toLowerCase();
        for (Module module : Module.values()) {
            if (className.contains(module.name().toLowerCase())) {
                return module;
            }
        }

        return null;
    }
}
