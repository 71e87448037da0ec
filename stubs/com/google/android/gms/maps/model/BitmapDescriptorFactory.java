// Stand-in for Google Maps' BitmapDescriptorFactory (play-services-maps, a map renderer that can't run
// here): only the member the app calls.
package com.google.android.gms.maps.model;

public final class BitmapDescriptorFactory {
    private BitmapDescriptorFactory() {
    }

    public static BitmapDescriptor fromResource(int resourceId) {
        return new BitmapDescriptor(resourceId);
    }
}
