package fr.sybenex.bewellconnect.profile.edit;

/**
 * Listener notified by a <code>ChangeSource</code> object when its data has been modified.
 */
public interface ChangeListener {

    /**
     * Called by the ChangeSource it was set on, after its data changed.
     */
    void onChanged();

}
