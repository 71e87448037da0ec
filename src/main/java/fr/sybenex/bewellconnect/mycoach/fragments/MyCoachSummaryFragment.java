/*
 * Shows a month summary of steps and sleep, plus today's step and sleep goals, for the current
 * profile. When the page becomes visible, setMenuVisibility asks DataManager for this month's
 * data, and the answer returns as event-bus events handled by onNewDataReceived and
 * onSleepDataReceived. Those handlers fill the two MeasurementsView cards, but only while
 * menuVisible is true. refreshGoals reads goal settings from a GoalsRepositoryImpl rebuilt for the
 * current profile, then loadCurrentDayProgress fills today's progress asynchronously. linkUI must
 * run before refreshGoals because refreshGoals indexes goalItems.
 */
package fr.sybenex.bewellconnect.mycoach.fragments;

import com.squareup.otto.Subscribe;

import com.dralerio.utils.Logs;

import fr.sybenex.bewellconnect.R;
import fr.sybenex.bewellconnect.dashboard.controllers.modules.Module;
import fr.sybenex.bewellconnect.goals.GoalDialogs;
import fr.sybenex.bewellconnect.goals.GoalSettings;
import fr.sybenex.bewellconnect.goals.activity.GoalsCalculator;
import fr.sybenex.bewellconnect.goals.activity.GoalsRepositoryImpl;
import fr.sybenex.bewellconnect.pedometer.holders.HistoryFragmentVisibilityChangedEvent;
import fr.sybenex.bewellconnect.measurement.view.DatedValue;
import fr.sybenex.bewellconnect.measurement.view.MeasurementsView;
import fr.sybenex.bewellconnect.mycoach.data.holders.Segment;
import fr.sybenex.bewellconnect.mycoach.data.logic.CoachLogic;
import fr.sybenex.bewellconnect.mycoach.data.logic.DataManager;
import fr.sybenex.bewellconnect.mycoach.editgoals.MyCoachEditGoalsActivity;
import fr.sybenex.bewellconnect.mytensio.views.TensioGoalItem;
import fr.sybenex.bewellconnect.zbase.data.Dao;
import fr.sybenex.bewellconnect.zbase.data.DataOperationListener;
import fr.sybenex.bewellconnect.zbase.fragments.BaseEventBusFragment;
import fr.sybenex.bewellconnect.zbase.fragments.OnPageSelectedListener;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class MyCoachSummaryFragment extends BaseEventBusFragment implements OnPageSelectedListener {

	public static final String TAG = MyCoachSummaryFragment.class.getSimpleName();

	/**
	 * Built in setupCards, which runs after refreshGoals in onCreateFinished; the bus handlers
	 * dereference these cards, so events must not arrive before then.
	 */
	private MeasurementsView stepsCard;
	private MeasurementsView sleepCard;

	private GoalsCalculator goalsRepository;

	/**
	 * Gates both bus handlers, so results that arrive while the page is hidden are dropped.
	 */
	private boolean menuVisible = true;
	/**
	 * Index 0 is the steps goal and index 1 the sleep goal, as wired in linkUI.
	 */
	private TensioGoalItem[] goalItems;

	private static final int MINUTES_IN_HOUR = 60;

	private void setupSleepCard() {
		sleepCard = new MeasurementsView(views.get(R.id.lay_sleep), R.drawable.ic_mycoach_summary_sleep, R.string.mycoach_sleep);
		sleepCard.setProgressWheelColor(R.color.coach);
		// The four text ids match, by position, the four values onSleepDataReceived passes to
		// setMeasurements.
		sleepCard.setTextStringIds(new int[]{R.string.mycoach_sleep_avg1, R.string.mycoach_deep_sleep1, R.string.mycoach_summary_light_sleep, R.string.mycoach_summary_awake_sleep});
		sleepCard.setLayoutIds(new int[]{R.id.lay_avg_sleep, R.id.lay_deep_sleep, R.id.lay_light_sleep, R.id.lay_awake_sleep});
		sleepCard.setMode(1);
		sleepCard.showLoading();

	}

	private void setupStepsCard() {
		stepsCard = new MeasurementsView(views.get(R.id.lay_steps), R.drawable.ic_mycoach_summary_steps, R.string.mycoach_steps);
		stepsCard.setProgressWheelColor(R.color.coach);
		// The three text ids match, by position, the average, min and max values added in
		// onNewDataReceived.
		stepsCard.setTextStringIds(new int[]{R.string.mycoach_avg_current_month, R.string.mycoach_steps_min, R.string.mycoach_steps_max});
		stepsCard.setLayoutIds(new int[]{R.id.lay_last_measure, R.id.lay_measure_minimum, R.id.lay_measure_maximum});
		stepsCard.setMode(0);
		stepsCard.showLoading();
	}

	/**
	 * Days without sleep data or with a negative entry add nothing but still count in the divisor.
	 * For example, entries 400, -1 and 200 give 600 / 3 = 200. data must be non-empty.
	 */
	private DatedValue averageSleepAt(List<Segment> data, int sleepType) {
		long initialValue = 0;
		for (int j = 0; j < data.size(); j++) {
			if (data.get(j).hasSleepData() && data.get(j).getSleepData() != null && data.get(j).getSleepData().get(sleepType) >= 0) {
				initialValue = initialValue + data.get(j).getSleepData().get(sleepType);
			}
		}
		long avg = initialValue / (data.size());
		return new DatedValue(avg, null);
	}

	private DatedValue averageSteps(List<Segment> data) {
		// The running total is an int and the division truncates, so 10001 steps over 2 days gives
		// 5000.
		int initialValue = 0;
		for (int i = 0; i < data.size(); i++) {
			initialValue = (int) (initialValue + data.get(i).getSteps());
		}
		return new DatedValue(initialValue / (data.size()), null);
	}

	private DatedValue maxSteps(List<Segment> data) {
		// Strict comparison keeps the first day on ties. The result is null when data is empty or
		// every day has 0 steps.
		int max = 0;
		DatedValue max_datedValue = null;
		for (int i = 0; i < data.size(); i++) {
			if (max < data.get(i).getSteps()) {
				max = (int) data.get(i).getSteps();
				max_datedValue = new DatedValue((long) data.get(i).getSteps(), data.get(i).getDate());
			}
		}
		return max_datedValue;
	}

	private DatedValue minSteps(List<Segment> data) {
		// Days with 1000000 steps or more are never chosen. The result is null when no day is
		// below that bound, and ties keep the first day.
		int min = 1000000;
		DatedValue max_datedValue = null;
		for (int i = 0; i < data.size(); i++) {
			if (min > data.get(i).getSteps()) {
				min = (int) data.get(i).getSteps();
				max_datedValue = new DatedValue((long) data.get(i).getSteps(), data.get(i).getDate());
			}
		}
		return max_datedValue;
	}

	// Sums the deep (30), light (15) and awake (5) sleep entries of each day
	private DatedValue averageSleepTotal(List<Segment> data) {
		int total = 0;
		for (int i = 0; i < data.size(); i++) {
			if (data.get(i).hasSleepData() && data.get(i).getSleepData() != null) {
				// Each key is added only when non-negative. The divisor is every day in data,
				// including days without sleep data.
				if (data.get(i).getSleepData().get(30) >= 0) {
					total = (int) (total + data.get(i).getSleepData().get(30));
				}
				if (data.get(i).getSleepData().get(15) >= 0) {
					total = (int) (total + data.get(i).getSleepData().get(15));
				}
				if (data.get(i).getSleepData().get(5) >= 0) {
					total = (int) (total + data.get(i).getSleepData().get(5));
				}
			}
		}
		total = total / (data.size());
		return new DatedValue(total, null);
	}

	@Override
	public void setMenuVisibility(boolean visible) {
		super.setMenuVisibility(visible);
		// Runs on each page show or hide. HistoryFragmentVisibilityChangedEvent carries the
		// opposite of this page's visibility.
		if (visible) {
			menuVisible = true;
			// goalItems is null until linkUI has run, so an early call skips the goal refresh but
			// still requests data.
			if (goalItems != null) {
				refreshGoals();
			}
			// The results arrive later through onNewDataReceived and onSleepDataReceived.
			DataManager.getInstance().getDataForSummary(getStartOfMonth(), getEndOfMonth());
			eventBus.post(new HistoryFragmentVisibilityChangedEvent(false));
		} else {

			menuVisible = false;
			eventBus.post(new HistoryFragmentVisibilityChangedEvent(true));

		}
	}

	private Date getEndOfMonth() {
		Calendar calendar = Calendar.getInstance();
		// Sets the last day at hour 23, minute 59. Seconds and milliseconds keep the current
		// time's values.
		calendar.set(Calendar.DAY_OF_MONTH, calendar.getActualMaximum(Calendar.DAY_OF_MONTH));
		calendar.set(Calendar.HOUR_OF_DAY, calendar.getActualMaximum(Calendar.HOUR_OF_DAY));
		calendar.set(Calendar.MINUTE, calendar.getActualMaximum(Calendar.MINUTE));
		return calendar.getTime();
	}

	private Date getStartOfMonth() {
		Calendar calendar = Calendar.getInstance();
		// Milliseconds are not reset, so the start carries the current millisecond.
		calendar.set(Calendar.DAY_OF_MONTH, 1);
		calendar.set(Calendar.HOUR_OF_DAY, 0);
		calendar.set(Calendar.MINUTE, 0);
		calendar.set(Calendar.SECOND, 0);
		return calendar.getTime();
	}

	private void setupCards() {
		setupStepsCard();
		setupSleepCard();
	}

	private void refreshGoals() {
		// Rebuilt on every refresh so that it follows the currently selected profile.
		goalsRepository = new GoalsRepositoryImpl(Dao.profile().getCurrentProfile());
		// "-" marks a missing goal and is replaced by the default of 10000 steps or 8h below.
		String mycoachStepsGoals = "-";
		String mycoachSleepGoals = "-";
		GoalSettings stepsGoals = null;
		try {
			stepsGoals = goalsRepository.getStepGoal();
		} catch (Exception e) {
			Logs.e(TAG, "goals", e);
		}
		// A goal counts as set only when its green list is non-empty.
		if (stepsGoals != null && !stepsGoals.green.isEmpty()) {
			mycoachStepsGoals = Integer.toString(goalsRepository.getStepGoalAmount());
		}

		// Multi-line titles, detected by the new_line string, get a top-aligned icon.
		if (goalItems[1].getTxtLine1().getText().toString().contains(getString(R.string.new_line))) {
			goalItems[1].setIconAlignTop();
		}
		if (goalItems[0].getTxtLine1().getText().toString().contains(getString(R.string.new_line))) {
			goalItems[0].setIconAlignTop();
		}

		if (mycoachStepsGoals.equals("-")) {
			goalItems[0].setLine2Text(String.valueOf(10000));
		} else {
			goalItems[0].setLine2Text(mycoachStepsGoals);
		}

		GoalSettings sleepGoals = null;
		try {
			sleepGoals = goalsRepository.getSleepGoal();
		} catch (Exception e) {
			Logs.e(TAG, "goals", e);
		}
		if (sleepGoals != null && !sleepGoals.green.isEmpty()) {
			// The amount is divided by 60 as minutes to hours, with integer division: 450 gives
			// "7h".
			mycoachSleepGoals = Integer.toString(goalsRepository.getSleepGoalAmount() / MINUTES_IN_HOUR);
		}
		if ("-".equals(mycoachSleepGoals)) {
			goalItems[1].setLine2Text(String.valueOf(8) + "h");
		} else {
			goalItems[1].setLine2Text(mycoachSleepGoals + "h");
		}
		// Progress is loaded after the goal texts, and it reads the goalsRepository field just
		// assigned.
		loadCurrentDayProgress();
	}

	private void loadCurrentDayProgress() {
		DataOperationListener<List<Segment>, Exception> progressLoaderAsyncListener = new DataOperationListener<List<Segment>, Exception>() {
			@Override
			public void onDataSuccess(List<Segment> segments) {
				int stepsTotal = CoachLogic.getStepsFromSegments(segments);
				if (Dao.profile().getCurrentProfile() == null) {
					return;
				}
				GoalSettings stepsGoalSettings = MyCoachSummaryFragment.this.goalsRepository.getStepGoal();
				int stepsGoal;
				int progress;
				// With no step goal settings, progress uses a default goal of 10000. Settings with
				// an empty green list show 0.
				if (stepsGoalSettings != null) {
					if (stepsGoalSettings.green.isEmpty()) {
						progress = 0;
					} else {
						stepsGoal = MyCoachSummaryFragment.this.goalsRepository.getStepGoalAmount();
						progress = CoachLogic.getGoalProgress(stepsGoal, stepsTotal);
					}
				} else {
					stepsGoal = 10000;
					progress = CoachLogic.getGoalProgress(stepsGoal, stepsTotal);
				}
				MyCoachSummaryFragment.this.goalItems[0].setLine3Text(String.valueOf(progress));

				GoalSettings sleepGoalSettings = MyCoachSummaryFragment.this.goalsRepository.getSleepGoal();
				// Writes the sleep goal text again with the same integer-hours rule as
				// refreshGoals. It is left unchanged when no goal is set.
				if (sleepGoalSettings != null && !sleepGoalSettings.green.isEmpty()) {
					int sleepGoal = MyCoachSummaryFragment.this.goalsRepository.getSleepGoalAmount()
							/ MINUTES_IN_HOUR;
					MyCoachSummaryFragment.this.goalItems[1].setLine2Text(String.valueOf(sleepGoal) + "h");
				}
			}

			@Override
			public void onDataError(Exception error) {
				// On failure only the steps progress is reset, to "0".
				MyCoachSummaryFragment.this.goalItems[0].setLine3Text("0");
			}
		};

		Dao.coach().getCurrentDayData(progressLoaderAsyncListener);
	}

	@Override
	public void onPageSelected(int position) {
	}

	@Override
	public void onStart() {
		super.onStart();
		// The @Subscribe handlers receive events only between onStart and onStop.
		eventBus.register(this);
	}

	@Override
	public void onStop() {
		super.onStop();
		eventBus.unregister(this);
	}

	@Subscribe
	public void onNewDataReceived(DataManager.NewDataEventSummary<List<Segment>> newDataEventSummary) {
		if (menuVisible) {
			Logs.d(TAG, "onNewDataReceived, size=" + newDataEventSummary.data.size());
			// The spinner is hidden before the empty check, so an empty result shows the
			// no-measurement state.
			stepsCard.hideLoading();
			// Duplicates are removed first so that they are not counted twice in the per-day sums
			// below.
			newDataEventSummary.data = CoachLogic.removeDuplicateSegments(newDataEventSummary.data);
			if (!newDataEventSummary.data.isEmpty()) {
				ArrayList<Segment> newData = new ArrayList<Segment>();
				// The statistics are per day: sumSegmentsByDay fills newData with one summed
				// segment per day.
				CoachLogic.sumSegmentsByDay(newDataEventSummary.data, newData);
				ArrayList<DatedValue> values = new ArrayList<>();
				values.add(averageSteps(newData));
				values.add(minSteps(newData));
				values.add(maxSteps(newData));
				stepsCard.setMeasurements(values);
			} else {
				stepsCard.displayNoMeasurement();
			}
		}

	}

	@Subscribe
	public void onSleepDataReceived(DataManager.NewSleepDataEventSummary event) {
		if (menuVisible) {
			Logs.d(TAG, "onSleepDataReceived, size=" + event.segments.size());
			sleepCard.hideLoading();
			if (!event.segments.isEmpty()) {
				ArrayList<Segment> newData = new ArrayList<Segment>();

				CoachLogic.sumSegmentsByDay(event.segments, newData);
				// The days are sorted here, unlike the steps path, and duplicates are not removed.
				CoachLogic.sortSegmentsByDay(newData);
				ArrayList<DatedValue> values = new ArrayList<>();
				// The order total, 30, 15, 5 matches the four text ids set in setupSleepCard.
				values.add(averageSleepTotal(newData));
				values.add(averageSleepAt(newData, 30));
				values.add(averageSleepAt(newData, 15));
				values.add(averageSleepAt(newData, 5));
				sleepCard.setMeasurements(values);
			} else {
				sleepCard.displayNoMeasurement();
			}
		}
	}

	@Override
	protected void linkUI() {
		super.linkUI();
		goalItems = new TensioGoalItem[2];
		goalItems[0] = (TensioGoalItem) views.get(R.id.goal_steps);
		goalItems[1] = (TensioGoalItem) views.get(R.id.goal_sleep);
	}

	@Override
	protected void setListeners() {
		views.get(R.id.btn_goals).setOnClickListener(v -> {
			// A profile with an enrollment gets the locked-goals dialog instead of opening the
			// editor.
			if (Dao.profile().getCurrentProfile().getEnrollment() != null) {
				GoalDialogs.showLockedGoalsDialog(getActivity(), MyCoachEditGoalsActivity.class, Module.COACH);
				return;
			}
			showActivity(MyCoachEditGoalsActivity.class);
		});
	}

	@Override
	protected int getLayoutId() {
		return R.layout.mycoach_summary_fragment;
	}

	@Override
	protected void onCreateFinished() {
		// refreshGoals runs here before setupCards, and runs again in onResume.
		super.onCreateFinished();
		goalsRepository = new GoalsRepositoryImpl(Dao.profile().getCurrentProfile());
		refreshGoals();
		setupCards();
	}

	@Override
	public void onResume() {
		super.onResume();
		refreshGoals();
	}
}
