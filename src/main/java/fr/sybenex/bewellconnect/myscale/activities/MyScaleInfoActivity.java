/*
 * Shows a summary of two daily calorie estimates for the current profile, with a close button in
 * the header. initData builds the header with the close listener that setupListeners assigns,
 * locks the drawer, adjusts the padding of two header children, and then fills in the texts
 * through showCalorieNeeds. calculateCalories computes a basal estimate from weight, height, age
 * and gender, and multiplies it by INACTIVE for the second text.
 */
package fr.sybenex.bewellconnect.myscale.activities;

import android.view.View;

import com.dralerio.ui.PageHeader;
import com.dralerio.view.PageHeaderLayout;

import fr.sybenex.bewellconnect.R;
import fr.sybenex.bewellconnect.dashboard.controllers.modules.Module;
import fr.sybenex.bewellconnect.profile.data.holders.ProfileListResponse;
import fr.sybenex.bewellconnect.settings.Language;
import fr.sybenex.bewellconnect.ui.headers.PageHeaders;
import fr.sybenex.bewellconnect.util2.AppUtils;
import fr.sybenex.bewellconnect.zbase.activities.BaseMenuActivity;
import fr.sybenex.bewellconnect.zbase.data.Dao;

public class MyScaleInfoActivity extends BaseMenuActivity {
    private View.OnClickListener closeClickListener;

    // Daily calories estimated from weight, height, age and gender;
    // INACTIVE scales the estimate for a sedentary activity level
    private static final int BMR_MEN = 259;
    private static final int BMR_WOMEN = 230;
    private static final double INACTIVE = 1.375;

    private void showCalorieNeeds() {
        // In French, an empty goal string hides both goal-related text views instead of showing a
        // blank line.
        if (Language.isCurrentLanguageFrench(this) && (getString(R.string.myscale_calories_to_burn_to_reach_goal)).equals("")) {
            viewHolder.getTextView(R.id.myscale_calories_to_burn).setVisibility(View.GONE);
            viewHolder.getTextView(R.id.myscale_calories_to_burn_to_reach_goal).setVisibility(View.GONE);
        }

        viewHolder.getTextView(R.id.txt_calories_you_need_fundamental).setText(getString(R.string.myscale_calories_you_need_fundamental, calculateCalories(true)));
        viewHolder.getTextView(R.id.txt_calories_you_need_inactive).setText(getString(R.string.myscale_calories_you_need_inactive, calculateCalories(false)));
    }

    private long calculateCalories(boolean fundamental) {
        long calories = 0;
        ProfileListResponse profile = Dao.profile().getCurrentProfile();

        // An age of 1 or less skips the formula, so both texts show 0.
        if (profile.getAge() > 1) {
            // Worked example for a 70 kg, 175 cm, 30-year-old man: 70^0.48≈7.686, 1.75^0.5≈1.323,
            // 30^-0.13≈0.643, times 259 gives about 1692, and times 1.375 gives about 2327; the
            // cast to long then truncates. Height is divided by 100 first, so 175 becomes 1.75.
            // Only "F", in any case, selects BMR_WOMEN; any other gender value, including null,
            // uses BMR_MEN.
            double basalCalories = (Math.pow(profile.getWeightAsDouble(), 0.48))
                    * (Math.pow((profile.getFloatHeight() / 100), 0.5))
                    * (Math.pow(profile.getAge(), -0.13))
                    * ("F".equalsIgnoreCase(profile.getGender()) ? BMR_WOMEN : BMR_MEN);

            if (!fundamental)
                basalCalories *= INACTIVE;

            calories = (long) basalCalories;
        }

        return calories;
    }

    @Override
    protected void setupListeners() {
        super.setupListeners();
        closeClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        };
    }

    @Override
    protected int getLayoutId() {
        return R.layout.myscale_info_summary;
    }

    @Override
    protected void initData() {
        super.initData();
        PageHeader.PageHeaderBuilder headerBuilder = PageHeaders.newPageHeaderWithCurrentProfile(Module.SCALE, this);
        headerBuilder.hideMenuButton();
        headerBuilder.hideLeftButton();
        headerBuilder.setTitle(getString(R.string.myscale));
        headerBuilder.addExtraButton(R.drawable.ic_close, closeClickListener);

        lockDrawer();

        headerBuilder.build();

        PageHeaderLayout header = (PageHeaderLayout) findViewById(R.id.lay_header);
        // Adds 40 dp of right padding to the second-to-last and second header children; which
        // views these are depends on the order in which the builder added them.
        header.getChildAt(header.getChildCount() - 2)
                .setPadding(0, 0, AppUtils.dpToPx(40), 0);

        header.getChildAt(1).setPadding(0, 0, AppUtils.dpToPx(40), 0);

        showCalorieNeeds();
    }
}
