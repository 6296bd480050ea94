package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Instant;
import java.time.OffsetDateTime;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A site's events and special offers (the active ones that have not ended, soonest first), its
 * active staff with their portraits (files/staff/{file}, from seed/files/staff), and the feedback
 * form: feedback/submit is multipart; each part's name and value, and the photo part "the_file"'s
 * file name, type and size, are checked and kept in data "feedback". Seed: seed/events.json
 * ("events", "special_offers"), seed/staff.json ("staff"). Now is the clock's, or data "now" (an
 * ISO-8601 instant) when a test sets one.
 */
public class EventRoutes {
    /** The fields the feedback form must send, each with the message that refuses it when empty. */
    private static final String[][] FEEDBACK_REQUIRED = {
        {"first_name", "Please enter your first name."},
        {"last_name", "Please enter your last name."},
        {"email", "Please enter your email address."},
        {"location", "Please select your location."},
        {"customer_type", "Please select your customer type."},
        {"customer_residence", "Please select your residence type."},
        {"comments", "Please enter your comments."},
    };
    private static final Pattern EMAIL = Pattern.compile("^[^@\\s]+@[^@\\s]+\\.[^@\\s]+$");
    private static final Pattern BOUNDARY = Pattern.compile("boundary=\"?([^\";]+)\"?");
    private static final Pattern DISPOSITION_PARAM = Pattern.compile(";\\s*(name|filename)=\"([^\"]*)\"");
    /** Largest photo the form takes. */
    static final int MAX_PHOTO_BYTES = 10 * 1024 * 1024;

    private final DocServer server;

    private EventRoutes(DocServer server) {
        this.server = server;
    }

    static void register(DocServer server) {
        EventRoutes routes = new EventRoutes(server);
        server.get("events/public_list", r -> routes.current("events", r.param("site_id")));
        server.get("special_offers/public_list", r -> routes.current("special_offers", r.param("site_id")));
        server.get("staff/active_list", r -> routes.staff(r.param("site_id")));
        server.get("files/staff/{file}", r -> file("staff", DocServer.pathPiece(r, 2)));
        server.post("feedback/submit", routes::submitFeedback);
    }

    private static Instant instant(JsonObject o, String key) {
        return OffsetDateTime.parse(o.get(key).getAsString(), CampusRoutes.SCHEDULE_TIME).toInstant();
    }

