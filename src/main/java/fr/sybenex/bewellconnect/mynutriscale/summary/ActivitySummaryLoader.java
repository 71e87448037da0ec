/*
 * Turns the current profile's daily activity map into display text for the summary screen. Each of
 * the six activity levels gets one hours string, produced by DateUtils2.formatHoursFromMinutes
 * from a minute count.
 */
package fr.sybenex.bewellconnect.mynutriscale.summary;

import fr.sybenex.bewellconnect.util2.DateUtils2;
import fr.sybenex.bewellconnect.zbase.data.Dao;

import java.util.Map;

class ActivitySummaryLoader {

    public MyNutriscaleSummaryInfoView.ActivitySummary load() {
        Map<String, Float> activity = Dao.profile().getCurrentProfile().getDailyActivity();
        MyNutriscaleSummaryInfoView.ActivitySummary activitySummary = new MyNutriscaleSummaryInfoView.ActivitySummary();

        // With a null or empty map every text stays null, and the fragment then sets null on its
        // text views. A key absent from a non-empty map hands null to the formatter.
        if (activity != null && !activity.isEmpty()) {
            activitySummary.withoutActivityText = DateUtils2.formatHoursFromMinutes(activity.get("withoutActivity"));
            activitySummary.sittingPositionText = DateUtils2.formatHoursFromMinutes(activity.get("sittingPosition"));
            activitySummary.standingPositionText = DateUtils2.formatHoursFromMinutes(activity.get("standingPosition"));
            activitySummary.lowActivityText = DateUtils2.formatHoursFromMinutes(activity.get("lowActivity"));
            activitySummary.mediumActivityText = DateUtils2.formatHoursFromMinutes(activity.get("mediumActivity"));
            activitySummary.highActivityText = DateUtils2.formatHoursFromMinutes(activity.get("highActivity"));
        }
        return activitySummary;
    }
}
