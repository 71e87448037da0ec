/*
 * Holds the editable oxygen limits; setNormalLimit and setDangerLimit return an error string
 * resource, or -1 when they accept the value.
 */
package fr.sybenex.bewellconnect.myoxy.editgoals;

import fr.sybenex.bewellconnect.profile.data.holders.Goal;

public interface EditOxygenGoalsPresenter {

    void cancel();

    void load();

    int setNormalLimit(final int normalLimit);

    int getNormalLimit();

    int[] getNormalRange();

    int setDangerLimit(final int dangerLimit);

    int getDangerLimit();

    int[] getDangerRange();

    void saveGoal(Goal pulseGoal);

    void restoreDefault();
}
