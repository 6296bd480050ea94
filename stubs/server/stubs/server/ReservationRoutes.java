package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

/**
 * Table reservations: the days a location takes them, its time slots (or, for a location that uses
 * reservation hours, its groups of slots: one per "reservation" schedule of the day), each slot's
 * count of places left (the location's reservation_capacity less the people, guests included,
 * already booked at it), and the reservations made, kept in data "reservations", refused when the
 * location's rules say no. Seed: seed/reservations.json ("reservations", where an entry may give
 * "days_ahead" from today in place of its "date") and the reservation fields of seed/locations.json
 * (the server also reads "reservation_days_ahead", how many days ahead a location takes them,
 * default {@link #DAYS_AHEAD}). Dates and times are the site's (its address's gmt_offset); now is
 * data "now" when a test sets one, else the clock, as for CampusRoutes.
 */
public class ReservationRoutes {
    /** How many days after today a location takes reservations, when its seed does not say. */
    static final int DAYS_AHEAD = 14;

    private static final DateTimeFormatter OFFSET = DateTimeFormatter.ofPattern("xx");

    private final DocServer server;

    private ReservationRoutes(DocServer server) {
        this.server = server;
    }

    static void register(DocServer server) {
        ReservationRoutes routes = new ReservationRoutes(server);
        server.get("location/reservation_dates", r -> routes.dates(r.param("location_id")));
        server.get("location/reservations", r -> routes.locationReservations(r.param("location_id"), r.param("date")));
        server.post("reservations", routes::create);
        server.route("DELETE", "reservations", r -> routes.delete(r.param("customer_id"), r.param("reservation_id")));
        server.get("customer/reservations", r -> routes.customerReservations(r.param("customer_id")));
    }

    // Locations, sites and time

    private ZoneOffset zone(JsonObject location) {
        JsonObject site = server.site(location.get("site_id").getAsString());
        return site == null ? ZoneOffset.UTC : CampusRoutes.zoneOf(site);
    }

    private LocalDateTime now(JsonObject location) {
        return LocalDateTime.ofInstant(server.now(), zone(location));
    }

    private static Integer number(JsonObject o, String key) {
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsInt() : null;
    }

    private static String name(JsonObject location) {
        return location.get("name").getAsString();
    }

    /** "5:00pm", as the group dialog reads a group's start and end. */
    private static String clock(LocalTime t) {
        return CampusRoutes.clock(LocalDate.EPOCH.atTime(t));
    }

    /** "5:05p", as the app writes a reservation time. */
    private static String shortClock(int hour, int minute) {
        return String.format(Locale.US, "%d:%02d%s", hour % 12 == 0 ? 12 : hour % 12, minute, hour < 12 ? "a" : "p");
    }

    // Slots

    /** A period in which a location takes reservations on one day: a group's name, or "" for its opening hours. */
    private static class Period {
        final String name;
        final LocalDateTime start, end;

        Period(String name, LocalDateTime start, LocalDateTime end) {
            this.name = name;
            this.start = start;
            this.end = end;
        }
    }

    /**
     * The periods of a date: for a location that uses reservation hours, its "reservation"
     * schedules that cover the date, by start; otherwise its opening hours that start on the date.
     * None on a day a "closed" schedule covers.
     */
    private List<Period> periods(JsonObject location, LocalDate date) {
        ZoneOffset zone = zone(location);
        List<Period> out = new ArrayList<>();
        if (CampusRoutes.closure(location, date, zone) != null) return out;
        if (DocServer.flag(location, "use_reservation_hours")) {
            if (location.has("schedules")) {
                for (JsonElement e : location.getAsJsonArray("schedules")) {
                    JsonObject s = e.getAsJsonObject();
                    if (!s.get("type").getAsString().equals("reservation") || !CampusRoutes.coversDate(s, date, zone)) continue;
                    LocalDateTime start = date.atTime(number(s, "start_hour"), number(s, "start_minutes"));
                    LocalDateTime end = date.atStartOfDay().plusHours(number(s, "end_hour")).plusMinutes(number(s, "end_minutes"));
                    if (DocServer.flag(s, "open_late")) end = end.plusDays(1);
                    out.add(new Period(s.has("name") && !s.get("name").isJsonNull() ? s.get("name").getAsString() : "", start, end));
                }
            }
            out.sort(Comparator.comparing((Period p) -> p.start));
        } else {
            for (LocalDateTime[] o : CampusRoutes.openings(location, date, date, zone)) {
                if (o[0].toLocalDate().equals(date)) out.add(new Period("", o[0], o[1]));
            }
        }
        return out;
    }

