/*
 * Stand-in for the app's radio server, which can't be had here: its catalogue (stubs/radio-data.json)
 * and what the app posted (customers, likes, shares, reminders, views, messages), kept in memory
 * while the server runs, and the answer of each endpoint in the app's JSON field names.
 */
package radioserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

import java.time.DayOfWeek;
import java.time.Instant;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.StringJoiner;
import java.util.TimeZone;
import java.util.function.Predicate;

class RadioState {

    private static final long DAY = 86400000L;
    /** The CustomerStatus id lists, each with the catalogue section its ids name. */
    private static final Map<String, String> MARK_LISTS = Map.of("lrLikes", "shows", "lrShare", "shows",
            "odLikes", "odPrograms", "odProgramShare", "odPrograms", "odShare", "odCategories");

    private final JsonObject data;
    /** The posted fields of each customer by customer id (password as the app sent it). */
    private final Map<String, Map<String, String>> customers = new LinkedHashMap<>();
    /** The ids each customer ("" a guest) liked or shared, by "customerId/list" (a MARK_LISTS key). */
    private final Map<String, Set<String>> marks = new HashMap<>();
    /** Reminders by reminder id: custId, progType ("1" a show, "0" a category), progId, status. */
    private final Map<String, Map<String, String>> reminders = new LinkedHashMap<>();
    /** The general notification flag of each device. */
    private final Map<String, String> notifications = new HashMap<>();
    private final List<Map<String, Object>> views = new ArrayList<>();
    /** Text messages, and voice messages with their file's bytes under "file". */
    private final List<Map<String, Object>> messages = new ArrayList<>();
    private int nextId = 1000;

    RadioState(JsonObject data) {
        this.data = data;
    }

    /** The answer to one endpoint, or null (HTTP 404) for an unknown endpoint or id without a JSON branch. */
    JsonElement answer(String endpoint, Map<String, String> p, Map<String, byte[]> uploads) {
        String cust = p.getOrDefault("custId", "");
        switch (endpoint) {
            case "app_version_update":
                return data.get("appVersion");
            case "fetch_start_up":
                return startUp(cust);
            case "fetch_customer_status":
                return customerStatus(cust);
            case "fetch_lr_schedule":
                return schedule(p);
            case "fetch_lr_details":
                JsonObject show = find("shows", p.get("showId"));
                return show == null ? JsonNull.INSTANCE : entry(show, midnight(offset(null)));
            case "fetch_shows_list":
                return showsList(p);
            case "fetch_od_categories":
                return data.get("odCategories");
            case "fetch_od_category_programs":
                return programs(prog -> prog.get("odCategoryId").getAsString().equals(p.get("odCategoryId")));
            case "fetch_od_program":
                JsonObject prog = find("odPrograms", p.get("progId"));
                return prog == null ? null : withCounts(prog);
            case "fetch_search":
                String text = p.getOrDefault("searchStr", "").toLowerCase();
                return programs(o -> (o.get("name").getAsString() + "\n" + o.get("description").getAsString())
                        .toLowerCase().contains(text));
            case "fetch_rj_list":
                return data.get("rjs");
            case "fetch_rj_details":
                return find("rjs", p.get("rjId"));
            case "fetch_event_list":
                return data.get("events");
            case "fetch_contest_list":
                return data.get("contests");
            case "fetch_poll_list":
                return data.get("polls");
            case "fetch_about_us":
                return data.get("aboutUs");
            case "post_reg_customer":
                return register(p);
            case "post_login":
                return login(p);
            case "post_logout":
                return reply(customers.containsKey(cust) ? 200 : 301);
            case "post_like":
                return mark(cust, "1".equals(p.get("progType")) ? "lrLikes" : "odLikes", p.get("progId"));
            case "post_share":
                if ("1".equals(p.get("progType"))) {
                    return mark(cust, "lrShare", p.get("progId"));
                }
                boolean category = !p.getOrDefault("odCatId", "").isEmpty();
                return mark(cust, category ? "odShare" : "odProgramShare", p.get(category ? "odCatId" : "progId"));
            case "post_set_reminder":
                return setReminder(cust, p);
            case "post_activate_reminder":
                return reminderStatus(p.get("reminderId"), "1");
            case "post_deactivate_reminder":
                return reminderStatus(p.get("reminderId"), "0");
            case "post_remove_reminder":
                return reply(reminders.remove(p.get("reminderId")) != null ? 200 : 301);
            case "post_toggle_reminder":
                if (p.getOrDefault("deviceId", "").isEmpty() || !p.containsKey("status")) {
                    return reply(300);
                }
                notifications.put(p.get("deviceId"), p.get("status"));
                return reply(200);
            case "post_lr_view":
                return keep(views, p, find("stations", p.get("lrTimezoneId")) != null);
            case "post_od_view":
                return keep(views, p, find("odPrograms", p.get("odProgFileId")) != null);
            case "post_text_message":
                return keep(messages, p, customers.containsKey(cust) && !p.getOrDefault("msgText", "").trim().isEmpty());
            case "post_audio_message":
                // The app reads only the HTTP status of this one: a refusal answers 404.
                if (!customers.containsKey(cust) || !uploads.containsKey("file")) {
                    return null;
                }
                Map<String, Object> message = new HashMap<>(p);
                message.put("file", uploads.get("file"));
                messages.add(message);
                return reply(200);
            default:
                return null;
        }
    }

