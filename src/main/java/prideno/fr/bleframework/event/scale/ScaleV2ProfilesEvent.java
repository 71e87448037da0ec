/*
 * Pairs a command outcome with the scale's profile list: mac, command and status go to
 * BLECommandStateEvent and the list is stored as passed.
 */
package prideno.fr.bleframework.event.scale;

import java.util.ArrayList;

import prideno.fr.bleframework.command.CommandFactory;
import prideno.fr.bleframework.data.scale.ScaleV2ProfileData;
import prideno.fr.bleframework.event.common.BLECommandStateEvent;

/**
 * The eight profile slots of the scale, slot 1 first.
 */
public class ScaleV2ProfilesEvent extends BLECommandStateEvent {

    private ArrayList<ScaleV2ProfileData> profiles;

    public ScaleV2ProfilesEvent(String mac, CommandFactory.BLECommand command, int status, ArrayList<ScaleV2ProfileData> profiles) {
        super(mac, command, status);
        this.profiles = profiles;
    }

    /**
     * Returns the stored list itself; nothing here checks its size or order.
     */
    public ArrayList<ScaleV2ProfileData> getProfiles() {
        return profiles;
    }
}
