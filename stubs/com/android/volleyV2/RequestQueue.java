// Stand-in for the app's Volley fork (com.android.volleyV2): the served com.android.volley.RequestQueue, with
// a RequestFilter that takes this package's requests.
package com.android.volleyV2;

import com.android.volley.Cache;
import com.android.volley.Network;

public class RequestQueue extends com.android.volley.RequestQueue {

    public interface RequestFilter extends com.android.volley.RequestQueue.RequestFilter {

        boolean apply(Request<?> request);

        @Override
        default boolean apply(com.android.volley.Request<?> request) {
            return request instanceof Request && apply((Request<?>) request);
        }
    }

    public RequestQueue(Cache cache, Network network) {
        super(cache, network);
    }
}
