/*
 * Defines meal types with ids 0 to 4, each tied to an observation code and a label resource. Both
 * lookups search the values by id and fall back to BREAKFAST.
 */
package fr.sybenex.bewellconnect.mygluco.data;

import fr.sybenex.bewellconnect.R;

public enum MealType {

    BREAKFAST(0, "OBS_BREAKFAST", R.string.mygluco_breakfast),
    LUNCH(1, "OBS_LUNCH", R.string.mygluco_lunch),
    DINNER(2, "OBS_DINNER", R.string.mygluco_dinner),
    EVENING(3, "OBS_EVENING", R.string.mygluco_evening),
    NIGHT(4, "OBS_NIGHT", R.string.mygluco_night);

    public final int id;
    public final String code;
    public final int timeResId;

    MealType(int id, String code, int timeResId) {
        this.id = id;
        this.code = code;
        this.timeResId = timeResId;
    }

    /**
     * Linear search over the five values; for example, getById(9) returns BREAKFAST, the same
     * result as getById(0).
     */
    public static MealType getById(int id) {
        for (MealType item : MealType.values()) {
            if (item.id == id) {
                return item;
            }
        }
        return MealType.BREAKFAST;
    }


    /**
     * This is the same lookup as getById but returns only the label resource, so
     * getTimeResById(id) equals getById(id).timeResId for any id.
     */
    public static int getTimeResById(int index) {
        for (MealType item : MealType.values()) {
            if (item.id == index) {
                return item.timeResId;
            }
        }
        return MealType.BREAKFAST.timeResId;
    }
}
