// Stand-in for the app's Volley fork (com.android.volleyV2): the error type its listeners receive. It is a
// served com.android.volley.VolleyError, and from() turns the served queue's errors into this package's.
package com.android.volleyV2;

import com.android.volley.NetworkResponse;

public class VolleyError extends com.android.volley.VolleyError {

    public VolleyError(String message) {
        super(message);
    }

    public VolleyError(Throwable cause) {
        super(cause);
    }

    public VolleyError(NetworkResponse response) {
        super(response);
    }

    static VolleyError from(com.android.volley.VolleyError error) {
        if (error instanceof VolleyError) {
            return (VolleyError) error;
        }
        VolleyError converted;
        if (error instanceof com.android.volley.AuthFailureError) {
            converted = new AuthFailureError(error.networkResponse);
        } else if (error instanceof com.android.volley.ServerError) {
            converted = new ServerError(error.networkResponse);
        } else if (error instanceof com.android.volley.NoConnectionError) {
            converted = new NoConnectionError(error);
        } else if (error instanceof com.android.volley.ParseError) {
            converted = new ParseError(error);
        } else {
            converted = new VolleyError(error.networkResponse);
        }
        if (converted.getCause() == null) {
            converted.initCause(error);
        }
        return converted;
    }
}
