// Stand-in for the app's Volley fork (com.android.volleyV2): the error for any other failing HTTP status (the
// served Volley's ServerError and ClientError).
package com.android.volleyV2;

import com.android.volley.NetworkResponse;

public class ServerError extends VolleyError {

    public ServerError(NetworkResponse response) {
        super(response);
    }
}