    private static JsonObject reply(int reqStatus) {
        JsonObject o = new JsonObject();
        o.addProperty("reqStatus", reqStatus);
        return o;
    }

    /** The record of a catalogue section (an array) with this id, or null. */
    private JsonObject find(String section, String id) {
        for (JsonElement e : data.getAsJsonArray(section)) {
            if (e.getAsJsonObject().get("id").getAsString().equals(id)) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    private JsonObject startUp(String cust) {
        JsonObject o = new JsonObject();
        JsonArray channels = new JsonArray();
        for (JsonElement e : data.getAsJsonArray("stations")) {
            JsonObject channel = new JsonObject();
            channel.add("id", e.getAsJsonObject().get("id"));
            channel.add("name", e.getAsJsonObject().get("name"));
            channels.add(channel);
        }
        o.add("channelList", channels);
        o.add("customerStatus", customerStatus(cust));
        o.addProperty("pollStatus", data.getAsJsonObject("polls").getAsJsonArray("pollList").size() > 0 ? 1 : 0);
        o.addProperty("contestStatus", data.getAsJsonObject("contests").getAsJsonArray("contestList").size() > 0 ? 1 : 0);
        o.addProperty("eventsStatus", data.getAsJsonObject("events").getAsJsonArray("eventsList").size() > 0 ? 1 : 0);
        return o;
    }

    /**
     * The customer's likes, shares and reminders. A show reminder's startTime is the show's start
     * as seconds after midnight UTC, the time of day that the app's ReminderHandler reads from it
     * (and turns into the listener's time with the listener's zone offset).
     */
    private JsonObject customerStatus(String cust) {
        JsonObject o = new JsonObject();
        for (String list : MARK_LISTS.keySet()) {
            JsonArray ids = new JsonArray();
            for (String id : marks.getOrDefault(cust + "/" + list, Set.of())) {
                ids.add(id);
            }
            o.add(list, ids);
        }
        JsonArray lrNotify = new JsonArray();
        JsonArray odNotify = new JsonArray();
        for (Map.Entry<String, Map<String, String>> e : reminders.entrySet()) {
            Map<String, String> r = e.getValue();
            if (!r.get("custId").equals(cust)) {
                continue;
            }
            JsonObject notify = new JsonObject();
            notify.addProperty("programId", r.get("progId"));
            notify.addProperty("reminderId", e.getKey());
            notify.addProperty("status", r.get("status"));
            if (r.get("progType").equals("1")) {
                JsonObject show = find("shows", r.get("progId"));
                notify.add("programName", show.get("programName"));
                notify.add("programType", show.get("programType"));
                notify.addProperty("startTime", String.valueOf(Math.floorMod(clock(show, "start") - offset(null), DAY) / 1000));
                lrNotify.add(notify);
            } else {
                notify.add("programName", find("odCategories", r.get("progId")).get("name"));
                odNotify.add(notify);
            }
        }
        o.add("lrNotify", lrNotify);
        o.add("odNotify", odNotify);
        return o;
    }

    /** The posted offset (timeDiff: minutes east of UTC) in milliseconds; absent: this machine's zone. */
    private static long offset(String timeDiff) {
        if (timeDiff == null || !timeDiff.trim().matches("-?\\d+")) {
            return TimeZone.getDefault().getOffset(System.currentTimeMillis());
        }
        return Long.parseLong(timeDiff.trim()) * 60000L;
    }

    /** Epoch milliseconds of today's midnight on the listener's clock. */
    private static long midnight(long offset) {
        return Math.floorDiv(System.currentTimeMillis() + offset, DAY) * DAY - offset;
    }

    /** A show's "HH:mm" field as milliseconds after midnight. */
    private static long clock(JsonObject show, String field) {
        String[] hm = show.get(field).getAsString().split(":");
        return (Long.parseLong(hm[0]) * 60 + Long.parseLong(hm[1])) * 60000L;
    }

    /** The posted station (lrId), the default one when none is posted; null when unknown. */
    private JsonObject station(String lrId) {
        return find("stations", lrId == null || lrId.isEmpty() ? data.get("defaultStation").getAsString() : lrId);
    }

    /** A station's shows by day type ("0" Mon-Fri, "1" Sat, "2" Sun), then start. */
    private List<JsonObject> shows(JsonObject station) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement e : data.getAsJsonArray("shows")) {
            if (e.getAsJsonObject().get("stationId").equals(station.get("id"))) {
                list.add(e.getAsJsonObject());
            }
        }
        list.sort(Comparator.comparing((JsonObject s) -> s.get("programType").getAsString())
                .thenComparing(s -> clock(s, "start")));
        return list;
    }

