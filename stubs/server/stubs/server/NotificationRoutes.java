package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import java.util.Arrays;
import java.util.List;

/**
 * The notification events the app reports: "received" when a geofence notification is shown,
 * "click" when the user opens the app from it. Each event is kept in data "notification_events"
 * with what the app sent. A custom notification's id must be one of the site's notifications
 * (seed/notifications.json); an allergen alert ("allergen_card") names the location it was raised
 * for, which must be one of the site's locations.
 */
public class NotificationRoutes {
    /** The events the service counts. */
    static final List<String> EVENTS = Arrays.asList("received", "click");

    private final DocServer server;

    private NotificationRoutes(DocServer server) {
        this.server = server;
    }

    static void register(DocServer server) {
        NotificationRoutes routes = new NotificationRoutes(server);
        server.post("notifications/notification_event", routes::event);
    }

    private JsonObject event(DocServer.Request r) {
        String siteId = r.param("site_id"), notificationId = r.param("notification_id"), type = r.param("type"), event = r.param("event");
        if (siteId == null || server.site(siteId) == null) return server.error("No site with id " + siteId);
        if (event == null || !EVENTS.contains(event)) return server.error("Unknown notification event " + event);
        if (type == null || type.isEmpty()) return server.error("Missing notification type");
        if (type.equals("allergen_card")) {
            if (!belongsToSite("locations", notificationId, siteId)) return server.error("No location with id " + notificationId + " at this site");
        } else {
            JsonObject notification = null;
            for (JsonObject n : server.list(server.data, "notifications")) {
                if (n.get("id").getAsString().equals(notificationId) && n.get("site_id").getAsString().equals(siteId)) notification = n;
            }
            if (notification == null) return server.error("No notification with id " + notificationId + " at this site");
            if (!notification.get("type").getAsString().equals(type)) return server.error("Notification " + notificationId + " is not of type " + type);
        }
        if (!server.data.has("notification_events")) server.data.add("notification_events", new JsonArray());
        JsonObject record = new JsonObject();
        for (String key : new String[] {"site_id", "notification_id", "type", "event", "message", "token", "platform", "app_version", "os_version"}) {
            record.addProperty(key, r.param(key));
        }
        record.addProperty("lat", parseOrNull(r.param("lat")));
        record.addProperty("lon", parseOrNull(r.param("lon")));
        String customerId = r.param("customer_id");
        record.addProperty("customer_id", customerId == null || customerId.isEmpty() ? null : customerId);
        record.addProperty("created_at", java.time.Instant.now().toString());
        server.data.getAsJsonArray("notification_events").add(record);
        return server.obj("status", "success");
    }

    private boolean belongsToSite(String key, String id, String siteId) {
        for (JsonObject o : server.list(server.data, key)) {
            if (o.get("id").getAsString().equals(id) && o.get("site_id").getAsString().equals(siteId)) return true;
        }
        return false;
    }

    private static Double parseOrNull(String number) {
        try {
            return number == null ? null : Double.valueOf(number);
        } catch (NumberFormatException e) {
            return null;
        }
    }
}
