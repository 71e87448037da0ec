/*
 * Contract the edit screen uses to read and change the eight blood pressure bounds and to load,
 * reset and save them; every int set method returns -1 when accepted, or a string resource id that
 * the screen shows as a toast.
 */
package fr.sybenex.bewellconnect.mytensio.editgoals;

import fr.sybenex.bewellconnect.profile.data.holders.Goal;

public interface TensioEditGoalsPresenter {
    int setNormalSysRange(int intervalFrom, int intervalTo);

    void loadDefaultGoals();

    void saveGoals(Goal goal);

    int getNormalSysTo();

    int setDangerSysRange(int intervalFrom, int intervalTo);

    int getDangerDiaFrom();

    int setNormalToRange(int intervalFrom, int intervalTo);

    int getNormalDiaFrom();

    int setNormalDiaRange(int intervalFrom, int intervalTo);

    int getNormalSysFrom();

    int setNormalFrom(int intervalFrom, int intervalTo);

    void loadGoals();

    int setDangerFrom(int intervalFrom, int intervalTo);

    int getNormalDiaTo();

    int setDangerDiaRange(int intervalFrom, int intervalTo);

    int getDangerSysFrom();

    int setDangerTo(int intervalFrom, int intervalTo);

    int getDangerSysTo();

    int getDangerDiaTo();
}
