/*
 * Finds which meal slot a timestamp falls in from a day planning. computeTimeSlot picks the normal
 * or special plan for the weekday, reads each moment's minutes and the post-prandial length,
 * unrolls moments that pass midnight onto one increasing line, then walks fixed windows from
 * waking-up to bedtime. The result pairs a meal constant with PRE, POST or NO_TIME.
 */
package fr.sybenex.bewellconnect.mygluco.data.logic;

import android.util.ArrayMap;

import fr.sybenex.bewellconnect.mygluco.data.holders.DayPlanning;
import fr.sybenex.bewellconnect.mygluco.data.holders.Moment;

import java.io.Serializable;
import java.util.Calendar;

public class TimeSlot implements Serializable {

    public static final int PRE = 0;
    public static final int POST = 1;
    public static final int NO_TIME = 2;

    public static final String[] MEALS = new String[]{"Waking-Up", "Breakfast",
            "Lunch", "Dinner", "Bedtime"};
    public static final int BREAKFAST = 0;
    public static final int LUNCH = 1;
    public static final int DINNER = 2;
    public static final int EVENING = 3;
    public static final int NIGHT = 4;

    private int meal;
    private int time;

    private static final String POST_PRANDIAL = "Post-prandial";
    private static final int IN_WAKING = 0;
    private static final int IN_BREAKFAST = 1;
    private static final int IN_LUNCH = 2;
    private static final int IN_DINNER = 3;
    private static final int IN_BEDTIME = 4;

    public TimeSlot(int meal, int time) {
        this.meal = meal;
        this.time = time;
    }

    public static TimeSlot computeTimeSlot(DayPlanning dayPlanning, long currentTimeStamp) {
        Calendar currentDate = Calendar.getInstance();
        currentDate.setTimeInMillis(currentTimeStamp);

        ArrayMap<String, Moment> planning;
        if (!dayPlanning.isDaySpecial(currentDate.get(Calendar.DAY_OF_WEEK))) {
            planning = dayPlanning.getNormalDayPlan();
        } else {
            planning = dayPlanning.getSpecialDayPlan();
        }
        // The plan must hold the Post-prandial key and all five MEALS names; a missing one makes
        // get return null and getMinutes throw.
        int postPrandial = planning.get(POST_PRANDIAL).getMinutes();

        int wakeUp = planning.get(MEALS[IN_WAKING]).getMinutes();
        int breakfast = planning.get(MEALS[IN_BREAKFAST]).getMinutes();
        int lunch = planning.get(MEALS[IN_LUNCH]).getMinutes();
        int dinner = planning.get(MEALS[IN_DINNER]).getMinutes();
        int bedTime = planning.get(MEALS[IN_BEDTIME]).getMinutes();

        // Minutes since local midnight, e.g. 00:30 gives 30.
        int now = currentDate.get(Calendar.HOUR_OF_DAY) * 60 + currentDate.get(Calendar.MINUTE);
        int[] planArr = new int[]{wakeUp, breakfast, lunch, dinner, bedTime};
        int[] timePlan = new int[5];
        // Moments earlier than the previous one belong to the next day
        int shift = 0;
        int nowShift = 0;
        // Once a moment is earlier than the one before it, that moment and every later one gain a
        // day. E.g. wake 420, breakfast 480, lunch 720, dinner 1140, bedtime 60: bedtime becomes
        // 1500, and a now of 30 (not above 60) becomes 1470.
        for (int i = 1; i < 5; i++) {
            if (planArr[i - 1] > planArr[i]) {
                shift = 24 * 60;
            }
            timePlan[i] = planArr[i] + shift;
            if (shift > 0 && now <= planArr[i]) {
                nowShift = shift;
            }
        }
        now = now + nowShift;
        // Waking-up starts the line and is never shifted.
        timePlan[IN_WAKING] = planArr[0];

        int time;
        int meal;

        // Each post-meal window also ends at the next meal, so a post-prandial length longer than
        // the gap never overlaps it; e.g. breakfast 480 with post-prandial 120 gives BREAKFAST
        // POST at now 540 and LUNCH PRE at now 600.
        if (now >= timePlan[IN_WAKING] && now < timePlan[IN_BREAKFAST]) {
            meal = BREAKFAST;
            time = PRE;
        } else if (now >= timePlan[IN_BREAKFAST] && now < timePlan[IN_BREAKFAST] + postPrandial
                && now < timePlan[IN_LUNCH]) {
            meal = BREAKFAST;
            time = POST;
        } else if (now >= timePlan[IN_BREAKFAST] + postPrandial && now < timePlan[IN_LUNCH]) {
            meal = LUNCH;
            time = PRE;
        } else if (now >= timePlan[IN_LUNCH] && now < timePlan[IN_LUNCH] + postPrandial
                && now < timePlan[IN_DINNER]) {
            meal = LUNCH;
            time = POST;
        } else if (now >= timePlan[IN_LUNCH] + postPrandial && now < timePlan[IN_DINNER]) {
            meal = DINNER;
            time = PRE;
        } else if (now >= timePlan[IN_DINNER] && now < timePlan[IN_DINNER] + postPrandial
                && now < timePlan[IN_BEDTIME]) {
            meal = DINNER;
            time = POST;
        } else if (now >= timePlan[IN_DINNER] + postPrandial && now < timePlan[IN_BEDTIME]) {
            meal = EVENING;
            time = NO_TIME;
        } else {
            meal = NIGHT;
            time = NO_TIME;
        }
        return new TimeSlot(meal, time);
    }

    public static TimeSlot defaultTimeSlot() {
        return new TimeSlot(BREAKFAST, PRE);
    }

    public int getMeal() {
        return meal;
    }

    public int getTime() {
        return time;
    }

}
