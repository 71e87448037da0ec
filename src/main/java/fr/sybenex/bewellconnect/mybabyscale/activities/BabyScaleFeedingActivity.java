/*
 * Records one feeding: breast-feeding times from a two-sided chronometer and breast and powder
 * milk quantities from a bottle feeding view. Both are seeded from the FeedingInfo in the starting
 * intent, or from a new one. Save validates both quantity fields before returning the updated
 * FeedingInfo under FEEDING_INFO_KEY. Back returns it without validation. A layout listener puts a
 * spacer under the form the height of the on-screen keyboard, so the fields stay visible while
 * typing.
 */
package fr.sybenex.bewellconnect.mybabyscale.activities;

import android.content.Intent;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.squareup.otto.Bus;

import fr.sybenex.bewellconnect.R;
import fr.sybenex.bewellconnect.dashboard.controllers.modules.Module;
import fr.sybenex.bewellconnect.mybabyscale.data.holders.FeedingInfo;
import fr.sybenex.bewellconnect.mybabyscale.views.BottleFeedingView;
import fr.sybenex.bewellconnect.mybabyscale.views.BreastFeedingChronometer;
import fr.sybenex.bewellconnect.mybabyscale.views.EditTextWithValidation;
import fr.sybenex.bewellconnect.mythermo.views.ManualDataItem;
import fr.sybenex.bewellconnect.common.bus.BusProvider;
import fr.sybenex.bewellconnect.ui.headers.PageHeaders;
import fr.sybenex.bewellconnect.zbase.activities.BaseActivity;

public class BabyScaleFeedingActivity extends BaseActivity implements fr.sybenex.bewellconnect.mytensio.fragments.BusProvider {

    /**
     * Used both to read the incoming FeedingInfo and to return the updated one.
     */
    public static final String FEEDING_INFO_KEY = BabyScaleFeedingActivity.class.getName() + ".FEEDING_INFO";

    private View.OnClickListener saveClickListener;
    private View.OnClickListener backClickListener;
    private BreastFeedingChronometer breastChronometer;
    private BottleFeedingView bottleFeedingView;
    private FeedingInfo feedingInfo;

    private View keyboardLayout;
    private ScrollView scrollView;


    private void setFeedingResult() {
        // Stops both chronometers first so the elapsed times read below are final.
        breastChronometer.stopChronometers();

        Intent intent = new Intent();

        // Breast feeding times are kept only if one side ran for at least a second
        if (breastChronometer.getLeftChronometerData().getElapsedMillis() / 1000 >= 1 ||
                breastChronometer.getRightChronometerData().getElapsedMillis() / 1000 >= 1) {
            feedingInfo.setLeftSideFeedingMillis(breastChronometer.getLeftChronometerData().getElapsedMillis());
            feedingInfo.setRightSideFeedingMillis(breastChronometer.getRightChronometerData().getElapsedMillis());
            feedingInfo.setLastSideRight(breastChronometer.isLastSideRight());
        }

        intent.putExtra(FEEDING_INFO_KEY, feedingInfo);

        setResult(RESULT_OK, intent);
    }

    private boolean isKeyboardOpen() {
        // Asks the input method manager whether a text field is taking input. It adds to the
        // height test in onGlobalLayout.
        return ((InputMethodManager) (getSystemService(INPUT_METHOD_SERVICE)))
                .isAcceptingText();
    }