    /**
     * The slots of a period, every reservation_interval minutes from the top of its first hour
     * until it ends; those before it opens are marked beforeOpen. Each counts the places left.
     */
    private JsonArray slots(JsonObject location, Period period) {
        JsonArray out = new JsonArray();
        Integer interval = number(location, "reservation_interval");
        if (interval == null || interval <= 0) return out;
        for (LocalDateTime t = period.start.withMinute(0); t.isBefore(period.end); t = t.plusMinutes(interval)) {
            JsonObject slot = new JsonObject();
            slot.addProperty("hour", t.getHour());
            slot.addProperty("minutes", t.getMinute());
            slot.addProperty("count", placesLeft(location, t));
            slot.addProperty("beforeOpen", t.isBefore(period.start));
            out.add(slot);
        }
        return out;
    }

    /** The period of a date whose slots include this time (not before it opens), or null. */
    private Period periodOf(JsonObject location, LocalDateTime time) {
        Integer interval = number(location, "reservation_interval");
        if (interval == null || interval <= 0) return null;
        for (Period p : periods(location, time.toLocalDate())) {
            for (LocalDateTime t = p.start.withMinute(0); t.isBefore(p.end); t = t.plusMinutes(interval)) {
                if (t.equals(time) && !t.isBefore(p.start)) return p;
            }
        }
        return null;
    }

    private int placesLeft(JsonObject location, LocalDateTime time) {
        int capacity = number(location, "reservation_capacity") == null ? 0 : number(location, "reservation_capacity");
        int taken = 0;
        for (JsonObject r : reservations()) {
            if (r.get("location_id").getAsString().equals(location.get("id").getAsString()) && timeOf(r).equals(time)) taken += 1 + friends(r);
        }
        return capacity - taken;
    }

    // Dates

    /** The days from today on, up to reservation_days_ahead, on which the location has a slot. */
    private List<LocalDate> reservationDates(JsonObject location) {
        List<LocalDate> out = new ArrayList<>();
        if (!DocServer.flag(location, "use_reservations")) return out;
        Integer ahead = number(location, "reservation_days_ahead");
        LocalDate today = now(location).toLocalDate();
        for (LocalDate d = today; !d.isAfter(today.plusDays(ahead == null ? DAYS_AHEAD : ahead)); d = d.plusDays(1)) {
            for (Period p : periods(location, d)) {
                if (slots(location, p).size() > 0) {
                    out.add(d);
                    break;
                }
            }
        }
        return out;
    }

    private JsonObject dates(String locationId) {
        JsonObject location = locationId == null ? null : server.location(locationId);
        if (location == null) return server.error("No location with id " + locationId);
        if (!DocServer.flag(location, "use_reservations")) return server.error(name(location) + " does not take reservations.");
        JsonArray out = new JsonArray();
        for (LocalDate d : reservationDates(location)) out.add(d.toString());
        return server.obj("status", "success", "dates", out);
    }

    /**
     * With a date: its groups (a location that uses reservation hours) or its time slots. Without
     * one: the location's reservations from today on.
     */
    private JsonObject locationReservations(String locationId, String date) {
        JsonObject location = locationId == null ? null : server.location(locationId);
        if (location == null) return server.error("No location with id " + locationId);
        if (date == null || date.isEmpty()) {
            JsonArray out = new JsonArray();
            LocalDate today = now(location).toLocalDate();
            for (JsonObject r : reservations()) {
                if (r.get("location_id").getAsString().equals(locationId) && !dateOf(r).isBefore(today)) out.add(shown(r));
            }
            return server.obj("status", "success", "reservations", out);
        }
        LocalDate day;
        try {
            day = LocalDate.parse(date);
        } catch (DateTimeParseException e) {
            return server.error("Not a date: " + date);
        }
        JsonArray times = new JsonArray();
        for (Period p : periods(location, day)) {
            if (DocServer.flag(location, "use_reservation_hours")) {
                times.add(server.obj("name", p.name, "start", clock(p.start.toLocalTime()), "end", clock(p.end.toLocalTime()), "times", slots(location, p)));
            } else {
                times.addAll(slots(location, p));
            }
        }
        return server.obj("status", "success", "times", times);
    }

    // Reservations

    /** The reservations kept, seed entries with "days_ahead" given their date. */
    private List<JsonObject> reservations() {
        if (!server.data.has("reservations")) server.data.add("reservations", new JsonArray());
        return server.list(server.data, "reservations");
    }

