// Stand-in for the app's Volley fork (com.android.volleyV2): a request whose JSON answer Gson turns into the
// given class (no class: a null answer), after an optional PreProcessCallback. The body is a JSON object or
// array, an object that Gson writes, or JSON text; headers come from the caller or the builder.
package com.android.volleyV2;

import com.android.volley.toolbox.HttpHeaderParser;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.UnsupportedEncodingException;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * Sends a request and has Gson turn the answer text into the set class for the listener. The
 * answer is read in the headers' charset, or UTF-8. A set body goes out as UTF-8 JSON; with none,
 * Request's body and content type apply. The builder passes its postData on as the body, unparsed.
 */
public class GsonRequest<T> extends Request<T> {

    private static final Gson GSON = new Gson();

    private final Class<T> clazz;
    private final Response.Listener<T> listener;
    private String body;
    private PreProcessCallback<T> preProcessCallback;

    public GsonRequest(String url, Class<T> clazz, Response.Listener<T> listener,
                       Response.ErrorListener errorListener) {
        this(url, Method.GET, clazz, listener, errorListener);
    }

    public GsonRequest(String url, int method, Class<T> clazz, Response.Listener<T> listener,
                       Response.ErrorListener errorListener) {
        super(method, url, errorListener);
        this.clazz = clazz;
        this.listener = listener;
    }

    public GsonRequest(String url, int method, Map<String, String> headers, Class<T> clazz,
                       Response.Listener<T> listener, Response.ErrorListener errorListener) {
        this(url, method, clazz, listener, errorListener);
        this.headers.putAll(headers);
    }

    /** body is a JSONObject, a JSONArray or an object that Gson writes as JSON. */
    public GsonRequest(String url, int method, Object body, Map<String, String> headers, Class<T> clazz,
                       Response.Listener<T> listener, Response.ErrorListener errorListener) {
        this(url, method, headers, clazz, listener, errorListener);
        // A null body does not stay null here: Gson writes it as the text null, so a JSON body is
        // still sent.
        this.body = body instanceof JSONObject || body instanceof JSONArray ? body.toString() : GSON.toJson(body);
    }

    public void setPreProcessCallback(PreProcessCallback<T> preProcessCallback) {
        this.preProcessCallback = preProcessCallback;
    }

    @Override
    public String getBodyContentType() {
        return body != null ? "application/json; charset=utf-8" : super.getBodyContentType();
    }

    @Override
    public byte[] getBody() throws com.android.volley.AuthFailureError {
        return body != null ? body.getBytes(StandardCharsets.UTF_8) : super.getBody();
    }

    @Override
    protected void deliverResponse(T response) {
        listener.onResponse(response);
    }

    @Override
    protected Response<T> parseNetworkResponse(NetworkResponse response) {
        // Only malformed JSON and an unknown charset become a ParseError. Anything else thrown, as
        // by the callback, is not caught here.
        try {
            String json = new String(response.data, HttpHeaderParser.parseCharset(response.headers, "UTF-8"));
            T result = clazz != null ? GSON.fromJson(json, clazz) : null;
            if (preProcessCallback != null) {
                preProcessCallback.execute(result);
            }
            return Response.success(result, HttpHeaderParser.parseCacheHeaders(response));
        } catch (UnsupportedEncodingException | JsonSyntaxException e) {
            return Response.error(new ParseError(e));
        }
    }

    public static class GsonRequestBuilder<T> {

        private final String url;
        private final int method;
        private final HashMap<String, String> headers = new HashMap<>();
        private Class<T> clazz;
        private Response.Listener<T> listener;
        private Response.ErrorListener errorListener;
        private String postData;
        private Object tag;
        private PreProcessCallback<T> preProcessCallback;

        public GsonRequestBuilder(String url, int method) {
            this.url = url;
            this.method = method;
        }

        @SuppressWarnings("unchecked")
        public GsonRequestBuilder<T> setListener(Response.Listener<?> listener) {
            this.listener = (Response.Listener<T>) listener;
            return this;
        }

        public GsonRequestBuilder<T> setErrorListener(Response.ErrorListener errorListener) {
            this.errorListener = errorListener;
            return this;
        }

        @SuppressWarnings("unchecked")
        public GsonRequestBuilder<T> setClass(Class<?> clazz) {
            this.clazz = (Class<T>) clazz;
            return this;
        }

        /** JSON in both directions. */
        public GsonRequestBuilder<T> addBasicHeaders() {
            headers.put("Content-Type", "application/json");
            headers.put("Accept", "application/json");
            return this;
        }

        public GsonRequestBuilder<T> setPostData(String postData) {
            this.postData = postData;
            return this;
        }

        public GsonRequestBuilder<T> setArrayPostParams(JSONArray postParams) {
            this.postData = postParams.toString();
            return this;
        }

        public GsonRequestBuilder<T> setTag(Object tag) {
            this.tag = tag;
            return this;
        }

        public GsonRequestBuilder<T> setPreProcessCallback(PreProcessCallback<T> preProcessCallback) {
            this.preProcessCallback = preProcessCallback;
            return this;
        }

        public String getUrl() {
            return url;
        }

        public Response.Listener<T> getListener() {
            return listener;
        }

        public Response.ErrorListener getErrorListener() {
            return errorListener;
        }

        public GsonRequest<T> build() {
            GsonRequest<T> request = new GsonRequest<>(url, method, headers, clazz, listener, errorListener);
            request.body = postData;
            request.setTag(tag);
            request.setPreProcessCallback(preProcessCallback);
            return request;
        }
    }
}
