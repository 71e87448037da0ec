/*
 * Shows the nutrition summary page: today's calories and macronutrient progress, seven-day food
 * averages with the most and least caloric foods, and the daily activity breakdown. init creates a
 * MyNutriScaleSummaryPresenter and linkUI finds the views. Data is requested when the page is
 * selected in its view pager, and again on any resume following a pause. The presenter answers
 * through onDataReceived or onError on the main thread. The last TodayInfo received is kept so the
 * edit-goals screen can be opened with it.
 */
package fr.sybenex.bewellconnect.mynutriscale.summary;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.dralerio.fragments.BaseFragment;

import fr.sybenex.bewellconnect.R;
import fr.sybenex.bewellconnect.application.BWCApp;
import fr.sybenex.bewellconnect.mynutriscale.editgoals.EditGoalsActivity;
import fr.sybenex.bewellconnect.profile.activities.v2.ProfileEditActivity;
import fr.sybenex.bewellconnect.zbase.data.Dao;

public class MyNutriScaleSummaryFragment extends BaseFragment implements SummaryView {

    /**
     * Bundle key under which the last TodayInfo is passed to EditGoalsActivity.
     */
    public static final String KEY_TODAY_INFO = "TODAY_INFO";
    private static final int REQUEST_CODE_UPDATE_PROFILE = 129;
    private static final int REQUEST_CODE_EDIT_GOALS = 130;
    private static final int REQUEST_CODE_PAUSE_RESUME = 131;
    public static final String TAG = MyNutriScaleSummaryFragment.class.getSimpleName();

    /**
     * Any value other than -1 makes the next onResume reload the data. Starting at -1 means the
     * first load comes from onPageSelectedInViewPager rather than onResume. onPause always
     * overwrites the value, so the specific code stored by a click does not change what happens.
     */
    private int pendingRequestCode = -1;
    private SummaryPresenterContract presenter;

    private LinearLayout foodContainer;
    private TextView kcalsView;
    private TextView percentageView;
    private TextView noFoodDataView;
    private TextView subtitleView;

    private ProgressBar progressBar;
    private Button editDailyActivityButton;

    private MyNutriScaleSummaryPercent carbsPercent;
    private MyNutriScaleSummaryPercent proteinsPercent;
    private MyNutriScaleSummaryPercent lipidsPercent;

    private TextView averageKcalView;
    private TextView averageCarbsView;
    private TextView averageProteinsView;
    private TextView averageLipidsView;

    private TextView highestFoodNameView;
    private TextView highestFoodKcalView;
    private TextView highestFoodUnitsView;
    private TextView lowestFoodNameView;
    private TextView lowestFoodKcalView;
    private TextView lowestFoodUnitsView;

    private TextView sittingView;
    private TextView standingView;
    private TextView withoutActivityView;
    private TextView lowActivityView;
    private TextView mediumActivityView;
    private TextView highActivityView;

    /**
     * Null until a response with today's info arrives; a goals click before then passes null in
     * the bundle.
     */
    private MyNutriscaleSummaryInfoView.TodayInfo todayInfo;


    @Override
    protected int getLayoutId() {
        return R.layout.nutriscale_summary_fragment;
    }

    @Override
    protected void init() {
        super.init();
        // Language and profile id are captured once here, so the presenter keeps using them for
        // the life of this fragment.
        String language = BWCApp.getApp().getResources().getConfiguration().locale.getLanguage();
        String userId = Dao.profile().getCurrentProfile().getId();
        presenter = new MyNutriScaleSummaryPresenter(this, language, userId);
    }

