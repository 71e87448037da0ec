/*
 * Holds one place from a nearby search: its name, map position and the requested search option it
 * matched. Setters fill it during parsing and getters read it; type can stay null when no
 * requested option matched.
 */
package fr.sybenex.bewellconnect.places;

import com.google.android.gms.maps.model.LatLng;

import fr.sybenex.bewellconnect.find.activities.FindActivity;

public class PlaceResult {

    private LatLng location;
    private FindActivity.SearchOption type;
    private String name;

    public LatLng getLocation() {
        return location;
    }

    public void setLocation(LatLng latLng) {
        this.location = latLng;
    }

    public void setType(FindActivity.SearchOption type) {
        this.type = type;
    }

    public void setName(String string) {
        this.name = string;
    }

    public String getName() {
        return name;
    }

    public FindActivity.SearchOption getType() {
        return type;
    }
}
