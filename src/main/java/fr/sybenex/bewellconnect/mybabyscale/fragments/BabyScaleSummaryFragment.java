/*
 * Shows a baby's latest growth measurements and weekly feeding averages for the current profile.
 * On resume it requests the growth summary and the feeding averages from Dao.summary(), and each
 * request reports back through its own DataOperationListener. Growth results are routed by field
 * name into the weight, height or head card, converted into the user's units. Feeding averages
 * cover this week or last week, and the spinner's selection listener requests them again whenever
 * the period changes. Each card switches between its data views and a no-data text. All views must
 * be linked in linkUI before any request runs, since the callbacks write straight into them.
 */
package fr.sybenex.bewellconnect.mybabyscale.fragments;

import android.graphics.Typeface;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.dralerio.fragments.BaseFragment;
import com.dralerio.utils.Logs;
import com.pnikosis.materialishprogress.ProgressWheel;

import fr.sybenex.bewellconnect.R;
import fr.sybenex.bewellconnect.common.summary.TendencyUtils;
import fr.sybenex.bewellconnect.util2.AppUtils;
import fr.sybenex.bewellconnect.util2.DateUtils2;
import fr.sybenex.bewellconnect.dashboard.data.holders.Measurements;
import fr.sybenex.bewellconnect.mybabyscale.data.holders.FeedingAverages;
import fr.sybenex.bewellconnect.mybabyscale.data.holders.FeedingAvgInfo;
import fr.sybenex.bewellconnect.settings.units.UnitValue;
import fr.sybenex.bewellconnect.settings.units.Units;
import fr.sybenex.bewellconnect.zbase.data.Dao;
import fr.sybenex.bewellconnect.zbase.data.DataOperationListener;
import fr.sybenex.bewellconnect.zbase.data.ListUtils;
import fr.sybenex.bewellconnect.zbase.data.SummaryMeasurements;

