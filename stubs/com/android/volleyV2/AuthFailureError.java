// Stand-in for the app's Volley fork (com.android.volleyV2): the error for an answer of 401 or 403 (the
// served Volley's AuthFailureError).
package com.android.volleyV2;

import com.android.volley.NetworkResponse;

public class AuthFailureError extends VolleyError {

    public AuthFailureError(NetworkResponse response) {
        super(response);
    }
}
