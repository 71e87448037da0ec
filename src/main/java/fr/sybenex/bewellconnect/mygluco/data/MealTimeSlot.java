/*
 * Maps meal time slot ids to their observation codes and string resources; lookups by id fall back
 * to PRE_MEAL for any id that no constant has.
 */
package fr.sybenex.bewellconnect.mygluco.data;

import fr.sybenex.bewellconnect.R;

public enum MealTimeSlot {
    PRE_MEAL(0, "OBS_GLUCO_PRE", R.string.mygluco_pre),
    POST_MEAL(1, "OBS_GLUCO_POST", R.string.mygluco_post),
    NO_TIME(2, "", -1);

    int id;
    String code;
    int stringRes;

    MealTimeSlot(int id, String code, int stringRes) {
        this.id = id;
        this.code = code;
        this.stringRes = stringRes;
    }

    /**
     * getCodeById(2) returns an empty string, while an id such as 7 returns OBS_GLUCO_PRE.
     */
    public static String getCodeById(int id) {
        for (MealTimeSlot item : MealTimeSlot.values()) {
            if(item.id == id) {
                return item.code;
            }
        }
        return MealTimeSlot.PRE_MEAL.code;
    }

    /**
     * getStringResById(2) returns -1 for NO_TIME rather than a string resource.
     */
    public static int getStringResById(int id) {
        for (MealTimeSlot item : MealTimeSlot.values()) {
            if(item.id == id) {
                return item.stringRes;
            }
        }
        return MealTimeSlot.PRE_MEAL.stringRes;
    }
}
