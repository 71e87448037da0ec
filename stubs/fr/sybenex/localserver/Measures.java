/*
 * Local stand-in for the app's server (not the real service): the measurements of every module,
 * stored per patient, and the answers computed from them (dashboard, history, summary, average,
 * irregular heartbeat, logbook, tendency, HbA1c, growth, feeding, ECG history), the gluco
 * settings, the sport sessions, and the share reports built with Pdf.java.
 */
package fr.sybenex.localserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;

import static fr.sybenex.localserver.Http.array;
import static fr.sybenex.localserver.Http.find;
import static fr.sybenex.localserver.Http.obj;
import static fr.sybenex.localserver.Http.status;
import static fr.sybenex.localserver.Http.str;

final class Measures {

    static final long DAY = 24L * 3600 * 1000;

    /** One stored measurement: its values as ValueUnitPairs and what else came with it. */
    static final class Rec {
        String pid, item, bundleId, mode, grading;
        long time;
        final JsonArray data = new JsonArray();
        final JsonObject extra = new JsonObject();

        JsonObject pair(String... fieldNames) {
            for (JsonElement e : data) {
                if (Arrays.asList(fieldNames).contains(str(e.getAsJsonObject(), "fieldName"))) {
                    return e.getAsJsonObject();
                }
            }
            return null;
        }
    }

    static final List<Rec> records = new ArrayList<>();
    static final Map<String, JsonArray> sessions = new HashMap<>();
    static final Map<String, JsonObject> dayPlans = new HashMap<>();
    static final Map<String, JsonObject> medicines = new HashMap<>();
    static final Map<String, JsonObject> dayInfos = new HashMap<>();
    static final Map<String, byte[]> lastReport = new HashMap<>();

    static final String SYS = "Systolic blood pressure", DIA = "Diastolic blood pressure", HR = "Heart Rate",
            PULSE_OXY = "Heart rate by Pulse oximetry", SPO2 = "Oxygen saturation in Capillary blood by Oximetry",
            TEMPERATURE = "Body temperature", WEIGHT = "Body weight Measured", HEIGHT = "Body height Measured",
            HEAD = "Head Occipital-frontal circumference", GLUCOSE = "Glucose", COACH_HR = "Heart rate";

    /** Observation codes of the itemdata reports: field name, default unit, module. */
    private static final String[][] CODES = {
            {"OBS_SYS", SYS, "mmHg", "DT01"}, {"OBS_DIA", DIA, "mmHg", "DT01"},
            {"OBS_WEIGHT", WEIGHT, "kg", "DT03"}, {"OBS_HEIGHT", HEIGHT, "cm", "DT03"},
            {"OBS_BMI", "Body mass index (BMI) [Ratio]", "kg/m2", "DT03"},
            {"OBS_FAT", "Percentage of body fat Measured", "%", "DT03"}, {"OBS_BONE", "Total bone mass", "kg", "DT03"},
            {"OBS_MUSCLE", "Body muscle mass/Body weight Measured", "%", "DT03"},
            {"OBS_VISCERAL_FAT", "Visceral fat percentage of total body composition", "%", "DT03"},
            {"OBS_WATER", "Total body water", "%", "DT03"}, {"OBS_CALORIE_24", "Basal metabolic rate", "kcal", "DT03"},
            {"OBS_WAIST", "Waist Circumference at umbilicus by Tape measure", "cm", "DT03"},
            {"OBS_HEADCIRC", HEAD, "cm", "DT03"},
            {"OBS_NO_STEPS", "Number of steps in unspecified time Pedometer", "steps", "DT07"},
            {"OBS_DISTANCE", "Distance walked in unspecified time Pedometer", "km", "DT07"},
            {"OBS_CALORIES_ACTIVITY", "Calories burned in unspecified time Pedometer", "kcal", "DT07"},
            {"OBS_SLEEP_QUALITY", "Quality of sleep", "", "DT07"}, {"OBS_HR", COACH_HR, "/min", "DT07"},
            {"OBS_GLUCOSE", GLUCOSE, "mg/dL", "DT08"}};

    private static final Map<String, String> MODES = new HashMap<>();

    static {
        MODES.put("MANUAL_DATA", "Manual Data");
        MODES.put("CONNECTED_DEVICE", "Connected Device");
        MODES.put("REAL_TIME", "Real-Time");
    }

    private Measures() {
    }

