package prideno.fr.bleframework.event.scale;

import prideno.fr.bleframework.command.CommandFactory;
import prideno.fr.bleframework.data.scale.ScaleV2ProfileData;
import prideno.fr.bleframework.event.common.BLECommandStateEvent;

/**
 * Outcome of a bind, delete, update or choose of a scale profile. Status 0 is success, 501 already
 * done, 502 no free slot, 503 priority profile, 504 not found, 505 wrong parameter.
 */
public class ScaleV2ProfileOperationEvent extends BLECommandStateEvent {

    private ScaleV2ProfileData profile;

    public ScaleV2ProfileOperationEvent(String mac, CommandFactory.BLECommand command, int status, ScaleV2ProfileData profile) {
        super(mac, command, status);
        this.profile = profile;
    }

    public ScaleV2ProfileData getProfile() {
        return profile;
    }
}
