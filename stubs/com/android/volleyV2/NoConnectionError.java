// Stand-in for the app's Volley fork (com.android.volleyV2): the error for a server that could not be reached
// (the served Volley's NoConnectionError).
package com.android.volleyV2;

public class NoConnectionError extends VolleyError {

    public NoConnectionError(Throwable cause) {
        super(cause);
    }
}