    static boolean route(Http r) throws IOException {
        if (r.is("POST", "data", "*")) {
            String pid = LocalServer.patient(r, r.q("patientId")).get("id").getAsString();
            JsonObject b = r.json().getAsJsonObject();
            switch (r.seg(1)) {
                case "tensio": tensio(pid, b); break;
                case "thermo": thermo(pid, b); break;
                case "oxy": oxy(pid, b); break;
                case "ecg": ecg(pid, b); break;
                default: return false;
            }
            r.send(200, status("OK"));
        } else if (r.is("POST", "itemdata")) {
            r.send(200, itemData(r));
        } else if (r.is("DELETE", "itemdata", "patient", "*")) {
            LocalServer.patient(r, r.seg(2));
            List<String> ids = LocalServer.split(r.q("bundleIds"));
            records.removeIf(rec -> rec.pid.equals(r.seg(2)) && ids.contains(rec.bundleId));
            r.send(200, "application/json", new byte[0]);
        } else if (r.is("GET", "dashboard")) {
            r.send(200, dashboard(r, r.q("patientId"), r.q("item")));
        } else if (r.is("GET", "dashboard", "patient", "*")) {
            r.send(200, dashboard(r, r.seg(2), r.q("item")));
        } else if (r.is("GET", "dashboard", "patient", "*", "item", "*")) {
            r.send(200, dashboard(r, r.seg(2), r.seg(4)));
        } else if (r.is("GET", "chartWeight")) {
            JsonArray list = new JsonArray();
            for (Rec rec : stored(r, r.q("patientId"), "DT03", null, null)) {
                if (rec.pair(WEIGHT) != null) {
                    list.add(measurement(rec));
                }
            }
            r.send(200, list);
        } else if (r.is("GET", "summary", "*")) {
            r.send(200, summary(r, r.seg(1), r.q("measurementType"), null, null));
        } else if (r.is("GET", "summary", "average", "*")) {
            r.send(200, summary(r, r.seg(2), r.q("measurementType"), date(r, "startDate"), date(r, "endDate")));
        } else if (r.is("GET", "summary", "*", "ihb") || r.is("GET", "summary", "*", "ihbNumber")) {
            Long from = date(r, "startDate");
            Long to = date(r, "endDate");
            Rec last = null;
            int count = 0;
            for (Rec rec : stored(r, r.seg(1), "DT01", from, to)) {
                JsonObject hr = rec.pair(HR);
                if (hr != null && "Abnormal".equals(str(hr, "interpretation"))) {
                    last = last == null ? rec : last;
                    count++;
                }
            }
            r.send(200, r.seg(2).equals("ihb") ? obj("lastIHBDetected", last == null ? null : measurement(last))
                    : obj("ihbnumber", count));
        } else if (r.is("GET", "babyScale", "feedingDetails", "*")) {
            r.send(200, feeding(r, r.seg(2)));
        } else if (r.is("GET", "scaleGrowthTrend", "patient", "*")) {
            JsonArray list = new JsonArray();
            List<Rec> scale = stored(r, r.seg(2), "DT03", null, null);
            if (!scale.isEmpty()) {
                list.add(trend(scale));
            }
            r.send(200, list);
        } else if (r.is("GET", "myScaleData", "*") || r.is("GET", "babyScaleData", "*")) {
            r.send(200, history(r, r.seg(1)));
        } else if (r.is("GET", "chart", "babyscale", "patient", "*")) {
            r.send(200, growthChart(r, r.seg(3)));
        } else if (r.is("POST", "sportActivity")) {
            String pid = LocalServer.patient(r, r.q("patientId")).get("id").getAsString();
            JsonArray list = array(r.json());
            sessions.computeIfAbsent(pid, k -> new JsonArray()).addAll(list);
            r.send(200, list);
        } else if (r.is("GET", "sportActivity")) {
            String pid = LocalServer.patient(r, r.q("patientId")).get("id").getAsString();
            Long from = date(r, "startDate");
            Long to = date(r, "endDate");
            JsonArray list = new JsonArray();
            for (JsonElement e : sessions.getOrDefault(pid, new JsonArray())) {
                Long t = Http.time(e.getAsJsonObject().get("issued"));
                if (t != null && (from == null || t >= from) && (to == null || t <= to)) {
                    list.add(e);
                }
            }
            r.send(200, list);
        } else if (r.is("GET", "heartRateData", "patient", "*")) {
            Rec all = new Rec();
            for (Rec rec : stored(r, r.seg(2), "DT07", date(r, "startDate"), date(r, "endDate"))) {
                for (JsonElement e : rec.data) {
                    if (COACH_HR.equals(str(e.getAsJsonObject(), "fieldName"))) {
                        all.data.add(e);
                    }
                }
            }
            all.time = System.currentTimeMillis();
            JsonArray result = new JsonArray();
            result.add(measurement(all));
            JsonArray answer = new JsonArray();
            answer.add(obj("item", "DT07", "result", result));
            r.send(200, answer);
        } else if (r.is("GET", "ecg", "history", "patient", "*")) {
            r.send(200, ecgHistory(r));
        } else if (r.is("GET", "ecg", "file", "bundle", "*")) {
            r.send(200, new JsonPrimitive("ecg/" + ecgRecord(r, r.seg(3)).bundleId + ".pdf"));
        } else if (r.is("GET", "ecg", "*") && r.seg(1).endsWith(".pdf")) {
            r.send(200, "application/pdf", ecgReport(ecgRecord(r, r.seg(1).replace(".pdf", ""))));
        } else if (r.is("POST", "share", "PDF")) {
            r.send(200, "application/pdf", shareReport(r));
        } else if ((r.is("GET", "share", "ecg", "PDF") || r.is("POST", "share", "ecg", "PDF"))) {
            Rec rec = ecgRecord(r, r.q("bundleId"));
            byte[] pdf = ecgReport(rec);
            lastReport.put(rec.pid, pdf);
            r.send(200, "application/pdf", pdf);
        } else if (r.is("POST", "share", "emailPDF")) {
            r.send(200, email(r));
        } else {
            return Gluco.route(r);
        }
        return true;
    }

    // ---------------------------------------------------------------- uploads

    private static Rec newRec(String pid, String item, long time, String mode) {
        Rec rec = new Rec();
        rec.pid = pid;
        rec.item = item;
        rec.time = time;
        rec.mode = mode == null ? "Manual Data" : MODES.getOrDefault(mode, mode);
        rec.bundleId = UUID.randomUUID().toString();
        records.add(rec);
        return rec;
    }

    static JsonObject pair(String fieldName, double value, String units) {
        return obj("fieldName", fieldName, "value", value, "units", units);
    }

    /**
     * A MAM series of readings is stored as one measurement holding the average that the app sends
     * as reading "4", the one it shows; readings sent without it are averaged here.
     */
    private static void tensio(String pid, JsonObject b) {
        JsonArray readings = b.getAsJsonArray("individualMeasurements");
        boolean averaged = false;
        for (JsonElement e : readings) {
            averaged |= !e.isJsonNull() && "4".equals(str(e.getAsJsonObject(), "measurementReading"));
        }
        Map<String, double[]> sums = new LinkedHashMap<>();
        Map<String, String> gradings = new HashMap<>();
        boolean irregular = false;
        long time = 0;
        for (JsonElement e : readings) {
            if (e.isJsonNull() || averaged && !"4".equals(str(e.getAsJsonObject(), "measurementReading"))) {
                // the app sends its reading slots as they stand (one reading leaves the others empty),
                // and its average beside the readings it is taken from
                continue;
            }
            JsonObject reading = e.getAsJsonObject();
            time = Math.max(time, reading.get("timestamp").getAsLong());
            for (JsonElement m : reading.getAsJsonArray("tensioMeasurements")) {
                JsonObject v = m.getAsJsonObject();
                String type = str(v, "type");
                double[] sum = sums.computeIfAbsent(type, k -> new double[2]);
                sum[0] += v.get("value").getAsDouble();
                sum[1]++;
                gradings.put(type, worst(gradings.get(type), str(v, "grading")));
                irregular |= v.has("regularHeartBeat") && !v.get("regularHeartBeat").isJsonNull()
                        && !v.get("regularHeartBeat").getAsBoolean();
            }
        }
        Rec rec = newRec(pid, "DT01", time, str(b, "measureMode"));
        for (Map.Entry<String, double[]> e : sums.entrySet()) {
            String field = e.getKey().equals("OBS_SYS") ? SYS : e.getKey().equals("OBS_DIA") ? DIA : HR;
            JsonObject p = pair(field, Math.round(e.getValue()[0] / e.getValue()[1]), field.equals(HR) ? "/min" : "mmHg");
            p.addProperty("bwGrading", gradings.get(e.getKey()));
            if (field.equals(HR)) {
                p.addProperty("interpretation", irregular ? "Abnormal" : "Normal");
            }
            rec.data.add(p);
        }
        grade(rec);
        rec.extra.addProperty("measurementType", str(b, "measurementType"));
    }

