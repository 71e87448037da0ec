/*
 * Local stand-in for the app's server (not the real service): the glucose module's own calls,
 * day plan, favourite medicines, day tags, logbook, time-slot tendencies and HbA1c, computed from
 * the glucose measurements that Measures.java stores.
 */
package fr.sybenex.localserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

import static fr.sybenex.localserver.Http.obj;
import static fr.sybenex.localserver.Http.str;
import static fr.sybenex.localserver.Measures.DAY;
import static fr.sybenex.localserver.Measures.GLUCOSE;

final class Gluco {

    private Gluco() {
    }

    static boolean route(Http r) throws IOException {
        if (r.is("GET", "myGlucoDayPlan")) {
            String pid = pid(r, r.q("patientId"));
            JsonObject plan = Measures.dayPlans.get(pid);
            if (plan == null) {
                plan = LocalServer.data("day_plan.json").getAsJsonObject();
                plan.addProperty("patientId", pid);
            }
            r.send(200, plan);
        } else if (r.is("POST", "myGlucoDayPlan")) {
            JsonObject plan = r.json().getAsJsonObject();
            String pid = pid(r, str(plan, "patientId"));
            plan.addProperty("id", "plan-" + pid);
            Measures.dayPlans.put(pid, plan);
            r.send(200, plan);
        } else if (r.is("POST", "glucoData")) {
            JsonObject b = r.json().getAsJsonObject();
            String pid = pid(r, str(b, "patientId"));
            if ("Day".equals(str(b, "type"))) {
                Long issued = Http.time(b.get("issued"));
                Measures.dayInfos.put(pid + "|" + day(issued == null ? System.currentTimeMillis() : issued), b);
            } else {
                Measures.medicines.put(pid, b);
            }
            r.send(200, b);
        } else if (r.is("GET", "glucoData", "patient", "*", "settings")) {
            String pid = pid(r, r.seg(2));
            JsonObject settings = Measures.medicines.get(pid);
            r.send(200, settings != null ? settings : obj("type", "settings", "patientId", pid,
                    "medicine", obj("insulineFavorites", new JsonArray(), "pillsFavorites", new JsonArray())));
        } else if (r.is("GET", "glucoData", "patient", "*", "*", "day")) {
            String pid = pid(r, r.seg(2));
            Long date = Http.parseDate(r.seg(3));
            String key = pid + "|" + day(date == null ? System.currentTimeMillis() : date);
            JsonObject info = Measures.dayInfos.get(key);
            r.send(200, info != null ? info : obj("patientId", pid, "type", "Day", "issued", r.seg(3),
                    "additionalInformations", new JsonArray()));
        } else if (r.is("GET", "glucoData", "patient", "*", "HbA1C")) {
            List<Measures.Rec> found = lastDays(r, r.seg(2), 90);
            double sum = 0;
            for (Measures.Rec rec : found) {
                sum += rec.pair(GLUCOSE).get("value").getAsDouble();
            }
            // The estimated HbA1c (%) from the mean glucose (mg/dL) of the last 90 days; -1 when there is no reading.
            float hba1c = found.isEmpty() ? -1 : (float) (Math.round((sum / found.size() + 46.7) / 28.7 * 10) / 10.0);
            r.send(200, obj("HbA1C", hba1c, "bwGrading", found.isEmpty() ? null : hba1c < 7 ? "green" : hba1c < 8 ? "orange" : "red"));
        } else if (r.is("GET", "myGlucoTimeSlotTendancy")) {
            String meal = String.valueOf(r.q("timeSlot"));
            boolean pre = "true".equalsIgnoreCase(r.q("isPreMeal"));
            List<Measures.Rec> found = lastDays(r, r.q("patientId"), 7);
            found.removeIf(rec -> !meal.equals(str(rec.extra, "meal")) || (!meal.equals("OBS_EVENING") && !meal.equals("OBS_NIGHT")
                    && pre != rec.extra.get("isPreMeal").getAsBoolean()));
            r.send(200, obj("tendency", tendency(found)));
        } else if (r.is("GET", "myGlucoSummaryTendency")) {
            List<Measures.Rec> found = lastDays(r, r.q("patientId"), 7);
            Map<String, String> answer = new TreeMap<>();
            for (Measures.Rec rec : found) {
                String tag = str(rec.extra, "tag");
                if (tag != null && !answer.containsKey(tag)) {
                    List<Measures.Rec> slot = new ArrayList<>(found);
                    slot.removeIf(other -> !tag.equals(str(other.extra, "tag")));
                    answer.put(tag, tendency(slot));
                }
            }
            r.send(200, Http.GSON.toJsonTree(answer));
        } else if (r.is("GET", "myGlucoLogbookData")) {
            r.send(200, logbook(r));
        } else {
            return false;
        }
        return true;
    }

