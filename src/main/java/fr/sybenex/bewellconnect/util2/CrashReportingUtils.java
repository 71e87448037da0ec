/*
 * Adds context to Crashlytics reports. init records the signed-in user's email hash, when there is
 * one, and a fixed server string. setCurrentProfile records the current profile id, and logDayInfo
 * adds a log line listing dates. Keys set with setString stay attached to later reports until
 * overwritten, and all values are read from the Dao stores.
 */
package fr.sybenex.bewellconnect.util2;

import com.crashlytics.android.Crashlytics;

import fr.sybenex.bewellconnect.mycoach.data.holders.DayInfo;
import fr.sybenex.bewellconnect.profile.data.holders.ProfileListResponse;
import fr.sybenex.bewellconnect.zbase.data.Dao;

import java.util.List;

public class CrashReportingUtils {

    private static final String EMAIL_HASH = "email_hash";
    private static final String SERVER = "server";
    private static final String CURRENT_PROFILE = "profile";

    public static void init() {
        String emailHash = Dao.auth().getEmailHash();
        if (emailHash != null) {
            Crashlytics.setString(EMAIL_HASH, emailHash);
        }
        Crashlytics.setString(SERVER, "https://www.health-app.example/api.services/");
    }

    /**
     * Dates are joined with a space after each one, the last included. A null or empty list logs
     * nothing.
     */
    public static void logDayInfo(List<DayInfo> dayInfos) {
        if (dayInfos != null && !dayInfos.isEmpty()) {
            String dates = new String();
            for (DayInfo currentDayInfo : dayInfos) {
                dates += currentDayInfo.getDate() + " ";
            }
            Crashlytics.log(dates);
        }
    }

    /**
     * When no profile is current, the key keeps whatever value it was last given.
     */
    public static void setCurrentProfile() {
        ProfileListResponse currentProfile = Dao.profile().getCurrentProfile();
        if (currentProfile != null) {
            Crashlytics.setString(CURRENT_PROFILE, currentProfile.getId());
        }
    }
}
