/*
 * Runs a Google Places nearby search on a background thread and turns each JSON result into a
 * PlaceResult. nearbySearch stores the callback and a new result list in static fields, then
 * starts a thread that calls fetchPlaces. The first request is built from the bit-flag search
 * types, location and radius, and each later request only from a page token. Every page appends
 * its parsed places to the same shared list, and the callback runs on that worker thread, not on
 * the caller's.
 */
package fr.sybenex.bewellconnect.places;

import fr.sybenex.bewellconnect.zbase.network.API;
import android.content.Context;

import com.google.android.gms.maps.model.LatLng;
import com.dralerio.utils.Logs;

import fr.sybenex.bewellconnect.find.activities.FindActivity;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NearbyPlacesSearch {

    private static final String API_KEY_RESTRICTED = "YOUR_RESTRICTED_API_KEY";
    private static final String API_KEY_PLACES = "YOUR_PLACES_API_KEY";
    private static final String API_KEY_PLACES_API_RESTRICTION = "YOUR_PLACES_API_KEY";
    private static final String API_KEY_UNRESTRICTED = "YOUR_UNRESTRICTED_API_KEY";
    private static final String BASE_URL = API.at("maps/api/place/nearbysearch/", "https://maps.googleapis.com/maps/api/place/nearbysearch/");
    /**
     * Formatted with Locale.ENGLISH so coordinates always use a dot as decimal separator; %f gives
     * six decimals, e.g. 48.8566 becomes 48.856600.
     */
    private static final String INITIAL_URL = "json?location=%f,%f&radius=%d&types=%s&key=%s";
    private static final String PAGING_URL = "json?pagetoken=%s&key=%s";

    public interface SearchCallback {
        void onPlacesFound(List<PlaceResult> results);
    }

    /**
     * Shared by every page of the current search; each nearbySearch call replaces both fields.
     */
    private static SearchCallback callback;
    private static List<PlaceResult> results;

    // Builds the "|"-separated list of place types whose flag is set in searchTypes.
    private static String joinSearchTypes(int searchTypes) {
        StringBuilder sb = new StringBuilder("");
        for (FindActivity.SearchOption option : FindActivity.SearchOption.values()) {
            // An option matches only when all of its id bits are set, e.g. id 4 with searchTypes 6
            // matches (6 & 4 == 4), but with searchTypes 3 it does not.
            if ((option.getOptionId() & searchTypes) == option.getOptionId()) {
                sb.append("|");
                sb.append(option.getSearchName());
            }
        }
        // Drops the leading "|"; at least one option must match, otherwise substring(1, 0) throws.
        return sb.substring(1, sb.length());
    }

    // Fetches one page of results; follows next_page_token recursively and reports all results at the end.
    private static void fetchPlaces(Context context, int searchTypes, LatLng location, int radius, String nextPageToken) {
        try {
            String searchTypesString = joinSearchTypes(searchTypes);
            String url;
            if (nextPageToken == null) {
                // The joined list contains "|", so it is URL-encoded before it goes into the
                // query; paging requests send only the token and key.
                String encodedSearchTypes = URLEncoder.encode(searchTypesString, "UTF-8");
                url = String.format(Locale.ENGLISH, INITIAL_URL, location.latitude, location.longitude, radius, encodedSearchTypes, API_KEY_PLACES);
            } else {
                url = String.format(Locale.ENGLISH, PAGING_URL, nextPageToken, API_KEY_PLACES);
            }
            // The key is replaced with "<key>" so it does not appear in the log.
            Logs.e("", BASE_URL + url.replace(API_KEY_PLACES, "<key>"));
            HttpClient client = new DefaultHttpClient();
            HttpGet get = new HttpGet(BASE_URL + url);
            HttpResponse response = client.execute(get);
            String json = EntityUtils.toString(response.getEntity());
            Logs.d(NearbyPlacesSearch.class.getSimpleName(), "url=" + String.valueOf(get.getURI()).replace(API_KEY_PLACES, "<key>"));
            JSONObject jsonObject = new JSONObject(json);
            JSONArray array = jsonObject.getJSONArray("results");
            for (int i = 0; i < array.length(); i++) {
                JSONObject object = array.getJSONObject(i);
                PlaceResult result = new PlaceResult();
                result.setName((String) object.get("name"));
                String types = object.getJSONArray("types").toString();
                for (FindActivity.SearchOption option : FindActivity.SearchOption.values()) {
                    // The types array is tested as one JSON string, so this is a substring match;
                    // when several requested options match, the last one in enum order is kept,
                    // and with none the type stays null.
                    if (types.contains(option.getSearchName()) && (option.getOptionId() & searchTypes) == option.getOptionId()) {
                        result.setType(option);
                    }
                }
                double latitude = (Double) object.getJSONObject("geometry").getJSONObject("location").get("lat");
                double longitude = (Double) object.getJSONObject("geometry").getJSONObject("location").get("lng");
                result.setLocation(new LatLng(latitude, longitude));
                results.add(result);
            }
            // The callback fires once, after the last page. If any page throws, it fires with the
            // results gathered so far.
            if (jsonObject.has("next_page_token")) {
                // Each further page recurses on the same worker thread, so a search of n pages
                // nests n calls.
                fetchPlaces(context, searchTypes, location, radius, (String) jsonObject.get("next_page_token"));
            } else {
                callback.onPlacesFound(results);
            }
        } catch (JSONException | IOException ex) {
            Logs.e(ex);
            callback.onPlacesFound(results);
        }
    }

    public static void nearbySearch(final Context context, final int searchTypes, final LatLng location, final int radius, SearchCallback cb) {
        callback = cb;
        // Reset before the thread starts, so places from an earlier search are not carried over.
        results = new ArrayList<>();
        new Thread() {
            @Override
            public void run() {
                super.run();
                fetchPlaces(context, searchTypes, location, radius, null);
            }
        }.start();
    }
}
