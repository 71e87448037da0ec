/*
 * Shows the scale summary page: a weight measurement group loaded through MeasurementsPresenter,
 * two daily calorie estimates and a child MyScaleGoalsSummaryFragment. loadProfile runs on each
 * onStart and whenever the page becomes visible. It reads the current profile and its weight
 * limits, rebuilds the calorie view, then fills it or shows no measurement when the profile has no
 * weight limits.
 */
package fr.sybenex.bewellconnect.myscale.fragments;

import androidx.core.content.ContextCompat;

import com.dralerio.fragments.BaseFragment;

import fr.sybenex.bewellconnect.R;
import fr.sybenex.bewellconnect.common.summary.MeasurementGroupView;
import fr.sybenex.bewellconnect.common.summary.MeasurementsPresenter;
import fr.sybenex.bewellconnect.goals.GoalSettings;
import fr.sybenex.bewellconnect.goals.weight.WeightGoal;
import fr.sybenex.bewellconnect.measurement.view.DatedValue;
import fr.sybenex.bewellconnect.measurement.view.MeasurementsView;
import fr.sybenex.bewellconnect.myscale.data.summary.WeightSummaryConverter;
import fr.sybenex.bewellconnect.myscale.data.summary.WeightSummaryMeasureController;
import fr.sybenex.bewellconnect.profile.data.holders.ProfileListResponse;
import fr.sybenex.bewellconnect.zbase.data.Dao;
import fr.sybenex.bewellconnect.zbase.fragments.OnPageSelectedListener;

import java.util.ArrayList;

public class MyScaleSummaryFragment extends BaseFragment implements
		OnPageSelectedListener {

	public static final String TAG = MyScaleSummaryFragment.class
			.getSimpleName();
	/**
	 * Sex-specific factors and activity multipliers used by buildCalorieEstimate.
	 */
	private static final int BMR_WOMEN = 230;
	private static final double INACTIVE = 1.375;
	private static final double ACTIVE = 1.55;
	private static final int BMR_MEN = 259;
	private MeasurementsView calorieMeasure;
	private GoalSettings goalTargets;
	private ProfileListResponse profile;

	/**
	 * Computes weight^0.48 × height in metres^0.5 × age^-0.13, times 230 when the gender is "F" in
	 * any case and 259 otherwise, then times the activity factor, truncated. Example: weight 70,
	 * height 175 cm, age 30, male gives about 6.535 × 259 ≈ 1692.5, so 2623 when active and 2327
	 * when inactive.
	 */
	private DatedValue buildCalorieEstimate(boolean active) {
		double heightInMeters = profile.getFloatHeight() / 100;

		double bmr = Math.pow(profile.getWeightAsDouble(), 0.48)
				* Math.pow(heightInMeters, 0.5)
				* Math.pow(profile.getAge(), -0.13);

		if (profile.getGender().equalsIgnoreCase("F")) {
			bmr *= BMR_WOMEN;
		} else {
			bmr *= BMR_MEN;
		}

		double multiplier = active ? ACTIVE : INACTIVE;

		// The cast drops the fraction, so 2623.4 becomes 2623.
		long value = (long) (bmr * multiplier);
		return new DatedValue(value, null);
	}

	private void updateCalorieDisplay() {
		// The weight limits only decide whether estimates are shown; the estimates themselves use
		// the profile alone.
		if (goalTargets != null) {
			ArrayList<DatedValue> calories = new ArrayList<>();
			// The first value pairs with the first layout id and text id set in
			// setupCalorieSection, the second with the second.
			calories.add(buildCalorieEstimate(true));
			calories.add(buildCalorieEstimate(false));
			calorieMeasure.setMeasurements(calories);

		} else {
			calorieMeasure.displayNoMeasurement();
		}
	}

	private void loadProfile() {
		profile = Dao.profile().getCurrentProfile();
		goalTargets = new WeightGoal(profile).getWeightLimits();
		// The calorie view is rebuilt on every load, before it is filled.
		setupCalorieSection();

		updateCalorieDisplay();
	}

	private void setupWeightSummary() {
		int tintColor = ContextCompat.getColor(getActivity(),
				R.color.scale);

		WeightSummaryConverter converter = new WeightSummaryConverter();
		// The weight group is drawn into lay_scale_summary_measurements with the scale colour for
		// its arrow and progress wheel.
		MeasurementGroupView controller = new WeightSummaryMeasureController(

		views.get(R.id.lay_scale_summary_measurements),
				R.drawable.ic_scale_goals_weight_pink,
				R.string.general_weight);
		controller.setArrowResId(R.drawable.ic_measurement_summary_arrow);

		controller.setArrowArrowColor(tintColor);
		controller.setProgressWheelColor(R.color.scale);
		MeasurementsPresenter presenter = new MeasurementsPresenter(controller,
				converter, "Weight");

		// Set up only from setUserVisibleHint, so the weight group loads each time the page
		// becomes visible.
		presenter.loadMeasurements();
	}

	private void setupCalorieSection() {


		calorieMeasure = new MeasurementsView(views.get(R.id.lay_calories),
				R.drawable.ic_myscale_summary_calories,
				R.string.myscale_calories);
		calorieMeasure.setProgressWheelColor(R.color.scale);

		calorieMeasure.setLayoutIds(new int[] { R.id.lay_measure_minimum,
				R.id.lay_measure_maximum });
		calorieMeasure.setTextStringIds(new int[] {
				R.string.myscale_kcal_stay_same_active,
				R.string.myscale_kcal_stay_same_inactive });

	}

	@Override
	protected int getLayoutId() {
		return R.layout.fragment_scale_summary;
	}

	@Override
	protected void onCreateFinished() {
		super.onCreateFinished();
		MyScaleGoalsSummaryFragment goalsFragment = MyScaleGoalsSummaryFragment
				.getInstance();
		// A new goals summary child is added each time onCreateFinished runs.
		getChildFragmentManager().beginTransaction()
				.add(R.id.fl_goals_summary_container, goalsFragment).commit();
	}

	@Override
	public void onPageSelected(int position) {

	}

	@Override
	public void onStart() {
		super.onStart();
		loadProfile();
	}

	@Override
	protected void setListeners() {
		super.setListeners();

	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);

		// Becoming visible reloads both the weight group and the profile-based calorie section;
		// becoming hidden changes nothing.
		if (isVisibleToUser) {
			setupWeightSummary();
			loadProfile();
		}

	}

}
