/*
 * Supplies the fixed set of additional-info keys for a glucose day or timeslot, with each key's
 * icon and localized label. One lazily created instance holds the application context and the key
 * lists. Each key maps to an icon through a fixed position from 0 to 13. The two drawable arrays
 * and the switch in getDrawableByKey share that position, so all three must keep the same order.
 * The key lists are filtered by the current profile's gender, which is read again on every call.
 */
package fr.sybenex.bewellconnect.mygluco.data.holders;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;

import androidx.core.content.ContextCompat;

import fr.sybenex.bewellconnect.R;
import fr.sybenex.bewellconnect.application.BWCApp;
import fr.sybenex.bewellconnect.profile.data.holders.Gender;
import fr.sybenex.bewellconnect.zbase.data.Dao;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class DayAdditionalInfo {

    /**
     * getDrawableByKey and getStringByKey match on these exact values, so changing a value changes
     * which inputs they recognise.
     */
    public static final String HYPO_FEELING = "Hypo_Feeling";
    public static final String HYPER_FEELING = "Hyper_Feeling";
    public static final String STRESSED = "Stressed";
    public static final String TIRED = "Tired";
    public static final String INSULIN_FORGET = "Insulin_Forget";
    public static final String INSULIN_CORRECTION = "Insulin_Correction";
    public static final String ALCOHOL = "Alcohol";
    public static final String HYPO_COMA = "Hypo_Coma";
    public static final String HYPER_COMA = "Hyper_Coma";
    public static final String EMPTY_STOMACH = "Empty_Stomach";
    public static final String SNACK = "Snack";
    public static final String SICK = "Sick";
    public static final String HOSPITAL = "Hospital";
    public static final String PERIOD = "Period";

    private static DayAdditionalInfo instance;

    /**
     * Keys offered for a timeslot, in display order: eleven keys, none of them SICK, HOSPITAL or
     * PERIOD.
     */
    private List<String> keyTimeslotList = new ArrayList<>(Arrays.asList(new String[]{
            HYPO_FEELING,
            HYPER_FEELING,
            STRESSED,
            TIRED,
            INSULIN_FORGET,
            INSULIN_CORRECTION,
            ALCOHOL,
            HYPO_COMA,
            HYPER_COMA,
            EMPTY_STOMACH,
            SNACK
    }));
    /**
     * Keys offered for a whole day; STRESSED and TIRED appear in both lists.
     */
    private List<String> keyDayList = new ArrayList<>(Arrays.asList(new String[]{
            STRESSED,
            SICK,
            TIRED,
            HOSPITAL,
            PERIOD
    }));
    private Context context;

    /**
     * Icons for the unchecked state, indexed by key position: 0 is HYPO_FEELING through 13 for
     * PERIOD, matching getDrawableByKey.
     */
    private int[] drawablesNormal = new int[]{
            R.drawable.ic_timeslot_hypofeeling_normal,
            R.drawable.ic_timeslot_hyperfeeling_normal,
            R.drawable.ic_timeslot_stressed_normal,
            R.drawable.ic_timeslot_tired_normal,
            R.drawable.ic_timeslot_insulinforget_normal,
            R.drawable.ic_timeslot_insulincorrection_normal,
            R.drawable.ic_timeslot_alcohol_normal,
            R.drawable.ic_timeslot_hypocoma_normal,
            R.drawable.ic_timeslot_hypercoma_normal,
            R.drawable.ic_timeslot_emptystomach_normal,
            R.drawable.ic_timeslot_snack_normal,
            R.drawable.ic_timeslot_sick_normal,
            R.drawable.ic_timeslot_hospital_normal,
            R.drawable.ic_timeslot_period_normal
    };
    /**
     * Icons for the checked state, in the same index order as drawablesNormal; both arrays must
     * keep their fourteen entries in step.
     */
    private int[] drawablesSelected = new int[]{
            R.drawable.ic_timeslot_hypofeeling_selected,
            R.drawable.ic_timeslot_hyperfeeling_selected,
            R.drawable.ic_timeslot_stressed_selected,
            R.drawable.ic_timeslot_tired_selected,
            R.drawable.ic_timeslot_insulinforget_selected,
            R.drawable.ic_timeslot_insulincorrection_selected,
            R.drawable.ic_timeslot_alcohol_selected,
            R.drawable.ic_timeslot_hypocoma_selected,
            R.drawable.ic_timeslot_hypercoma_selected,
            R.drawable.ic_timeslot_emptystomach_selected,
            R.drawable.ic_timeslot_snack_selected,
            R.drawable.ic_timeslot_sick_selected,
            R.drawable.ic_timeslot_hospital_selected,
            R.drawable.ic_timeslot_period_selected
    };

    private DayAdditionalInfo(Context context) {
        this.context = context;
    }

    /**
     * Creates the instance on the first call with the context from BWCApp.getAppContext(); later
     * calls return that same object.
     */
    public static DayAdditionalInfo getInstance() {
        if (instance == null) {
            instance = new DayAdditionalInfo(BWCApp.getAppContext());
        }
        return instance;
    }

    /**
     * Builds a new selector on each call, so each view gets its own drawable state. position must
     * be 0 to 13, or the array lookup throws ArrayIndexOutOfBoundsException.
     */
    public Drawable getDrawable(int position) {
        StateListDrawable selector = new StateListDrawable();
        // The checked state is added first because a StateListDrawable uses the first entry that
        // matches, and the empty state set added next matches every state.
        selector.addState(new int[]{android.R.attr.state_checked}, ContextCompat.getDrawable(context, drawablesSelected[position]));
        selector.addState(new int[]{}, ContextCompat.getDrawable(context, drawablesNormal[position]));
        return selector;
    }

    /**
     * Maps a key to its icon position; for example, SNACK gives getDrawable(10). An unknown key
     * returns null, and a null key throws NullPointerException from the string switch.
     */
    public Drawable getDrawableByKey(@DayAdditionalInfo.AdditionalInfo String timeslotString) {
        switch (timeslotString) {
            case DayAdditionalInfo.HYPO_FEELING:
                return getDrawable(0);
            case DayAdditionalInfo.HYPER_FEELING:
                return getDrawable(1);
            case DayAdditionalInfo.STRESSED:
                return getDrawable(2);
            case DayAdditionalInfo.TIRED:
                return getDrawable(3);
            case DayAdditionalInfo.INSULIN_FORGET:
                return getDrawable(4);
            case DayAdditionalInfo.INSULIN_CORRECTION:
                return getDrawable(5);
            case DayAdditionalInfo.ALCOHOL:
                return getDrawable(6);
            case DayAdditionalInfo.HYPO_COMA:
                return getDrawable(7);
            case DayAdditionalInfo.HYPER_COMA:
                return getDrawable(8);
            case DayAdditionalInfo.EMPTY_STOMACH:
                return getDrawable(9);
            case DayAdditionalInfo.SNACK:
                return getDrawable(10);
            case DayAdditionalInfo.SICK:
                return getDrawable(11);
            case DayAdditionalInfo.HOSPITAL:
                return getDrawable(12);
            case DayAdditionalInfo.PERIOD:
                return getDrawable(13);
            default:
                return null;
        }
    }


    /**
     * For a male profile, returns a new list without PERIOD, which here is STRESSED, SICK, TIRED
     * and HOSPITAL. For any other gender, returns the singleton's own list, so any change a caller
     * makes to it persists.
     */
    public List<String> getKeyDayList() {
        String gender = Dao.profile().getCurrentProfile().getGender();
        if (gender.equals(Gender.MALE.genderStr)) {
            List<String> manKeyDayList = new ArrayList<>(keyDayList);
            manKeyDayList.remove(DayAdditionalInfo.PERIOD);
            return manKeyDayList;
        }
        return keyDayList;
    }

    /**
     * Follows the same gender rule as getKeyDayList: a male profile gets a copy with PERIOD
     * removed, and any other gender gets the shared list itself.
     */
    public List<String> getKeyTimeslotList() {
        String gender = Dao.profile().getCurrentProfile().getGender();
        if (gender.equals(Gender.MALE.genderStr)) {
            List<String> manKeyTimeslotList = new ArrayList<>(keyTimeslotList);
            manKeyTimeslotList.remove(DayAdditionalInfo.PERIOD);
            return manKeyTimeslotList;
        }
        return keyTimeslotList;
    }

    public String getStringByKey(@DayAdditionalInfo.AdditionalInfo String timeslot) {
        // -1 means no case matched; an unknown key skips every case and yields an empty string
        // instead of a resource lookup.
        int stringId = -1;
        switch (timeslot) {

            case DayAdditionalInfo.HYPO_FEELING:
                stringId = R.string.mygluco_hypo_feeling;
                break;
            case DayAdditionalInfo.HYPER_FEELING:
                stringId = R.string.mygluco_hyper_feeling;
                break;
            case DayAdditionalInfo.STRESSED:
                stringId = R.string.mygluco_stressed;
                break;
            case DayAdditionalInfo.TIRED:
                stringId = R.string.mygluco_tired;
                break;
            case DayAdditionalInfo.INSULIN_FORGET:
                stringId = R.string.mygluco_insulin_forget;
                break;
            case DayAdditionalInfo.INSULIN_CORRECTION:
                stringId = R.string.mygluco_insulin_correction;
                break;
            case DayAdditionalInfo.ALCOHOL:
                stringId = R.string.mygluco_alcohol;
                break;
            case DayAdditionalInfo.HYPO_COMA:
                stringId = R.string.mygluco_hypo_coma;
                break;
            case DayAdditionalInfo.HYPER_COMA:
                stringId = R.string.mygluco_hyper_coma;
                break;
            case DayAdditionalInfo.EMPTY_STOMACH:
                stringId = R.string.mygluco_empty_stomach;
                break;
            case DayAdditionalInfo.SNACK:
                stringId = R.string.mygluco_snack;
                break;
            case DayAdditionalInfo.SICK:
                stringId = R.string.mygluco_sick;
                break;
            case DayAdditionalInfo.HOSPITAL:
                stringId = R.string.mygluco_hospital;
                break;
            case DayAdditionalInfo.PERIOD:
                stringId = R.string.mygluco_period;
                break;
        }
        return stringId != -1 ? context.getString(stringId) : "";
    }


    /**
     * Marker annotation with no members, placed on String parameters to show that they take one of
     * the key constants above.
     */
    public @interface AdditionalInfo {
    }

}
