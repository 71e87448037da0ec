/*
 * Deprecated constants that number the times of day for a glucose reading, 1 for waking up through
 * 9, with a MealTime annotation that has no members.
 */
package fr.sybenex.bewellconnect.mygluco.data.holders;

import java.io.Serializable;

@Deprecated
public class GlucoData implements Serializable {
    public static final int WAKING_UP = 1;
    public static final int BREAKFAST_PRE = 2;
    public static final int BREAKFAST_POST = 3;
    public static final int LUNCH_PRE = 4;
    public static final int LUNCH_POST = 5;
    public static final int DINNER_PRE = 6;
    public static final int DINNER_POST = 7;
    public static final int NIGHT_PRE = 8;
    public static final int NIGHT_POST = 9;

    public @interface MealTime {
    }
}
