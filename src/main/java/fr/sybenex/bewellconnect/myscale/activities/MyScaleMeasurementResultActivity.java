/*
 * Shows the latest scale measurement for a profile as result tiles plus a pager of result
 * fragments. initData picks the profile from the intent or the current profile, builds the header,
 * installs the result pager and asks the scale data access for measurement results. The callback
 * fills the views from the first entry of the returned array. The "HAS_BODY_COMPOSITION" extra
 * decides whether the body composition page and tiles are offered: without it the pager is limited
 * to one indicator page with swiping blocked, and the water, fat, muscle and bone tiles are left
 * out. Pressing back always reports RESULT_OK to the caller.
 */
package fr.sybenex.bewellconnect.myscale.activities;

import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

import com.squareup.otto.Subscribe;

import fr.sybenex.bewellconnect.R;
import fr.sybenex.bewellconnect.dashboard.controllers.modules.Module;
import fr.sybenex.bewellconnect.dashboard.data.holders.Measurements;
import fr.sybenex.bewellconnect.history.adapter.MyScaleResultPagerAdapter;
import fr.sybenex.bewellconnect.myscale.fragments.MyScaleResultFragment;
import fr.sybenex.bewellconnect.myscale.fragments.PieChartResultFragment;
import fr.sybenex.bewellconnect.myscale.views.MyScaleResultView;
import fr.sybenex.bewellconnect.profile.data.holders.BmiIndicator;
import fr.sybenex.bewellconnect.profile.data.holders.WaistSizeIndicator;
import fr.sybenex.bewellconnect.settings.units.UnitValue;
import fr.sybenex.bewellconnect.settings.units.Units;
import fr.sybenex.bewellconnect.util2.AppUtils;
import fr.sybenex.bewellconnect.ui.headers.PageHeaders;
import fr.sybenex.bewellconnect.util.PageListenerInjector;
import fr.sybenex.bewellconnect.zbase.activities.BaseMenuActivity;
import fr.sybenex.bewellconnect.zbase.data.Dao;
import fr.sybenex.bewellconnect.zbase.data.DataOperationListener;
import fr.sybenex.bewellconnect.zbase.data.Events;
import fr.sybenex.bewellconnect.zbase.data.holders.ValueUnitPair;
import fr.sybenex.bewellconnect.zbase.ui.ViewPagerCircleIndicator;

import java.util.List;
import java.util.Locale;

public class MyScaleMeasurementResultActivity extends BaseMenuActivity {
    private ViewPagerCircleIndicator pageIndicator;

    private MyScaleResultView muscleView;
    private MyScaleResultView bmiView;
    private MyScaleResultView waistView;
    private MyScaleResultView fatView;
    private MyScaleResultView boneView;
    private MyScaleResultView waterView;
    private ViewPager viewPager;
    private View.OnClickListener infoClickListener;


