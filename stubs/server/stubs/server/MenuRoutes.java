package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import java.time.LocalDate;
import java.time.ZoneOffset;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

/**
 * The routes of a location's menus and hours: {@code location/{id}/periods/{period}} answers the
 * categories and items a location serves on a date in one of its meal periods, with the periods
 * it serves that date; {@code locations/weekly_schedule} answers a location's opening hours for
 * the Sunday-to-Saturday week of a date. Seed: seed/menus.json ("menus": which categories of
 * "menu_items" a location serves in a period on which weekdays, 0 = Sunday, between start and
 * end; "menu_periods": the periods of the locations whose seed carries none), and the locations'
 * "periods" and schedules of seed/locations.json. A location closed on a date (a "closed"
 * schedule) serves no menu that date.
 */
public class MenuRoutes {
    /** Nutrients of a Menuworks item, from its numeric fields: field, name, unit. */
    private static final String[][] NUTRIENTS = {
            {"calories", "Calories", "kcal"}, {"fat_calories", "Calories from Fat", "kcal"},
            {"total_fat", "Total Fat", "g"}, {"saturated_fat", "Saturated Fat", "g"}, {"trans_fat", "Trans Fat", "g"},
            {"cholesterol", "Cholesterol", "mg"}, {"sodium", "Sodium", "mg"},
            {"total_carb", "Total Carbohydrates", "g"}, {"dietary_fiber", "Dietary Fiber", "g"}, {"sugars", "Sugars", "g"},
            {"protein", "Protein", "g"}, {"vitamin_a", "Vitamin A", "%"}, {"vitamin_c", "Vitamin C", "%"},
            {"calcium", "Calcium", "%"}, {"iron", "Iron", "%"}, {"potassium", "Potassium", "mg"}};

    /** Keys of a seed item that only the server reads. */
    private static final String[] ITEM_SEED_ONLY = {"site_id", "labels", "allergens"};

    private final DocServer server;

    private MenuRoutes(DocServer server) {
        this.server = server;
    }

    static void register(DocServer server) {
        MenuRoutes routes = new MenuRoutes(server);
        server.get("location/{id}/periods/{period}", r -> routes.menu(r, DocServer.pathPiece(r, 3)));
        // The app asks for the default period with an empty piece: "location/{id}/periods/".
        server.get("location/{id}/periods", r -> routes.menu(r, ""));
        server.get("locations/weekly_schedule", routes::weeklySchedule);
    }

    private static LocalDate date(String iso) {
        try {
            return iso == null ? null : LocalDate.parse(iso);
        } catch (DateTimeParseException e) {
            return null;
        }
    }

    private static int weekday(LocalDate date) {
        return date.getDayOfWeek().getValue() % 7; // 0 = Sunday, as the seed and the app count
    }

    // Menus

    /** The location's meal periods in sort order: its own seed "periods", else those of "menu_periods". */
    private List<JsonObject> periods(JsonObject location) {
        List<JsonObject> out = new ArrayList<>(server.list(location, "periods"));
        if (out.isEmpty()) {
            String id = location.get("id").getAsString();
            for (JsonObject p : server.list(server.data, "menu_periods")) if (p.get("location_id").getAsString().equals(id)) out.add(p);
        }
        out.sort(Comparator.comparingInt(p -> p.has("sort_order") ? p.get("sort_order").getAsInt() : Integer.MAX_VALUE));
        return out;
    }

