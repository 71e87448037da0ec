// Stand-in for the app's Volley fork (com.android.volleyV2): the raw answer handed to
// Request.parseNetworkResponse, a copy of the served com.android.volley.NetworkResponse.
package com.android.volleyV2;

public class NetworkResponse extends com.android.volley.NetworkResponse {

    NetworkResponse(com.android.volley.NetworkResponse response) {
        super(response.statusCode, response.data, response.notModified, response.networkTimeMs,
                response.allHeaders);
    }
}
