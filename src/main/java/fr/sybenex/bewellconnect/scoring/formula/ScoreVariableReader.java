/*
 * Reads one score variable by key from a profile, giving null when the profile has no map or no
 * such key.
 */
package fr.sybenex.bewellconnect.scoring.formula;

import fr.sybenex.bewellconnect.profile.data.holders.ProfileListResponse;

public class ScoreVariableReader {

    public static Double retriveScoreVar(String key, ProfileListResponse profile) {
        if (profile.getScoreVariables() == null) {
            return null;
        }
        return profile.getScoreVariables().get(key);
    }

}
