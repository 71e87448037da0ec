/*
 * Static helpers that turn segments and profile data into coach figures: calorie estimates, goal
 * progress, activity level, and the synthesis box values with their labels. computeKcalFromSteps
 * and getSynthesisBoxDistance read the current profile, so one must be loaded. The synthesis box
 * methods skip segments dated after now and, for any range other than DAY, return per-day
 * averages. List helpers filter, deduplicate, sort newest first and merge segments per day.
 */
package fr.sybenex.bewellconnect.mycoach.data.logic;

import com.dralerio.utils.Logs;

import fr.sybenex.bewellconnect.R;
import fr.sybenex.bewellconnect.util2.DateUtils2;
import fr.sybenex.bewellconnect.util2.DecimalUtils;
import fr.sybenex.bewellconnect.dashboard.data.holders.Measurements;
import fr.sybenex.bewellconnect.mycoach.data.holders.Segment;
import fr.sybenex.bewellconnect.myscale.data.logic.ScaleLogic;
import fr.sybenex.bewellconnect.profile.data.holders.Gender;
import fr.sybenex.bewellconnect.profile.data.holders.ProfileListResponse;
import fr.sybenex.bewellconnect.settings.units.converters.DistanceConverter;
import fr.sybenex.bewellconnect.zbase.data.Dao;
import fr.sybenex.bewellconnect.zbase.data.holders.ValueUnitPair;
import fr.sybenex.bewellconnect.zbase.ui.dateswitcher.DateSwitcherReference;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class CoachLogic {

	public static final float DURATION_ACTIVITY_FACTOR = 15f;
	public static final float STEPS_ACTIVITY_FACTOR = 100f;

	public static int computeKcalFromSteps(float steps) {
		int stepLength = Dao.profile().getCurrentProfile().getIntStepLength();
		// Step length (cm) / 100 gives metres, times steps / 1000 gives km, times weight. For 70
		// cm, 10000 steps and 80 the result is 0.7 * 10 * 80 = 560, truncated to an int.
		return (int) Math.abs((stepLength / 100.0f) * steps / 1000.0f * Dao.profile().getCurrentProfile().getFloatWeight());
	}
	
	public static List<Segment> filterSegmentsByDateRange(List<Segment> input, Date minDate, Date maxDate) {
		List<Segment> output = new ArrayList<Segment>();
		for (Segment elem : input) {
			// Both bounds are inclusive.
			if ( minDate.getTime() <= elem.getDate().getTime() && maxDate.getTime() >= elem.getDate().getTime())
				output.add(elem);
		}
		return output;
	}

	public static ActivityLevel getActivityLevel(float totalSteps, float sleepQuality) {
		// compute how many hours of activity do you have every day
		float hoursActive = sleepQuality / DURATION_ACTIVITY_FACTOR;

		if (hoursActive <= 0) {
			return ActivityLevel.INACTIVE;
		}

		// compute steps per hour average
		float stepsPerHour = totalSteps / hoursActive;

		if (stepsPerHour >= STEPS_ACTIVITY_FACTOR) {
			return ActivityLevel.ACTIVE;
		}
		else {
			return ActivityLevel.INACTIVE;
		}
	}

	public static int getGoalProgress(float measuredGoal, float goal) {
		// Computed before the checks: goal / (measured / 100), clamped to 0..100. For measured
		// 8000 and goal 6000 this is 6000 / 80 = 75. Whenever measured is below goal (including
		// measured 0 with a positive goal) the method returns 100 instead.
		float progress = Math.min(100, Math.max(0, goal / ((measuredGoal / 100F))));
		if (measuredGoal < goal) {
			return 100;
		}
		if (measuredGoal == 0) {
			return 0;
		}
		if (goal == 0) {
			return 0;
		}
		return (int) progress;
	}

	private static List<ValueUnitPair> getListValueUnitPair(List<Measurements> data, String fieldName) {
		List<ValueUnitPair> list = new ArrayList<ValueUnitPair>();
		if (data == null) {
			// A null list gives the shared immutable empty list, so callers must not add to the
			// result in that case.
			return Collections.emptyList();
		}

		for (Measurements measurements : data) {
			List<ValueUnitPair> elem = measurements.getData();
			if (elem == null) {
				continue;
			}

			for (ValueUnitPair pair : elem) {
				if (pair.getFieldName().equals(fieldName))
					list.add(pair);
			}
		}
		return list;
	}

	public static int getRecommendedCalories(ProfileListResponse storedProfileResponse) {
		String gender = storedProfileResponse.getGender();
		double weight = storedProfileResponse.getFloatWeight();
		double height = storedProfileResponse.getFloatHeight();
		int age = storedProfileResponse.getAge();

		// Gender is compared with equals, so a null gender throws. Any value other than the male
		// string uses 0.963.
		double factor = gender.equals(Gender.MALE.genderStr) ? 1.083d : 0.963d;
		// weight^0.48 * (height in m)^0.5 * age^-0.13, scaled. Male, 70, 175 cm, age 30 gives
		// 238.92 * 1.083 * 7.685 * 1.3229 * 0.6426, which is about 1690.
		return (int) (238.9200812328276d * (factor * Math.pow(weight, 0.48d) * Math.pow(height / 100d, 0.50d) * Math.pow(age, -0.13d)));
	}
	
	private static int getSegmentsDays(List<Segment> segments) {
		Calendar cal = Calendar.getInstance();
		String prevDay;
		List<String> days = new ArrayList<String>();
		
		for (Segment segment : segments) {
			cal.setTime(segment.getDate());
			// Times before 18:00 count toward the previous day, so 23:00 on the 4th and 02:00 on
			// the 5th both map to the 4th and count as one night.
			if (cal.get(Calendar.HOUR_OF_DAY) < 18) {
				cal.add(Calendar.DAY_OF_YEAR, -1); // subtract one day if time is before 18:00
			}
			// The month is zero-based here, but the key only serves to count distinct days.
			prevDay = "" + cal.get(Calendar.YEAR) + "-" + cal.get(Calendar.MONTH) + "-" + cal.get(Calendar.DAY_OF_MONTH);
			if (!days.contains(prevDay)) {
				days.add(prevDay);
			}
		}
		return days.size();
	}

	public static float getStepsBurnedCalories(float totalSteps, float kcalPerKm) {
		// The converted value is divided by 1000 and then multiplied by kcalPerKm.
		float km = (float) DistanceConverter.toDefaultUnit(totalSteps) / 1000f;
		return kcalPerKm * km;
	}

	public static int getStepsFromSegments(List<Segment> segmentsSplitedInDays) {
		int segmentsSum = 0;
		for (Segment segment : segmentsSplitedInDays) {
			// The compound assignment casts back to int each time, so fractional steps are
			// truncated as the sum builds.
			segmentsSum += segment.getSteps();
		}
		return segmentsSum;
	}
	
	public static double getSynthesisBoxDistance(List<Segment> segmentList) {
		Date now = new Date();
		double totalDistance = 0.0;
		for (Segment segment: segmentList) {
			if (segment.getDate().getTime() > now.getTime()) {
				continue;
			}
			totalDistance += segment.getSteps();
		}
		
		// Steps times step length in cm, divided by 100000, gives km: 10000 * 70 / 100000 = 7.0.
		// The result is rounded to 2 decimals.
		return DecimalUtils.round(totalDistance * Dao.profile().getCurrentProfile().getIntStepLength() / 100000D, 2);
	}
	
	public static int getSynthesisBoxDistanceLabel(DateSwitcherReference startRef) {
		if (startRef == DateSwitcherReference.DAY) {
			return R.string.mycoach_distance;
		} else {
			return R.string.mycoach_total_distance;
		}
	}
	
	public static double getSynthesisBoxKcal(List<Segment> segmentList, DateSwitcherReference startRef, Date startDate, Date endDate) {
		// Element 2 of ScaleLogic's array is the daily baseline that is added on top of the step
		// calories.
		float dailyKcal = ScaleLogic.getRecommendedCalories()[2];
		Date now = new Date();
		double totalCalories = 0.0;
		for (Segment segment: segmentList) {
			if (segment.getDate().getTime() > now.getTime()) {
				continue;
			}
			totalCalories += computeKcalFromSteps(segment.getSteps());
		}
		
		// Clamping the end to now keeps future days out of the day count used for the average.
		if (endDate.getTime() > now.getTime()) {
			endDate = now;
		}
		
		if (startRef == DateSwitcherReference.DAY) {
			if (DateUtils2.isToday(startDate)) {
				// For today, the baseline is scaled to the current hour plus 2: a 2400 baseline at
				// hour 10 becomes 2400 / 24 * 12 = 1200.
				dailyKcal = dailyKcal / 24 * (DateUtils2.getCurrentHour() + 2);
			}
			return totalCalories + dailyKcal;
		} else {
			Date endWeekDay = DateUtils2.getEndOfDate(endDate);
			Date startWeekDay = DateUtils2.getStartOfDay(startDate);
			int daysBetween = DateUtils2.getDaysBetweenDates(startWeekDay, endWeekDay);
			// Per-day average including the baseline: 3500 step kcal over 7 days with a 2000
			// baseline gives (3500 + 14000) / 7 = 2500.
			return DecimalUtils.round((totalCalories + dailyKcal * daysBetween) / daysBetween, 2);
		}
	}
	
	public static int getSynthesisBoxSleep(List<Segment> segmentList, DateSwitcherReference startRef, Date startDate, Date endDate) {
		Date now = new Date();
		int totalSleep = 0;
		for (Segment segment: segmentList) {
			if (segment.getDate().getTime() > now.getTime()) {
				continue;
			}
			// Each past segment adds a fixed 15, whatever its content.
			totalSleep += 15;
		}
		
		if (startRef == DateSwitcherReference.DAY) {
			return totalSleep;
		} else {
			// Weeks and longer ranges are averaged over distinct nights (see getSegmentsDays). An
			// empty list gives 0 days and returns the raw total.
			int segmentsDays = getSegmentsDays(segmentList);
			
			if (segmentsDays == 0) {
				return totalSleep;
			}
			
			return (int) Math.round(totalSleep / (double) segmentsDays);
		}
	}
	
	public static int getSynthesisBoxSleepLabel(DateSwitcherReference startRef) {
		if (startRef == DateSwitcherReference.DAY) {
			return R.string.mycoach_total_sleep1;
		} else {
			return R.string.mycoach_average_sleep;
		}
	}
	
	public static double getSynthesisBoxSteps(List<Segment> segmentList, DateSwitcherReference startRef, Date startDate, Date endDate) {
		Date now = new Date();
		double totalSteps = 0.0;
		for (Segment segment: segmentList) {
			if (segment.getDate().getTime() > now.getTime()) {
				continue;
			}
			totalSteps += segment.getSteps();
		}
		
		if (endDate.getTime() > now.getTime()) {
			endDate = now;
		}
		
		if (startRef == DateSwitcherReference.DAY) {
			return totalSteps;
		} else {
			Date endWeekDay = DateUtils2.getEndOfDate(endDate);
			Date startWeekDay = DateUtils2.getStartOfDay(startDate);
			int daysBetween = DateUtils2.getDaysBetweenDates(startWeekDay, endWeekDay);
			Logs.d("steps", "total: " + totalSteps + " days: " + daysBetween);
			// Average steps per day over the clamped range, rounded to 2 decimals.
			return DecimalUtils.round(totalSteps / daysBetween, 2);
		}
	}
	
	public static int getSynthesisBoxStepsLabel(DateSwitcherReference startRef) {
		if (startRef == DateSwitcherReference.DAY) {
			return R.string.mycoach_steps;
		} else {
			return R.string.mycoach_avg_steps_per_day;
		}
	}
	
	public static List<Segment> removeDuplicateSegments(List<Segment> input) {
		List<Date> tempList = new ArrayList<Date>();
		List<Segment> outputList = new ArrayList<Segment>();

		for (Segment segment : input) {
			// The first segment for each exact Date (millisecond equality) is kept, and later ones
			// are dropped. Input order is preserved.
			if (!tempList.contains(segment.getDate())) {
				outputList.add(segment);
				tempList.add(segment.getDate());
			}
		}
		return outputList;
	}

	// Sort in descending order - the newest in the top
	public static void sortSegmentsByDay(List<Segment> list) {
		Collections.sort(list, new Comparator<Segment>() {
			@Override
			public int compare(Segment segment1, Segment segment2) {
				// The arguments are swapped to produce a descending order.
				return segment2.getDate().compareTo(segment1.getDate());
			}
		});
	}

	public static void sumSegmentsByDay(List<Segment> list, List<Segment> output) {
		// Segments are grouped per day by Segment.splitInYearDays. In each group, a new Segment
		// built from the first one receives the rest through add(). Results are appended to output
		// without clearing it, in HashMap key order rather than date order, so callers may need
		// sortSegmentsByDay afterwards.
		HashMap<Integer, List<Segment>> segmentsByDay = new HashMap<>(Segment.splitInYearDays(list));
		for (Integer day : segmentsByDay.keySet()) {
			List<Segment> dailySegments = segmentsByDay.get(day);
			Segment daySegment = null;
			for (Segment segment : dailySegments) {
				if (daySegment == null) {
					daySegment = new Segment(segment);
				} else {
					daySegment.add(segment);
				}
			}
			if (daySegment != null) {
				output.add(daySegment);
			}
		}
	}
}