    private static String pid(Http r, String pid) {
        return LocalServer.patient(r, pid).get("id").getAsString();
    }

    private static String day(long time) {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date(time));
    }

    /** The glucose measurements of the days before currentDay (today if not given), newest first. */
    private static List<Measures.Rec> lastDays(Http r, String pid, int days) {
        Long day = Measures.date(r, "currentDay");
        long end = (day == null ? System.currentTimeMillis() : day) + DAY;
        List<Measures.Rec> found = Measures.stored(r, pid, "DT08", end - (days + 1) * DAY, end);
        found.removeIf(rec -> rec.pair(GLUCOSE) == null);
        return found;
    }

    /** The glucose goal for a time slot: pre-meal, post-meal, evening or night. */
    static String label(Measures.Rec rec) {
        String tag = String.valueOf(str(rec.extra, "tag"));
        return tag.equals("evening") ? "Evening glucose" : tag.equals("night") ? "Night glucose"
                : tag.startsWith("pre_") ? "Pre-meal glucose" : tag.startsWith("post_") ? "Post-meal glucose" : GLUCOSE;
    }

    /** Hypo or Hyper with two readings out of their slot goal's green range on that side. */
    private static String tendency(List<Measures.Rec> found) {
        int hypo = 0;
        int hyper = 0;
        for (Measures.Rec rec : found) {
            String band = Measures.band(rec.pid, label(rec), rec.pair(GLUCOSE).get("value").getAsDouble());
            hypo += band != null && band.endsWith("_minus") ? 1 : 0;
            hyper += band != null && band.endsWith("_plus") ? 1 : 0;
        }
        return hypo >= 2 && hyper >= 2 ? "+/-" : hypo >= 2 ? "Hypo" : hyper >= 2 ? "Hyper" : "No Tendency";
    }

    /** One row a day, newest first, with the readings by time slot and their medicines and tags. */
    private static JsonArray logbook(Http r) {
        Map<String, JsonObject> rows = new TreeMap<>((a, b) -> b.compareTo(a));
        for (Measures.Rec rec : Measures.stored(r, r.q("patientId"), "DT08", Measures.date(r, "startDate"), Measures.date(r, "endDate"))) {
            JsonObject p = rec.pair(GLUCOSE);
            if (p == null) {
                continue;
            }
            JsonObject row = rows.computeIfAbsent(day(rec.time), d -> obj("day", d, "logbookItems", new JsonObject()));
            String slot = str(rec.extra, "tag") != null ? str(rec.extra, "tag") : "other";
            JsonObject items = row.getAsJsonObject("logbookItems");
            if (!items.has(slot)) {
                items.add(slot, new JsonArray());
            }
            JsonElement medicine = rec.extra.get("medicine");
            if (medicine != null && medicine.isJsonPrimitive()) {
                medicine = com.google.gson.JsonParser.parseString(medicine.getAsString());
            }
            items.getAsJsonArray(slot).add(obj("type", GLUCOSE, "value", p.get("value").getAsDouble(), "units", str(p, "units"),
                    "bwGrading", str(p, "bwGrading"), "issued", Http.formatDate(rec.time),
                    "additionalInformation", Http.array(rec.extra.get("additionalInformation")), "medicines", medicine));
        }
        // The day tags (glucoData of type Day) under the key "day" of their day's row.
        String pid = pid(r, r.q("patientId"));
        Long from = Measures.date(r, "startDate");
        Long until = Measures.date(r, "endDate");
        for (Map.Entry<String, JsonObject> e : Measures.dayInfos.entrySet()) {
            String d = e.getKey().substring(e.getKey().indexOf('|') + 1);
            if (e.getKey().startsWith(pid + "|") && (from == null || d.compareTo(day(from)) >= 0)
                    && (until == null || d.compareTo(day(until)) <= 0)) {
                JsonObject items = rows.computeIfAbsent(d, k -> obj("day", k, "logbookItems", new JsonObject()))
                        .getAsJsonObject("logbookItems");
                JsonArray tags = new JsonArray();
                tags.add(obj("type", "Day", "issued", str(e.getValue(), "issued"),
                        "additionalInformation", Http.array(e.getValue().get("additionalInformations"))));
                items.add("day", tags);
            }
        }
        JsonArray answer = new JsonArray();
        rows.values().forEach(answer::add);
        return answer;
    }
}
