/*
 * Local stand-in for the app's server (not the real service): the request and answer helpers of
 * the replacement server in this package. It reads the app's odd URLs as the real server would:
 * double slashes, a trailing space in the path, and a trailing '&' or '?' in the query.
 */
package fr.sybenex.localserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/** One request: method, path split in segments, query and form fields, body and headers. */
final class Http {

    static final Gson GSON = new GsonBuilder().serializeNulls().create();

    /** The date format on the wire, for every date query, time, issued and instant. */
    static final String WIRE_FORMAT = "yyyy-MM-dd'T'HH:mm:ss.SSSZ";
    private static final String[] READ_FORMATS = {WIRE_FORMAT, "yyyy-MM-dd'T'HH:mm:ss.SSSXXX",
            "yyyy-MM-dd'T'HH:mm:ssZ", "yyyy-MM-dd'T'HH:mm:ssXXX", "yyyy-MM-dd'T'HH:mm:ss.SSS",
            "yyyy-MM-dd'T'HH:mm:ss", "yyyy-MM-dd HH:mm:ss", "dd/MM/yyyy HH:mm", "yyyy-MM-dd"};

    final HttpExchange exchange;
    final String method;
    /** The path without the host's prefix (api.services/ or services/), in segments. */
    final List<String> path = new ArrayList<>();
    final Map<String, String> query = new HashMap<>();
    final byte[] body;
    /** The signed-in account's e-mail, set once the bearer token is checked. */
    String account;

    Http(HttpExchange exchange) throws IOException {
        this.exchange = exchange;
        this.method = exchange.getRequestMethod().toUpperCase(Locale.ROOT);
        String raw = exchange.getRequestURI().getRawPath();
        for (String segment : raw.split("/")) {
            String s = decode(segment.replace("+", "%2B")).trim();
            if (!s.isEmpty()) {
                path.add(s);
            }
        }
        if (!path.isEmpty() && (path.get(0).equals("api.services") || path.get(0).equals("services"))) {
            path.remove(0);
        }
        readPairs(exchange.getRequestURI().getRawQuery());
        body = readAll(exchange.getRequestBody());
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
            readPairs(new String(body, StandardCharsets.UTF_8));
        }
    }

    private void readPairs(String pairs) {
        if (pairs == null) {
            return;
        }
        for (String pair : pairs.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String name = decode(eq < 0 ? pair : pair.substring(0, eq));
            query.put(name, eq < 0 ? "" : decode(pair.substring(eq + 1)));
        }
    }

    /** True when the path is the given segments; "*" matches any one segment. */
    boolean is(String verb, String... segments) {
        if (!method.equals(verb) || path.size() != segments.length) {
            return false;
        }
        for (int i = 0; i < segments.length; i++) {
            if (!segments[i].equals("*") && !segments[i].equals(path.get(i))) {
                return false;
            }
        }
        return true;
    }

    String seg(int i) {
        return path.get(i);
    }

    String q(String name) {
        String v = query.get(name);
        return v == null || v.isEmpty() ? null : v;
    }

    String header(String name) {
        return exchange.getRequestHeaders().getFirst(name);
    }

    JsonElement json() {
        String text = new String(body, StandardCharsets.UTF_8).trim();
        return text.isEmpty() ? JsonNull.INSTANCE : JsonParser.parseString(text);
    }

    void send(int code, JsonElement answer) throws IOException {
        send(code, "application/json;charset=UTF-8", GSON.toJson(answer).getBytes(StandardCharsets.UTF_8));
    }

    void send(int code, String type, byte[] data) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, data.length == 0 ? -1 : data.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(data);
        }
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (Exception e) {
            return s;
        }
    }

    static String formatDate(long millis) {
        return new SimpleDateFormat(WIRE_FORMAT, Locale.US).format(new Date(millis));
    }

    /** Reads any of the formats above, or epoch milliseconds; null when it is none of them. */
    static Long parseDate(String text) {
        if (text == null || text.trim().isEmpty()) {
            return null;
        }
        // A zone offset whose '+' came unencoded in a query reads as a space.
        String s = text.trim().replaceFirst(" (\\d{4})$", "+$1");
        if (s.matches("-?\\d{9,}")) {
            return Long.parseLong(s);
        }
        for (String pattern : READ_FORMATS) {
            ParsePosition at = new ParsePosition(0);
            Date d = new SimpleDateFormat(pattern, Locale.US).parse(s, at);
            if (d != null && at.getIndex() == s.length()) {
                return d.getTime();
            }
        }
        return null;
    }

    /** The time in a JSON field that holds either epoch milliseconds or a wire date. */
    static Long time(JsonElement e) {
        if (e == null || e.isJsonNull() || !e.isJsonPrimitive()) {
            return null;
        }
        JsonPrimitive p = e.getAsJsonPrimitive();
        return p.isNumber() ? Long.valueOf(p.getAsLong()) : parseDate(p.getAsString());
    }

    static JsonObject obj(Object... pairs) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < pairs.length; i += 2) {
            o.add((String) pairs[i], GSON.toJsonTree(pairs[i + 1]));
        }
        return o;
    }

    static JsonObject status(String status, String... messages) {
        JsonArray list = new JsonArray();
        for (String m : messages) {
            list.add(m);
        }
        return obj("status", status, "messages", list);
    }

    static String str(JsonObject o, String name) {
        JsonElement e = o == null ? null : o.get(name);
        return e == null || e.isJsonNull() ? null : e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    static JsonArray array(JsonElement e) {
        if (e != null && e.isJsonArray()) {
            return e.getAsJsonArray();
        }
        JsonArray a = new JsonArray();
        if (e != null && !e.isJsonNull()) {
            a.add(e);
        }
        return a;
    }

    /** The first value under this key anywhere in the tree, depth first. */
    static JsonElement find(JsonElement e, String key) {
        if (e == null) {
            return null;
        }
        if (e.isJsonObject()) {
            JsonObject o = e.getAsJsonObject();
            if (o.has(key) && !o.get(key).isJsonNull()) {
                return o.get(key);
            }
            for (Map.Entry<String, JsonElement> entry : o.entrySet()) {
                JsonElement found = find(entry.getValue(), key);
                if (found != null) {
                    return found;
                }
            }
        } else if (e.isJsonArray()) {
            for (JsonElement item : e.getAsJsonArray()) {
                JsonElement found = find(item, key);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Signals an answer other than 200 from deep inside a handler. */
    static final class Failure extends RuntimeException {
        final int code;
        final JsonElement answer;

        Failure(int code, JsonElement answer) {
            super(String.valueOf(answer));
            this.code = code;
            this.answer = answer;
        }
    }
}
