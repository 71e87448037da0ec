// Stand-in for the app's Volley fork (com.android.volleyV2): the body the server sends for a token it no
// longer accepts, e.g. {"error":"invalid_token"}; error is null for any other body.
package com.android.volleyV2.toolbox;

public class AuthExpiredResponse {

    public String error;
}
