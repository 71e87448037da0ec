/*
 * Local stand-in for the app's server (not the real service), on the JDK's HTTP server. It answers
 * the app's base URL (path api.services/), the profile-upload and ECG file hosts (path services/)
 * and the Places nearby search (path maps/api/place/nearbysearch/json), all on one loopback port.
 * This file holds the start and stop, the accounts with their OAuth tokens, the profiles,
 * contacts, monitoring keys, goals, questionnaire, links, version, Places and store answers;
 * Measures.java holds the measurements and Pdf.java the share reports. Data lives in memory; the
 * server's own files (links, medical-history list, questionnaire, default goals, minimum app
 * version, places) are in the data/ folder beside this file.
 */
package fr.sybenex.localserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Executors;

import static fr.sybenex.localserver.Http.array;
import static fr.sybenex.localserver.Http.find;
import static fr.sybenex.localserver.Http.obj;
import static fr.sybenex.localserver.Http.status;
import static fr.sybenex.localserver.Http.str;

public final class LocalServer {

    /** The minimum app version asked for, when set; else the one of data/version.json. */
    public static String minAppVersion;

    /** Lifetime of an access token; a refresh token lasts until the server stops. */
    public static long tokenSeconds = 3600;

    static final Object LOCK = new Object();
    private static HttpServer server;
    private static String url;

    static final class Account {
        String email, password, language, country, creationDate;
        boolean terms, mixpanel;
        final List<String> profiles = new ArrayList<>();
    }

    static final class Token {
        String email, refresh;
        long expires;
    }

    static final Map<String, Account> accounts = new HashMap<>();
    static final Map<String, Token> tokens = new HashMap<>();
    static final Map<String, String> refreshTokens = new HashMap<>();
    static final Map<String, JsonObject> profiles = new LinkedHashMap<>();
    static final Map<String, Map<String, JsonObject>> contacts = new HashMap<>();
    static final Map<String, JsonObject> uids = new HashMap<>();
    static final Map<String, byte[]> photos = new HashMap<>();
    static final Map<String, JsonElement> answers = new HashMap<>();
    /** Every e-mail the server sent: password resets and shared reports. */
    static final List<JsonObject> mails = new ArrayList<>();
    static final List<JsonObject> metrics = new ArrayList<>();

    private LocalServer() {
    }

    /**
     * Starts on this loopback port (0 takes a free one) with empty data and returns its URL. A
     * server already running on that port, or on any port when 0 is asked, is kept and emptied.
     */
    public static synchronized String start(int port) throws IOException {
        if (server != null && port != 0 && port != server.getAddress().getPort()) {
            stop();
        }
        synchronized (LOCK) {
            for (Map<?, ?> m : Arrays.asList(accounts, tokens, refreshTokens, profiles, contacts, uids,
                    photos, answers, Measures.dayPlans, Measures.medicines, Measures.dayInfos, Measures.lastReport)) {
                m.clear();
            }
            mails.clear();
            metrics.clear();
            Measures.records.clear();
            Measures.sessions.clear();
        }
        if (server == null) {
            server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
            server.createContext("/", LocalServer::handle);
            server.setExecutor(Executors.newCachedThreadPool(task -> {
                Thread thread = new Thread(task, "local-server");
                thread.setDaemon(true);
                return thread;
            }));
            server.start();
        }
        url = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
        return url;
    }

    public static synchronized void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    /** The e-mails sent so far, as {to, subject, body, attachment?}. */
    public static List<JsonObject> sentMails() {
        synchronized (LOCK) {
            return new ArrayList<>(mails);
        }
    }

    public static void main(String[] args) throws IOException {
        System.out.println("Local server at " + start(args.length > 0 ? Integer.parseInt(args[0]) : 8080));
    }

