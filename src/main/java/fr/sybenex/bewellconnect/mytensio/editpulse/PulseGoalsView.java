package fr.sybenex.bewellconnect.mytensio.editpulse;

/**
 * Both callbacks arrive on the main thread when a defaults load ends.
 */
public interface PulseGoalsView {

    /**
     * Update the user interface components with the current pulse goals.
     */
    void onGoalsChanged();

    /**
     * Inform the user that loading the default pulse goals failed.
     */
    void onError();
}
