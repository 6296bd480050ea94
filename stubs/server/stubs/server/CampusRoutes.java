package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import java.time.DayOfWeek;
import java.time.Duration;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.OffsetDateTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.time.format.TextStyle;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * The routes MainActivity and the Locations tab call at start: the site's locations with their
 * open status worked out from their weekly hours, item filters, geofence notifications, menu label
 * texts, the latest app version, device tokens and the order form. Seed:
 * seed/locations.json, item_filters.json, notifications.json, menu_definitions.json,
 * platforms.json, orderform.json. The current time is the clock's, or data "now"
 * (an ISO-8601 instant such as "2026-12-14T18:00:00Z") when a test sets one.
 */
public class CampusRoutes {
    /** A location that closes within this many minutes is "closing". */
    static final int CLOSING_SOON_MINUTES = 30;

    /** The form of a schedule's start, end and created_at, as the app parses them. */
    static final DateTimeFormatter SCHEDULE_TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSSZ");

    /** Keys of the seed that only the server reads. */
    private static final String[] SEED_ONLY = {"site_id", "periods"};

    private final DocServer server;

    private CampusRoutes(DocServer server) {
        this.server = server;
    }

    static void register(DocServer server) {
        CampusRoutes routes = new CampusRoutes(server);
        server.get("locations/mobile_locations", r -> routes.locations(r.param("site_id")));
        server.get("item_filters", r -> routes.itemFilters(r.param("site_id")));
        server.get("notifications/mobile_notifications", r -> routes.notifications(r.param("site_id")));
        server.get("platforms/menu_definitions", r -> routes.menuDefinitions(r.param("site_id")));
        server.get("platforms/android", r -> routes.appVersion("android"));
        server.post("customer/save_token", routes::saveToken);
        server.get("orderform/list", r -> routes.orderForm(r.param("site_id")));
    }

    /** The site's zone: its address's gmt_offset, in seconds as the app's Address model reads it. */
    static ZoneOffset zoneOf(JsonObject site) {
        JsonObject address = site.has("address") && site.get("address").isJsonObject() ? site.getAsJsonObject("address") : null;
        if (address == null || !address.has("gmt_offset") || address.get("gmt_offset").isJsonNull()) return ZoneOffset.UTC;
        return ZoneOffset.ofTotalSeconds(address.get("gmt_offset").getAsInt());
    }

    // Locations

