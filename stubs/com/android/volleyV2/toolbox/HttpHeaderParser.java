// Stand-in for the app's Volley fork (com.android.volleyV2): the served com.android.volley HttpHeaderParser.
package com.android.volleyV2.toolbox;

public class HttpHeaderParser extends com.android.volley.toolbox.HttpHeaderParser {
}
