package fr.sybenex.bewellconnect.home.data;

import io.reactivex.w;

/**
 * Fetches measurements for the given user id and reports the outcome as a FetchResult.
 */
public interface MeasurementFetcher {

    w<FetchResult> fetch(String courrentUserId);

}
