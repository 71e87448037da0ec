// Stand-in for the app's Volley fork (com.android.volleyV2): the served com.android.volley HurlStack
// (HttpURLConnection).
package com.android.volleyV2.toolbox;

public class HurlStack extends com.android.volley.toolbox.HurlStack {
}