    /** A show as an LRScheduleObj on the day that starts at midnight, with its RJs. */
    private JsonObject entry(JsonObject show, long midnight) {
        JsonObject o = show.deepCopy();
        for (String own : new String[] {"stationId", "start", "end", "rjIds"}) {
            o.remove(own);
        }
        o.add("showType", show.get("programType"));
        o.addProperty("startTime", String.valueOf(midnight + clock(show, "start")));
        o.addProperty("endTime", String.valueOf(midnight + clock(show, "end")));
        JsonArray rjs = new JsonArray();
        StringJoiner names = new StringJoiner(" & ");
        for (JsonElement id : show.getAsJsonArray("rjIds")) {
            JsonObject rj = find("rjs", id.getAsString());
            rjs.add(rj);
            names.add(rj.get("name").getAsString());
        }
        o.add("rjList", rjs);
        o.addProperty("rjName", names.toString());
        return o;
    }

    /** The station with today's shows (on the listener's clock) from the one on air onwards. */
    private JsonElement schedule(Map<String, String> p) {
        JsonObject station = station(p.get("lrId"));
        if (station == null) {
            return null;
        }
        long offset = offset(p.get("timeDiff"));
        long midnight = midnight(offset);
        DayOfWeek day = Instant.ofEpochMilli(midnight + offset).atOffset(ZoneOffset.UTC).getDayOfWeek();
        String type = day == DayOfWeek.SATURDAY ? "1" : day == DayOfWeek.SUNDAY ? "2" : "0";
        JsonArray list = new JsonArray();
        for (JsonObject show : shows(station)) {
            if (show.get("programType").getAsString().equals(type)
                    && midnight + clock(show, "end") > System.currentTimeMillis()) {
                list.add(entry(show, midnight));
            }
        }
        JsonObject o = station.deepCopy();
        o.remove("name");
        o.add("scheduleList", list);
        return o;
    }

    /** The shows page with every show of the station, timed on today's date; no list for an unknown station. */
    private JsonObject showsList(Map<String, String> p) {
        JsonObject page = data.getAsJsonObject("showsPage").deepCopy();
        JsonObject station = station(p.get("lrId"));
        if (station != null) {
            long midnight = midnight(offset(p.get("timeDiff")));
            JsonArray list = new JsonArray();
            for (JsonObject show : shows(station)) {
                list.add(entry(show, midnight));
            }
            page.add("showsList", list);
        }
        return page;
    }

    private JsonArray programs(Predicate<JsonObject> wanted) {
        JsonArray list = new JsonArray();
        for (JsonElement e : data.getAsJsonArray("odPrograms")) {
            if (wanted.test(e.getAsJsonObject())) {
                list.add(withCounts(e.getAsJsonObject()));
            }
        }
        return list;
    }

    /** A program with its likes and shares counted over every customer. */
    private JsonObject withCounts(JsonObject prog) {
        JsonObject o = prog.deepCopy();
        o.addProperty("likes", String.valueOf(count("odLikes", prog.get("id").getAsString())));
        o.addProperty("shares", String.valueOf(count("odProgramShare", prog.get("id").getAsString())));
        return o;
    }

