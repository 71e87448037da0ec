// Stand-in for the app's Volley fork (com.android.volleyV2): the served com.android.volley.DefaultRetryPolicy
// as a RetryPolicy of this package.
package com.android.volleyV2;

public class DefaultRetryPolicy extends com.android.volley.DefaultRetryPolicy implements RetryPolicy {

    public DefaultRetryPolicy() {
    }

    public DefaultRetryPolicy(int initialTimeoutMs, int maxNumRetries, float backoffMultiplier) {
        super(initialTimeoutMs, maxNumRetries, backoffMultiplier);
    }

    @Override
    public void retry(VolleyError error) throws VolleyError {
        try {
            super.retry(error);
        } catch (com.android.volley.VolleyError e) {
            throw VolleyError.from(e);
        }
    }
}