    private static void thermo(String pid, JsonObject b) {
        Rec rec = newRec(pid, "DT02", b.get("timestamp").getAsLong(), str(b, "measureMode"));
        JsonObject p = pair(TEMPERATURE, b.get("measurementValue").getAsDouble(), "°C");
        p.addProperty("bwGrading", str(b, "measurementGrading"));
        rec.data.add(p);
        grade(rec);
    }

    private static void oxy(String pid, JsonObject b) {
        Rec rec = newRec(pid, "DT06", b.get("timestamp").getAsLong(), str(b, "measureMode"));
        // the app sends {type, value, units, grading} for OBS_SPO2 and OBS_HEART_RATE_OXI
        for (JsonElement m : array(b.get("measurements"))) {
            JsonObject v = m.getAsJsonObject();
            JsonObject p = pair("OBS_SPO2".equals(str(v, "type")) ? SPO2 : PULSE_OXY, v.get("value").getAsDouble(), str(v, "units"));
            p.addProperty("bwGrading", str(v, "grading"));
            rec.data.add(p);
        }
        grade(rec);
    }

    private static void ecg(String pid, JsonObject b) {
        Rec rec = newRec(pid, "DT09", b.get("timestamp").getAsLong(), str(b, "measureMode"));
        rec.data.add(pair(HR, b.get("measurementValue").getAsDouble(), "/min"));
        grade(rec);
        rec.grading = str(b, "measurementGrading") != null ? str(b, "measurementGrading") : rec.grading;
        for (String key : new String[]{"deviceModel", "measurementNotes", "deviceId", "pdfDataSettings", "data"}) {
            if (b.has(key)) {
                rec.extra.add(key, b.get(key));
            }
        }
    }

    /** The reports built from the app's templates: one measurement per report. */
    private static JsonArray itemData(Http r) {
        Map<String, JsonArray> byItem = new LinkedHashMap<>();
        for (JsonElement e : array(r.json())) {
            JsonObject report = e.getAsJsonObject();
            String pid = LocalServer.text(find(report, "reference"));
            pid = pid == null ? null : pid.substring(pid.lastIndexOf('/') + 1);
            LocalServer.patient(r, pid);
            Long time = Http.time(report.get("instant"));
            time = time != null ? time : Http.time(find(report, "timestamp"));
            JsonElement mode = find(report, "mesureMode");
            Rec rec = newRec(pid, null, time != null ? time : System.currentTimeMillis(),
                    LocalServer.text(mode != null ? mode : find(report, "measureMode")));
            for (JsonElement o : array(find(report, "observation"))) {
                JsonObject obs = o.getAsJsonObject();
                String code = LocalServer.text(find(obs.get("name"), "display"));
                code = code != null ? code : LocalServer.text(find(obs.get("name"), "code"));
                String[] known = code(code);
                JsonArray quantities = array(obs.get("valueQuantity"));
                JsonArray applies = obs.has("applies") ? array(obs.get("applies")) : new JsonArray();
                Long from = applies.size() == 2 ? Http.time(applies.get(0)) : null;
                Long to = applies.size() == 2 ? Http.time(applies.get(1)) : null;
                // several values (the sleep samples of a period) share its time: one pair each, in turn
                for (int i = 0; i < Math.max(quantities.size(), 1); i++) {
                    JsonObject quantity = quantities.size() > 0 ? quantities.get(i).getAsJsonObject() : new JsonObject();
                    if (!quantity.has("value") || quantity.get("value").isJsonNull()) {
                        continue;
                    }
                    JsonObject p = pair(known[1], quantity.get("value").getAsDouble(),
                            str(quantity, "units") != null ? str(quantity, "units") : known[2]);
                    p.addProperty("bwGrading", str(obs, "bwGrading"));
                    if (quantities.size() > 1 && from != null && to != null) {
                        long step = (to - from) / quantities.size();
                        JsonArray part = new JsonArray();
                        part.add(Http.formatDate(from + i * step));
                        part.add(Http.formatDate(from + (i + 1) * step));
                        p.add("applies", part);
                    } else if (obs.has("applies")) {
                        p.add("applies", obs.get("applies"));
                    }
                    rec.data.add(p);
                    rec.item = rec.item == null ? known[3] : rec.item;
                }
            }
            JsonElement value = find(report, "value");
            if (rec.data.size() == 0 && value != null && value.isJsonPrimitive()) {
                rec.data.add(pair(GLUCOSE, value.getAsDouble(), "mg/dL"));
                rec.item = "DT08";
            }
            JsonElement feeding = find(report, "feedingDetails");
            if (feeding != null) {
                rec.extra.add("babyScaleDetails", feeding);
                rec.item = "DT03";
            }
            if ("DT08".equals(rec.item)) {
                slot(rec, report.toString());
            }
            for (String key : new String[]{"medicine", "additionalInformation"}) {
                JsonElement found = find(report, key);
                if (found != null && LocalServer.text(found) != null) {
                    rec.extra.add(key, found);
                }
            }
            if (rec.item == null) {
                records.remove(rec);
                throw new Http.Failure(400, status("KO", "No measurement in the report"));
            }
            grade(rec);
            byItem.computeIfAbsent(rec.item, k -> new JsonArray()).add(measurement(rec));
        }
        JsonArray answer = new JsonArray();
        byItem.forEach((item, list) -> answer.add(obj("item", item, "result", list)));
        return answer;
    }

