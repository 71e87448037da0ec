/*
 * Integer codes for the coach data filters: pulse is -1, and steps, activity, calories and sleep
 * are 0 to 3.
 */
package fr.sybenex.bewellconnect.mycoach.data;

public @interface MyCoachFilters {
    int PULSE = -1;
    int STEPS = 0;
    int ACTIVITY = 1;
    int KCAL = 2;
    int SLEEP = 3;
}
