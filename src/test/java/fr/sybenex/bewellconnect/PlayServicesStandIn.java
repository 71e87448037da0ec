package fr.sybenex.bewellconnect;

import android.content.Context;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.PendingResults;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsResult;
import com.google.android.gms.location.SettingsApi;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.util.ReflectionHelpers;

/**
 * Stand-in for the phone's Google Play services app, which the host doesn't have: the app's check finds it
 * present, and its location-settings check answers that the settings are satisfied
 * (src/test/resources/robolectric.properties registers both for the tests and the start command).
 */
@Implements(GoogleApiAvailability.class)
public class PlayServicesStandIn {

    @Implementation
    protected int isGooglePlayServicesAvailable(Context context) {
        return ConnectionResult.SUCCESS;
    }

    /** LocationServices as the library sets it up, with the settings check answered by the stand-in. */
    @Implements(LocationServices.class)
    public static class LocationSettings {

        @Implementation
        protected static void __staticInitializer__() {
            ReflectionHelpers.callStaticMethod(LocationServices.class, "__staticInitializer__");
            ReflectionHelpers.setStaticField(LocationServices.class, "SettingsApi", (SettingsApi) (client, request) ->
                    PendingResults.immediatePendingResult(new LocationSettingsResult(Status.RESULT_SUCCESS)));
        }
    }
}
