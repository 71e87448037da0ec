// Stand-in for Google Maps' BitmapDescriptor (play-services-maps, a map renderer that can't run here):
// the drawable resource of a marker's pin.
package com.google.android.gms.maps.model;

public final class BitmapDescriptor {
    public final int resourceId;

    BitmapDescriptor(int resourceId) {
        this.resourceId = resourceId;
    }
}