    private static void handle(HttpExchange exchange) {
        try {
            Http r = new Http(exchange);
            try {
                synchronized (LOCK) {
                    route(r);
                }
            } catch (Http.Failure f) {
                r.send(f.code, f.answer);
            } catch (RuntimeException e) {
                r.send(400, obj("status", "KO", "messages", Collections.singletonList(String.valueOf(e.getMessage())),
                        "error", "bad_request"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            exchange.close();
        }
    }

    private static void route(Http r) throws IOException {
        if (r.path.isEmpty()) {
            throw new Http.Failure(404, obj("error", "not_found"));
        }
        // Calls that need no token.
        if (r.is("POST", "oauth", "token")) {
            token(r);
        } else if (r.is("PUT", "signup", "account")) {
            signUp(r);
        } else if (r.is("GET", "forgottenPwd")) {
            forgottenPassword(r);
        } else if (r.is("GET", "bewellconnectLinks")) {
            r.send(200, links());
        } else if (r.is("GET", "pages", "*")) {
            String title = r.seg(1).replace('_', ' ').replace("<", "&lt;");
            r.send(200, "text/html;charset=UTF-8", ("<html><head><title>" + title + "</title></head><body><h1>" + title
                    + "</h1><p>Page kept by the local server.</p></body></html>").getBytes(StandardCharsets.UTF_8));
        } else if (r.is("GET", "version", "min")) {
            r.send(200, minAppVersion != null ? obj("version", minAppVersion) : data("version.json"));
        } else if (r.is("POST", "realyticsRequestData")) {
            metrics.add(r.json().getAsJsonObject());
            r.send(200, obj("success", true));
        } else if (r.is("GET", "photo", "*") && photos.containsKey(r.seg(1).replace(".png", ""))) {
            r.send(200, "image/png", photos.get(r.seg(1).replace(".png", "")));
        } else if (r.path.get(0).equals("maps")) {
            places(r);
        } else {
            r.account = authenticate(r);
            if (!accountCall(r) && !profileCall(r) && !Measures.route(r)) {
                throw new Http.Failure(404, obj("error", "not_found", "path", String.join("/", r.path)));
            }
        }
    }

    // ---------------------------------------------------------------- accounts and tokens

    private static void token(Http r) throws IOException {
        JsonElement body = new String(r.body, StandardCharsets.UTF_8).trim().startsWith("{") ? r.json() : null;
        if (body != null) {
            for (Map.Entry<String, JsonElement> e : body.getAsJsonObject().entrySet()) {
                r.query.putIfAbsent(e.getKey(), e.getValue().getAsString());
            }
        }
        String grant = r.q("grant_type");
        Account account;
        if ("password".equals(grant)) {
            account = accounts.get(lower(r.q("username")));
            if (account == null || !account.password.equals(r.q("password"))) {
                throw new Http.Failure(401, obj("error", "unauthorized", "error_description", "Bad credentials"));
            }
        } else if ("refresh_token".equals(grant)) {
            String email = refreshTokens.get(r.q("refresh_token"));
            account = email == null ? null : accounts.get(email);
            if (account == null) {
                throw new Http.Failure(401, obj("error", "invalid_grant", "error_description", "Invalid refresh token"));
            }
            refreshTokens.remove(r.q("refresh_token"));
        } else {
            throw new Http.Failure(400, obj("error", "unsupported_grant_type"));
        }
        Token t = new Token();
        t.email = account.email;
        t.refresh = UUID.randomUUID().toString();
        t.expires = System.currentTimeMillis() + tokenSeconds * 1000;
        String access = UUID.randomUUID().toString();
        tokens.put(access, t);
        refreshTokens.put(t.refresh, account.email);
        r.send(200, obj("access_token", access, "token_type", "bearer", "refresh_token", t.refresh,
                "expires_in", tokenSeconds, "scope", "read write", "subscriptions", new ArrayList<String>()));
    }

    /** Makes every access token given so far expire, as time would. */
    public static void expireAccessTokens() {
        synchronized (LOCK) {
            for (Token t : tokens.values()) {
                t.expires = 0;
            }
        }
    }

    private static String authenticate(Http r) {
        String header = r.header("Authorization");
        String access = header != null && header.regionMatches(true, 0, "Bearer ", 0, 7) ? header.substring(7).trim()
                : r.q("access_token");
        Token t = access == null ? null : tokens.get(access);
        if (t == null || t.expires < System.currentTimeMillis()) {
            throw new Http.Failure(401, obj("error", "invalid_token", "error_description",
                    (t == null ? "Invalid access token: " : "Access token expired: ") + access));
        }
        return t.email;
    }

    private static void signUp(Http r) throws IOException {
        JsonObject b = r.json().getAsJsonObject();
        String email = lower(str(b, "email"));
        String password = str(b, "password");
        if (email == null || !email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
            r.send(200, status("KO", "The e-mail address is not valid"));
        } else if (password == null || password.length() < 6) {
            r.send(200, status("KO", "The password must have at least 6 characters"));
        } else if (!password.equals(str(b, "confirmedPassword"))) {
            r.send(200, status("KO", "The passwords do not match"));
        } else if (accounts.containsKey(email)) {
            r.send(200, status("KO", "An account already exists for this e-mail address"));
        } else {
            Account a = new Account();
            a.email = email;
            a.password = password;
            a.language = str(b, "language");
            a.country = str(b, "country");
            a.terms = b.has("termsAndConditionsAgreed") && b.get("termsAndConditionsAgreed").getAsBoolean();
            a.mixpanel = b.has("mixPanelAgreed") && b.get("mixPanelAgreed").getAsBoolean();
            a.creationDate = Http.formatDate(System.currentTimeMillis());
            accounts.put(email, a);
            r.send(200, status("OK"));
        }
    }

    private static void forgottenPassword(Http r) throws IOException {
        Account a = accounts.get(lower(r.q("email")));
        if (a == null) {
            // The app tells an unknown address by this status.
            r.send(200, status("BAD_REQUEST", "No account for this e-mail address"));
            return;
        }
        String code = UUID.randomUUID().toString().substring(0, 8);
        mails.add(obj("to", a.email, "subject", "Password reset", "language", r.q("language"),
                "body", "Your password reset code: " + code));
        r.send(200, status("OK", "An e-mail was sent to " + a.email));
    }

    private static boolean accountCall(Http r) throws IOException {
        Account a = accounts.get(r.account);
        if (r.is("GET", "auth", "bewellconnectLinks")) {
            r.send(200, links());
        } else if (r.is("GET", "account")) {
            r.send(200, obj("creationDate", a.creationDate, "patientIds", a.profiles, "migrated", false,
                    "status", "ACTIVE", "mixPanelAgreed", a.mixpanel, "termsAndConditionsAgreed", a.terms));
        } else if (r.is("POST", "account", "update")) {
            JsonObject b = r.json().getAsJsonObject();
            if (b.has("termsAndConditionsAgreed")) {
                a.terms = b.get("termsAndConditionsAgreed").getAsBoolean();
            }
            if (b.has("mixPanelAgreed")) {
                a.mixpanel = b.get("mixPanelAgreed").getAsBoolean();
            }
            r.send(200, status("OK"));
        } else if (r.is("GET", "account", "activeProfiles")) {
            r.send(200, obj("activeProfilesNumber", a.profiles.size()));
        } else if (r.is("GET", "mixpanel")) {
            r.send(200, obj("isMixpanelEnabled", a.mixpanel));
        } else if (r.is("POST", "store", "*", "link")) {
            // A subscription store: no code is ever paid for here, so each one is refused.
            throw new Http.Failure(400, obj("status", "KO", "message",
                    "The activation code " + r.seg(1) + " is not valid: no paid subscription", "c", null, "d", null, "n", null));
        } else if (r.is("GET", "mydoc", "checkSubscription")) {
            r.send(200, obj("status", 0, "message", "No subscription", "popup", true));
        } else {
            return false;
        }
        return true;
    }

    // ---------------------------------------------------------------- profiles and what hangs on them

    /** The profile with this id if the signed-in account owns it, else a 404 answer. */
    static JsonObject patient(Http r, String pid) {
        JsonObject p = pid == null ? null : profiles.get(pid);
        if (p == null || !accounts.get(r.account).profiles.contains(pid)) {
            throw new Http.Failure(404, status("KO", "Unknown patient " + pid));
        }
        return p;
    }

    private static boolean profileCall(Http r) throws IOException {
        Account a = accounts.get(r.account);
        if (r.is("GET", "profiles")) {
            JsonArray list = new JsonArray();
            for (String id : a.profiles) {
                list.add(profileOut(id));
            }
            r.send(200, list);
        } else if (r.is("GET", "profile")) {
            JsonArray list = new JsonArray();
            String id = r.q("profileId");
            if (id != null && a.profiles.contains(id)) {
                list.add(profileOut(id));
            }
            r.send(200, list);
        } else if (r.is("DELETE", "profile")) {
            JsonArray deleted = new JsonArray();
            for (String id : split(r.q("idList"))) {
                if (a.profiles.remove(id)) {
                    profiles.remove(id);
                    contacts.remove(id);
                    uids.remove(id);
                    photos.remove(id);
                    Measures.records.removeIf(rec -> rec.pid.equals(id));
                    deleted.add(id);
                }
            }
            r.send(200, obj("status", "OK", "deleted", deleted));
        } else if (r.is("POST", "profile")) {
            uploadProfile(r, a);
        } else if (r.is("GET", "uid")) {
            JsonObject uid = uids.get(patient(r, r.q("pid")).get("id").getAsString());
            r.send(200, uid != null ? uid : obj("uid", null, "pid", r.q("pid"), "deadline", 0));
        } else if (r.is("POST", "uid")) {
            JsonObject b = r.json().getAsJsonObject();
            JsonObject p = patient(r, str(b, "pid"));
            String key = str(b, "uid");
            long deadline = b.has("deadline") && !b.get("deadline").isJsonNull() ? b.get("deadline").getAsLong() : 0;
            JsonObject uid = obj("uid", key, "pid", str(b, "pid"), "deadline", deadline);
            uids.put(str(b, "pid"), uid);
            p.addProperty("monitoringKey", key);
            p.addProperty("monitoringValidUntil", deadline > 0 ? Http.formatDate(deadline) : null);
            r.send(200, uid);
        } else if (r.is("GET", "contact")) {
            String pid = patient(r, r.q("patientId")).get("id").getAsString();
            JsonArray list = new JsonArray();
            for (JsonObject c : contacts.getOrDefault(pid, Collections.emptyMap()).values()) {
                list.add(contactOut(c));
            }
            r.send(200, list);
        } else if (r.is("POST", "contacts")) {
            String pid = patient(r, r.q("patientId")).get("id").getAsString();
            Map<String, JsonObject> mine = contacts.computeIfAbsent(pid, k -> new LinkedHashMap<>());
            JsonArray saved = new JsonArray();
            for (JsonElement e : array(r.json())) {
                JsonObject c = e.getAsJsonObject();
                if (str(c, "id") == null || !mine.containsKey(str(c, "id"))) {
                    c.addProperty("id", UUID.randomUUID().toString());
                }
                mine.put(str(c, "id"), c);
                saved.add(c);
            }
            r.send(200, saved);
        } else if (r.is("DELETE", "contacts")) {
            int n = 0;
            for (String id : split(r.q("contactIds"))) {
                for (String pid : a.profiles) {
                    Map<String, JsonObject> mine = contacts.get(pid);
                    n += mine != null && mine.remove(id) != null ? 1 : 0;
                }
            }
            r.send(200, obj("status", "OK", "deleted", n));
        } else if (r.is("GET", "medicalhistory", "patient", "*")) {
            JsonObject p = patient(r, r.seg(2));
            JsonArray list = p.has("medicalHistoryList") ? p.getAsJsonArray("medicalHistoryList").deepCopy() : new JsonArray();
            if (str(p, "medicalHistoryNote") != null) {
                list.add(obj("note", str(p, "medicalHistoryNote")));
            }
            r.send(200, list);
        } else if (r.is("GET", "medicalhistory", "list")) {
            r.send(200, medicalList(r.q("language")));
        } else if (r.is("POST", "goal")) {
            JsonObject p = patient(r, r.q("patientId"));
            JsonArray goals = p.has("goal") ? p.getAsJsonArray("goal") : new JsonArray();
            JsonArray saved = array(r.json());
            for (JsonElement e : saved) {
                String label = str(e.getAsJsonObject(), "label");
                for (int i = goals.size() - 1; i >= 0; i--) {
                    if (label != null && label.equals(str(goals.get(i).getAsJsonObject(), "label"))) {
                        goals.remove(i);
                    }
                }
                goals.add(e);
            }
            p.add("goal", goals);
            // the answer is the goals saved, as the app reads it (the thermometer's save takes the first)
            r.send(200, saved);
        } else if (r.is("GET", "profile", "*", "defaultGoalValues")) {
            patient(r, r.seg(1));
            JsonArray found = defaultGoals(r.q("label"), null);
            if (found.size() == 0) {
                throw new Http.Failure(404, status("KO", "No default goal for " + r.q("label")));
            }
            r.send(200, found.get(0));
        } else if (r.path.size() == 1 && r.method.equals("GET") && r.seg(0).startsWith("getDefaultGoalValuesForMy")) {
            r.send(200, defaultGoals(null, r.q("groupName")));
        } else if (r.is("GET", "questionnaire")) {
            String pid = patient(r, r.q("patientId")).get("id").getAsString();
            JsonArray list = new JsonArray();
            for (JsonElement e : data("questionnaire.json").getAsJsonArray()) {
                JsonObject q = e.getAsJsonObject();
                q.addProperty("id", str(q, "identifier") + "-" + pid);
                q.add("subject", obj("reference", "Patient/" + pid));
                q.addProperty("authored", Http.formatDate(System.currentTimeMillis()));
                list.add(q);
            }
            r.send(200, list);
        } else if (r.is("PUT", "questionnaireAnswers")) {
            JsonArray changed = new JsonArray();
            for (JsonElement e : array(r.json())) {
                String id = str(e.getAsJsonObject(), "questionnaireId");
                String pid = id == null ? null : id.substring(id.indexOf('-') + 1);
                JsonObject p = patient(r, pid);
                answers.put(id, e);
                score(p, id.substring(0, id.indexOf('-')), e.getAsJsonObject());
                changed.add(profileOut(pid));
            }
            r.send(200, changed);
        } else {
            return false;
        }
        return true;
    }

    /**
     * Keeps what the answers sent give in the profile: the first value of each answered question
     * that updates a score variable, and the share of the questionnaire's questions answered.
     */
    private static void score(JsonObject p, String identifier, JsonObject sent) {
        Map<String, String> given = new HashMap<>();
        for (JsonElement s : sent.getAsJsonArray("questions")) {
            String value = text(find(s.getAsJsonObject().get("answer"), "value"));
            if (value != null) {
                given.put(str(s.getAsJsonObject(), "questionId"), value);
            }
        }
        JsonObject score = p.has("scoreVariables") ? p.getAsJsonObject("scoreVariables") : new JsonObject();
        int asked = 0;
        int answered = 0;
        for (JsonElement e : data("questionnaire.json").getAsJsonArray()) {
            if (!identifier.equals(str(e.getAsJsonObject(), "identifier"))) {
                continue;
            }
            for (JsonElement g : e.getAsJsonObject().getAsJsonObject("group").getAsJsonArray("group")) {
                for (JsonElement q : g.getAsJsonObject().getAsJsonArray("question")) {
                    String value = given.get(str(q.getAsJsonObject(), "id"));
                    String key = str(q.getAsJsonObject(), "updateScoreVar");
                    asked++;
                    answered += value != null ? 1 : 0;
                    if (key != null && value != null && value.matches("-?[0-9]+(\\.[0-9]+)?")) {
                        score.addProperty(key, Double.parseDouble(value));
                    }
                }
            }
        }
        p.add("scoreVariables", score);
        p.addProperty("questionnaireCompletion", asked == 0 ? 0 : answered * 100.0 / asked);
    }

    /** The multipart upload: part "patient" (JSON), optional part "file" (PNG), part "updateDate". */
    private static void uploadProfile(Http r, Account a) throws IOException {
        Map<String, byte[]> parts = multipart(r);
        byte[] json = parts.get("patient");
        if (json == null) {
            r.send(400, obj("errors", Collections.singletonList("The patient part is missing")));
            return;
        }
        JsonObject in = JsonParser.parseString(new String(json, StandardCharsets.UTF_8)).getAsJsonObject();
        String id = text(in.get("id"));
        if (id != null && !a.profiles.contains(id)) {
            r.send(200, obj("errors", Collections.singletonList("Unknown profile " + id)));
            return;
        }
        JsonObject p = id == null ? new JsonObject() : profiles.get(id);
        List<String> errors = readPatient(in, p);
        if (!errors.isEmpty()) {
            r.send(200, obj("errors", errors));
            return;
        }
        if (id == null) {
            id = UUID.randomUUID().toString();
            p.addProperty("id", id);
            p.addProperty("orderIndex", a.profiles.size());
            // a new profile starts with the default goals, which the app grades its measurements against
            JsonArray goals = data("default_goals.json").getAsJsonArray();
            goals.forEach(g -> g.getAsJsonObject().remove("group"));
            p.add("goal", goals);
            profiles.put(id, p);
            a.profiles.add(id);
        }
        if (parts.containsKey("file")) {
            photos.put(id, parts.get("file"));
            p.addProperty("photoPath", url + "services/photo/" + id + ".png");
        }
        r.send(200, profileOut(id));
    }

    /** Copies the template's fields onto the profile; returns what is missing or wrong. */
    private static List<String> readPatient(JsonObject in, JsonObject p) {
        List<String> errors = new ArrayList<>();
        String birth = text(field(in, "birthDate"));
        if (birth == null || Http.parseDate(birth) == null) {
            errors.add("The birth date is missing or not valid");
        } else {
            p.addProperty("birthDate", Http.formatDate(Http.parseDate(birth)));
        }
        String first = null;
        String last = null;
        JsonElement name = find(in, "name");
        if (name != null && !name.isJsonPrimitive()) {
            JsonObject n = array(name).size() > 0 ? array(name).get(0).getAsJsonObject() : new JsonObject();
            first = text(n.get("given"));
            last = text(n.get("family"));
        }
        JsonElement address = find(in, "address");
        String fullName = text(address != null && address.isJsonArray() && address.getAsJsonArray().size() > 0
                ? find(address, "text") : address);
        if (first == null && last == null && fullName != null && fullName.contains(";")) {
            first = blank(fullName.substring(0, fullName.indexOf(';')));
            last = blank(fullName.substring(fullName.indexOf(';') + 1));
        }
        if (first == null && last == null) {
            errors.add("The first or last name is missing");
        }
        if (!errors.isEmpty()) {
            return errors;
        }
        JsonArray names = new JsonArray();
        names.add(obj("given", first, "family", last));
        p.add("name", names);
        String[][] fields = {{"gender", "gender"}, {"bodyMorphology", "bodyMorphology"}, {"morphology", "bodyMorphology"},
                {"pseudo", "pseudo"}, {"note", "pseudo"}, {"medicalHistoryNote", "medicalHistoryNote"},
                {"comment", "medicalHistoryNote"}, {"healthIdentifier", "healthIdentifier"}};
        for (String[] f : fields) {
            String v = text(field(in, f[0]));
            if (v != null) {
                p.addProperty(f[1], v);
            }
        }
        for (String[] f : new String[][]{{"medicalHistoryList", "medicalHistoryList"}, {"medicalHistory", "medicalHistoryList"},
                {"dailyActivity", "dailyActivity"}, {"values", "dailyActivity"}}) {
            JsonElement v = parsed(field(in, f[0]));
            if (v != null && (v.isJsonArray() || v.isJsonObject() && v.getAsJsonObject().size() > 0)) {
                p.add(f[1], v);
            }
        }
        JsonArray history = new JsonArray();
        for (JsonElement e : p.has("medicalHistoryList") ? p.getAsJsonArray("medicalHistoryList") : new JsonArray()) {
            if (str(e.getAsJsonObject(), "code") != null) {
                history.add(e);
            } else if (str(e.getAsJsonObject(), "note") != null) {
                p.addProperty("medicalHistoryNote", str(e.getAsJsonObject(), "note"));
            }
        }
        p.add("medicalHistoryList", history);
        JsonObject score = p.has("scoreVariables") ? p.getAsJsonObject("scoreVariables") : new JsonObject();
        JsonElement measures = parsed(field(in, "measurements"));
        for (JsonElement e : measures != null && measures.isJsonArray() ? measures.getAsJsonArray() : new JsonArray()) {
            JsonObject m = e.getAsJsonObject();
            String key = str(m, "name");
            if (key == null) {
                continue;
            }
            if (m.has("toBeDeleted") && m.get("toBeDeleted").getAsBoolean()) {
                score.remove(key);
            } else if (m.has("value") && !m.get("value").isJsonNull()) {
                score.addProperty(key, m.get("value").getAsDouble());
            }
        }
        p.add("scoreVariables", score);
        p.add("weight", score.has("WEIGHT") ? obj("fieldName", "Body weight Measured", "units", "kg", "value", score.get("WEIGHT")) : null);
        p.add("height", score.has("HEIGHT") ? obj("fieldName", "Body height Measured", "units", "cm", "value", score.get("HEIGHT")) : null);
        return errors;
    }

    /** The profile as the app reads it, with its age and its contacts by relationship. */
    static JsonObject profileOut(String id) {
        JsonObject p = profiles.get(id).deepCopy();
        Long birth = Http.parseDate(str(p, "birthDate"));
        if (birth != null) {
            Calendar b = Calendar.getInstance();
            b.setTimeInMillis(birth);
            Calendar now = Calendar.getInstance();
            int age = now.get(Calendar.YEAR) - b.get(Calendar.YEAR);
            if (now.get(Calendar.DAY_OF_YEAR) < b.get(Calendar.DAY_OF_YEAR)) {
                age--;
            }
            p.addProperty("age", Math.max(age, 0));
        }
        Map<String, JsonArray> byRelationship = new LinkedHashMap<>();
        for (JsonObject c : contacts.getOrDefault(id, Collections.emptyMap()).values()) {
            byRelationship.computeIfAbsent(String.valueOf(str(c, "relationship")), k -> new JsonArray()).add(contactOut(c));
        }
        JsonArray network = new JsonArray();
        byRelationship.forEach((relationship, list) -> network.add(obj("relationship", relationship, "contact", list)));
        p.add("networkVO", network);
        return p;
    }

    /** A stored ContactPOST (name with lists) as the Contact the app reads (name with strings). */
    private static JsonObject contactOut(JsonObject c) {
        JsonObject out = c.deepCopy();
        JsonObject name = c.has("name") && c.get("name").isJsonObject() ? c.getAsJsonObject("name") : new JsonObject();
        out.add("name", obj("given", join(name.get("given")), "family", join(name.get("family"))));
        return out;
    }

    private static JsonObject medicalList(String language) {
        String lang = language == null ? "EN" : language.toUpperCase(Locale.ROOT);
        JsonObject file = data("medical_history.json").getAsJsonObject();
        JsonArray categories = new JsonArray();
        for (JsonElement e : file.getAsJsonArray("categories")) {
            JsonObject c = e.getAsJsonObject();
            JsonArray diseases = new JsonArray();
            for (JsonElement d : c.getAsJsonArray("diseases")) {
                diseases.add(obj("code", str(d.getAsJsonObject(), "code"), "label", label(d.getAsJsonObject(), lang)));
            }
            categories.add(obj("code", str(c, "code"), "label", label(c, lang), "diseases", diseases));
        }
        return obj("categories", categories, "language", lang, "version", str(file, "version"));
    }

    private static String label(JsonObject item, String lang) {
        JsonObject labels = item.getAsJsonObject("label");
        return str(labels, labels.has(lang) ? lang : "EN");
    }

    /** The links catalogue, its pages served here. */
    private static JsonObject links() {
        JsonObject links = data("links.json").getAsJsonObject();
        for (Map.Entry<String, JsonElement> e : links.entrySet()) {
            e.setValue(new com.google.gson.JsonPrimitive(e.getValue().getAsString().replace("{server}", url + "api.services/")));
        }
        return links;
    }

    /** Default goals from the data file, by label or by group. */
    static JsonArray defaultGoals(String label, String group) {
        JsonArray found = new JsonArray();
        for (JsonElement e : data("default_goals.json").getAsJsonArray()) {
            JsonObject g = e.getAsJsonObject();
            if ((label != null && label.equals(str(g, "label"))) || (group != null && group.equals(str(g, "group")))) {
                g.remove("group");
                found.add(g);
            }
        }
        return found;
    }

    // ---------------------------------------------------------------- Places nearby search

    private static void places(Http r) throws IOException {
        String token = r.q("pagetoken");
        // The pagetoken is read back as soon as it is given, while a next_page_token from Google's
        // nearby search only becomes usable after a short delay, and using it at once gets status
        // INVALID_REQUEST. No key parameter is read either, so a request without one is still
        // answered, where Google answers REQUEST_DENIED for a missing or invalid key.
        String[] ask = (token != null ? new String(Base64.getUrlDecoder().decode(token), StandardCharsets.UTF_8)
                : r.q("location") + ";" + r.q("radius") + ";" + r.q("types") + ";0").split(";");
        // Without location or radius, the parsing here throws, and handle answers HTTP 400 with
        // status KO. Google answers such a request with HTTP 200 and status INVALID_REQUEST.
        String[] at = ask[0].split(",");
        double lat = Double.parseDouble(at[0]);
        double lng = Double.parseDouble(at[1]);
        double radius = Double.parseDouble(ask[1]);
        List<String> types = Arrays.asList(ask[2].split("\\|"));
        int from = Integer.parseInt(ask[3]);
        List<JsonObject> hits = new ArrayList<>();
        // Hits keep the order of places.json, and any rankby parameter is ignored. Google orders
        // nearby results by prominence, or by distance when rankby=distance is asked.
        for (JsonElement e : data("places.json").getAsJsonArray()) {
            JsonObject place = e.getAsJsonObject();
            JsonObject loc = place.getAsJsonObject("geometry").getAsJsonObject("location");
            boolean typed = false;
            for (JsonElement t : place.getAsJsonArray("types")) {
                typed |= types.contains(t.getAsString());
            }
            if (typed && distance(lat, lng, loc.get("lat").getAsDouble(), loc.get("lng").getAsDouble()) <= radius) {
                hits.add(place);
            }
        }
        int pageSize = 20;
        JsonObject answer = obj("status", hits.isEmpty() ? "ZERO_RESULTS" : "OK",
                "results", hits.subList(Math.min(from, hits.size()), Math.min(from + pageSize, hits.size())));
        // A next page is offered for as long as hits remain. Google's nearby search stops at three
        // pages of 20, 60 results in all, and gives no next_page_token after that.
        if (from + pageSize < hits.size()) {
            answer.addProperty("next_page_token", Base64.getUrlEncoder().encodeToString(
                    (ask[0] + ";" + ask[1] + ";" + ask[2] + ";" + (from + pageSize)).getBytes(StandardCharsets.UTF_8)));
        }
        r.send(200, answer);
    }

    /** Metres between two points, by the haversine formula. */
    static double distance(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLng = Math.toRadians(lng2 - lng1);
        double h = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLng / 2), 2);
        return 2 * 6371000 * Math.asin(Math.sqrt(h));
    }

    // ---------------------------------------------------------------- helpers

    /** A data file of this package: from the class path, else from the data folder in stubs/. */
    static JsonElement data(String name) {
        try (InputStream in = LocalServer.class.getResourceAsStream("data/" + name)) {
            if (in != null) {
                return JsonParser.parseString(new String(Http.readAll(in), StandardCharsets.UTF_8));
            }
            File dir = new File(System.getProperty("localserver.data", "stubs/fr/sybenex/localserver/data"));
            return JsonParser.parseString(new String(Files.readAllBytes(new File(dir, name).toPath()), StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new IllegalStateException("Missing data file " + name, e);
        }
    }

    /** The parts of a multipart/form-data body by name. */
    private static Map<String, byte[]> multipart(Http r) {
        Map<String, byte[]> parts = new HashMap<>();
        String type = String.valueOf(r.header("Content-Type"));
        int at = type.indexOf("boundary=");
        if (at < 0) {
            return parts;
        }
        byte[] boundary = ("--" + type.substring(at + 9).replace("\"", "").split(";")[0].trim()).getBytes(StandardCharsets.ISO_8859_1);
        byte[] b = r.body;
        int start = indexOf(b, boundary, 0);
        while (start >= 0) {
            int headersStart = start + boundary.length + 2;
            int headersEnd = indexOf(b, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), headersStart);
            int next = indexOf(b, boundary, headersStart);
            if (headersEnd < 0 || next < 0) {
                break;
            }
            String headers = new String(b, headersStart, headersEnd - headersStart, StandardCharsets.UTF_8);
            int n = headers.indexOf("name=\"");
            if (n >= 0) {
                String name = headers.substring(n + 6, headers.indexOf('"', n + 6));
                parts.put(name, Arrays.copyOfRange(b, headersEnd + 4, next - 2));
            }
            start = next;
        }
        return parts;
    }

    private static int indexOf(byte[] data, byte[] what, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= data.length - what.length; i++) {
            for (int j = 0; j < what.length; j++) {
                if (data[i + j] != what[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    /** A template value as text: null for absent, JSON null, "" or the text "null". */
    static String text(JsonElement e) {
        if (e == null || e.isJsonNull()) {
            return null;
        }
        String s = e.isJsonArray() ? join(e) : e.isJsonPrimitive() ? e.getAsString() : e.toString();
        return s == null || s.trim().isEmpty() || s.equals("null") ? null : s.trim();
    }

    /** The template's field at the top, else the first one found deeper. */
    private static JsonElement field(JsonObject in, String key) {
        return in.has(key) ? in.get(key) : find(in, key);
    }

    /** A value that a template may hold as JSON text inside a string. */
    private static JsonElement parsed(JsonElement e) {
        if (e != null && e.isJsonPrimitive()) {
            try {
                return JsonParser.parseString(e.getAsString());
            } catch (RuntimeException notJson) {
                return null;
            }
        }
        return e;
    }

    private static String join(JsonElement e) {
        if (e == null || e.isJsonNull()) {
            return null;
        }
        if (!e.isJsonArray()) {
            return e.getAsString();
        }
        List<String> words = new ArrayList<>();
        e.getAsJsonArray().forEach(w -> words.add(w.getAsString()));
        return words.isEmpty() ? null : String.join(" ", words);
    }

    static List<String> split(String list) {
        List<String> out = new ArrayList<>();
        for (String s : list == null ? new String[0] : list.split(",")) {
            if (!s.trim().isEmpty()) {
                out.add(s.trim());
            }
        }
        return out;
    }

    static String lower(String s) {
        return s == null ? null : s.trim().toLowerCase(Locale.ROOT);
    }

    private static String blank(String s) {
        return s.trim().isEmpty() || s.trim().equals("null") ? null : s.trim();
    }
}
