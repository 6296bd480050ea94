package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * The Rockbot API's replacement, under rockbot/v3/ (R.string.ROCKBOT_API): a venue is found by its
 * api key, a location's rockbot_id. kiosk/get_now_playing gives its status, the song playing and the
 * queue (most liked first: up votes less down votes, then the order requested); kiosk/add_up_vote
 * and add_down_vote count a vote for the song "pick" (the one playing or a queued one) in data
 * "rockbot_venues" and answer as get_now_playing does. An unknown key is refused with a 401, a vote
 * at an offline venue with a 409, a vote for a song that is neither playing nor queued with a 404,
 * as the app reads a refusal from the HTTP status. Artwork: rockbot/v3/artwork/{file}, from
 * seed/files/artwork. Seed: seed/rockbot.json.
 */
public class RockbotRoutes {
    static final String PREFIX = "rockbot/v3/";

    private final DocServer server;

    private RockbotRoutes(DocServer server) {
        this.server = server;
    }

    static void register(DocServer server) {
        RockbotRoutes routes = new RockbotRoutes(server);
        server.get(PREFIX + "kiosk/get_now_playing", r -> routes.nowPlaying(r.param("api_key")));
        server.post(PREFIX + "kiosk/add_up_vote", r -> routes.vote(r.param("api_key"), r.param("pick"), "iUpVotes"));
        server.post(PREFIX + "kiosk/add_down_vote", r -> routes.vote(r.param("api_key"), r.param("pick"), "iDownVotes"));
        server.get(PREFIX + "artwork/{file}", r -> EventRoutes.file("artwork", DocServer.pathPiece(r, 3)));
    }

    private JsonObject venue(String apiKey) {
        for (JsonObject v : server.list(server.data, "rockbot_venues")) if (v.get("api_key").getAsString().equals(apiKey)) return v;
        return null;
    }

    private static boolean online(JsonObject venue) {
        return venue.get("iStatus").getAsString().equals("online");
    }

    private Object nowPlaying(String apiKey) {
        JsonObject venue = apiKey == null ? null : venue(apiKey);
        if (venue == null) return new DocServer.Reply(401, server.error("Invalid API key"));
        return answer(venue);
    }

    /** The venue as the app reads it: aData with iStatus, aNowPlaying and aQueue (empty when offline). */
    private JsonObject answer(JsonObject venue) {
        JsonObject data = new JsonObject();
        data.add("iStatus", venue.get("iStatus"));
        JsonArray queue = new JsonArray();
        if (online(venue)) {
            data.add("aNowPlaying", song(venue.getAsJsonObject("now_playing")));
            List<JsonObject> songs = server.list(venue, "queue");
            List<JsonObject> ordered = new ArrayList<>(songs);
            ordered.sort(Comparator.comparingInt((JsonObject s) -> -(s.get("iUpVotes").getAsInt() - s.get("iDownVotes").getAsInt())));
            for (JsonObject s : ordered) queue.add(song(s));
        } else {
            data.add("aNowPlaying", null);
        }
        data.add("aQueue", queue);
        return server.obj("aData", data);
    }

    /** A song with its artwork's full address on this server. */
    private JsonObject song(JsonObject seed) {
        JsonObject song = seed.deepCopy();
        song.addProperty("sArtwork", "http://127.0.0.1:" + server.port + "/" + PREFIX + "artwork/" + seed.get("sArtwork").getAsString());
        return song;
    }

    private Object vote(String apiKey, String pick, String count) {
        JsonObject venue = apiKey == null ? null : venue(apiKey);
        if (venue == null) return new DocServer.Reply(401, server.error("Invalid API key"));
        if (!online(venue)) return new DocServer.Reply(409, server.error("The venue is offline"));
        JsonObject song = null;
        List<JsonObject> songs = new ArrayList<>(server.list(venue, "queue"));
        JsonElement playing = venue.get("now_playing");
        if (playing != null && playing.isJsonObject()) songs.add(0, playing.getAsJsonObject());
        for (JsonObject s : songs) if (s.get("idPick").getAsString().equals(pick)) song = s;
        if (song == null) return new DocServer.Reply(404, server.error("No song " + pick + " is playing or queued"));
        song.addProperty(count, song.get(count).getAsInt() + 1);
        return answer(venue);
    }
}
