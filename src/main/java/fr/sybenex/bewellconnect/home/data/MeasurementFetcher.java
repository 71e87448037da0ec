/*
 * Declares a fetch for one user id that completes asynchronously with a single FetchResult.
 */
package fr.sybenex.bewellconnect.home.data;

import io.reactivex.Single;

public interface MeasurementFetcher {

    /**
     * The returned Single emits exactly one FetchResult or an error.
     */
    Single<FetchResult> fetch(String courrentUserId);

}