    @Override
    protected void linkUI() {
        super.linkUI();
        kcalsView = views.get(R.id.txt_summary_kcals);
        percentageView = views.get(R.id.txt_summary_percentage);
        progressBar = views.get(R.id.pb_summary_progress);

        // The three macronutrient bars are MyNutriScaleSummaryPercent custom views, looked up
        // directly instead of through the views helper.
        carbsPercent = findViewById(R.id.percent_carbs);
        proteinsPercent = findViewById(R.id.percent_proteins);
        lipidsPercent = findViewById(R.id.percent_lipids);

        withoutActivityView = views.get(R.id.txt_without_activity);
        sittingView = views.get(R.id.txt_sitting_position);
        standingView = views.get(R.id.txt_standing_position);
        lowActivityView = views.get(R.id.txt_low_activity);
        mediumActivityView = views.get(R.id.txt_medium_activity);
        highActivityView = views.get(R.id.txt_high_activity);
        editDailyActivityButton = views.getButton(R.id.btn_edit_daily_activity);

        averageKcalView = views.get(R.id.txt_kcal_last7days_average);
        averageCarbsView = views.get(R.id.txt_carbs_last7days_average);
        averageProteinsView = views.get(R.id.txt_proteins_last7days_average);
        averageLipidsView = views.get(R.id.txt_lipids_last7days_average);

        highestFoodNameView = views.get(R.id.txt_highest_caloric_food_name);
        highestFoodKcalView = views.get(R.id.txt_highest_caloric_food_kcals);
        highestFoodUnitsView = views.get(R.id.txt_highest_caloric_food_units);
        lowestFoodNameView = views.get(R.id.txt_lowest_caloric_food_name);
        lowestFoodKcalView = views.get(R.id.txt_lowest_caloric_food_kcals);
        lowestFoodUnitsView = views.get(R.id.txt_lowest_caloric_food_units);
        noFoodDataView = views.get(R.id.txt_food_no_data);
        foodContainer = views.getLinearLayout(R.id.container_food);

        subtitleView = views.get(R.id.txt_summary_subtitle);
    }

    @Override
    public void onPageSelectedInViewPager() {
        super.onPageSelectedInViewPager();
        presenter.getData();
    }

    @Override
    public void onPause() {
        super.onPause();
        pendingRequestCode = REQUEST_CODE_PAUSE_RESUME;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Clearing the flag after the reload means only a resume that follows a pause triggers a
        // fetch.
        if (pendingRequestCode != -1) {
            presenter.getData();
            pendingRequestCode = -1;
        }
    }