    private long count(String list, String id) {
        return marks.entrySet().stream()
                .filter(e -> e.getKey().endsWith("/" + list) && e.getValue().contains(id)).count();
    }

    /** Records a like or share: 301 for an unknown customer (a guest, "", may) or id. */
    private JsonObject mark(String cust, String list, String id) {
        if (!cust.isEmpty() && !customers.containsKey(cust) || find(MARK_LISTS.get(list), id) == null) {
            return reply(301);
        }
        marks.computeIfAbsent(cust + "/" + list, k -> new LinkedHashSet<>()).add(id);
        return reply(200);
    }

    /** A reminder of a show (progType "1") or a category: a new id, or the customer's earlier one made active. */
    private JsonObject setReminder(String cust, Map<String, String> p) {
        String type = "1".equals(p.get("progType")) ? "1" : "0";
        String progId = p.get("progId");
        if (!customers.containsKey(cust) || find(type.equals("1") ? "shows" : "odCategories", progId) == null) {
            return reply(301);
        }
        String reminderId = null;
        for (Map.Entry<String, Map<String, String>> e : reminders.entrySet()) {
            Map<String, String> r = e.getValue();
            if (r.get("custId").equals(cust) && r.get("progType").equals(type) && r.get("progId").equals(progId)) {
                reminderId = e.getKey();
            }
        }
        if (reminderId == null) {
            reminderId = String.valueOf(nextId++);
            reminders.put(reminderId, new HashMap<>(Map.of("custId", cust, "progType", type, "progId", progId)));
        }
        reminders.get(reminderId).put("status", "1");
        JsonObject o = reply(200);
        o.addProperty("reminderId", reminderId);
        return o;
    }

    private JsonObject reminderStatus(String reminderId, String status) {
        Map<String, String> r = reminders.get(reminderId);
        if (r == null) {
            return reply(301);
        }
        r.put("status", status);
        return reply(200);
    }

    private static JsonObject keep(List<Map<String, Object>> list, Map<String, String> p, boolean valid) {
        if (!valid) {
            return reply(301);
        }
        list.add(new HashMap<>(p));
        return reply(200);
    }

    /** The id of the customer registered with this regType whose field holds the value, or null. */
    private String customerWith(String regType, String field, String value) {
        for (Map.Entry<String, Map<String, String>> e : customers.entrySet()) {
            if (regType.equals(e.getValue().get("regType")) && value.equals(e.getValue().get(field))) {
                return e.getKey();
            }
        }
        return null;
    }

    /**
     * regType "r" (own account): 300 a field missing, 301 the email already registered, 400 a phone
     * number that is not "+" and 9 to 15 digits. "f" / "g": the customer with that Facebook or Google
     * id, registered on first sight.
     */
    private JsonObject register(Map<String, String> p) {
        String type = p.getOrDefault("regType", "");
        String key = type.equals("f") ? "fbId" : type.equals("g") ? "googleId" : "custEmail";
        if (!type.matches("[rfg]") || p.getOrDefault(key, "").isEmpty() || p.getOrDefault("custName", "").isEmpty()
                || type.equals("r") && p.getOrDefault("password", "").isEmpty()) {
            return reply(300);
        }
        String id = customerWith(type, key, p.get(key));
        if (type.equals("r") && id != null) {
            return reply(301);
        }
        if (type.equals("r") && !p.getOrDefault("phoneno", "").matches("\\+\\d{9,15}")) {
            return reply(400);
        }
        if (id == null) {
            id = String.valueOf(nextId++);
            customers.put(id, new HashMap<>());
        }
        customers.get(id).putAll(p);
        return signIn(id);
    }

    /** 300 email (no address) or password missing, 301 no own account with that email, 302 another password. */
    private JsonObject login(Map<String, String> p) {
        String email = p.getOrDefault("custEmail", "");
        String password = p.getOrDefault("password", "");
        if (!email.contains("@") || password.isEmpty()) {
            return reply(300);
        }
        String id = customerWith("r", "custEmail", email);
        if (id == null) {
            return reply(301);
        }
        return password.equals(customers.get(id).get("password")) ? signIn(id) : reply(302);
    }

    private JsonObject signIn(String id) {
        JsonObject o = reply(200);
        o.addProperty("customerId", id);
        o.addProperty("customerName", customers.get(id).get("custName"));
        return o;
    }
}