    /**
     * The reading's time slot from the meal code (OBS_BREAKFAST, OBS_LUNCH, OBS_DINNER, OBS_EVENING,
     * OBS_NIGHT) and the pre or post code (OBS_GLUCO_PRE, OBS_GLUCO_POST) the report holds, as the
     * logbook and tendency keys: pre_breakfast, post_lunch, evening, night...
     */
    private static void slot(Rec rec, String report) {
        for (String meal : new String[]{"BREAKFAST", "LUNCH", "DINNER", "EVENING", "NIGHT"}) {
            if (report.contains("\"OBS_" + meal + "\"")) {
                boolean pre = !report.contains("\"OBS_GLUCO_POST\"");
                String name = meal.toLowerCase(Locale.ROOT);
                rec.extra.addProperty("meal", "OBS_" + meal);
                rec.extra.addProperty("isPreMeal", pre);
                rec.extra.addProperty("tag", meal.equals("EVENING") || meal.equals("NIGHT") ? name : (pre ? "pre_" : "post_") + name);
                return;
            }
        }
    }

    private static String[] code(String code) {
        for (String[] known : CODES) {
            if (known[0].equals(code)) {
                return known;
            }
        }
        if (code != null && code.toUpperCase(Locale.ROOT).contains("GLU")) {
            return CODES[CODES.length - 1];
        }
        return new String[]{code, code, "", "DT07"};
    }

    private static double num(JsonObject o, String key) {
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsDouble() : 0;
    }

    // ---------------------------------------------------------------- grading against the goals

    private static String goalLabel(String fieldName) {
        switch (fieldName) {
            case HR: case PULSE_OXY: case COACH_HR: return "Heart Rate";
            case SPO2: return "Oxygen saturation";
            case TEMPERATURE: return "Temperature";
            default: return fieldName;
        }
    }

    /** green, orange or red with "_minus" below the green range and "_plus" above; null without a goal. */
    static String band(String pid, String label, double value) {
        JsonObject goal = null;
        JsonObject profile = LocalServer.profiles.get(pid);
        for (JsonElement g : profile != null && profile.has("goal") ? profile.getAsJsonArray("goal") : new JsonArray()) {
            goal = label.equals(str(g.getAsJsonObject(), "label")) ? g.getAsJsonObject() : goal;
        }
        if (goal == null) {
            JsonArray defaults = LocalServer.defaultGoals(label, null);
            goal = defaults.size() > 0 ? defaults.get(0).getAsJsonObject() : null;
        }
        if (goal == null || !goal.has("goalLimits")) {
            return null;
        }
        JsonObject limits = goal.getAsJsonObject("goalLimits");
        double greenFrom = Double.MAX_VALUE;
        for (String color : new String[]{"green", "orange", "red"}) {
            for (JsonElement l : array(limits.get(color))) {
                JsonObject range = l.getAsJsonObject();
                double from = range.has("from") && !range.get("from").isJsonNull() ? range.get("from").getAsDouble() : -Double.MAX_VALUE;
                double to = range.has("to") && !range.get("to").isJsonNull() ? range.get("to").getAsDouble() : Double.MAX_VALUE;
                greenFrom = color.equals("green") ? Math.min(greenFrom, from) : greenFrom;
                if (value >= from && value <= to) {
                    return color.equals("green") ? color : color + (value < greenFrom ? "_minus" : "_plus");
                }
            }
        }
        return "red" + (value < greenFrom ? "_minus" : "_plus");
    }

    /** Grades each value the app did not grade, and the measurement by its worst value. */
    private static void grade(Rec rec) {
        for (JsonElement e : rec.data) {
            JsonObject p = e.getAsJsonObject();
            if (str(p, "bwGrading") == null && p.has("value")) {
                String label = "DT08".equals(rec.item) ? Gluco.label(rec) : goalLabel(str(p, "fieldName"));
                String band = band(rec.pid, label, p.get("value").getAsDouble());
                p.addProperty("bwGrading", band == null ? null : band.split("_")[0]);
            }
            rec.grading = worst(rec.grading, str(p, "bwGrading"));
        }
    }

    private static String worst(String a, String b) {
        List<String> order = Arrays.asList("green", "orange", "red");
        int ia = a == null ? -1 : order.indexOf(a.toLowerCase(Locale.ROOT));
        int ib = b == null ? -1 : order.indexOf(b.toLowerCase(Locale.ROOT));
        return ia >= ib ? a : b;
    }

    // ---------------------------------------------------------------- reading back

    static Long date(Http r, String name) {
        return Http.parseDate(r.q(name));
    }

    /** The patient's measurements of a module between two times, newest first. */
    static List<Rec> stored(Http r, String pid, String item, Long from, Long to) {
        LocalServer.patient(r, pid);
        List<Rec> found = new ArrayList<>();
        for (Rec rec : records) {
            if (rec.pid.equals(pid) && (item == null || item.equals(rec.item))
                    && (from == null || rec.time >= from) && (to == null || rec.time <= to)) {
                found.add(rec);
            }
        }
        found.sort(Comparator.comparingLong((Rec rec) -> rec.time).reversed());
        return found;
    }

    /** The measurement before this one in the same module that holds the same first value. */
    private static Rec previous(Rec rec) {
        Rec before = null;
        String field = rec.data.size() > 0 ? str(rec.data.get(0).getAsJsonObject(), "fieldName") : null;
        for (Rec other : records) {
            if (other.pid.equals(rec.pid) && other.item != null && other.item.equals(rec.item) && other.time < rec.time
                    && other.pair(field) != null && (before == null || other.time > before.time)) {
                before = other;
            }
        }
        return before;
    }

    static String tendency(double now, double before) {
        return now > before ? "higher" : now < before ? "lower" : "equal";
    }

