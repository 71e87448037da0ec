// Stand-in for Google Maps' OnMapReadyCallback (play-services-maps, a map renderer that can't run here):
// called with the map once MapFragment in this folder has shown it.
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}