    /** The seed locations of a site, in sort order. */
    List<JsonObject> seedLocations(String siteId) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject l : server.list(server.data, "locations")) if (l.get("site_id").getAsString().equals(siteId)) out.add(l);
        out.sort(Comparator.comparingInt((JsonObject l) -> l.has("sort_order") && !l.get("sort_order").isJsonNull() ? l.get("sort_order").getAsInt() : Integer.MAX_VALUE)
                .thenComparing(l -> l.get("name").getAsString()));
        return out;
    }

    private JsonObject locations(String siteId) {
        JsonObject site = siteId == null ? null : server.site(siteId);
        if (site == null) {
            JsonObject error = server.error("No site with id " + siteId);
            error.add("locations", new JsonArray());
            return error;
        }
        ZoneOffset zone = zoneOf(site);
        LocalDateTime now = LocalDateTime.ofInstant(server.now(), zone);
        JsonArray out = new JsonArray();
        for (JsonObject seed : seedLocations(siteId)) {
            JsonObject location = seed.deepCopy();
            for (String key : SEED_ONLY) location.remove(key);
            JsonObject address = location.has("address") && location.get("address").isJsonObject() ? location.getAsJsonObject("address") : null;
            if (address != null) {
                JsonObject siteAddress = site.getAsJsonObject("address");
                address.add("gmt_offset", siteAddress.has("gmt_offset") ? siteAddress.get("gmt_offset") : new JsonPrimitive(0));
                if (siteAddress.has("dst")) address.add("dst", siteAddress.get("dst"));
            }
            location.add("status", status(seed, zone, now));
            out.add(location);
        }
        return server.obj("status", "success", "locations", out);
    }

    /** Whether a schedule covers this date: the date lies in its start..end range and its weekday is one of its days. */
    static boolean coversDate(JsonObject schedule, LocalDate date, ZoneOffset zone) {
        LocalDate start = OffsetDateTime.parse(schedule.get("start").getAsString(), SCHEDULE_TIME).atZoneSameInstant(zone).toLocalDate();
        LocalDate end = OffsetDateTime.parse(schedule.get("end").getAsString(), SCHEDULE_TIME).atZoneSameInstant(zone).toLocalDate();
        if (date.isBefore(start) || date.isAfter(end)) return false;
        if (!schedule.has("days") || schedule.get("days").isJsonNull()) return true;
        int day = date.getDayOfWeek().getValue() % 7; // 0 = Sunday, as the app counts
        for (JsonElement d : schedule.getAsJsonArray("days")) if (d.getAsInt() == day) return true;
        return false;
    }

    private static int intOr(JsonObject o, String key, int fallback) {
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsInt() : fallback;
    }

    /** A closed schedule that covers this date, or null. */
    static JsonObject closure(JsonObject location, LocalDate date, ZoneOffset zone) {
        for (JsonObject s : schedules(location)) if (s.get("type").getAsString().equals("closed") && coversDate(s, date, zone)) return s;
        return null;
    }

    private static List<JsonObject> schedules(JsonObject location) {
        List<JsonObject> out = new ArrayList<>();
        if (location.has("schedules") && location.get("schedules").isJsonArray()) {
            for (JsonElement e : location.getAsJsonArray("schedules")) out.add(e.getAsJsonObject());
        }
        return out;
    }

    /**
     * The location's opening times from the day before {@code from} to {@code to}, merged where
     * they touch: its "location" schedules (its "reservation" ones when it has no others), as the
     * app reads them (end + 24 h when open_late), less the days a "closed" schedule covers.
     */
    static List<LocalDateTime[]> openings(JsonObject location, LocalDate from, LocalDate to, ZoneOffset zone) {
        List<JsonObject> hours = new ArrayList<>();
        for (JsonObject s : schedules(location)) if (s.get("type").getAsString().equals("location")) hours.add(s);
        if (hours.isEmpty()) {
            for (JsonObject s : schedules(location)) if (s.get("type").getAsString().equals("reservation")) hours.add(s);
        }
        List<LocalDateTime[]> raw = new ArrayList<>();
        for (LocalDate date = from.minusDays(1); !date.isAfter(to); date = date.plusDays(1)) {
            if (closure(location, date, zone) != null) continue;
            for (JsonObject s : hours) {
                if (!coversDate(s, date, zone)) continue;
                LocalDateTime start = date.atTime(intOr(s, "start_hour", 0), intOr(s, "start_minutes", 0));
                LocalDateTime end = date.atStartOfDay().plusHours(intOr(s, "end_hour", 0)).plusMinutes(intOr(s, "end_minutes", 0));
                if (s.has("open_late") && !s.get("open_late").isJsonNull() && s.get("open_late").getAsBoolean()) end = end.plusDays(1);
                if (end.isAfter(start)) raw.add(new LocalDateTime[] {start, end});
            }
        }
        raw.sort(Comparator.comparing((LocalDateTime[] i) -> i[0]));
        List<LocalDateTime[]> merged = new ArrayList<>();
        for (LocalDateTime[] i : raw) {
            LocalDateTime[] last = merged.isEmpty() ? null : merged.get(merged.size() - 1);
            if (last != null && !i[0].isAfter(last[1])) {
                if (i[1].isAfter(last[1])) last[1] = i[1];
            } else {
                merged.add(new LocalDateTime[] {i[0], i[1]});
            }
        }
        return merged;
    }

    /** "7:00am", "12:30pm". */
    static String clock(LocalDateTime t) {
        int hour = t.getHour() % 12 == 0 ? 12 : t.getHour() % 12;
        return String.format(Locale.US, "%d:%02d%s", hour, t.getMinute(), t.getHour() < 12 ? "am" : "pm");
    }

    /**
     * The location's status at {@code now} (site time), as the location row colours it: "green"
     * open, "orange" closing within {@link #CLOSING_SOON_MINUTES}, "red" closed.
     */
    static JsonObject status(JsonObject location, ZoneOffset zone, LocalDateTime now) {
        LocalDate today = now.toLocalDate();
        List<LocalDateTime[]> openings = openings(location, today, today.plusDays(7), zone);
        for (LocalDateTime[] o : openings) {
            if (o[0].isAfter(now) || !o[1].isAfter(now)) continue;
            if (o[1].isAfter(now.plusDays(7))) return siteStatus("open", "Open 24 hours", "green");
            long left = Duration.between(now, o[1]).toMinutes();
            if (left <= CLOSING_SOON_MINUTES) return siteStatus("closing", "Closing soon at " + clock(o[1]), "orange");
            LocalDate closes = o[1].toLocalDate();
            boolean tonight = closes.equals(today) || closes.equals(today.plusDays(1)) && o[1].getHour() < 12;
            return siteStatus("open", "Open until " + (tonight ? "" : weekday(closes.getDayOfWeek()) + " ") + clock(o[1]), "green");
        }
        JsonObject closed = closure(location, today, zone);
        if (closed != null && closed.has("name") && !closed.get("name").isJsonNull()) {
            return siteStatus("closed", closed.get("name").getAsString(), "red");
        }
        for (LocalDateTime[] o : openings) {
            if (!o[0].isAfter(now)) continue;
            LocalDate day = o[0].toLocalDate();
            String when = day.equals(today) ? clock(o[0])
                    : day.equals(today.plusDays(1)) ? "tomorrow " + clock(o[0])
                    : weekday(day.getDayOfWeek()) + " " + clock(o[0]);
            return siteStatus("closed", "Closed until " + when, "red");
        }
        return siteStatus("closed", "Closed", "red");
    }

    private static String weekday(DayOfWeek day) {
        return day.getDisplayName(TextStyle.FULL, Locale.US);
    }

    private static JsonObject siteStatus(String label, String message, String color) {
        JsonObject o = new JsonObject();
        o.addProperty("label", label);
        o.addProperty("message", message);
        o.addProperty("color", color);
        return o;
    }

    // Lists kept per site

    /** The seed entries of a list that belong to the site, without their site_id. */
    private JsonArray ofSite(String key, String siteId) {
        JsonArray out = new JsonArray();
        for (JsonObject o : server.list(server.data, key)) {
            if (!o.get("site_id").getAsString().equals(siteId)) continue;
            JsonObject copy = o.deepCopy();
            copy.remove("site_id");
            out.add(copy);
        }
        return out;
    }

    private JsonObject itemFilters(String siteId) {
        if (siteId == null || server.site(siteId) == null) return server.error("No site with id " + siteId);
        return server.obj("status", "success", "filters", ofSite("item_filters", siteId));
    }

    /** The site's geofence notifications: the location-based ones (with their site_id, which the model carries). */
    private JsonObject notifications(String siteId) {
        if (siteId == null || server.site(siteId) == null) return server.error("No site with id " + siteId);
        JsonArray out = new JsonArray();
        for (JsonObject n : server.list(server.data, "notifications")) {
            if (n.get("site_id").getAsString().equals(siteId) && n.get("location_based").getAsBoolean()) out.add(n.deepCopy());
        }
        return server.obj("status", "success", "notifications", out);
    }

    private JsonObject menuDefinitions(String siteId) {
        if (siteId == null || server.site(siteId) == null) return server.error("No site with id " + siteId);
        JsonArray definitions = ofSite("menu_definitions", siteId);
        if (definitions.size() == 0) return server.error("No menu definitions for site " + siteId);
        return server.obj("status", "success", "menu_definitions", definitions.get(0));
    }

    // App

    private JsonObject appVersion(String platform) {
        JsonObject platforms = server.data.has("platforms") ? server.data.getAsJsonObject("platforms") : new JsonObject();
        if (!platforms.has(platform)) return server.error("No app release for " + platform);
        JsonObject release = platforms.getAsJsonObject(platform);
        return server.obj("status", "success",
                "android_updates", release.get(platform + "_updates"),
                "max_future_reservations", release.get("max_future_reservations"),
                "version", server.obj("name", release.get("name"), "version", release.get("version")));
    }

    /** Records the device's token for the site in data "device_tokens", once per token and site. */
    private JsonObject saveToken(DocServer.Request r) {
        String token = r.param("token"), siteId = r.param("site_id");
        if (token == null || token.isEmpty()) return server.error("Missing token");
        if (siteId == null || server.site(siteId) == null) return server.error("No site with id " + siteId);
        if (!server.data.has("device_tokens")) server.data.add("device_tokens", new JsonArray());
        JsonArray tokens = server.data.getAsJsonArray("device_tokens");
        JsonObject record = null;
        for (JsonElement e : tokens) {
            JsonObject t = e.getAsJsonObject();
            if (t.get("token").getAsString().equals(token) && t.get("site_id").getAsString().equals(siteId)) record = t;
        }
        if (record == null) {
            record = new JsonObject();
            tokens.add(record);
        }
        record.addProperty("token", token);
        record.addProperty("site_id", siteId);
        record.addProperty("platform", r.param("platform"));
        record.addProperty("version", r.param("version"));
        record.addProperty("app_version", r.param("app_version"));
        record.addProperty("updated_at", server.now().toString());
        return server.obj("status", "success");
    }

    // Order form

    private JsonObject orderForm(String siteId) {
        JsonObject site = siteId == null ? null : server.site(siteId);
        if (site == null) return server.error("No site with id " + siteId);
        String slug = site.has("slug") ? site.get("slug").getAsString() : "";
        JsonObject seed = null;
        for (JsonObject f : server.list(server.data, "orderforms")) if (f.get("site_id").getAsString().equals(siteId)) seed = f;
        boolean transactions = site.has("mobile_transactions") && site.get("mobile_transactions").getAsBoolean();
        if (seed == null || !transactions) {
            return server.obj("status", "error", "msg", site.get("name").getAsString() + " does not sell meal plans in the app", "site_slug", slug);
        }
        LocalDate today = LocalDate.ofInstant(server.now(), zoneOf(site));
        Map<String, JsonObject> plans = new LinkedHashMap<>();
        JsonArray mealPlans = new JsonArray();
        for (JsonObject p : server.list(seed, "mealPlans")) {
            JsonObject plan = currentTerm(p.deepCopy(), today);
            plans.put(plan.get("id").getAsString(), plan);
            mealPlans.add(plan);
        }
        Map<String, JsonObject> customerTypes = new LinkedHashMap<>();
        for (JsonObject t : server.list(seed, "customerTypes")) customerTypes.put(t.get("id").getAsString(), t);

        JsonObject settings = seed.getAsJsonObject("orderFormSettings").deepCopy();
        for (String key : new String[] {"meal_plan_customer_types", "custom_plan_customer_types", "declining_balance_customer_types"}) {
            if (!settings.has(key)) continue;
            JsonArray refs = new JsonArray();
            for (JsonElement id : settings.getAsJsonArray(key)) {
                JsonObject type = customerTypes.get(id.getAsString());
                if (type != null) refs.add(server.obj("id", type.get("id"), "name", type.get("name"), "_type", type.get("_type")));
            }
            settings.add(key, refs);
        }
        JsonObject out = server.obj("status", "success", "site_slug", slug);
        for (String key : new String[] {"customerTypes", "customerLocations", "customerTerms", "customerYears"}) {
            out.add(key, withPlans(server.list(seed, key), plans));
        }
        out.add("orderFormSettings", settings);
        out.add("mealPlans", mealPlans);
        out.add("decliningBalance", seed.get("decliningBalance").deepCopy());
        out.add("customMealPlans", seed.get("customMealPlans").deepCopy());
        return out;
    }

    /** Customer parameters with their meal plan ids replaced by the plans they name. */
    private JsonArray withPlans(List<JsonObject> parameters, Map<String, JsonObject> plans) {
        JsonArray out = new JsonArray();
        for (JsonObject p : parameters) {
            JsonObject copy = p.deepCopy();
            JsonArray own = new JsonArray();
            if (p.has("meal_plans")) {
                for (JsonElement id : p.getAsJsonArray("meal_plans")) {
                    JsonObject plan = plans.get(id.getAsString());
                    if (plan != null) own.add(plan);
                }
            }
            copy.add("meal_plans", own);
            out.add(copy);
        }
        return out;
    }

    /**
     * A subscription plan's dates (subscription_start/end and its schedule's earliest/latest
     * date, "yyyy-MM-dd") are those of a yearly term: moved on by whole years until the term ends
     * after today.
     */
    static JsonObject currentTerm(JsonObject plan, LocalDate today) {
        if (!plan.has("subscription_end") || plan.get("subscription_end").isJsonNull()) return plan;
        int years = 0;
        while (!LocalDate.parse(plan.get("subscription_end").getAsString()).plusYears(years).isAfter(today)) years++;
        if (years == 0) return plan;
        shift(plan, "subscription_start", years);
        shift(plan, "subscription_end", years);
        if (plan.has("subscription_schedule") && plan.get("subscription_schedule").isJsonObject()) {
            JsonObject schedule = plan.getAsJsonObject("subscription_schedule");
            shift(schedule, "earliest_date", years);
            shift(schedule, "latest_date", years);
        }
        return plan;
    }

    private static void shift(JsonObject o, String key, int years) {
        if (o.has(key) && !o.get(key).isJsonNull()) o.addProperty(key, LocalDate.parse(o.get(key).getAsString()).plusYears(years).toString());
    }
}
