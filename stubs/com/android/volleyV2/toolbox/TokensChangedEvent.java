// Stand-in for the app's Volley fork (com.android.volleyV2): posted on Volley.volleyBus when BasicNetwork
// has obtained new tokens.
package com.android.volleyV2.toolbox;

public class TokensChangedEvent {

    public final LoginResponse response;

    public TokensChangedEvent(LoginResponse response) {
        this.response = response;
    }
}
