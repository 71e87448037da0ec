/*
 * Entry point for the presenter's three background loads. Each call builds a fresh calculator or
 * loader, so no state carries over between requests.
 */
package fr.sybenex.bewellconnect.mynutriscale.summary;

import java.util.Date;

class SummaryDataSource {

    public MyNutriscaleSummaryInfoView.TodayInfo loadTodayInfo(String userId, Date today) {
        return new TodaySummaryCalculator(userId, today).getTodayInfo();
    }

    public MyNutriscaleSummaryInfoView.FoodSummary loadFoodSummary(String language, String userId, Date today) {
        return new FoodSummaryLoader(language, userId, today).load();
    }

    public MyNutriscaleSummaryInfoView.ActivitySummary loadActivitySummary() {
        return new ActivitySummaryLoader().load();
    }
}
