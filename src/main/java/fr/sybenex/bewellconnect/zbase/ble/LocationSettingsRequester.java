/*
 * Checks, through the Play Services settings API, whether the device's location settings meet a
 * low-power location request, and reports the outcome to a PermissionCallback. requestPermission
 * stores the callback and activity, then calls requestLocationSettings. That method connects a
 * GoogleApiClient and issues the settings check without waiting for the connection. The result
 * handler maps SUCCESS to onGranted and CANCELED to onDenied, then disconnects the client.
 * onConnected also reports a grant, and because notifyResult clears the callback, only the first
 * report reaches it.
 */
package fr.sybenex.bewellconnect.zbase.ble;

import android.app.Activity;
import android.content.Context;
import android.content.IntentSender;
import android.os.Bundle;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResult;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.dralerio.utils.Logs;

import fr.sybenex.bewellconnect.zbase.permissions.MPermissions;

public class LocationSettingsRequester implements PermissionRequester, GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {

    private static final String TAG = "a";

    /**
     * Request code of the system resolution dialog; its outcome goes to the stored activity's
     * onActivityResult, not to this class.
     */
    public static final int REQUEST_RESOLLUTION_REQUIRED = 1000;

    /**
     * Set by requestPermission and nulled by notifyResult, so one request produces at most one
     * callback call.
     */
    private PermissionCallback callback;

    private Activity activity;

    private void requestLocationSettings(Context context) {
        GoogleApiClient.Builder builder = new GoogleApiClient.Builder(context);
        builder.addApi(LocationServices.API);
        builder.addConnectionCallbacks(this);
        builder.addOnConnectionFailedListener(this);

        final GoogleApiClient client = builder.build();
        // The settings check below is issued right after connect(), without waiting for
        // onConnected.
        client.connect();

        LocationRequest locationRequest = LocationRequest.create();
        locationRequest.setPriority(LocationRequest.PRIORITY_LOW_POWER);

        LocationSettingsRequest.Builder biulder = new LocationSettingsRequest.Builder();
        biulder.addLocationRequest(locationRequest);
        // With setAlwaysShow(true), the resolution dialog appears without an option to stop it
        // showing in future.
        biulder.setAlwaysShow(true);

        PendingResult<LocationSettingsResult> result = LocationServices.SettingsApi.checkLocationSettings(client, biulder.build());
        result.setResultCallback(new ResultCallback<LocationSettingsResult>() {
            @Override
            public void onResult(final LocationSettingsResult locationSettingsResult) {
                final Status status = locationSettingsResult.getStatus();

                switch (status.getStatusCode()) {
                    case LocationSettingsStatusCodes.SUCCESS:
                        reportResult("onResult().SUCCESS", MPermissions.PermissionResult.ACCEPT);
                        break;

                    case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
                        try {
                            // Shows the system dialog for turning location on; this path does not
                            // notify callback, and a send failure is only logged.
                            status.startResolutionForResult(activity, REQUEST_RESOLLUTION_REQUIRED);

                        } catch (IntentSender.SendIntentException e) {
							Logs.e(TAG, e.getMessage(), e);
                        } finally {
                        	Logs.d(TAG, "onResult().RESOLUTION_REQUIRED");
                        }
                        break;

                    case LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE:
                        // The settings cannot be fixed from here, and the callback receives
                        // nothing for this case.
                        Logs.d(TAG, "onResult().SETTINGS_CHANGE_UNAVAILABLE");
                        break;

                    case LocationSettingsStatusCodes.CANCELED:
                        reportResult("onResult().CANCELED", MPermissions.PermissionResult.DENY);
                        break;
                }

                // Runs after every status, including codes that no case matches.
                client.disconnect();
            }
        });
    }

    private void notifyResult(MPermissions.PermissionResult result) {
        // A null result notifies nobody but still clears the callback.
        if (callback != null && result != null) {
            if (result == MPermissions.PermissionResult.ACCEPT) {
                callback.onGranted();

            } else if (result == MPermissions.PermissionResult.DENY) {
                callback.onDenied();

            } else {
                callback.onFailed();
            }
        }
        this.callback = null;
    }

    private void reportResult(String tag, MPermissions.PermissionResult result) {
		Logs.d(TAG, tag);
        notifyResult(result);
    }

    @Override
    public void onConnectionSuspended(int i) {
		Logs.d(TAG, "onConnectionSuspended()");
    }

    @Override
    public void requestPermission(Activity activity, PermissionCallback callback) {
        this.callback = callback;
        this.activity = activity;
        requestLocationSettings(activity.getApplicationContext());
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
		Logs.d(TAG, "onConnectionFailed()");
    }

    @Override
    public void onConnected(Bundle bundle) {
		Logs.d(TAG, "onConnected()");
        notifyResult(MPermissions.PermissionResult.ACCEPT);
    }
}
