// Stand-in for the app's Volley fork (com.android.volleyV2): the token endpoint's answer, a Gson model, with
// the user's subscriptions; start_time is set on receipt (local time, epoch milliseconds).
package com.android.volleyV2.toolbox;

import java.util.ArrayList;

public class LoginResponse implements java.io.Serializable {

    public String access_token;
    public String token_type;
    public String refresh_token;
    public long start_time;
    private ArrayList<String> subscriptions;

    public ArrayList<String> getSubscriptions() {
        return subscriptions;
    }
}
