// Stand-in for the app's Volley fork (com.android.volleyV2): the error for an answer that could not be parsed.
package com.android.volleyV2;

public class ParseError extends VolleyError {

    public ParseError(Throwable cause) {
        super(cause);
    }
}
