/*
 * Holds a patient's day plan in working form: a map from moment name to Moment for normal days and
 * another for special days, plus a bit set of the weekdays that use the special plan.
 * fromDayResponse turns the JSON holder into this form and toDayResponse turns it back, so the two
 * conversions must stay symmetric. Bit i is WEEK_DAYS[i], so bit 0 is Sunday, while the public day
 * methods take 1 to 7.
 */
package fr.sybenex.bewellconnect.mygluco.data.holders;

import android.util.ArrayMap;

import java.util.ArrayList;
import java.util.BitSet;
import java.util.Iterator;
import java.util.List;

public class DayPlanning {

    /**
     * Day names in bit order, with index 0 for Sunday; the same strings are written to and matched
     * against daysToApply.
     */
    private static String[] WEEK_DAYS = new String[]{"Sunday", "Monday", "Tuesday", "Wednesday",
            "Thursday", "Friday", "Saturday"};
    /**
     * Moment whose timeline is a number of minutes rather than a clock time.
     */
    private static final String POST_PRANDIAL = "Post-prandial";

    private String id;
    private String patientId;
    private ArrayMap<String, Moment> normalDayPlan;
    private ArrayMap<String, Moment> specialDayPlan;
    private BitSet specialDays;

    public DayPlanning() {
    }

    public DayPlanning(String patientId, String id) {
        this.patientId = patientId;
        this.id = id;
    }

    /**
     * Weekdays whose bit equals special go into daysToApply. With bits 0 and 6 set, the special
     * plan gets Sunday and Saturday and the normal plan gets Monday to Friday, so each weekday
     * lands in exactly one plan. specialDays must already be set.
     */
    private DayPlan buildDayPlan(ArrayMap<String, Moment> dayPlanMoments, boolean special) {
        DayPlan dayPlan = new DayPlan();

        List<String> daysToApply = new ArrayList<>(7);
        for (int day = 0; day < WEEK_DAYS.length; day++) {
            if (specialDays.get(day) == special) {
                daysToApply.add(WEEK_DAYS[day]);
            }
        }
        dayPlan.setDaysToApply(daysToApply);

        List<MomentsOfDayTimeline> times = new ArrayList<>(6);
        // ArrayMap iterates in its internal hash order, so moments may come out in a different
        // order than they were put in.
        Iterator<String> iterator = dayPlanMoments.keySet().iterator();
        while (iterator.hasNext()) {
            String momentName = iterator.next();
            MomentsOfDayTimeline moment;
            if (!POST_PRANDIAL.equals(momentName)) {
                moment = new MomentsOfDayTimeline(momentName,
                        dayPlanMoments.get(momentName).getFormatedTime());
            } else {
                // Written as the minute count; for example, 90 gives "90", which getMomentsMap
                // reads back.
                moment = new MomentsOfDayTimeline(momentName,
                        String.valueOf(dayPlanMoments.get(momentName).getMinutes()));
            }
            times.add(moment);
        }

        dayPlan.setMomentsOfDayTimeline(times);
        return dayPlan;
    }

    /**
     * Only the special plan's daysToApply is read; every weekday not listed there counts as
     * normal.
     */
    public static DayPlanning fromDayResponse(DayPlanResponse dayPlanResponse) {
        DayPlanning dayPlan = new DayPlanning(dayPlanResponse.getPatientId(), dayPlanResponse.getId());
        dayPlan.normalDayPlan = getMomentsMap(dayPlanResponse.getNormalDayPlan().getMomentsOfDayTimeline());
        dayPlan.specialDayPlan = getMomentsMap(dayPlanResponse.getSpecialDayPlan().getMomentsOfDayTimeline());
        List<String> daysToApply = dayPlanResponse.getSpecialDayPlan().getDaysToApply();
        BitSet specialDays = new BitSet(WEEK_DAYS.length);
        for (int i = 0; i < WEEK_DAYS.length; i++) {
            // Exact, case-sensitive match; names not in WEEK_DAYS are dropped.
            if (daysToApply.contains(WEEK_DAYS[i])) {
                specialDays.set(i);
            }
        }
        dayPlan.specialDays = specialDays;

        return dayPlan;
    }

    /**
     * If a moment name repeats, only its last entry is kept, since put replaces the earlier value.
     */
    private static ArrayMap<String, Moment> getMomentsMap(List<MomentsOfDayTimeline> momentsTimeline) {
        ArrayMap<String, Moment> moments = new ArrayMap<>(momentsTimeline.size());
        for (MomentsOfDayTimeline moment : momentsTimeline) {
            Moment unitMoment;
            String momentName = moment.getMoment();
            if (POST_PRANDIAL.equals(momentName)) {
                // Parsed as a double and then truncated, so "90", "90.0" and "90.7" all give 90;
                // non-numeric text throws NumberFormatException.
                unitMoment = Moment.fromMinutes((int)Double.valueOf(moment.getTimeline()).doubleValue());
            } else {
                unitMoment = Moment.fromString(moment.getTimeline());
            }
            moments.put(momentName, unitMoment);
        }

        return moments;
    }

    /**
     * Returns the normal plan only for 0; any other value, negatives included, returns the special
     * plan.
     */
    public ArrayMap<String, Moment> getDayPlan(int monthDay) {
        if (monthDay == 0) {
            return normalDayPlan;
        } else {
            return specialDayPlan;
        }
    }

    public ArrayMap<String, Moment> getNormalDayPlan() {
        return normalDayPlan;
    }

    public ArrayMap<String, Moment> getSpecialDayPlan() {
        return specialDayPlan;
    }

    public BitSet getSpecialDays() {
        return specialDays;
    }

    /**
     * day is 1-based: 1 reads bit 0 (Sunday) and 7 reads bit 6 (Saturday). A day below 1 makes
     * BitSet throw IndexOutOfBoundsException.
     */
    public boolean isDaySpecial(int day) {
        return specialDays.get(day - 1);
    }

    public void setNormalDayPlan(ArrayMap<String, Moment> normalDayPlan) {
        this.normalDayPlan = normalDayPlan;
    }

    /**
     * Uses the same 1-based day as isDaySpecial and creates the bit set on first use; passing
     * false clears the bit.
     */
    public void setSpecialDay(int dayOfWeek, boolean special) {
        if (specialDays == null) {
            specialDays = new BitSet();
        }

        specialDays.set(dayOfWeek - 1, special);
    }

    public void setSpecialDayPlan(ArrayMap<String, Moment> specialDayPlan) {
        this.specialDayPlan = specialDayPlan;
    }

    public void setSpecialDays(BitSet specialDays) {
        this.specialDays = specialDays;
    }

    /**
     * Both plan maps and specialDays must already be set.
     */
    public DayPlanResponse toDayResponse() {
        DayPlanResponse dayResponse = new DayPlanResponse();
        dayResponse.setId(id);
        dayResponse.setPatientId(patientId);
        DayPlan normalDayPlanResponse = buildDayPlan(normalDayPlan, false);
        DayPlan specialDayPlanResponse = buildDayPlan(specialDayPlan, true);

        dayResponse.setNormalDayPlan(normalDayPlanResponse);
        dayResponse.setSpecialDayPlan(specialDayPlanResponse);

        return dayResponse;
    }
}