    /** The seed menus of the location in this period that cover the date. */
    private List<JsonObject> menusOn(String locationId, String periodId, LocalDate date) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject m : server.list(server.data, "menus")) {
            if (!m.get("location_id").getAsString().equals(locationId) || !m.get("period_id").getAsString().equals(periodId)) continue;
            if (date.isBefore(LocalDate.parse(m.get("start").getAsString())) || date.isAfter(LocalDate.parse(m.get("end").getAsString()))) continue;
            boolean day = false;
            for (JsonElement d : m.getAsJsonArray("days")) day |= d.getAsInt() == weekday(date);
            if (day) out.add(m);
        }
        return out;
    }

    /**
     * The menu of a location on {@code date} in a period: the period asked for, or, when none is
     * asked for or the location doesn't serve it that date, the first period it serves that date.
     * A date it serves nothing (or is closed) answers no menu and no periods.
     */
    private JsonObject menu(DocServer.Request r, String periodId) {
        String locationId = DocServer.pathPiece(r, 1);
        JsonObject location = server.location(locationId);
        if (location == null) return noMenu("No location with id " + locationId);
        JsonObject site = server.site(location.get("site_id").getAsString());
        LocalDate date = date(r.param("date"));
        if (date == null) return noMenu("A date (yyyy-MM-dd) is required");
        String platform = r.param("platform");
        if (platform == null || platform.isEmpty()) return noMenu("A platform is required");
        List<JsonObject> periods = periods(location);
        if (!periodId.isEmpty() && periods.stream().noneMatch(p -> p.get("id").getAsString().equals(periodId))) {
            return noMenu("No period " + periodId + " at " + location.get("name").getAsString());
        }
        String name = location.get("name").getAsString();
        if (CampusRoutes.closure(location, date, CampusRoutes.zoneOf(site)) != null) return noMenu(name + " is closed on " + date);

        JsonArray served = new JsonArray();
        JsonObject chosen = null;
        for (JsonObject p : periods) {
            if (menusOn(locationId, p.get("id").getAsString(), date).isEmpty()) continue;
            served.add(server.obj("id", p.get("id"), "name", p.get("name")));
            if (chosen == null || p.get("id").getAsString().equals(periodId) && !chosen.get("id").getAsString().equals(periodId)) chosen = p;
        }
        if (chosen == null) return noMenu("No menu for " + name + " on " + date);

        boolean menuworks = location.get("_type").getAsString().equals("DOC::WebtritionLocation");
        JsonArray categories = new JsonArray();
        for (JsonObject m : menusOn(locationId, chosen.get("id").getAsString(), date)) {
            for (JsonObject c : server.list(m, "categories")) {
                JsonArray items = new JsonArray();
                for (JsonElement id : c.getAsJsonArray("items")) items.add(item(id.getAsString(), site, menuworks));
                categories.add(server.obj("name", c.get("name"), "items", items));
            }
        }
        JsonObject period = server.obj("id", chosen.get("id"), "name", chosen.get("name"), "categories", categories);
        JsonObject menu = server.obj("id", locationId + "-" + date + "-" + chosen.get("id").getAsString(), "date", date.toString(), "periods", period);
        boolean allergenFilter = DocServer.flag(site, "allergen_filter") && DocServer.flag(location, "allergen_filter");
        return server.obj("status", "success", "allergen_filter", allergenFilter, "menu", menu, "periods", served);
    }

    private JsonObject noMenu(String message) {
        JsonObject reply = server.error(message);
        reply.add("menu", null);
        reply.add("periods", new JsonArray());
        return reply;
    }

    /**
     * A menu item as the app reads it: its labels and allergens as filters (the id of the site's
     * item filter of that name where there is one) and, for a Menuworks location, its nutrients.
     */
    private JsonObject item(String id, JsonObject site, boolean menuworks) {
        JsonObject seed = null;
        for (JsonObject i : server.list(server.data, "menu_items")) if (i.get("id").getAsString().equals(id)) seed = i;
        if (seed == null) throw new IllegalStateException("menus.json names no item " + id);
        JsonObject item = seed.deepCopy();
        for (String key : ITEM_SEED_ONLY) item.remove(key);
        JsonArray filters = new JsonArray();
        for (String type : new String[] {"label", "allergen"}) {
            for (JsonElement n : seed.getAsJsonArray(type + "s")) filters.add(filter(n.getAsString(), type, site));
        }
        item.add("filters", filters);
        JsonArray nutrients = new JsonArray();
        if (menuworks) {
            for (String[] n : NUTRIENTS) {
                if (!seed.has(n[0]) || seed.get(n[0]).isJsonNull()) continue;
                double v = seed.get(n[0]).getAsDouble();
                String value = v == Math.rint(v) ? String.valueOf((long) v) : String.valueOf(v);
                nutrients.add(server.obj("id", n[0], "name", n[1], "uom", n[2], "value", value, "value_numeric", value));
            }
        }
        item.add("nutrients", nutrients);
        return item;
    }

    private JsonObject filter(String name, String type, JsonObject site) {
        String base = name.endsWith("*") ? name.substring(0, name.length() - 1) : name;
        String id = type + "-" + base.toLowerCase(Locale.US).replaceAll("[^a-z0-9]+", "-") + (name.endsWith("*") ? "-may-contain" : "");
        for (JsonObject f : server.list(server.data, "item_filters")) {
            if (f.get("site_id").getAsString().equals(site.get("id").getAsString()) && f.get("name").getAsString().equals(name)
                    && f.get("type").getAsString().equals(type)) id = f.get("id").getAsString();
        }
        return server.obj("id", id, "name", name, "type", type);
    }

    // Weekly schedule

    /**
     * The opening hours of the site's location (or of all its locations without location_id) for
     * each day, Sunday to Saturday, of the week of {@code date} (today at the site without one):
     * its "location" schedules that cover the day (its "reservation" ones when it has no others),
     * none on a day a "closed" schedule covers.
     */
    private JsonObject weeklySchedule(DocServer.Request r) {
        String siteId = r.param("site_id");
        JsonObject site = siteId == null ? null : server.site(siteId);
        if (site == null) return schedulesError("No site with id " + siteId);
        ZoneOffset zone = CampusRoutes.zoneOf(site);
        LocalDate date = r.param("date") == null ? LocalDate.ofInstant(server.now(), zone) : date(r.param("date"));
        if (date == null) return schedulesError("Dates are yyyy-MM-dd");
        String locationId = r.param("location_id");
        List<JsonObject> locations = new ArrayList<>();
        for (JsonObject l : server.list(server.data, "locations")) {
            if (!l.get("site_id").getAsString().equals(siteId)) continue;
            if (locationId == null || locationId.isEmpty() || l.get("id").getAsString().equals(locationId)) locations.add(l);
        }
        if (locations.isEmpty()) return schedulesError("No location with id " + locationId + " at " + site.get("name").getAsString());
        LocalDate sunday = date.minusDays(weekday(date));
        JsonArray out = new JsonArray();
        for (JsonObject location : locations) {
            JsonArray week = new JsonArray();
            for (int i = 0; i < 7; i++) week.add(scheduleDay(location, sunday.plusDays(i), zone));
            out.add(server.obj("id", location.get("id"), "name", location.get("name"), "week", week));
        }
        return server.obj("status", "success", "the_locations", out);
    }

    private JsonObject scheduleDay(JsonObject location, LocalDate day, ZoneOffset zone) {
        JsonObject closure = CampusRoutes.closure(location, day, zone);
        List<JsonObject> hours = new ArrayList<>();
        if (closure == null) {
            List<JsonObject> open = new ArrayList<>(), reservation = new ArrayList<>();
            for (JsonObject s : server.list(location, "schedules")) {
                if (!CampusRoutes.coversDate(s, day, zone)) continue;
                if (s.get("type").getAsString().equals("location")) open.add(s);
                if (s.get("type").getAsString().equals("reservation")) reservation.add(s);
            }
            boolean ownHours = server.list(location, "schedules").stream().anyMatch(s -> s.get("type").getAsString().equals("location"));
            for (JsonObject s : ownHours ? open : reservation) {
                hours.add(server.obj("start_hour", s.get("start_hour"), "start_minutes", s.get("start_minutes"),
                        "end_hour", s.get("end_hour"), "end_minutes", s.get("end_minutes")));
            }
            hours.sort(Comparator.comparingInt((JsonObject h) -> h.get("start_hour").getAsInt() * 60 + h.get("start_minutes").getAsInt()));
        }
        JsonArray list = new JsonArray();
        hours.forEach(list::add);
        String status = closure != null ? closure.get("name").getAsString() : hours.isEmpty() ? "closed" : "open";
        return server.obj("day", weekday(day), "date", day.toString(), "closed", hours.isEmpty(), "status", status, "hours", list);
    }

    private JsonObject schedulesError(String message) {
        JsonObject reply = server.error(message);
        reply.add("the_locations", new JsonArray());
        return reply;
    }
}
