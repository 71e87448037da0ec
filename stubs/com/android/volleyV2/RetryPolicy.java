// Stand-in for the app's Volley fork (com.android.volleyV2): a retry policy that takes this package's
// errors; the served queue calls it through the served com.android.volley.RetryPolicy.
package com.android.volleyV2;

public interface RetryPolicy extends com.android.volley.RetryPolicy {

    void retry(VolleyError error) throws VolleyError;

    @Override
    default void retry(com.android.volley.VolleyError error) throws com.android.volley.VolleyError {
        retry(VolleyError.from(error));
    }
}
