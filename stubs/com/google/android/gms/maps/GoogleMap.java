// Stand-in for Google Maps' GoogleMap (play-services-maps, a map renderer that can't run here): only the
// members the app calls. The "my location" layer follows the device's location from LocationManager
// (its last known fix, then each new one), and camera moves and markers are written as lines of text
// in the view of MapFragment in this folder.
package com.google.android.gms.maps;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.maps.model.MarkerOptions;

import java.util.Locale;

public final class GoogleMap {

    public interface OnMyLocationChangeListener {
        void onMyLocationChange(Location location);
    }

    private final LinearLayout lines;
    private final TextView camera;
    private final LocationManager locationManager;
    private boolean myLocationEnabled;
    private OnMyLocationChangeListener myLocationListener;

    private final LocationListener locationListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            if (myLocationListener != null) {
                myLocationListener.onMyLocationChange(location);
            }
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }
    };

    GoogleMap(LinearLayout lines) {
        this.lines = lines;
        camera = new TextView(lines.getContext());
        lines.addView(camera);
        locationManager = (LocationManager) lines.getContext().getSystemService(Context.LOCATION_SERVICE);
    }

    /** Needs the location permission, as the real map does. */
    @SuppressWarnings("MissingPermission")
    public void setMyLocationEnabled(boolean enabled) {
        if (enabled == myLocationEnabled) {
            return;
        }
        myLocationEnabled = enabled;
        if (!enabled) {
            locationManager.removeUpdates(locationListener);
            return;
        }
        for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
            if (locationManager.getAllProviders().contains(provider)) {
                locationManager.requestLocationUpdates(provider, 1000, 0, locationListener, Looper.getMainLooper());
            }
        }
    }

    @SuppressWarnings("MissingPermission")
    public void setOnMyLocationChangeListener(OnMyLocationChangeListener listener) {
        myLocationListener = listener;
        if (!myLocationEnabled || listener == null) {
            return;
        }
        for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
            Location last = locationManager.getAllProviders().contains(provider) ? locationManager.getLastKnownLocation(provider) : null;
            if (last != null) {
                listener.onMyLocationChange(last);
                return;
            }
        }
    }

    public void moveCamera(CameraUpdate update) {
        camera.setText(String.format(Locale.ENGLISH, "%.5f, %.5f (zoom %.0f)", update.target.latitude,
                update.target.longitude, update.zoom));
    }

    /**
     * Returns nothing and shows only the title and pin, never the position; the library's
     * addMarker places the pin on the map and returns the new Marker.
     */
    public void addMarker(MarkerOptions options) {
        TextView line = new TextView(lines.getContext());
        line.setText(options.getTitle());
        line.setGravity(Gravity.CENTER_VERTICAL);
        if (options.getIcon() != null) {
            line.setCompoundDrawablesWithIntrinsicBounds(options.getIcon().resourceId, 0, 0, 0);
        }
        lines.addView(line);
    }
}