    @Override
    protected void setListeners() {
        super.setListeners();

        editDailyActivityButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The request code is also handed to ProfileEditActivity; here it only marks that
                // a reload is due.
                pendingRequestCode = REQUEST_CODE_UPDATE_PROFILE;
                ProfileEditActivity.launchAndGoToDailyActivity(getActivity(), Dao.profile().getCurrentProfile(), REQUEST_CODE_UPDATE_PROFILE);
            }
        });

        views.getImageView(R.id.img_edit_goals).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pendingRequestCode = REQUEST_CODE_EDIT_GOALS;
                Intent intent = new Intent(getActivity(), EditGoalsActivity.class);
                Bundle b = new Bundle();
                // TodayInfo is Serializable, which lets it travel in the bundle. The goals screen
                // starts without a result code, and the reload on resume picks up any change.
                b.putSerializable(KEY_TODAY_INFO, todayInfo);
                intent.putExtras(b);
                startActivity(intent);
            }
        });
    }


    private void bindTodayInfo(MyNutriscaleSummaryInfoView.TodayInfo todayInfo) {
        // Shows the integer part of the daily intake, or a dash when it is zero or negative:
        // 1850.7 gives "1850 Kcal" and 0 gives "- Kcal". The Object cast lets the int and the
        // String share one conditional expression.
        kcalsView.setText(new StringBuilder()
                .append(todayInfo.dailyCaloricIntake > 0 ? (Object) (int) todayInfo.dailyCaloricIntake : "-")
                .append(" ")
                .append("Kcal")
                .toString());

        // The rounded percentage is truncated to int for both the label and the bar; the bar
        // clamps it to its own maximum when drawing.
        percentageView.setText((int) todayInfo.caloriesConsumedProcentRounded + "%");
        progressBar.setProgress((int) todayInfo.caloriesConsumedProcentRounded);

        // All spaces are removed from each macronutrient description before it is shown, so "12 g"
        // is displayed as "12g".
        carbsPercent.setValues((int) todayInfo.carbsConsumedProcent, todayInfo.carbsDescription.replace(" ", ""));
        proteinsPercent.setValues((int) todayInfo.proteinsConsumedProcent, todayInfo.proteinsDescription.replace(" ", ""));
        lipidsPercent.setValues((int) todayInfo.lipidsConsumedProcent, todayInfo.lipidsDescription.replace(" ", ""));

        updateSubtitle();
    }

    private void bindActivitySummary(MyNutriscaleSummaryInfoView.ActivitySummary activitySummary) {
        withoutActivityView.setText(activitySummary.withoutActivityText);
        sittingView.setText(activitySummary.sittingPositionText);
        standingView.setText(activitySummary.standingPositionText);
        lowActivityView.setText(activitySummary.lowActivityText);
        mediumActivityView.setText(activitySummary.mediumActivityText);
        highActivityView.setText(activitySummary.highActivityText);
    }

    private void bindFoodSummary(MyNutriscaleSummaryInfoView.FoodSummary foodSummary) {
        averageKcalView.setText(foodSummary.averageKcal + " Kcal");
        averageCarbsView.setText(foodSummary.averageCarbs + "g");
        averageProteinsView.setText(foodSummary.averageProteins + "g");
        averageLipidsView.setText(foodSummary.averageLipids + "g");

        // The food block is shown when either extreme has a name, and replaced by the no-data text
        // otherwise. FoodSummaryLoader leaves both names null when the week held no food.
        boolean anyValues = false;

        if (foodSummary.highestFoodName != null) {
            anyValues = true;
            highestFoodNameView.setText(foodSummary.highestFoodName);
            highestFoodKcalView.setText(foodSummary.highestFoodKcal + " Kcal");
            highestFoodUnitsView.setText(foodSummary.highestFoodUnits);
        }

        if (foodSummary.lowestFoodName != null) {
            anyValues = true;
            lowestFoodNameView.setText(foodSummary.lowestFoodName);
            lowestFoodKcalView.setText(foodSummary.lowestFoodKcal + " Kcal");
            lowestFoodUnitsView.setText(foodSummary.lowestFoodUnits);
        }

        if(anyValues) {
            foodContainer.setVisibility(View.VISIBLE);
            noFoodDataView.setVisibility(View.GONE);
        } else {
            foodContainer.setVisibility(View.GONE);
            noFoodDataView.setVisibility(View.VISIBLE);
        }
    }

    private void updateSubtitle() {
        // Any goal type other than LOSE or GAIN falls to the keep-same-weight subtitle.
        switch (Dao.profile().getWeightGoalType()) {
            case LOSE:
                subtitleView.setText(R.string.mynutriscale_subtitle_lose_weight);
                break;
            case GAIN:
                subtitleView.setText(R.string.mynutriscale_subtitle_gain_weight);
                break;
            default:
                subtitleView.setText(R.string.mynutriscale_subtitle_keep_same_weight);
                break;
        }
    }

    // view delegate methods
    @Override
    public void onDataReceived(MyNutriscaleSummaryInfoView infoView) {
        // Each part of the response is bound only when present, so a null part leaves its views
        // showing the previous values.
        MyNutriscaleSummaryInfoView.ActivitySummary activity = infoView.activityInfo;
        if (activity != null)
            bindActivitySummary(activity);

        MyNutriscaleSummaryInfoView.TodayInfo today = infoView.todayInfo;
        if (today != null) {
            bindTodayInfo(today);
            // Kept for the edit-goals click, replacing any earlier value.
            this.todayInfo = infoView.todayInfo;
        }

        MyNutriscaleSummaryInfoView.FoodSummary food = infoView.foodInfo;
        if (food != null)
            bindFoodSummary(food);

    }



    @Override
    public void onError() {
        // Any loading failure ends here with a short toast; the views keep whatever they showed
        // before.
        Toast.makeText(getActivity(), R.string.mynutriscale_oops_error, Toast.LENGTH_SHORT).show();
    }


}