import java.text.DecimalFormatSymbols;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class BabyScaleSummaryFragment extends BaseFragment {
    public static final String TAG = "BabyScaleSummaryFragment";
    private static final int MAGIC_NUMBER_2 = 2;
    /**
     * Edge length in dp of the growth and weight icons; setupGrowthIcons converts it to pixels.
     */
    private static final int MAGIC_NUMBER_30 = 30;
    private ProgressWheel loadingWheel;

    /**
     * The growth cards start hidden in linkUI and become visible only when a matching measurement
     * arrives.
     */
    private View weightLayout, heightLayout, headLayout;
    private TextView heightNoSummaryText, weightNoSummaryText;
    private ImageView growthIcon, weightIcon;
    private Spinner periodSpinner;

    private View breastFeedingLayout, bottleFeedingLayout;
    private TextView milkText, breastMilkText;
    /**
     * Keys for setNoDataVisibility: FEEDING_NO_DATA acts on both feeding cards, the other two on a
     * single card.
     */
    private static final String FEEDING_NO_DATA = "feeding_no_data";
    private static final String BREAST_FEEDING_NO_DATA = "breast_feeding_no_data";
    private static final String BOTTLE_FEEDING_NO_DATA = "bottle_feeding_no_data";
    /**
     * Keys for fillFeedingAverages that pick minutes formatting (breast) or volume formatting
     * (bottle).
     */
    private static final String BREAST_FEEDING = "breast_feeding";
    private static final String BOTTLE_FEEDING = "bottle_feeding";
    /**
     * Data containers inside each feeding card, found with the same id lookup scoped to their own
     * card.
     */
    private LinearLayout breastFeedingDataLayout;
    private LinearLayout bottleFeedingDataLayout;

    @Override
    protected int getLayoutId() {
        return R.layout.babyscale_summary_fragment;
    }

    @Override
    protected void linkUI() {
        super.linkUI();
        loadingWheel = (ProgressWheel) findViewById(R.id.pb_loading);
        weightLayout = views.get(R.id.lay_weight);
        heightLayout = views.get(R.id.lay_height);
        headLayout = views.get(R.id.lay_head);

        heightNoSummaryText = views.getTextView(R.id.txt_no_summary_height);
        weightNoSummaryText = views.getTextView(R.id.txt_no_summary_weight);

        // Kept hidden until showLastMeasurements finds data for them; the no-summary texts are
        // left as the layout defines them.
        weightLayout.setVisibility(View.GONE);
        heightLayout.setVisibility(View.GONE);
        headLayout.setVisibility(View.GONE);

        growthIcon = views.getImageView(R.id.iv_growth);
        weightIcon = views.getImageView(R.id.iv_weight);
        setupGrowthIcons();
        // initFeedingLayouts must run before setupPeriodSpinner, because it assigns periodSpinner,
        // which the spinner setup uses.
        initFeedingLayouts();
        setupPeriodSpinner();
    }

    private void initFeedingLayouts() {
        periodSpinner = (Spinner) views.get(R.id.spinner);
        breastFeedingLayout = views.get(R.id.lay_breastfeeding);
        bottleFeedingLayout = views.get(R.id.lay_bottle);
        breastMilkText = (TextView) views.get(R.id.txt_breastmilk);
        milkText = (TextView) views.get(R.id.txt_milk);
        // Both feeding cards use the same child ids, so each lookup goes through its card's root
        // rather than the fragment's views.
        breastFeedingDataLayout = (LinearLayout) breastFeedingLayout.findViewById(R.id.lay_feeding_data);
        bottleFeedingDataLayout = (LinearLayout) bottleFeedingLayout.findViewById(R.id.lay_feeding_data);
        TextView txtLabelBreastFeeding = (TextView) breastFeedingLayout.findViewById(R.id.txt_label);
        TextView txtBottleFeeding = (TextView) bottleFeedingLayout.findViewById(R.id.txt_label);
        txtLabelBreastFeeding.setText(getString(R.string.babyscale_breastfeeding));
        txtBottleFeeding.setText(getString(R.string.babyscale_bottle_feeding));

        // Detail views start hidden; setFeedingDataVisibility and setMilliliterPerDay reveal them
        // once averages arrive.
        breastFeedingDataLayout.setVisibility(View.GONE);
        bottleFeedingDataLayout.setVisibility(View.GONE);
        breastMilkText.setVisibility(View.GONE);
        milkText.setVisibility(View.GONE);
    }

    private void setupGrowthIcons() {
        // Converts 30 dp to pixels; both icons then share one new square params object, centred
        // vertically.
        int size = AppUtils.dpToPx(MAGIC_NUMBER_30);
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) growthIcon.getLayoutParams();
        params.height = size;
        params.width = size;
        params = new LinearLayout.LayoutParams(size, size);
        params.gravity = Gravity.CENTER_VERTICAL;
        growthIcon.setLayoutParams(params);
        weightIcon.setLayoutParams(params);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Growth data is fetched again on every resume, so a measurement added elsewhere appears
        // on return.
        requestGrowthSummary();
        // Moving a non-zero spinner back to position 0 fires its listener, which requests this
        // week's averages. When it is already at 0, setSelection would fire nothing, so the
        // request is made directly here. Either way, each resume requests the current week once.
        if (periodSpinner != null && periodSpinner.getSelectedItemPosition() != 0) {
            periodSpinner.setSelection(0);
        } else {
            requestFeedingAverages(true);
        }
    }

    public void showLoading() {
        loadingWheel.setVisibility(View.VISIBLE);
    }

    public void hideLoading() {
        loadingWheel.setVisibility(View.GONE);
    }

    /**
     * Each feeding card has its own pb_loading child, separate from the fragment-level
     * loadingWheel used for growth.
     */
    public void hideFeedingLoading() {
        breastFeedingLayout.findViewById(R.id.pb_loading).setVisibility(View.GONE);
        bottleFeedingLayout.findViewById(R.id.pb_loading).setVisibility(View.GONE);
    }

    public void showFeedingLoading() {
        breastFeedingLayout.findViewById(R.id.pb_loading).setVisibility(View.VISIBLE);
        bottleFeedingLayout.findViewById(R.id.pb_loading).setVisibility(View.VISIBLE);
    }

    private void requestGrowthSummary() {
        showLoading();
        // "Growth" selects the summary category to fetch. Both listener paths hide the wheel
        // before they update the cards.
        Dao.summary().getSummaryMeasurements(Dao.profile().getCurrentProfileId(), "Growth",
                new DataOperationListener<SummaryMeasurements, Exception>() {
                    @Override
                    public void onDataSuccess(SummaryMeasurements data) {
                        hideLoading();
                        showLastMeasurements(data);
                    }

                    @Override
                    public void onDataError(Exception exception) {
                        Logs.e(TAG, "makeSummaryRequest()", exception);
                        hideLoading();
                        // -1 falls to the default branch: both no-summary texts are shown and all
                        // three growth cards are hidden.
                        setSummaryState(-1);
                    }
                });
    }

    /**
     * sets layout visibility for height, weight and cranial perimeter.
     *
     * @param state 0 for weight, 1 for height, any other value for both.
     */
    public void setSummaryState(int state) {
        switch (state) {
            case 1:
                heightNoSummaryText.setVisibility(View.VISIBLE);
                heightLayout.setVisibility(View.GONE);
                headLayout.setVisibility(View.GONE);
                break;
            case 0:
                weightNoSummaryText.setVisibility(View.VISIBLE);
                weightLayout.setVisibility(View.GONE);
                break;
            default:
                heightNoSummaryText.setVisibility(View.VISIBLE);
                weightLayout.setVisibility(View.GONE);
                weightNoSummaryText.setVisibility(View.VISIBLE);
                heightLayout.setVisibility(View.GONE);
                headLayout.setVisibility(View.GONE);
        }
    }

    private void showLastMeasurements(SummaryMeasurements measurements) {
        // Each entry of the last-measurements list is dispatched on its own; an empty list counts
        // as no growth data.
        if (!ListUtils.isEmpty(measurements.getLastMeasurements())) {
            List<Measurements> measurementData = measurements.getLastMeasurements();
            for (int i = 0, size = measurementData.size(); i < size; i++) {
                Measurements measurement = measurementData.get(i);
                dispatchMeasurement(measurement);
            }
        } else {
            setSummaryState(-1);
        }
    }

    private void dispatchMeasurement(Measurements measurement) {
        if (ListUtils.isEmpty(measurement.getData())) {
            return;
        }
        // The measurement kind is read from the field name of the first data entry. Names not
        // listed are ignored, and their card stays as it was.
        String fieldName = measurement.getData().get(0).getFieldName();
        switch (fieldName) {
            case "Body weight Measured":
                showWeightMeasurement(measurement);
                break;
            case "Body height Measured":
                showHeightMeasurement(measurement);
                break;
            case "Head Occipital-frontal circumference":
                showHeadMeasurement(measurement);
                break;
        }
    }

    private void showWeightMeasurement(Measurements weightMeasurement) {
        weightLayout.setVisibility(View.VISIBLE);
        weightNoSummaryText.setVisibility(View.GONE);
        UnitValue lastWeightValue = Units.weight();
        // The stored value is in the default unit; it is converted to the user's weight unit,
        // shown with two digits and followed by the unit label.
        lastWeightValue.setFromDefaultUnit(weightMeasurement.getData().get(0).getValue().doubleValue());
        lastWeightValue.formatWithDigits(2);
        lastWeightValue.appendLabel();
        String weightText = lastWeightValue.getText();
        String date = DateUtils2.getOficialDateFormat(weightMeasurement.getDate());
        // Only the weight card passes a tendency angle, so only it shows the trend arrow.
        int arrowRotation = TendencyUtils.getRotationAngleForTendency(weightMeasurement.getTendency());
        fillMeasurementCard(weightLayout, weightText, date, arrowRotation, R.string.general_last_measure);
    }

    private void showHeightMeasurement(Measurements heightMeasurement) {
        heightLayout.setVisibility(View.VISIBLE);
        heightNoSummaryText.setVisibility(View.GONE);
        UnitValue lastHeightValue = Units.length();
        lastHeightValue.setFromDefaultUnit(heightMeasurement.getData().get(0).getValue().doubleValue());
        lastHeightValue.formatWithDigits(2);
        lastHeightValue.appendLabel();
        String heightText = lastHeightValue.getText();
        String date = DateUtils2.getOficialDateFormat(heightMeasurement.getDate());
        // -1 tells fillMeasurementCard to leave the arrow alone.
        fillMeasurementCard(heightLayout, heightText, date, -1, R.string.babyscale_last_measure_height);
    }

    private void showHeadMeasurement(Measurements headMeasurement) {
        headLayout.setVisibility(View.VISIBLE);
        // The head card shares heightNoSummaryText with the height card, so either measurement
        // clears that text.
        heightNoSummaryText.setVisibility(View.GONE);
        UnitValue lastHeadValue = Units.length();
        lastHeadValue.setFromDefaultUnit(headMeasurement.getData().get(0).getValue().doubleValue());
        lastHeadValue.formatWithDigits(2);
        lastHeadValue.appendLabel();

        String head = lastHeadValue.getText();
        String date = DateUtils2.getOficialDateFormat(headMeasurement.getDate());
        fillMeasurementCard(headLayout, head, date, -1, R.string.babyscale_last_measur_head);
    }

    /**
     * fills a view with measurement data.
     *
     * @param rootView            the layout that contains all measurement views.
     * @param measurementValue    the measurement value.
     * @param date                the measurement's date.
     * @param tendencyArrowAngle  rotation of the tendency arrow; a negative value leaves the arrow untouched.
     * @param measurementTypeName string resource of the measurement's type name.
     */
    private void fillMeasurementCard(View rootView, String measurementValue, String date, int tendencyArrowAngle, int measurementTypeName) {
        ((TextView) rootView.findViewById(R.id.txt_label)).setText(measurementTypeName);
        TextView valueText = (TextView) rootView.findViewById(R.id.txt_measurement);
        valueText.setText(measurementValue);
        valueText.setTypeface(Typeface.DEFAULT_BOLD);
        TextView dateText = (TextView) rootView.findViewById(R.id.txt_date);
        dateText.setText(date);

        // Arrow handling runs only for non-negative angles; height and head pass -1 and skip it.
        if (tendencyArrowAngle >= 0) {
            ImageView ivArrow = (ImageView) weightLayout.findViewById(R.id.iv_arrow);
            ivArrow.setVisibility(View.VISIBLE);
            if (getActivity() != null) {
                // getActivity() is null once the fragment is detached, so the tint is applied only
                // while it is attached.
                ivArrow.setColorFilter(ContextCompat.getColor(getActivity(), R.color.baby_scale));
            }
            if (tendencyArrowAngle != -1) {
                ivArrow.setRotation(tendencyArrowAngle);
                ivArrow.setVisibility(View.VISIBLE);
            } else {
                ivArrow.setVisibility(View.INVISIBLE);
            }
        }
    }

    private void setupPeriodSpinner() {
        // Position 0 is this week and position 1 is last week; the listener below relies on that
        // order.
        List<String> statsPeriods = Arrays.asList(
                getResources().getString(R.string.babyscale_avg_this_week),
                getResources().getString(R.string.babyscale_avg_last_week));

        ArrayAdapter adapter = new ArrayAdapter<String>(getActivity().getBaseContext(), R.layout.babyscale_summary_adapter, statsPeriods) {
            @Override
            public View getView(int position, View view, ViewGroup parent) {
                View view1 = super.getView(position, view, parent);
                TextView tv = (TextView) view1;
                // Centres the text of the spinner's collapsed view.
                tv.setGravity(Gravity.CENTER);
                return view1;
            }
        };

        periodSpinner.setSelection(0);
        periodSpinner.setAdapter(adapter);
        periodSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                // Position 0 requests this week; the only other position, 1, requests last week.
                boolean firstItemSelected = position == 0;
                requestFeedingAverages(firstItemSelected);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
    }

    private void requestFeedingAverages(boolean firstPeriodSelected) {
        showFeedingLoading();
        // Both dates are derived from the same flag, so the range always describes one period.
        Dao.summary().getFeedingAvgMeasurements(Dao.profile().getCurrentProfileId(),
                getWeekStartDate(firstPeriodSelected), getWeekEndDate(firstPeriodSelected),
                new DataOperationListener<FeedingAverages, Exception>() {
                    @Override
                    public void onDataSuccess(FeedingAverages data) {
                        super.onDataSuccess(data);
                        hideFeedingLoading();
                        // The callback can arrive after the fragment has been removed; rendering
                        // is skipped then, because getString on a detached fragment throws.
                        if (isAdded() && getActivity() != null) {
                            showFeedingAverages(data);
                        }
                    }

                    @Override
                    public void onDataError(Exception exception) {
                        super.onDataError(exception);
                        hideFeedingLoading();
                        // On failure both feeding cards show their no-data text and the milk
                        // detail lines are hidden.
                        setNoDataVisibility(FEEDING_NO_DATA, true);
                    }
                });
    }

    /**
     * Returns Monday of the current week with hour, minute and second set to zero. With Monday as
     * first day of the week, a Wednesday resolves to the Monday two days earlier and a Sunday to
     * the Monday six days earlier. For last week, seven days are subtracted.
     */
    private Date getWeekStartDate(boolean firstPeriodSelected) {
        Calendar calendar = Calendar.getInstance();
        calendar.setFirstDayOfWeek(Calendar.MONDAY);
        calendar.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);

        if (!firstPeriodSelected) {
            calendar.add(Calendar.DAY_OF_MONTH, -7);
        }
        return calendar.getTime();
    }

    /**
     * For the current week, the end is today with the hour and minute set to their maxima (23 and
     * 59); seconds keep the current value. For last week, the day of the week is first set to the
     * calendar's minimum day value and moved back seven days, then the same end-of-day hour and
     * minute apply.
     */
    private Date getWeekEndDate(boolean firstPeriodSelected) {
        Calendar calendar = Calendar.getInstance();
        if (!firstPeriodSelected) {
            calendar.setFirstDayOfWeek(Calendar.MONDAY);
            calendar.set(Calendar.DAY_OF_WEEK, calendar.getActualMinimum(Calendar.DAY_OF_WEEK));
            calendar.add(Calendar.DAY_OF_MONTH, -7);
        }
        calendar.set(Calendar.HOUR_OF_DAY, calendar.getActualMaximum(Calendar.HOUR_OF_DAY));
        calendar.set(Calendar.MINUTE, calendar.getActualMaximum(Calendar.MINUTE));
        return calendar.getTime();
    }

    private void showFeedingAverages(FeedingAverages feedingAverages) {
        // A null section shows no data for that card only; the other card is still handled.
        if (feedingAverages.getBottleFeeding() != null) {
            showBottleFeeding(feedingAverages.getBottleFeeding());
        } else {
            setNoDataVisibility(BOTTLE_FEEDING_NO_DATA, true);
        }

        if (feedingAverages.getBreastFeeding() != null) {
            showBreastFeeding(feedingAverages.getBreastFeeding());
        } else {
            setNoDataVisibility(BREAST_FEEDING_NO_DATA, true);
        }
    }

    private void showBreastFeeding(FeedingAvgInfo breastFeeding) {
        // The card counts as empty only when both times per day and value per day are zero; either
        // one being non-zero shows the data.
        if (breastFeeding.getTimesPerDay() == 0 && breastFeeding.getValuePerDay() == 0d) {
            setNoDataVisibility(BREAST_FEEDING_NO_DATA, true);
        } else {
            setNoDataVisibility(BREAST_FEEDING_NO_DATA, false);
            fillFeedingAverages(breastFeedingDataLayout, breastFeeding, BREAST_FEEDING);
        }
    }

    private void showBottleFeeding(FeedingAvgInfo bottleFeeding) {
        if (bottleFeeding.getTimesPerDay() == 0 && bottleFeeding.getValuePerDay() == 0d) {
            setNoDataVisibility(BOTTLE_FEEDING_NO_DATA, true);
        } else {
            setNoDataVisibility(BOTTLE_FEEDING_NO_DATA, false);
            fillFeedingAverages(bottleFeedingDataLayout, bottleFeeding, BOTTLE_FEEDING);
        }
    }

    private void setNoDataVisibility(String feedingLayoutTag, boolean showNoData) {
        switch (feedingLayoutTag) {
            // The bottle case also hides the milk lines. showBottleFeeding calls this before
            // setMilliliterPerDay, which shows those lines again when their values are non-zero.
            case BOTTLE_FEEDING_NO_DATA:
                setFeedingDataVisibility(bottleFeedingLayout, showNoData);
                milkText.setVisibility(View.GONE);
                breastMilkText.setVisibility(View.GONE);
                break;
            case BREAST_FEEDING_NO_DATA:
                setFeedingDataVisibility(breastFeedingLayout, showNoData);
                break;
            case FEEDING_NO_DATA:
                setFeedingDataVisibility(bottleFeedingLayout, showNoData);
                setFeedingDataVisibility(breastFeedingLayout, showNoData);
                milkText.setVisibility(View.GONE);
                breastMilkText.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * Toggles between the card's data container and its txt_no_data text, so exactly one of the
     * two is visible.
     */
    private void setFeedingDataVisibility(View feedingLayout, boolean showNoData) {
        if (showNoData) {
            feedingLayout.findViewById(R.id.lay_feeding_data).setVisibility(View.GONE);
            feedingLayout.findViewById(R.id.txt_no_data).setVisibility(View.VISIBLE);
        } else {
            feedingLayout.findViewById(R.id.lay_feeding_data).setVisibility(View.VISIBLE);
            feedingLayout.findViewById(R.id.txt_no_data).setVisibility(View.GONE);
        }
    }

    private void fillFeedingAverages(View layout, FeedingAvgInfo feedingAverages, String feedingTag) {
        TextView mnPerDay = (TextView) layout.findViewById(R.id.txt_mn_per_day);
        TextView timesPerDay = (TextView) layout.findViewById(R.id.txt_times_per_day);

        // The same txt_mn_per_day view holds minutes for breast feeding and volume for bottle
        // feeding; an unknown tag leaves it unchanged.
        switch (feedingTag) {
            case BREAST_FEEDING:
                setMinutesPerDay(mnPerDay, feedingAverages.getValuePerDay());
                break;
            case BOTTLE_FEEDING:
                setMilliliterPerDay(mnPerDay, feedingAverages);
                break;
        }
        timesPerDay.setText(getString(R.string.babyscale_times_per_day, feedingAverages.getTimesPerDay()));
    }

    private void setMilliliterPerDay(TextView mnDayTv, FeedingAvgInfo feedingAvg) {
        UnitValue unitValue = Units.liquids();
        // The value is rounded down to two decimals in the default unit, e.g. 120.456 becomes
        // 120.45, and then converted to the user's liquid unit.
        unitValue.setFromDefaultUnit(roundTo2Decimals(feedingAvg.getValuePerDay()));
        unitValue.formatWithDigits(2);
        unitValue.appendLabel();
        mnDayTv.setText(getString(R.string.babyscale_ml_per_day, unitValue.getText()));

        // The breast-milk and milk sub-totals are shown only when non-zero, and each is rounded
        // and converted the same way as the total.
        if (feedingAvg.getBreastMilk() != 0) {
            breastMilkText.setVisibility(View.VISIBLE);
            UnitValue unitValue2 = Units.liquids();
            unitValue2.setFromDefaultUnit(roundTo2Decimals(feedingAvg.getBreastMilk()));
            unitValue2.formatWithDigits(2);
            unitValue2.appendLabel();
            breastMilkText.setText(getString(R.string.babyscale_breastmilk, unitValue2.getText()));
        } else {
            breastMilkText.setVisibility(View.GONE);
        }
        if (feedingAvg.getMilk() != 0) {
            milkText.setVisibility(View.VISIBLE);
            UnitValue unitValue2 = Units.liquids();
            unitValue2.setFromDefaultUnit(roundTo2Decimals(feedingAvg.getMilk()));
            unitValue2.formatWithDigits(2);
            unitValue2.appendLabel();
            milkText.setText(getString(R.string.babyscale_milk, unitValue2.getText()));
        } else {
            milkText.setVisibility(View.GONE);
        }

    }

    /**
     * Example: 125.678 rounds down to 125.67. The minutes are (int) (125.67 % 60) = 5 and the
     * hours (int) (125.67 / 60) = 2, giving "2.05" (or "2,05" in locales with a comma separator).
     */
    private void setMinutesPerDay(TextView mnPerDayTv, double value) {
        double minutesPerDay = roundTo2Decimals(value);
        char decimalSeparator = DecimalFormatSymbols.getInstance().getDecimalSeparator();
        int minutes = (int) (minutesPerDay % 60);
        // Whole hours, then the locale's decimal separator, then minutes padded to two digits.
        String timePerDay = (int) (minutesPerDay / 60) + String.valueOf(decimalSeparator) + (minutes < 10 ? "0" : "") + minutes;
        mnPerDayTv.setText(getString(R.string.babyscale_mn_per_day, timePerDay));
    }

    private double roundTo2Decimals(double val) {
        // Truncates toward negative infinity, so 1.239 gives 1.23 and -1.231 gives -1.24.
        return Math.floor(val * 100) / 100;
    }
}