    @Override
    protected void setupListeners() {
        super.setupListeners();
        infoClickListener = v -> startActivity(new Intent(this,
                MyScaleMeasurementResultInfoActivity.class));

        PageListenerInjector.injectListener(viewPager, new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Keeps the circle indicator in step with pages reached by swiping.
                pageIndicator.selectPage(position);
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {

            }

            @Override
            public void onPageScrollStateChanged(int arg0) {

            }
        });
    }

    @Override
    protected boolean isFooterEnabled() {
        return true;
    }

    @Subscribe
    public void displayFragment(Events.DisplayMeasurementFragment event) {
        // Moves both the indicator and the pager to the requested page; null events are ignored.
        if (event != null) {
            pageIndicator.selectPage(event.fragmentIndex);
            if (viewHolder.getViewPager(R.id.vp_main) != null)
                viewHolder.getViewPager(R.id.vp_main).setCurrentItem(event.fragmentIndex);
        }
    }

    @Override
    public void onBackPressed() {
        // Set before super.onBackPressed so the result is in place when the activity finishes,
        // letting the caller react as to a successful return.
        setResult(RESULT_OK, new Intent());
        super.onBackPressed();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_myscale_measurement_result;
    }

    @Override
    protected void bindViewHolder() {
        super.bindViewHolder();
        bmiView = ((MyScaleResultView) viewHolder.get(R.id.bmi));
        waistView = ((MyScaleResultView) viewHolder.get(R.id.waist));
        fatView = ((MyScaleResultView) viewHolder.get(R.id.fat));
        muscleView = ((MyScaleResultView) viewHolder.get(R.id.muscle));
        boneView = ((MyScaleResultView) viewHolder.get(R.id.bone));
        waterView = ((MyScaleResultView) viewHolder.get(R.id.water));
        pageIndicator = (ViewPagerCircleIndicator) viewHolder.get(R.id.vp_indicator);
        viewPager = viewHolder.getViewPager(R.id.vp_main);
    }

    @Override
    protected void initData() {
        super.initData();
        // The profile passed by the caller wins; the current profile is used only when that extra
        // is absent.
        String profileId = getIntent().getStringExtra("SELECTED_PROFILE_KEY");
        if (profileId == null)
            profileId = Dao.profile().getCurrentProfile().getId();
        PageHeaders.newPageHeaderWithCurrentProfile(Module.SCALE, this)
                .addExtraButton(R.drawable.ic_info_pivot, infoClickListener)
                .build();
        Dao.scale().getMeasurementResult(profileId, new DataOperationListener<Measurements[], Exception>() {
            @Override
            public void onDataSuccess(Measurements[] data) {
                super.onDataSuccess(data);
                // A null or empty result leaves every tile and fragment untouched.
                if (data != null && data.length != 0) {
                    if (!getIntent().getBooleanExtra("HAS_BODY_COMPOSITION", false)) {
                        // Single-measurement mode shows one indicator dot and adds a touch
                        // listener that consumes every touch, so the pager cannot be swiped.
                        pageIndicator.setPages(1);
                        viewPager.setOnTouchListener(new View.OnTouchListener() {
                            @Override
                            public boolean onTouch(
                                    View v, MotionEvent event) {
                                // Disable page swiping
                                return true;
                            }
                        });
                    }else{
                        // The pie chart fragment is fed only when it is already attached under its
                        // tag. Its second argument is bone weight as a percentage of body weight,
                        // from percentOf.
                        if(getFragmentManager().findFragmentByTag("PieChartResultFragment")!=null)
                            ((PieChartResultFragment) getFragmentManager().findFragmentByTag("PieChartResultFragment")).showComposition(data[0].toScaleData().getScaleData(), percentOf(data[0].toScaleData().getScaleData().boneWeight, data[0].toScaleData().getScaleData().bodyWeight));
                    }
                    updateResultViews(data[0].getData());
                }
            }
        });
        // The adapter is set here directly, while the data callback above may run later and look
        // up the pager's fragments by tag.
        MyScaleResultPagerAdapter adapter = new MyScaleResultPagerAdapter(getFragmentManager());
        viewHolder.getViewPager(R.id.vp_main).setAdapter(adapter);
        viewPager.setCurrentItem(0);

        pageIndicator.setViewPager(viewPager);
        pageIndicator.selectPage(0);
    }

    /**
     * Returns val as a percentage of maxVal, or 0 when either is zero, which also avoids dividing
     * by zero; for example 3 of 75 gives 4.
     */
    private float percentOf(float val, float maxVal) {
        if (val == 0 || maxVal == 0)
            return 0f;
        return val / maxVal * 100;

    }

    /**
     * Each pair is routed in two steps: its field name becomes a measure code, then the code picks
     * where the value goes. Codes 1, 2, 3 and 5 set a target tile and value for the shared
     * formatting at the end. Weight, bone and waist are written directly and leave the tile null.
     */
    private void updateResultViews(List<ValueUnitPair> pairs) {
        for (ValueUnitPair pair : pairs) {
            MyScaleResultView v = null;
            Float value = null;
            int color = R.color.transparent;
            int measure = -1;

            // Field names not listed keep measure at -1, which matches no case below, so such
            // pairs show nothing.
            switch (pair.getFieldName()) {
                case "Body weight Measured":
                    measure = 0;
                    break;
                case "Body muscle mass/Body weight Measured":
                    measure = 1;
                    break;
                case "Total body water":
                    measure = 2;
                    break;
                case "Percentage of body fat Measured":
                    measure = 3;
                    break;
                case "Total bone mass":
                    measure = 4;
                    break;
                case "Body mass index (BMI) [Ratio]":
                    measure = 5;
                    break;
                case "Waist Circumference at umbilicus by Tape measure":
                    measure = 6;
                    break;
            }

            switch (measure) {
                case 0:
                    // Body weight goes to the main result fragment, if it is attached, with its
                    // value and tendency.
                    MyScaleResultFragment fragment = (MyScaleResultFragment) getFragmentManager().findFragmentByTag("MyScaleResultFragment");
                    if (fragment != null)
                        fragment.showResult(pair.getValue().doubleValue(), pair.getTendency());
                    break;
                case 1:
                    v = muscleView;
                    value = AppUtils.roundDecimals(pair.getValue().floatValue(), 1);
                    break;
                case 2:
                    v = waterView;
                    value = AppUtils.roundDecimals(pair.getValue().floatValue(), 1);
                    break;
                case 3:
                    v = fatView;
                    value = AppUtils.roundDecimals(pair.getValue().floatValue(), 1);
                    break;
                case 4:
                    // Bone mass is converted from the default unit to the user's weight unit,
                    // formatted with one digit and labelled, then written straight to the bone
                    // tile with a transparent colour.
                    UnitValue b = Units.weight();
                    b.setFromDefaultUnit(pair.getValue().floatValue());
                    b.formatWithDigits(1);
                    b.appendLabel();
                    boneView.setValues(b.getText(), pair.getTendency(), color);
                    break;
                case 5:
                    v = bmiView;
                    // The BMI band decides this tile's colour; muscle, water and fat keep the
                    // transparent colour.
                    BmiIndicator b2 = BmiIndicator.forValue(pair.getValue().floatValue());
                    value = AppUtils.roundDecimals(pair.getValue().floatValue(), 1);
                    color = b2.colorResId;
                    break;
                case 6:
                    // The waist band is looked up from the integer part of the value and the
                    // current profile's gender. The value is shown in the user's length unit with
                    // no decimals.
                    WaistSizeIndicator w = WaistSizeIndicator.forValue(pair.getValue().intValue(),
                            Dao.profile().getCurrentProfile().getGenderEnum());
                    color = w.colorResId;
                    UnitValue s = Units.length();
                    s.setFromDefaultUnit(pair.getValue().floatValue());
                    s.formatWithDigits(0);
                    s.appendLabel();
                    waistView.setValues(s.getText(), pair.getTendency(), color);
                    break;
            }
            // Without body composition, water, fat and muscle are dropped by clearing the tile,
            // and the bone tile is hidden after it has already been filled.
            if (!getIntent().getBooleanExtra("HAS_BODY_COMPOSITION", false)) {
                switch (pair.getFieldName()) {
                    case "Total body water":
                    case "Percentage of body fat Measured":
                    case "Body muscle mass/Body weight Measured":
                        v = null;
                        break;
                    case "Total bone mass":
                        boneView.setVisibility(View.GONE);
                        break;
                }
            }
            // The value passed through roundDecimals with one digit but is printed with two
            // decimals in the device locale, followed by the pair's unit; for example 23.5 with
            // unit % prints as "23.50 %" in an English locale.
            if (v != null) {
                if (v == waistView && value == null){
                    waistView.setValues("-", null, R.color.transparent);
                }else{
                    v.setValues(String.format(Locale.getDefault(), "%.2f", value) + " "
                            + pair.getUnits(), pair.getTendency(), color);
                }
            }
        }
    }
}