    @Override
    protected void setupListeners() {
        super.setupListeners();

        // Get the content view
        final View contentView = findViewById(android.R.id.content);

        contentView.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        Rect r = new Rect();
                        contentView.getWindowVisibleDisplayFrame(r);
                        int screenHeight = contentView.getRootView()
                                .getHeight();

                        // Root view height minus the visible frame height. For example, a 1920 px
                        // root with a visible frame from 0 to 1100 gives 820.
                        int keypadHeight = screenHeight - (r.bottom - r.top);


                        // Gaps of 100 px or less, or no field taking text, count as keyboard
                        // closed.
                        if (keypadHeight > 100 && isKeyboardOpen()) {
                            // keyboard is open; reserve its height below the content
                            keyboardLayout.setVisibility(View.VISIBLE);
                            LinearLayout.LayoutParams params =
                                    new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, keypadHeight);
                            keyboardLayout.setLayoutParams(params);
                            // Scrolls to the bottom after giving the spacer the keyboard height,
                            // and back to the top when the keyboard closes.
                            scrollView.scrollTo(0, scrollView.getBottom());
                        } else {
                            scrollView.scrollTo(0, scrollView.getTop());
                            keyboardLayout.setVisibility(View.GONE);
                        }
                    }
                });
        saveClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both fields sit inside ManualDataItem rows and are found by the same inner id
                // within each row.
                EditTextWithValidation breastMilkView = (EditTextWithValidation) ((ManualDataItem) findViewById(R.id.bottle_feeding_breast_milk)).findViewById(R.id.edt_validation);
                EditTextWithValidation milkPowderView = (EditTextWithValidation) ((ManualDataItem) findViewById(R.id.bottle_feeding_powder_milk)).findViewById(R.id.edt_validation);
                // Both fields are validated before either error is checked, so both can show their
                // errors together.
                breastMilkView.validate();
                milkPowderView.validate();

                if (!breastMilkView.hasError() && !milkPowderView.hasError()) {
                    setFeedingResult();
                    finish();
                }
            }
        };

        backClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        };

        bottleFeedingView.setMeasureEnteredListener(new BottleFeedingView.MeasureEnteredListener() {
            @Override
            public void onMeasureEntered(int measureType, double value) {

                // Measure type 1 sets breast milk and 2 sets powder milk. Any other type is
                // ignored.
                if (measureType == 1) {
                    feedingInfo.setBreastMilkQuantity(value);
                } else if (measureType == 2) {
                    feedingInfo.setPowderMilkQuantity(value);
                }

            }
        });

    }

    @Override
    public void onBackPressed() {
        // Back returns RESULT_OK with the current data, skipping validation. It finishes directly
        // rather than calling the base onBackPressed.
        setFeedingResult();
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        BusProvider.getBus().unregister(this);
    }


    @Override
    public Bus getBus() {
        return BusProvider.getBus();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.babyscale_feeding_activity;
    }

    @Override
    protected void bindViewHolder() {
        super.bindViewHolder();

        breastChronometer = (BreastFeedingChronometer) viewHolder.get(R.id.breast_feeding_chronometer);
        bottleFeedingView = (BottleFeedingView) viewHolder.get(R.id.bottle_feeding_view);

        keyboardLayout = viewHolder.get(R.id.keyboard);
        scrollView = viewHolder.getScrollView(R.id.scroll);

    }

    @Override
    protected void initData() {
        super.initData();
        BusProvider.getBus().register(this);
        // Uses the save and back listeners built in setupListeners, so that must already have run.
        PageHeaders.newPageHeaderWithCurrentProfile(Module.BABYSCALE, this)
                .addExtraButton(R.drawable.ic_top_bar_validate, saveClickListener)
                .setLeftClickListener(backClickListener)
                .setContainer(R.id.lay_container)
                .build();

        feedingInfo = (FeedingInfo) getIntent().getSerializableExtra(FEEDING_INFO_KEY);
        // Without an incoming FeedingInfo, a new one is created so both views and the result
        // always get an object.
        if (feedingInfo == null) {
            feedingInfo = new FeedingInfo();
        }
        // Both views receive the same FeedingInfo instance that setFeedingResult later fills and
        // returns.
        breastChronometer.setData(feedingInfo);
        bottleFeedingView.setData(feedingInfo);
        bottleFeedingView.setFragmentManager(getFragmentManager());
    }
}