    static JsonObject measurement(Rec rec) {
        JsonObject m = obj("data", rec.data, "time", Http.formatDate(rec.time), "measureMode", rec.mode,
                "bundleId", rec.bundleId, "bwGrading", rec.grading);
        Rec before = rec.bundleId == null ? null : previous(rec);
        if (before != null) {
            JsonObject p = rec.data.get(0).getAsJsonObject();
            double now = p.get("value").getAsDouble();
            double then = before.pair(str(p, "fieldName")).get("value").getAsDouble();
            m.addProperty("tendency", tendency(now, then));
            JsonObject weight = rec.pair(WEIGHT);
            if (weight != null && before.pair(WEIGHT) != null) {
                m.addProperty("differenceOfWeight", Math.round((weight.get("value").getAsDouble()
                        - before.pair(WEIGHT).get("value").getAsDouble()) * 10) / 10.0);
            }
        }
        for (Map.Entry<String, JsonElement> e : rec.extra.entrySet()) {
            if (!e.getKey().equals("data")) {
                m.add(e.getKey(), e.getValue());
            }
        }
        return m;
    }

    private static JsonArray dashboard(Http r, String pid, String item) {
        Long from = date(r, "startDate");
        Long to = date(r, "endDate");
        JsonArray answer = new JsonArray();
        for (String code : item != null ? Collections.singletonList(item)
                : Arrays.asList("DT01", "DT02", "DT03", "DT06", "DT07", "DT08", "DT09", "DT10")) {
            List<Rec> found = stored(r, pid, code, from, to);
            if (item != null || !found.isEmpty()) {
                answer.add(dashboardItem(code, found, from, to));
            }
        }
        return answer;
    }

    static JsonObject dashboardItem(String item, List<Rec> found, Long from, Long to) {
        JsonArray result = new JsonArray();
        JsonArray details = new JsonArray();
        int[] colors = new int[3];
        for (Rec rec : found) {
            result.add(measurement(rec));
            if (rec.extra.has("babyScaleDetails")) {
                details.add(obj("time", Http.formatDate(rec.time), "babyScaleDetails", rec.extra.get("babyScaleDetails")));
            }
            int c = rec.grading == null ? -1 : Arrays.asList("green", "orange", "red").indexOf(rec.grading.toLowerCase(Locale.ROOT));
            if (c >= 0) {
                colors[c]++;
            }
        }
        int graded = Math.max(1, colors[0] + colors[1] + colors[2]);
        long start = from != null ? from : found.isEmpty() ? 0 : found.get(found.size() - 1).time;
        long end = to != null ? to : found.isEmpty() ? 0 : found.get(0).time;
        int unit = end - start <= 2 * DAY ? Calendar.HOUR_OF_DAY : end - start <= 92 * DAY ? Calendar.DAY_OF_MONTH : Calendar.MONTH;
        Map<Long, List<Rec>> buckets = new TreeMap<>();
        for (Rec rec : found) {
            buckets.computeIfAbsent(truncate(rec.time, unit), k -> new ArrayList<>()).add(rec);
        }
        JsonArray aggregation = new JsonArray();
        buckets.forEach((time, list) -> aggregation.add(GRADE_BARS.containsKey(item) ? gradeCounts(item, time, list)
                : aggregate(item, time, list)));
        // the scale's chart draws its average per period (hour, day or month), the others read one for the whole time
        JsonArray average = "DT03".equals(item) ? aggregation.deepCopy() : new JsonArray();
        if (!found.isEmpty() && !"DT03".equals(item)) {
            average.add(aggregate(item, start, found));
        }
        return obj("item", item, "result", result, "aggregation", aggregation, "average", average, "details", details,
                "goalCompletion", obj("green", 100.0 * colors[0] / graded, "orange", 100.0 * colors[1] / graded,
                        "red", 100.0 * colors[2] / graded));
    }

