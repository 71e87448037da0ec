/*
 * Supplies the five baby behaviour keys, each with an icon that switches between a plain and a
 * selected look when checked, and a localized label. A single instance, created on first use with
 * the application context, holds three parallel lookups indexed the same way: keys, plain icons
 * and selected icons. Index 0 is happy, 1 neutral, 2 sad, 3 sick and 4 regurgitation. Unknown keys
 * give a null drawable or an empty label rather than an error.
 */
package fr.sybenex.bewellconnect.babyscale.behaviour;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;

import androidx.core.content.ContextCompat;

import fr.sybenex.bewellconnect.R;
import fr.sybenex.bewellconnect.application.BWCApp;

import java.util.ArrayList;
import java.util.Arrays;

public class BehaviourManager {
    /**
     * Created lazily by the first getInstance call and then shared by every caller.
     */
    private static BehaviourManager instance;
    private Context context;
    /**
     * Same order as both icon arrays, so position i here matches unselectedIcons[i] and
     * selectedIcons[i]. getBehaviourKeys returns this list itself, so a caller that edits it
     * changes what all later callers see.
     */
    private ArrayList<String> behaviourKeys = new ArrayList<>(Arrays.asList(HAPPY_KEY, NEUTRAL_KEY, SAD_KEY, SICK_KEY,REGURGITATION_KEY));
    /**
     * Plain icon per behaviour, drawn when the view is not checked; must stay aligned with
     * behaviourKeys.
     */
    private int[] unselectedIcons = new int[]{
            R.drawable.ic_behaviour_happy,
            R.drawable.ic_behaviour_neutral,
            R.drawable.ic_behaviour_sad,
            R.drawable.ic_behaviour_sick,
            R.drawable.ic_behaviour_regurgitation
    };

    /**
     * Checked variant per behaviour, at the same positions as unselectedIcons.
     */
    private int[] selectedIcons = new int[]{
            R.drawable.ic_behaviour_happy_selected,
            R.drawable.ic_behaviour_neutral_selected,
            R.drawable.ic_behaviour_sad_selected,
            R.drawable.ic_behaviour_sick_selected,
            R.drawable.ic_behaviour_regurgitation_selected
    };


    // Keys definition
    public static final String HAPPY_KEY = "Happy";
    public static final String NEUTRAL_KEY = "Neutral";
    public static final String SAD_KEY = "Sad";
    public static final String SICK_KEY = "Sick";

    public static final String REGURGITATION_KEY = "Regurgitation";

    private BehaviourManager(Context context) {
        this.context = context;
    }

    public static BehaviourManager getInstance() {
        if (instance == null) {
            instance = new BehaviourManager(BWCApp.getAppContext());
        }

        return instance;
    }

    /**
     * Valid indexes are 0 to 4; anything else throws ArrayIndexOutOfBoundsException. A new
     * StateListDrawable is built on every call, so two views never share one drawable's state. The
     * checked entry must be added before the empty state set: StateListDrawable uses the first
     * matching entry, and an empty set matches every state, so reversing the order would hide the
     * selected icon.
     */
    public Drawable getStateDrawable(int index){
        StateListDrawable stateListDrawable = new StateListDrawable();

        // Add checked state
        stateListDrawable.addState(new int[]{ android.R.attr.state_checked }, ContextCompat.getDrawable(context, selectedIcons[index]));

        // Add default state
        stateListDrawable.addState(new int[]{}, ContextCompat.getDrawable(context, unselectedIcons[index]));

        return stateListDrawable;
    }

    /**
     * Matching is exact and case-sensitive: "Happy" gives index 0, while "happy" falls to default
     * and returns null. A null key makes the String switch throw NullPointerException.
     */
    public Drawable getDrawableForKey(String key){
        switch (key){
            case HAPPY_KEY:
                return getStateDrawable(0);
            case NEUTRAL_KEY:
                return getStateDrawable(1);
            case SAD_KEY:
                return getStateDrawable(2);
            case SICK_KEY:
                return getStateDrawable(3);

            case REGURGITATION_KEY:
                return getStateDrawable(4);

            default:
                return null;
        }
    }

    public ArrayList<String> getBehaviourKeys(){
        return behaviourKeys;
    }

    public String getLabelForKey(String key){
        // -1 marks "no match", because no valid resource id equals -1.
        int labelId = -1;

        switch (key){
            case HAPPY_KEY:
                labelId = R.string.babyscale_behaviour_happy;
                break;
            case NEUTRAL_KEY:
                labelId = R.string.babyscale_behaviour_neutral;
                break;
            case SAD_KEY:
                labelId = R.string.babyscale_behaviour_sad;
                break;
            case SICK_KEY:
                labelId = R.string.babyscale_behaviour_sick;
                break;


            case REGURGITATION_KEY:
                labelId =R.string.babyscale_behaviour_regurgitation;
                break;
            default:
                break;
        }

        // An unmatched key yields "" instead of a resource lookup that would fail.
        return labelId!=-1 ? context.getString(labelId) : "";
    }

}
