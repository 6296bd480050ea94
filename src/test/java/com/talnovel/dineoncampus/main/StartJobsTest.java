/*
 * Checks what the main screen does at start against the DocServer stub, whose JSON data the tests
 * edit before launching. It covers the status text and colour of each location row, the Terms of
 * Use drawer page, the update prompt that the server's latest Android version and update kind
 * decide, and the no-internet dialog raised by a connectivity broadcast. Each test keeps the
 * server handle from fresh(), so it can change data before a launch reads it.
 */
package com.talnovel.dineoncampus.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.widget.TextView;
import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;
import androidx.core.content.ContextCompat;
import com.google.gson.JsonObject;
import com.talnovel.dineoncampus.AppDriver;
import com.talnovel.dineoncampus.R;
import com.talnovel.dineoncampus.util.connectivitylistener.NoInternetDialog;
import java.util.HashMap;
import java.util.Map;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import stubs.server.DocServer;

/** The Locations tab at start, terms of use, the update prompt, no internet. */
@RunWith(RobolectricTestRunner.class)
public class StartJobsTest {
    private DocServer server;
    private AppDriver app;

    @Before
    public void start() {
        server = DocServer.fresh();
        app = new AppDriver();
    }

    @Test
    public void theLocationsTabShowsEachLocationsStatusInItsColour() {
        // Pins the server's clock so that the open-status messages below are fixed instead of
        // following the real time.
        server.data.addProperty("now", "2026-12-15T01:45:00Z"); // Monday 19:45 at Northfield
        app.launch().pickSchool("Northfield");
        RecyclerView list = app.current.findViewById(R.id.list);
        // Waits until the adapter holds all five rows, so that the loop never reads a half-loaded
        // list.
        assertTrue(app.until(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 5));
        Map<String, String> status = new HashMap<>();
        for (int p = 0; p < 5; p++) {
            // Each position is scrolled to and settled before it is read, because RecyclerView
            // binds holders only for laid-out rows and findViewHolderForAdapterPosition gives null
            // for the rest.
            list.scrollToPosition(p);
            app.settle();
            android.view.View row = list.findViewHolderForAdapterPosition(p).itemView;
            TextView description = row.findViewById(R.id.location_openStatusDescription);
            // The key is the location name, and the value joins the status text to its colour in
            // hex, so a single string compare checks both.
            status.put(((TextView) row.findViewById(R.id.location_name)).getText().toString(),
                    description.getText() + " " + Integer.toHexString(description.getCurrentTextColor()));
        }
        // Four of the five rows are checked, and each expected colour is resolved from the app's
        // resources by color().
        assertEquals("Closing soon at 8:00pm " + color(R.color.locationClosing), status.get("Burton Dining Hall"));
        assertEquals("Open until 9:00pm " + color(R.color.locationOpen), status.get("East Hall Commons"));
        assertEquals("Open 24 hours " + color(R.color.locationOpen), status.get("Campus Market"));
        assertEquals("Closed for renovation " + color(R.color.locationClosed), status.get("Library Coffee Cart"));
    }

    private String color(int id) {
        // Gives the hex of the resolved ARGB int, in the same form the rows were recorded in, so
        // the two strings match exactly.
        return Integer.toHexString(ContextCompat.getColor(app.app(), id));
    }

    @Test
    public void termsOfUseOpenFromTheDrawer() {
        app.launch().pickSchool("Northfield");
        app.tab(R.id.buy_navigation_more).click(R.id.moreTerms);
        assertTrue(app.screenText().contains("Terms of Use"));
        // Checks for a phrase from the body as well as the title, to show that the terms text
        // loaded and not only its heading.
        assertTrue(app.screenText().contains("personal, non-commercial purposes"));
    }

    /** Starts the app again with this latest version on the server; the update dialog, if one shows. */
    private AlertDialog launchWithLatestVersion(String version, String updates) {
        // Edits the android entry of the platforms object in place, so each later launch in the
        // same test sees the last values written.
        JsonObject latest = server.data.getAsJsonObject("platforms").getAsJsonObject("android");
        latest.addProperty("version", version);
        latest.addProperty("android_updates", updates);
        // Clears the record of shown dialogs, so that a prompt from an earlier launch cannot be
        // returned.
        ShadowDialog.reset();
        // Relaunches with a new driver, while the test's own driver still serves app() and
        // startedActivities() afterwards.
        new AppDriver().launch();
        for (Dialog shown : ShadowDialog.getShownDialogs()) {
            TextView message = shown.findViewById(android.R.id.message);
            // A dialog counts only if it is an AlertDialog whose message names the version, which
            // excludes any other dialog shown during launch.
            if (shown instanceof AlertDialog && message != null && message.getText().toString().contains(version)) {
                return (AlertDialog) shown;
            }
        }
        // Null means that no dialog named this version.
        return null;
    }

    @Test
    public void anOptionalNewerVersionOffersTheUpdateAndNoOtherDoes() {
        app.launch().pickSchool("Northfield");
        // 2.4.100 marked optional gives a prompt, while 2.4.9 optional below gives none, so the
        // test expects versions to be compared part by part as numbers, since 100 ranks above 9.
        AlertDialog prompt = launchWithLatestVersion("2.4.100", "optional");
        assertTrue(prompt.isShowing());
        assertEquals(app.app().getString(R.string.update_message, "2.4.100"),
                ((TextView) prompt.findViewById(android.R.id.message)).getText().toString());
        // The positive button should start an activity whose data is the store URI string
        // resource.
        prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        app.settle();
        assertEquals(app.app().getString(R.string.store_uri), app.startedActivities().get(0).getDataString());

        assertNull(launchWithLatestVersion("2.4.9", "optional"));
        // A required update to 3.0.0 is expected to produce no AlertDialog that names that
        // version.
        assertNull(launchWithLatestVersion("3.0.0", "required"));
    }

    @Test
    public void losingTheConnectionShowsTheNoInternetDialog() {
        app.launch().pickSchool("Northfield");
        // The shadow makes the system report that there is no active network.
        shadowOf((ConnectivityManager) app.app().getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        // The broadcast is how the app is told of the change; setting the network info alone sends
        // nothing.
        app.app().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // Waits for the dialog, because it may be shown only after the broadcast is handled.
        assertTrue(app.until(() -> ShadowDialog.getLatestDialog() instanceof NoInternetDialog));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The action button must carry some text, but its wording is not pinned.
        assertTrue(((TextView) dialog.findViewById(R.id.noInternetActionButton)).getText().length() > 0);
        // Losing the connection must cover the screen with the dialog and must not finish the
        // activity.
        assertFalse(app.current.isFinishing());
    }
}
