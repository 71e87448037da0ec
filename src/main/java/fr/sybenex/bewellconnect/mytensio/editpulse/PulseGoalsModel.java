package fr.sybenex.bewellconnect.mytensio.editpulse;

import fr.sybenex.bewellconnect.profile.data.holders.Goal;

/**
 * All values are whole beats per minute, as shown on the screen. The setters do no checking, so
 * callers validate ranges first.
 */
public interface PulseGoalsModel {

    /**
     * The upper limit of the pulse values
     */
    int getDangerTo();

    /**
     * Sets the lower bound of the normal range.
     */
    void setNormalFrom(final int normalFrom);

    /**
     * Load the default pulse goal
     */
    void loadDefaults();

    /**
     * Sets the upper bound of the normal range.
     */
    void setNormalTo(final int normalTo);

    /**
     * The upper bound of the normal range.
     */
    int getNormalTo();

    /**
     * Sets the danger threshold.
     */
    void setDangerFrom(final int dangerFrom);

    /**
     * The lower bound of the normal range.
     */
    int getNormalFrom();

    /**
     * The lower limit of normal and danger values
     */
    int getLowerLimit();

    /**
     * Builds a Goal based on the current values set on the UI
     */
    Goal buildGoal();

    /**
     * The danger threshold
     */
    int getDangerFrom();
}