    /** The site's entries of a list that are active and not yet over, soonest first, without their site_id. */
    private JsonObject current(String key, String siteId) {
        if (siteId == null || server.site(siteId) == null) return server.error("No site with id " + siteId);
        Instant now = server.now();
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject o : server.list(server.data, key)) {
            if (!o.get("site_id").getAsString().equals(siteId) || !o.get("active").getAsBoolean()) continue;
            if (!instant(o, "end").isAfter(now)) continue;
            JsonObject copy = o.deepCopy();
            copy.remove("site_id");
            out.add(copy);
        }
        out.sort(Comparator.comparing((JsonObject o) -> instant(o, "start")));
        JsonArray list = new JsonArray();
        out.forEach(list::add);
        return server.obj("status", "success", key, list);
    }

    private JsonObject staff(String siteId) {
        if (siteId == null || server.site(siteId) == null) return server.error("No site with id " + siteId);
        JsonArray out = new JsonArray();
        for (JsonObject s : server.list(server.data, "staff")) {
            if (!s.get("site_id").getAsString().equals(siteId) || !s.get("active").getAsBoolean()) continue;
            JsonObject copy = s.deepCopy();
            copy.remove("site_id");
            out.add(copy);
        }
        return server.obj("status", "success", "staff", out);
    }

    /** A file of seed/files/{folder}, as its bytes, or a 404. */
    static Object file(String folder, String name) {
        File file = new File(new File(DocServer.seedDir(), "files/" + folder), name);
        if (name.startsWith(".") || !file.isFile()) return new DocServer.Reply(404, errorOf("No file " + folder + "/" + name));
        try {
            return Files.readAllBytes(file.toPath());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private static JsonObject errorOf(String message) {
        JsonObject o = new JsonObject();
        o.addProperty("status", "error");
        o.addProperty("msg", message);
        return o;
    }

    // Feedback

    /** One part of a multipart body: its name, its file name (null for a plain field), type and bytes. */
    static class Part {
        String name, filename, type;
        byte[] content;

        String text() {
            return new String(content, StandardCharsets.UTF_8);
        }
    }

    /** The parts of a multipart/form-data body, the boundary taken from its Content-Type. */
    static List<Part> parts(String contentType, byte[] body) {
        Matcher m = contentType == null ? null : BOUNDARY.matcher(contentType);
        if (m == null || !contentType.startsWith("multipart/") || !m.find()) throw new IllegalArgumentException("Not a multipart body");
        byte[] delimiter = ("--" + m.group(1)).getBytes(StandardCharsets.ISO_8859_1);
        byte[] headerEnd = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
        List<Part> parts = new ArrayList<>();
        int at = indexOf(body, delimiter, 0);
        if (at < 0) throw new IllegalArgumentException("No part in the multipart body");
        while (true) {
            int start = at + delimiter.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') break; // the closing delimiter
            start += 2; // the CRLF after the delimiter
            int next = indexOf(body, delimiter, start);
            if (next < 0) throw new IllegalArgumentException("The multipart body is not closed");
            int headersEnd = indexOf(body, headerEnd, start);
            if (headersEnd < 0 || headersEnd > next) throw new IllegalArgumentException("A part has no headers");
            Part part = new Part();
            for (String line : new String(body, start, headersEnd - start, StandardCharsets.UTF_8).split("\r\n")) {
                int colon = line.indexOf(':');
                if (colon < 0) continue;
                String header = line.substring(0, colon).trim(), value = line.substring(colon + 1).trim();
                if (header.equalsIgnoreCase("Content-Type")) part.type = value;
                if (header.equalsIgnoreCase("Content-Disposition")) {
                    Matcher p = DISPOSITION_PARAM.matcher(value);
                    while (p.find()) {
                        if (p.group(1).equals("name")) part.name = p.group(2);
                        else part.filename = p.group(2);
                    }
                }
            }
            int contentStart = headersEnd + headerEnd.length, contentEnd = next - 2; // less the CRLF before the delimiter
            part.content = java.util.Arrays.copyOfRange(body, contentStart, Math.max(contentStart, contentEnd));
            parts.add(part);
            at = next;
        }
        return parts;
    }

    private static int indexOf(byte[] hay, byte[] needle, int from) {
        outer:
        for (int i = from; i <= hay.length - needle.length; i++) {
            for (int j = 0; j < needle.length; j++) if (hay[i + j] != needle[j]) continue outer;
            return i;
        }
        return -1;
    }

    /**
     * Keeps a feedback form in data "feedback": the site's, with every required field and a
     * well-formed email address; the photo, when sent, an image of at most {@link #MAX_PHOTO_BYTES}.
     */
    private JsonObject submitFeedback(DocServer.Request r) {
        List<Part> parts;
        try {
            parts = parts(r.type, r.bytes);
        } catch (IllegalArgumentException e) {
            return server.error(e.getMessage());
        }
        Map<String, String> fields = new LinkedHashMap<>();
        Part photo = null;
        for (Part p : parts) {
            if ("the_file".equals(p.name)) photo = p;
            else if (p.name != null) fields.put(p.name, p.text().trim());
        }
        JsonObject site = server.site(fields.getOrDefault("site_id", ""));
        if (site == null) return server.error("No site with id " + fields.get("site_id"));
        for (String[] required : FEEDBACK_REQUIRED) {
            if (fields.getOrDefault(required[0], "").isEmpty()) return server.error(required[1]);
        }
        if (!EMAIL.matcher(fields.get("email")).matches()) return server.error("Please enter a valid email address.");
        if (photo != null) {
            if (photo.content.length == 0) return server.error("The attached photo is empty.");
            if (photo.content.length > MAX_PHOTO_BYTES) return server.error("The attached photo is larger than 10 MB.");
            if (photo.type != null && !photo.type.isEmpty() && !photo.type.startsWith("image/")) return server.error("The attachment is not a photo.");
        }

        JsonObject record = new JsonObject();
        if (!server.data.has("feedback")) server.data.add("feedback", new JsonArray());
        JsonArray kept = server.data.getAsJsonArray("feedback");
        record.addProperty("id", "feedback-" + (kept.size() + 1));
        for (Map.Entry<String, String> f : fields.entrySet()) record.addProperty(f.getKey(), f.getValue());
        if (photo == null) {
            record.add("photo", null);
        } else {
            JsonObject p = new JsonObject();
            p.addProperty("filename", photo.filename);
            p.addProperty("content_type", photo.type);
            p.addProperty("size", photo.content.length);
            record.add("photo", p);
        }
        record.addProperty("received_at", server.now().toString());
        kept.add(record);
        return server.obj("status", "success", "msg", "Thank you, " + fields.get("first_name") + ". Your feedback has been sent to the "
                + site.get("name").getAsString() + " dining team.");
    }
}