    private LocalDate dateOf(JsonObject r) {
        if (!r.has("date") || r.get("date").isJsonNull()) {
            JsonObject location = server.location(r.get("location_id").getAsString());
            LocalDate today = location == null ? LocalDate.ofInstant(server.now(), ZoneOffset.UTC) : now(location).toLocalDate();
            r.addProperty("date", today.plusDays(r.get("days_ahead").getAsInt()).toString());
            r.remove("days_ahead");
        }
        return LocalDate.parse(r.get("date").getAsString());
    }

    private LocalDateTime timeOf(JsonObject r) {
        return dateOf(r).atTime(r.get("hour").getAsInt(), r.get("minute").getAsInt());
    }

    private static int friends(JsonObject r) {
        return r.has("friends") && !r.get("friends").isJsonNull() ? r.get("friends").getAsInt() : 0;
    }

    /** A reservation as the app's Reservation model reads it: strings, the date at the site's midnight. */
    private JsonObject shown(JsonObject r) {
        JsonObject location = server.location(r.get("location_id").getAsString());
        ZoneOffset zone = location == null ? ZoneOffset.UTC : zone(location);
        JsonObject out = new JsonObject();
        out.addProperty("id", r.get("id").getAsString());
        out.addProperty("customer_id", r.get("customer_id").getAsString());
        out.addProperty("location_id", r.get("location_id").getAsString());
        out.addProperty("location_name", location == null ? "" : name(location));
        out.addProperty("location_reservation_notes", location == null || !location.has("reservation_notes") || location.get("reservation_notes").isJsonNull()
                ? "" : location.get("reservation_notes").getAsString());
        out.addProperty("date", dateOf(r) + "T00:00:00.000" + OFFSET.format(zone));
        out.addProperty("hour", String.valueOf(r.get("hour").getAsInt()));
        out.addProperty("minute", String.valueOf(r.get("minute").getAsInt()));
        out.addProperty("friends", String.valueOf(friends(r)));
        out.addProperty("created_at", r.has("created_at") ? r.get("created_at").getAsString() : "");
        return out;
    }

    private boolean customerExists(String id) {
        for (JsonObject c : server.list(server.data, "customers")) if (c.get("id").getAsString().equals(id)) return true;
        return false;
    }

    private JsonObject customerReservations(String customerId) {
        if (customerId == null || !customerExists(customerId)) return server.error("No customer with id " + customerId);
        List<JsonObject> own = new ArrayList<>();
        for (JsonObject r : reservations()) if (r.get("customer_id").getAsString().equals(customerId)) own.add(r);
        own.sort(Comparator.comparing(this::timeOf));
        JsonArray out = new JsonArray();
        for (JsonObject r : own) out.add(shown(r));
        return server.obj("status", "success", "reservations", out);
    }

