/*
 * Tests the Now playing screen reached from the More drawer: picking a location in a spinner, then
 * reading and voting on its current song and queue. The helpers check what reached the server by
 * reading its rockbot_venues data and its request log, and votes are confirmed by polling until a
 * venue counter changes. The second test also pauses and resumes the activity, and edits venue
 * data so a vote goes to a song that has ended.
 */
package com.talnovel.dineoncampus.rockbot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.talnovel.dineoncampus.AppDriver;
import com.talnovel.dineoncampus.R;
import com.talnovel.dineoncampus.main.MainActivity;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import stubs.server.DocServer;

/** More -> Now playing: a location's song and queue, votes. */
@RunWith(RobolectricTestRunner.class)
public class NowPlayingTest {
    private AppDriver app;
    private DocServer server;

    @Before
    public void start() {
        server = DocServer.fresh();
        app = new AppDriver();
    }

    private void openNowPlaying() {
        app.launch().pickSchool("Northfield");
        // The drawer is opened only after the home screen shows Burton Dining Hall.
        assertTrue(app.until(() -> app.screenText().contains("Burton Dining Hall")));
        app.tab(R.id.buy_navigation_more).click(R.id.moreMusic);
    }

    /** Picks the location in the spinner (none when null) and taps Submit. */
    private void choose(String location) {
        Spinner spinner = app.current.findViewById(R.id.lp_location);
        // With a null location the loop does not run and the spinner keeps its default item; with
        // no matching item the default stays, and with several matches the last one wins.
        for (int i = 0; location != null && i < spinner.getCount(); i++) {
            if (spinner.getItemAtPosition(i).toString().equals(location)) spinner.setSelection(i);
        }
        // Lets the selection settle before Submit reads it.
        app.settle();
        app.click(R.id.lp_btnSubmit);
    }

    private JsonObject venue(String apiKey) {
        for (com.google.gson.JsonElement v : server.data.getAsJsonArray("rockbot_venues")) {
            // Scans the venues for the API key and throws AssertionError naming the key when none
            // matches.
            if (v.getAsJsonObject().get("api_key").getAsString().equals(apiKey)) return v.getAsJsonObject();
        }
        throw new AssertionError(apiKey);
    }

    private long rockbotRequests(String call) {
        // Counts every request to that kiosk call, repeats included, so a resent vote raises the
        // count.
        return server.requests.stream().filter(r -> r.path.equals("rockbot/v3/kiosk/" + call)).count();
    }

    private String text(int id) {
        return ((TextView) app.current.findViewById(id)).getText().toString();
    }

    /** The songs of the queue, top to bottom, scrolling through it as a user would. */
    private List<String> queue() {
        // RecyclerView binds only rows near the visible area, so each position is scrolled to and
        // waited for before its title is read.
        RecyclerView list = app.current.findViewById(R.id.list);
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            int at = i;
            list.scrollToPosition(at);
            // If the holder never appears, the next line fails with a NullPointerException.
            app.until(() -> list.findViewHolderForAdapterPosition(at) != null);
            out.add(((TextView) list.findViewHolderForAdapterPosition(at).itemView.findViewById(R.id.sqi_title)).getText().toString());
        }
        return out;
    }

    private void back() {
        app.current.onBackPressed();
        app.settle();
    }

    @Test
    public void aLocationsSongAndQueueAreShownAndAVoteIsCountedAndKept() {
        openNowPlaying();
        choose("East Hall Commons");
        assertTrue(app.until(() -> app.screenText().contains("Golden Hour")));
        assertEquals("The Lakeside Four", text(R.id.s_artist));

        app.click(R.id.s_btnUpvote);
        // The server's up vote counter for the current song reaching 5 shows the vote arrived.
        assertTrue(app.until(() -> venue("rb-easthall-01").getAsJsonObject("now_playing").get("iUpVotes").getAsInt() == 5));

        app.click(R.id.s_btnUpNext);
        assertTrue(app.until(() -> app.screenText().contains("Dreams in Blue")));
        assertEquals(Arrays.asList("Dreams in Blue", "September Rain", "Harvest Moon Waltz"), queue()); // most liked first

        // A queued song opens on a tap, and its vote is counted.
        RecyclerView list = app.current.findViewById(R.id.list);
        // Position 1 is September Rain, per the queue just read; its detail shows Mara Quinn.
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        app.settle();
        assertEquals("Mara Quinn", text(R.id.s_artist));
        app.click(R.id.s_btnUpvote);
        // The server's first queue entry reaching 3 up votes shows the queued song's vote arrived.
        assertTrue(app.until(() -> venue("rb-easthall-01").getAsJsonArray("queue").get(0).getAsJsonObject().get("iUpVotes").getAsInt() == 3));

        // Three backs return to the location picker, where choose runs again.
        back();
        back();
        back();
        choose("East Hall Commons");
        assertTrue(app.until(() -> app.screenText().contains("Golden Hour")));
        app.click(R.id.s_btnUpvote); // already counted: not sent again
        assertEquals(2, rockbotRequests("add_up_vote")); // Golden Hour's and September Rain's
        app.click(R.id.s_btnDownvote);
        assertTrue(app.until(() -> venue("rb-easthall-01").getAsJsonObject("now_playing").get("iDownVotes").getAsInt() == 2));
    }

    @Test
    public void noLocationAnOfflineVenueAndAVoteForASongThatEndedEachShowTheirMessage() {
        openNowPlaying();
        choose(null);
        // Nothing is requested from the server when no location is picked.
        assertTrue(app.until(() -> app.screenText().contains("Please select a location")));
        assertEquals(0, rockbotRequests("get_now_playing"));

        choose("Sayles Café");
        assertTrue(app.until(() -> app.screenText().contains("This service is currently offline at Sayles Café.")));

        // A venue that answers while the app is away opens nothing, and the loader goes.
        app.controller.pause();
        choose("East Hall Commons");
        app.controller.resume();
        // The answer that came while paused leaves the loader hidden.
        assertEquals(View.GONE, app.current.findViewById(R.id.loader).getVisibility());

        choose("East Hall Commons");
        assertTrue(app.until(() -> app.screenText().contains("Golden Hour")));
        JsonObject venue = venue("rb-easthall-01");
        JsonArray queue = venue.getAsJsonArray("queue");
        venue.add("now_playing", queue.remove(0)); // the song ended: the next one plays
        app.click(R.id.s_btnUpvote);
        // The vote is refused because now_playing no longer matches the song on screen; the app
        // stays on the song fragment, as checked next.
        assertTrue(app.until(() -> app.screenText().contains("Your vote could not be counted. Please try again.")));
        assertTrue(((MainActivity) app.current).getNavigation().getCurrentFragment() instanceof RockbotSongFragment);

        // A vote that could not be counted is not kept: tapped again, it is sent again.
        View up = app.current.findViewById(R.id.s_btnUpvote);
        View down = app.current.findViewById(R.id.s_btnDownvote);
        app.click(R.id.s_btnUpvote);
        // Waits for the second up vote request and for the button to show again.
        assertTrue(app.until(() -> rockbotRequests("add_up_vote") == 2 && up.getVisibility() == View.VISIBLE));
        app.click(R.id.s_btnDownvote);
        assertTrue(app.until(() -> rockbotRequests("add_down_vote") == 1 && down.getVisibility() == View.VISIBLE));
        app.click(R.id.s_btnDownvote);
        // The down vote is not kept either, so a second tap sends a second request.
        assertTrue(app.until(() -> rockbotRequests("add_down_vote") == 2));
    }
}
