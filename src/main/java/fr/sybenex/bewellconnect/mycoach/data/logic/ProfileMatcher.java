/*
 * Passes a pedometer and a ProfileMatchCallback to a controller from PedometerControllerFactory
 * and asks it for the device profile.
 */
package fr.sybenex.bewellconnect.mycoach.data.logic;

import com.dralerio.utils.Logs;

import fr.sybenex.bewellconnect.util2.AppUtils;
import fr.sybenex.bewellconnect.connection.sync.PedometerControllerFactory;

import prideno.fr.bleframework.device.GenericDevice;

public class ProfileMatcher {
    private static final int EDIT_PROFILE = 0x22;
    private GenericDevice pedometer;
    private ProfileMatchCallback callback;

    public ProfileMatcher(GenericDevice pedometer){
        this.pedometer = pedometer;
    }

    public void setMatchCallback(ProfileMatchCallback callback){
        this.callback = callback;
    }

    public void startNewChecker(){
        if (pedometer == null) {
            Logs.d("Matcher", "Couldn't run profile matcher - null pedometer");
            return;
        }
        // The callback field is read here, so setMatchCallback must come before this call; a later
        // setMatchCallback does not reach a check already started.
        PedometerControllerFactory.createPedometerMatcherController(pedometer, callback).requestProfile();
        AppUtils.printStackTrace(30);
    }

    public interface ProfileMatchCallback{
        void onMatch();
        void onMismatch();
    }
}
