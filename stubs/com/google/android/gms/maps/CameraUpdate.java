// Stand-in for Google Maps' CameraUpdate (play-services-maps, a map renderer that can't run here): the
// point and zoom that GoogleMap in this folder moves to.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;

public final class CameraUpdate {
    final LatLng target;
    final float zoom;

    CameraUpdate(LatLng target, float zoom) {
        this.target = target;
        this.zoom = zoom;
    }
}
