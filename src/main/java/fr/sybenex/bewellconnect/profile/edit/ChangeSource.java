package fr.sybenex.bewellconnect.profile.edit;

/**
 * Interface for the objects that are able to modify some data.
 */
public interface ChangeSource {

    /**
     * Receives the listener to call through onChanged after a modification.
     */
    void setListener(ChangeListener listener);

    boolean hasChanges();

}