    private static long truncate(long time, int unit) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(time);
        c.set(Calendar.MILLISECOND, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MINUTE, 0);
        if (unit != Calendar.HOUR_OF_DAY) {
            c.set(Calendar.HOUR_OF_DAY, 0);
        }
        if (unit == Calendar.MONTH) {
            c.set(Calendar.DAY_OF_MONTH, 1);
        }
        return c.getTimeInMillis();
    }

    /** Per value name: the mean (the sum for pedometer counts); for glucose, also counts per band. */
    /** The field the level bars of these items count, by item (Oxy counts each of its fields). */
    private static final Map<String, String> GRADE_BARS = new HashMap<>();

    static {
        GRADE_BARS.put("DT01", "SYS/DIA");
        GRADE_BARS.put("DT02", TEMPERATURE);
        GRADE_BARS.put("DT06", null);
    }

    /** A period of level bars: the number of readings of each grading, the grading in units, as the bar charts read it. */
    private static JsonObject gradeCounts(String item, long time, List<Rec> list) {
        Map<String, Integer> counts = new LinkedHashMap<>();
        for (Rec rec : list) {
            for (JsonElement e : GRADE_BARS.get(item) == null ? rec.data : new JsonArray()) {
                String grading = str(e.getAsJsonObject(), "bwGrading");
                if (grading != null) {
                    counts.merge(str(e.getAsJsonObject(), "fieldName") + "\n" + grading.toLowerCase(Locale.ROOT), 1, Integer::sum);
                }
            }
            if (GRADE_BARS.get(item) != null && rec.grading != null) {
                counts.merge(GRADE_BARS.get(item) + "\n" + rec.grading.toLowerCase(Locale.ROOT), 1, Integer::sum);
            }
        }
        JsonArray data = new JsonArray();
        counts.forEach((key, n) -> data.add(obj("fieldName", key.split("\n")[0], "units", key.split("\n")[1], "value", n)));
        return obj("time", Http.formatDate(time), "data", data);
    }

    private static JsonObject aggregate(String item, long time, List<Rec> list) {
        Map<String, double[]> sums = new LinkedHashMap<>();
        Map<String, String> units = new HashMap<>();
        Map<String, Integer> bands = new LinkedHashMap<>();
        for (Rec rec : list) {
            for (JsonElement e : rec.data) {
                JsonObject p = e.getAsJsonObject();
                if (!p.has("value") || p.get("value").isJsonNull()) {
                    continue;
                }
                double[] sum = sums.computeIfAbsent(str(p, "fieldName"), k -> new double[2]);
                sum[0] += p.get("value").getAsDouble();
                sum[1]++;
                units.put(str(p, "fieldName"), str(p, "units"));
                if (item.equals("DT08")) {
                    String band = band(rec.pid, Gluco.label(rec), p.get("value").getAsDouble());
                    bands.merge(band == null ? "green" : band, 1, Integer::sum);
                }
            }
        }
        JsonArray data = new JsonArray();
        for (Map.Entry<String, double[]> e : sums.entrySet()) {
            boolean counted = item.equals("DT07") && !e.getKey().equals(COACH_HR) && !e.getKey().equals("Quality of sleep");
            double value = counted ? e.getValue()[0] : e.getValue()[0] / e.getValue()[1];
            data.add(pair(e.getKey(), Math.round(value * 10) / 10.0, units.get(e.getKey())));
        }
        bands.forEach((band, n) -> data.add(obj("fieldName", GLUCOSE, "units", band, "value", n)));
        return obj("time", Http.formatDate(time), "data", data);
    }

    private static JsonObject summary(Http r, String pid, String type, Long from, Long to) {
        String[][] groups;
        List<String> items;
        switch (String.valueOf(type)) {
            case "Tension": groups = new String[][]{{SYS}, {DIA}}; items = Collections.singletonList("DT01"); break;
            case "HR": groups = new String[][]{{HR, PULSE_OXY}}; items = Arrays.asList("DT01", "DT06", "DT09"); break;
            case "SpO2": groups = new String[][]{{SPO2}}; items = Collections.singletonList("DT06"); break;
            case "BG": groups = new String[][]{{GLUCOSE}}; items = Collections.singletonList("DT08"); break;
            case "Weight": groups = new String[][]{{WEIGHT}}; items = Collections.singletonList("DT03"); break;
            case "Growth": groups = new String[][]{{WEIGHT}, {HEIGHT}, {HEAD}}; items = Collections.singletonList("DT03"); break;
            case "Temperature": groups = new String[][]{{TEMPERATURE}}; items = Collections.singletonList("DT02"); break;
            default: throw new Http.Failure(400, status("KO", "Unknown measurement type " + type));
        }
        JsonArray last = new JsonArray(), min = new JsonArray(), max = new JsonArray(), avg = new JsonArray();
        for (String[] fields : groups) {
            List<Rec> found = new ArrayList<>();
            for (Rec rec : stored(r, pid, null, from, to)) {
                if (items.contains(rec.item) && rec.pair(fields) != null) {
                    found.add(rec);
                }
            }
            if (found.isEmpty()) {
                continue;
            }
            Rec lo = found.get(0), hi = found.get(0);
            double sum = 0;
            for (Rec rec : found) {
                double v = value(rec, fields);
                sum += v;
                lo = v < value(lo, fields) ? rec : lo;
                hi = v > value(hi, fields) ? rec : hi;
            }
            JsonObject lastOne = single(found.get(0), fields);
            if (found.size() > 1) {
                lastOne.addProperty("tendency", tendency(value(found.get(0), fields), value(found.get(1), fields)));
                if (fields[0].equals(WEIGHT)) {
                    lastOne.addProperty("differenceOfWeight", Math.round((value(found.get(0), fields) - value(found.get(1), fields)) * 10) / 10.0);
                }
            }
            last.add(lastOne);
            min.add(single(lo, fields));
            max.add(single(hi, fields));
            JsonObject mean = single(found.get(0), fields);
            JsonObject p = mean.getAsJsonArray("data").get(0).getAsJsonObject();
            double meanValue = Math.round(sum / found.size() * 10) / 10.0;
            p.addProperty("value", meanValue);
            String band = band(pid, goalLabel(fields[0]), meanValue);
            p.addProperty("bwGrading", band == null ? null : band.split("_")[0]);
            mean.addProperty("bwGrading", str(p, "bwGrading"));
            avg.add(mean);
        }
        JsonObject answer = obj("lastMeasurements", last, "minMeasurements", min, "maxMeasurements", max, "avgMeasurements", avg);
        if ("Weight".equals(type)) {
            answer.add("idealWeightBmiNo1", idealWeight(r, pid, 18.5));
            answer.add("idealWeightBmiNo2", idealWeight(r, pid, 25));
        }
        return answer;
    }

    private static double value(Rec rec, String[] fields) {
        return rec.pair(fields).get("value").getAsDouble();
    }

    /** The measurement with only the value asked for. */
    private static JsonObject single(Rec rec, String[] fields) {
        JsonObject m = obj("time", Http.formatDate(rec.time), "measureMode", rec.mode, "bundleId", rec.bundleId);
        JsonArray data = new JsonArray();
        data.add(rec.pair(fields).deepCopy());
        m.add("data", data);
        m.addProperty("bwGrading", str(rec.pair(fields), "bwGrading") != null ? str(rec.pair(fields), "bwGrading") : rec.grading);
        return m;
    }

    /** The weight at this BMI for the patient's height (the profile's, else the last measured). */
    private static JsonArray idealWeight(Http r, String pid, double bmi) {
        JsonObject p = LocalServer.patient(r, pid);
        Double height = p.has("scoreVariables") && p.getAsJsonObject("scoreVariables").has("HEIGHT")
                ? p.getAsJsonObject("scoreVariables").get("HEIGHT").getAsDouble() : null;
        for (Rec rec : stored(r, pid, "DT03", null, null)) {
            height = height == null && rec.pair(HEIGHT) != null ? rec.pair(HEIGHT).get("value").getAsDouble() : height;
        }
        JsonArray list = new JsonArray();
        if (height != null && height > 0) {
            double metres = height / 100;
            JsonArray data = new JsonArray();
            data.add(pair(WEIGHT, Math.round(bmi * metres * metres * 10) / 10.0, "kg"));
            data.add(pair("Body mass index (BMI) [Ratio]", bmi, "kg/m2"));
            list.add(obj("data", data, "bwGrading", "green"));
        }
        return list;
    }

    /** The myScaleData and babyScaleData pages: one item, newest first, filtered by value name. */
    private static JsonObject history(Http r, String pid) {
        String filter = r.q("filter") == null ? "all" : r.q("filter").toLowerCase(Locale.ROOT);
        String[] words = {"weight", "weight measured", "bmi", "mass index", "waist", "waist", "bone", "bone",
                "fat", "percentage of body fat", "visceral fat", "visceral", "water", "water", "muscle", "muscle",
                "height", "height", "headcirc", "head", "growth", "body"};
        List<Rec> kept = new ArrayList<>();
        for (Rec rec : stored(r, pid, "DT03", date(r, "startDate"), date(r, "endDate"))) {
            boolean keep = filter.equals("all") || (filter.contains("feeding") || filter.contains("milk")) && rec.extra.has("babyScaleDetails");
            for (int i = 0; i < words.length; i += 2) {
                if (filter.equals(words[i])) {
                    for (JsonElement e : rec.data) {
                        keep |= String.valueOf(str(e.getAsJsonObject(), "fieldName")).toLowerCase(Locale.ROOT).contains(words[i + 1]);
                    }
                }
            }
            if (keep) {
                kept.add(rec);
            }
        }
        int limit = r.q("limit") == null ? Integer.MAX_VALUE : Integer.parseInt(r.q("limit"));
        int page = r.q("page") == null ? 1 : Math.max(1, Integer.parseInt(r.q("page")));
        long first = Math.min((long) (page - 1) * limit, kept.size());
        List<Rec> shown = kept.subList((int) first, (int) Math.min(first + limit, kept.size()));
        return dashboardItem("DT03", shown, date(r, "startDate"), date(r, "endDate"));
    }

    /**
     * The last weighing (newest first in scale), each value with its trend against the last weighing before that
     * holds it, as the result screen reads it: Higher, Lower, Equal, or No Tendency without one.
     */
    private static JsonObject trend(List<Rec> scale) {
        JsonObject last = measurement(scale.get(0));
        JsonArray data = scale.get(0).data.deepCopy();
        for (JsonElement e : data) {
            JsonObject p = e.getAsJsonObject();
            p.addProperty("tendency", "No Tendency");
            for (Rec before : scale.subList(1, scale.size())) {
                if (before.pair(str(p, "fieldName")) != null) {
                    String t = tendency(p.get("value").getAsDouble(), before.pair(str(p, "fieldName")).get("value").getAsDouble());
                    p.addProperty("tendency", t.substring(0, 1).toUpperCase(Locale.ROOT) + t.substring(1));
                    break;
                }
            }
        }
        last.add("data", data);
        return last;
    }

    /** Growth curves: each value against the child's age in months. */
    private static JsonArray growthChart(Http r, String pid) {
        Long birth = Http.parseDate(str(LocalServer.patient(r, pid), "birthDate"));
        String asked = r.q("measurementType");
        String[][] kinds = {{"weight", WEIGHT, "kg"}, {"height", HEIGHT, "cm"}, {"headCirc", HEAD, "cm"}};
        boolean known = false;
        for (String[] k : kinds) {
            known |= k[0].equalsIgnoreCase(asked);
        }
        JsonArray answer = new JsonArray();
        for (String[] k : kinds) {
            if (known && !k[0].equalsIgnoreCase(asked)) {
                continue;
            }
            JsonArray points = new JsonArray();
            List<Rec> found = stored(r, pid, "DT03", null, null);
            Collections.reverse(found);
            for (Rec rec : found) {
                if (rec.pair(k[1]) != null && birth != null) {
                    points.add(obj("valueX", (int) ((rec.time - birth) / (30.4375 * DAY)),
                            "valueY", rec.pair(k[1]).get("value").getAsFloat()));
                }
            }
            answer.add(obj("chartType", k[0], "unitsX", "months", "data", points));
        }
        return answer;
    }

    /** Feeding per day over the dates asked: bottle (times, ml) and breast (times, minutes). */
    private static JsonObject feeding(Http r, String pid) {
        Long from = date(r, "startDate");
        Long to = date(r, "endDate");
        List<Rec> found = stored(r, pid, "DT03", from, to);
        double bottleTimes = 0, bottleMl = 0, breastMilk = 0, milk = 0, breastTimes = 0, breastMinutes = 0;
        long first = Long.MAX_VALUE, lastTime = 0;
        for (Rec rec : found) {
            if (!rec.extra.has("babyScaleDetails")) {
                continue;
            }
            JsonObject f = rec.extra.getAsJsonObject("babyScaleDetails");
            double powder = num(f, "bottlePowderMilkQuantity"), breastBottle = num(f, "bottleBreastMilkQuantity");
            double minutes = (num(f, "leftBreastFeedingDuration") + num(f, "rightBreastFeedingDuration")) / 60;
            bottleTimes += powder + breastBottle > 0 ? 1 : 0;
            bottleMl += powder + breastBottle;
            breastMilk += breastBottle;
            milk += powder;
            breastTimes += minutes > 0 ? 1 : 0;
            breastMinutes += minutes;
            first = Math.min(first, rec.time);
            lastTime = Math.max(lastTime, rec.time);
        }
        long span = (to != null ? to : lastTime) - (from != null ? from : first);
        double days = Math.max(1, Math.ceil(span / (double) DAY));
        return obj("bottleFeeding", obj("timesPerDay", (int) Math.round(bottleTimes / days), "valuePerDay", bottleMl / days,
                        "breastMilk", breastMilk / days, "milk", milk / days),
                "breastFeeding", obj("timesPerDay", (int) Math.round(breastTimes / days), "valuePerDay", breastMinutes / days,
                        "breastMilk", 0, "milk", 0));
    }

    // ---------------------------------------------------------------- ECG and share reports

    /** The app sends the end as startDate and the start as endDate: either order is read. */
    private static JsonObject ecgHistory(Http r) {
        Long a = date(r, "startDate");
        Long b = date(r, "endDate");
        Long from = a == null || b == null ? a == null ? b : a : Math.min(a, b);
        Long to = a == null || b == null ? null : Math.max(a, b);
        JsonArray results = new JsonArray();
        for (Rec rec : stored(r, r.seg(3), "DT09", from, to)) {
            JsonArray data = new JsonArray();
            for (JsonElement e : rec.data) {
                JsonObject p = e.getAsJsonObject();
                data.add(obj("fieldName", str(p, "fieldName"), "units", str(p, "units"), "value", (int) Math.round(p.get("value").getAsDouble())));
            }
            results.add(obj("bwGrading", rec.grading, "measureMode", rec.mode, "time", Http.formatDate(rec.time),
                    "comments", str(rec.extra, "measurementNotes"), "fileLink", "ecg/" + rec.bundleId + ".pdf",
                    "bundleId", rec.bundleId, "data", data));
        }
        return obj("results", results);
    }

    private static Rec ecgRecord(Http r, String bundleId) {
        for (Rec rec : records) {
            if ("DT09".equals(rec.item) && rec.bundleId.equals(bundleId)) {
                LocalServer.patient(r, rec.pid);
                return rec;
            }
        }
        throw new Http.Failure(404, status("KO", "Unknown ECG " + bundleId));
    }

    private static String name(String pid) {
        JsonObject p = LocalServer.profiles.get(pid);
        JsonObject n = p.has("name") && p.getAsJsonArray("name").size() > 0 ? p.getAsJsonArray("name").get(0).getAsJsonObject() : new JsonObject();
        return (String.valueOf(str(n, "given")) + " " + String.valueOf(str(n, "family"))).replace("null", "").trim();
    }

    private static String day(long time) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US).format(new Date(time));
    }

    private static byte[] ecgReport(Rec rec) {
        List<String> lines = new ArrayList<>();
        lines.add("ECG report - " + name(rec.pid));
        lines.add("Date: " + day(rec.time) + "   Mode: " + rec.mode);
        lines.add("Mean heart rate: " + Math.round(rec.pair(HR).get("value").getAsDouble()) + " /min");
        lines.add("Result: " + rec.grading);
        lines.add("Conclusion: " + str(rec.extra, "deviceModel"));
        lines.add("Notes: " + str(rec.extra, "measurementNotes"));
        lines.add("Samples recorded: " + array(rec.extra.get("data")).size());
        return Pdf.build(lines);
    }

    /** The report of the chosen modules between the dates, in the units asked. */
    private static byte[] shareReport(Http r) {
        String pid = r.q("patientId");
        Long from = date(r, "startDate");
        Long to = date(r, "endDate");
        List<String> lines = new ArrayList<>();
        lines.add("Health report - " + name(LocalServer.patient(r, pid).get("id").getAsString()));
        lines.add("From " + (from == null ? "the start" : day(from)) + " to " + (to == null ? "today" : day(to)));
        for (String item : LocalServer.split(r.q("items"))) {
            List<Rec> found = stored(r, pid, item, from, to);
            lines.add("");
            lines.add(item + ": " + found.size() + " measurement(s)");
            for (Rec rec : found) {
                StringBuilder line = new StringBuilder(day(rec.time));
                for (JsonElement e : rec.data) {
                    JsonObject p = e.getAsJsonObject();
                    if (p.has("value") && !p.get("value").isJsonNull()) {
                        line.append("   ").append(str(p, "fieldName")).append(": ")
                                .append(convert(r, p.get("value").getAsDouble(), String.valueOf(str(p, "units"))));
                    }
                }
                lines.add(line.append(rec.grading == null ? "" : "   (" + rec.grading + ")").toString());
            }
        }
        byte[] pdf = Pdf.build(lines);
        lastReport.put(pid, pdf);
        return pdf;
    }

    private static String convert(Http r, double value, String units) {
        String asked;
        if (units.equals("kg") && (asked = r.q("weightUnit")) != null && asked.startsWith("lb")) {
            return String.format(Locale.US, "%.1f %s", value * 2.20462, asked);
        } else if (units.equals("cm") && (asked = r.q("heightUnit")) != null && asked.startsWith("in")) {
            return String.format(Locale.US, "%.1f %s", value / 2.54, asked);
        } else if (units.equals("°C") && "F".equals(r.q("temperatureUnit"))) {
            return String.format(Locale.US, "%.1f °F", value * 9 / 5 + 32);
        } else if (units.equals("mg/dL") && (asked = r.q("bgUnit")) != null && asked.startsWith("mmol")) {
            return String.format(Locale.US, "%.1f mmol/L", value / 18.016);
        } else if (units.equals("m") && (asked = r.q("distanceUnit")) != null && (asked.startsWith("mi") || asked.equals("km"))) {
            return String.format(Locale.US, "%.2f %s", asked.equals("km") ? value / 1000 : value / 1609.344, asked);
        }
        return String.format(Locale.US, "%s %s", value == Math.rint(value) ? String.valueOf((long) value) : String.valueOf(value), units).trim();
    }

    /** Sends the patient's last report to contacts (by id) and plain addresses, and records it. */
    private static JsonObject email(Http r) {
        String pid = LocalServer.patient(r, r.q("patientId")).get("id").getAsString();
        byte[] pdf = lastReport.get(pid);
        if (pdf == null) {
            throw new Http.Failure(400, status("KO", "No report to send: build it first"));
        }
        List<String> to = new ArrayList<>();
        Map<String, JsonObject> known = LocalServer.contacts.getOrDefault(pid, Collections.emptyMap());
        for (String entry : LocalServer.split(r.q("contactsId"))) {
            if (entry.contains("@")) {
                to.add(entry);
            } else if (known.containsKey(entry)) {
                for (JsonElement t : array(known.get(entry).get("telecom"))) {
                    if ("email".equalsIgnoreCase(str(t.getAsJsonObject(), "system"))) {
                        to.add(str(t.getAsJsonObject(), "value"));
                    }
                }
            }
        }
        if (to.isEmpty()) {
            throw new Http.Failure(400, status("KO", "No e-mail address to send to"));
        }
        LocalServer.mails.add(obj("to", to, "replyTo", r.q("replyToEmailAddress"), "language", r.q("language"),
                "subject", "Health report - " + name(pid), "attachment", java.util.Base64.getEncoder().encodeToString(pdf)));
        return status("OK", "Sent to " + String.join(", ", to));
    }
}
