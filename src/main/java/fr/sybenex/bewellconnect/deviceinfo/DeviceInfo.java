/*
 * Collects device and install details as static helpers: time in seconds, a fixed OS name, the
 * Android ID, the system country, a language tag and an install channel.
 * RealyticsOperator.sendMetric reads each of these into every metric payload. The string constants
 * are metric event names, and getRealyticsMetricForString turns a ShelfIcons value into the
 * matching ACTIVATE_* name. Only getAdid, getInstallChannel and getLang depend on app state: the
 * first two need BWCApp.getApp(), and getLang needs the current profile.
 */
package fr.sybenex.bewellconnect.deviceinfo;

import android.app.Application;
import android.content.res.Resources;
import android.provider.Settings;

import fr.sybenex.bewellconnect.application.BWCApp;
import fr.sybenex.bewellconnect.shelf.data.ShelfIcons;
import fr.sybenex.bewellconnect.zbase.data.Dao;

public class DeviceInfo {

    /**
     * Metric event names sent as the "metric" field; the ACTIVATE_* names are also the results of
     * getRealyticsMetricForString.
     */
    public static final String FRESH_INSTALL = "FreshInstall";
    public static final String CREATE_PROFILE = "CreateProfile";
    public static final String CREATE_ACCOUNT = "CreateAccount";
    public static final String ACTIVATE_MYECG = "ActivateMyEcg";

    public static final String CLICK_TO_FIND = "ClickToFind";
    public static final String CREATE_CHECKUP_SESSION = "CreateCheckupSession";
    public static final String CLICK_TO_SHOP = "ClickToShop";
    public static final String CALL_MYDOC = "CallMyDoc";

    public static final String ACTIVATE_MYCOACH = "ActivateMyCoach";
    public static final String ACTIVATE_DEEPLINK = "ActivateDeepLink";
    public static final String ACTIVATE_MYSCALE = "ActivateMyScale";
    public static final String ACTIVATE_MYOXY = "ActivateMyOxy";
    public static final String ACTIVATE_MYTENSIO = "ActivateMyTensio";
    public static final String ACTIVATE_MYTHERMO = "ActivateMyThermo";
    public static final String ACTIVATE_MYTENS = "ActivateMyTens";
    public static final String ACTIVATE_MYBABYSCALE = "ActivateMyBabyScale";
    public static final String ACTIVATE_MYGLUCO = "ActivateMyGluco";


    /**
     * Unix time in whole seconds; integer division truncates, so 1999 ms gives 1.
     */
    public static long getTimestamp(){
        return System.currentTimeMillis()/1000L;
    }

    public static String getOs(){
        return "android";
    }

    /**
     * Returns null while BWCApp.getApp() returns null; otherwise returns the ANDROID_ID value from
     * Settings.Secure.
     */
    public static String getAdid(){
        Application application = BWCApp.getApp();
        return application != null ? Settings.Secure.getString(application.getContentResolver(), Settings.Secure.ANDROID_ID) : null;
    }

    /**
     * Reads the system resources' locale, so it reports the device configuration, not the profile
     * language used by getLang.
     */
    public static String getCountry(){
        return Resources.getSystem().getConfiguration().locale.getCountry();
    }

    /**
     * Profile language plus system country, e.g. "fr" and "BE" give "fr-BE".
     */
    public static String getLang(){
        // Assumes Dao.profile() and its language are non-null, because any null in this chain
        // throws NullPointerException.
        return Dao.profile().getLanguage().getLocale().getLanguage() + "-" + Resources.getSystem().getConfiguration().locale.getCountry();
    }

    public static String getInstallChannel(){
        Application application = BWCApp.getApp();
        if (application != null) {
            // Any installer reported by the package manager yields "direct"; a null installer, or
            // a null application, yields "organic".
            String packageName = application.getPackageManager().getInstallerPackageName(application.getPackageName());
            if (packageName != null) return "direct";
        }
        return "organic";
    }

    /**
     * Compares enum names, which for one enum type gives the same result as comparing the
     * constants. Nine icons are mapped, for example MY_OXY gives "ActivateMyOxy". Any other icon
     * returns null, and a null argument throws NullPointerException at the first name() call.
     */
    public static String getRealyticsMetricForString(ShelfIcons shelfIcons){
        if(shelfIcons.name().equals(ShelfIcons.MY_THERMO.name()))
            return DeviceInfo.ACTIVATE_MYTHERMO;
        else if(shelfIcons.name().equals(ShelfIcons.MY_TENSIO.name()))
            return DeviceInfo.ACTIVATE_MYTENSIO;
        else if(shelfIcons.name().equals(ShelfIcons.MY_OXY.name()))
            return DeviceInfo.ACTIVATE_MYOXY;
        else if(shelfIcons.name().equals(ShelfIcons.MY_SCALE.name()))
            return DeviceInfo.ACTIVATE_MYSCALE;
        else if(shelfIcons.name().equals(ShelfIcons.MY_GLUCO.name()))
            return DeviceInfo.ACTIVATE_MYGLUCO;
        else if(shelfIcons.name().equals(ShelfIcons.MY_ECG.name()))
            return DeviceInfo.ACTIVATE_MYECG;
        else if(shelfIcons.name().equals(ShelfIcons.MY_BABY_SCALE.name()))
            return DeviceInfo.ACTIVATE_MYBABYSCALE;
        else if(shelfIcons.name().equals(ShelfIcons.MY_COACH.name()))
            return DeviceInfo.ACTIVATE_MYCOACH;
        else if(shelfIcons.name().equals(ShelfIcons.MY_TENS.name()))
            return DeviceInfo.ACTIVATE_MYTENS;
        else
            return null;
    }
}