    /**
     * Records a reservation, or refuses it: a day or time the location does not take, a same-day
     * booking where not allowed or past the cutoff, too little lead time, more guests than allowed,
     * a slot without enough places left, or the customer's limits (reservation_max_visits in the
     * day, or in the group for a location with reservation hours; max_future_reservations from
     * today on).
     */
    private JsonObject create(DocServer.Request request) {
        String customerId = request.param("customer_id"), locationId = request.param("location_id");
        if (customerId == null || !customerExists(customerId)) return server.error("No customer with id " + customerId);
        JsonObject location = locationId == null ? null : server.location(locationId);
        if (location == null) return server.error("No location with id " + locationId);
        if (!DocServer.flag(location, "use_reservations")) return server.error(name(location) + " does not take reservations.");
        LocalDateTime time;
        int friends;
        try {
            time = LocalDate.parse(request.param("date")).atTime(Integer.parseInt(request.param("hour")), Integer.parseInt(request.param("minute")));
            friends = request.param("friends") == null ? 0 : Integer.parseInt(request.param("friends"));
        } catch (RuntimeException e) {
            return server.error("A reservation needs a date, an hour, a minute and a number of guests.");
        }
        LocalDate day = time.toLocalDate();
        String at = shortClock(time.getHour(), time.getMinute());
        if (!reservationDates(location).contains(day)) return server.error(String.format("%s does not take reservations on %s.", name(location), day));
        Period period = periodOf(location, time);
        if (period == null) return server.error(String.format("%s does not take reservations at %s on %s.", name(location), at, day));

        LocalDateTime now = now(location);
        if (day.equals(now.toLocalDate())) {
            if (!DocServer.flag(location, "same_day_reservations")) return server.error(String.format("Sorry, you can't make same day reservations at %s.", name(location)));
            String cutoff = location.has("reservation_cutoff") && !location.get("reservation_cutoff").isJsonNull() ? location.get("reservation_cutoff").getAsString() : null;
            if (DocServer.flag(location, "use_reservation_cutoff") && cutoff != null && !now.toLocalTime().isBefore(cutoffTime(cutoff))) {
                return server.error(String.format("Sorry, same day reservations at %s must be made before %s.", name(location), cutoff));
            }
        }
        Integer lead = number(location, "reservation_lead_time");
        if (time.isBefore(now.plusHours(lead == null ? 0 : lead))) {
            return server.error(lead == null || lead == 0 ? String.format("%s on %s has passed.", at, day)
                    : String.format("Sorry, you must make a reservation at %s at least %s hours in advance.", name(location), lead));
        }
        int guestLimit = DocServer.flag(location, "allow_guest_friends") && number(location, "guest_friend_limit") != null ? number(location, "guest_friend_limit") : 0;
        if (friends < 0 || friends > guestLimit) {
            return server.error(guestLimit == 0 ? String.format("%s does not take guests on a reservation.", name(location))
                    : String.format("%s allows up to %s guest%s on a reservation.", name(location), guestLimit, guestLimit == 1 ? "" : "s"));
        }
        int left = placesLeft(location, time);
        if (left < 1 + friends) {
            return server.error(left <= 0 ? String.format("Sorry, %s on %s is full.", at, day)
                    : String.format("Sorry, only %s place%s left at %s on %s.", left, left == 1 ? " is" : "s are", at, day));
        }

        Integer maxVisits = number(location, "reservation_max_visits");
        Integer maxFuture = number(location, "max_future_reservations");
        int visits = 0, future = 0;
        for (JsonObject r : reservations()) {
            if (!r.get("customer_id").getAsString().equals(customerId) || !r.get("location_id").getAsString().equals(locationId)) continue;
            LocalDateTime t = timeOf(r);
            if (!t.toLocalDate().isBefore(now.toLocalDate())) future++;
            if (t.toLocalDate().equals(day) && (period.name.isEmpty() || period.name.equals(nameOf(periodOf(location, t))))) visits++;
        }
        if (DocServer.flag(location, "limit_reservation_visits") && maxVisits != null && visits >= maxVisits) {
            return server.error(String.format("You've already reserved for %s. There is a limit of %s reservation%s.",
                    period.name.isEmpty() ? "that day" : period.name, maxVisits, maxVisits == 1 ? "" : "s"));
        }
        if (maxFuture != null && future >= maxFuture) {
            return server.error(String.format("You already have %s upcoming reservation%s at %s, the most it allows.", future, future == 1 ? "" : "s", name(location)));
        }

        JsonObject record = new JsonObject();
        record.addProperty("id", "res-" + UUID.randomUUID().toString().substring(0, 8));
        record.addProperty("customer_id", customerId);
        record.addProperty("location_id", locationId);
        record.addProperty("date", day.toString());
        record.addProperty("hour", time.getHour());
        record.addProperty("minute", time.getMinute());
        record.addProperty("friends", friends);
        record.addProperty("created_at", server.now().toString());
        server.data.getAsJsonArray("reservations").add(record);
        return server.obj("status", "success", "msg", String.format("Your reservation at %s for %s on %s is confirmed.", name(location), at, day), "id", record.get("id"));
    }

    private static String nameOf(Period p) {
        return p == null ? null : p.name;
    }

    /** A cutoff as locations write it, "3:30p": its time of day. */
    static LocalTime cutoffTime(String cutoff) {
        String t = cutoff.trim().toLowerCase(Locale.US);
        boolean pm = t.endsWith("p") || t.endsWith("pm");
        String[] hm = t.replaceAll("[apm]", "").split(":");
        int hour = Integer.parseInt(hm[0].trim()) % 12 + (pm ? 12 : 0);
        return LocalTime.of(hour, hm.length > 1 ? Integer.parseInt(hm[1].trim()) : 0);
    }

    private JsonObject delete(String customerId, String reservationId) {
        List<JsonObject> kept = reservations();
        JsonArray out = new JsonArray();
        boolean removed = false;
        for (JsonObject r : kept) {
            if (!removed && r.get("id").getAsString().equals(reservationId) && r.get("customer_id").getAsString().equals(customerId)) {
                removed = true;
            } else {
                out.add(r);
            }
        }
        if (!removed) return server.error("No reservation " + reservationId + " for this customer.");
        server.data.add("reservations", out);
        return server.obj("status", "success", "msg", "Your reservation has been cancelled.");
    }
}
