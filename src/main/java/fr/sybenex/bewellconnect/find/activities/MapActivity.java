/*
 * Shows a Google map around the device's position and plots nearby places of the kinds requested
 * by the launching screen. initData reads an options bitmask, a radius and a distance label from
 * the intent, then asks for the map asynchronously. onMapReady turns on the my-location layer and
 * installs a listener that starts one nearby search on the first location fix. Results arrive on a
 * callback and are posted to the UI thread as markers; the first result also sends a single
 * analytics event. The searching and searchSent flags are shared state that keep the search and
 * the tracking to one run each.
 */
package fr.sybenex.bewellconnect.find.activities;

import android.location.Location;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import fr.sybenex.bewellconnect.R;
import fr.sybenex.bewellconnect.application.MixpanelTracker;
import fr.sybenex.bewellconnect.ui.headers.PageHeaders;
import fr.sybenex.bewellconnect.dashboard.controllers.modules.Module;
import fr.sybenex.bewellconnect.places.NearbyPlacesSearch;
import fr.sybenex.bewellconnect.places.PlaceResult;
import fr.sybenex.bewellconnect.zbase.activities.BaseActivity;

import java.util.List;

public class MapActivity extends BaseActivity implements OnMapReadyCallback {

    MapActivity activity = this;
    GoogleMap map;
    /**
     * Set on the first location fix and cleared only in initData, so later fixes never start a
     * second search.
     */
    boolean searching;
    private boolean searchSent = false;
    private String distanceSelected;
    /**
     * Bitmask of SearchOption ids; each set bit selects one kind of place.
     */
    int searchOptions;
    int radius;

    // Starts a nearby search on the first location fix and shows the results as markers.
    private void searchNearbyOnFirstFix() {

        map.setOnMyLocationChangeListener(new GoogleMap.OnMyLocationChangeListener() {
            @Override
            public void onMyLocationChange(final Location location) {
                // Location updates keep arriving after the first one, and this guard ignores them.
                if (!searching) {
                    searching = true;
                    NearbyPlacesSearch.nearbySearch(getApplicationContext(), searchOptions, new LatLng(location.getLatitude(), location.getLongitude()),
                            radius, new NearbyPlacesSearch.SearchCallback() {
                                @Override
                                public void onPlacesFound(final List<PlaceResult> results) {
                                    // Markers and camera moves go through runOnUiThread because
                                    // the search callback may not run on the main thread, and the
                                    // map must be changed there.
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            for (PlaceResult result : results) {
                                                // Stays null when no SearchOption equals the
                                                // result's type, and that null is what reaches
                                                // icon().
                                                BitmapDescriptor resultIcon = null;
                                                for (FindActivity.SearchOption option : FindActivity.SearchOption.values())
                                                    if (result.getType() == option)
                                                        resultIcon = BitmapDescriptorFactory.fromResource(option.getPinId());
                                                // Runs once per result, but searchAt only acts the
                                                // first time; with an empty result list nothing is
                                                // tracked and the camera is not moved.
                                                searchAt(location.getLatitude(), location.getLongitude());
                                                // Centres on the user's fix at zoom 14, not on the
                                                // place, so repeating this for every result leaves
                                                // the view where it is.
                                                map.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(location.getLatitude(), location.getLongitude()), 14f));
                                                map.addMarker(new MarkerOptions().position(new LatLng(result.getLocation().latitude, result.getLocation().longitude)).title(result.getName())
                                                        .icon(resultIcon));
                                            }
                                        }
                                    });
                                }
                            });
                }
            }
        });
    }

    /**
     * Builds a label from the options whose bits are all set in the mask, for the analytics event.
     * It needs at least one matching option: with an empty builder, substring gets a negative end
     * index and throws.
     */
    private String describeOptions(int searchedOptions) {
        StringBuilder optionsBuilder = new StringBuilder("");
        for (FindActivity.SearchOption option : FindActivity.SearchOption.values()) {
            // Tests every bit of the id, not just any one of them; an id of 4 with a mask of 5
            // gives 4 & 5 == 4, so that option is included.
            if ((option.getOptionId() & searchedOptions) == option.getOptionId()) {
                optionsBuilder.append(getResources().getString(option.getTextId()));
                optionsBuilder.append(" , ");
            }
        }
        // Drops the last two characters of the final separator.
        return optionsBuilder.substring(0, optionsBuilder.length() - 2);
    }

    // The search is tracked only once per activity.
    private void searchAt(double latitude, double longitude) {
        if (!searchSent) {
            MixpanelTracker.getInstance().trackFind(describeOptions(searchOptions), distanceSelected, latitude, longitude);
            searchSent = true;
        }
    }



    @Override
    public void onMapReady(GoogleMap googleMap) {
        map = googleMap;
        // Requires the location permission to be granted already, or the map throws a
        // SecurityException.
        googleMap.setMyLocationEnabled(true);
        // The listener is attached only now because it needs the map instance.
        searchNearbyOnFirstFix();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_map;
    }

    @Override
    protected void initData() {
        super.initData();
        PageHeaders.newPageHeader(Module.PROFILE, activity, R.string.find_map_nearby_search).hideMenuButton().setContainer(R.id.lay_container).build();
        ((MapFragment) getFragmentManager().findFragmentById(R.id.map)).getMapAsync(this);
        // Missing extras fall back to option mask 1 and radius 500; distanceSelected stays null if
        // it was not sent.
        searchOptions = getIntent().getIntExtra("options", 1);
        radius = getIntent().getIntExtra("radius", 500);
        distanceSelected = getIntent().getStringExtra("distanceSelected");
        searching = false;
    }

}
