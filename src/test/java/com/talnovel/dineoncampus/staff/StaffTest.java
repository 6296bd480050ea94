/*
 * Tests the Staff screen from the More drawer and the bio dialog a row opens, against a fresh stub
 * server. openStaff waits until the last expected member is shown, row finds a list row by its
 * name text, and fetched searches the server's request log for a photo path. Order is checked by
 * comparing where names appear in the screen text, and inactive and other-site members must not
 * appear at all.
 */
package com.talnovel.dineoncampus.staff;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import com.talnovel.dineoncampus.AppDriver;
import com.talnovel.dineoncampus.R;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import stubs.server.DocServer;

/** More -> Staff lists the site's staff; a member opens their bio. */
@RunWith(RobolectricTestRunner.class)
public class StaffTest {
    private AppDriver app;
    private DocServer server;

    @Before
    public void start() {
        server = DocServer.fresh();
        app = new AppDriver();
    }

    private void openStaff() {
        app.launch().pickSchool("Northfield");
        app.tab(R.id.buy_navigation_more).click(R.id.moreStaff);
        // Priya is last in the expected order, so her name appearing means the list has loaded.
        assertTrue(app.until(() -> app.screenText().contains("Priya Raghunathan")));
    }

    private View row(String name) {
        RecyclerView list = app.current.findViewById(R.id.list);
        // Only rows currently laid out are searched; a name not among them raises AssertionError
        // with the screen text.
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (((TextView) row.findViewById(R.id.item_name)).getText().toString().equals(name)) return row;
        }
        throw new AssertionError("no row " + name + " in\n" + app.screenText());
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    private boolean fetched(String path) {
        // The path must match exactly; one matching request is enough.
        return server.requests.stream().anyMatch(r -> r.path.equals(path));
    }

    @Test
    public void theStaffAreListedInOrderAndOneOpensTheirBio() {
        openStaff();
        String screen = app.screenText();
        // The screen text is the failure message, so a wrong order shows what was listed.
        assertTrue(screen, screen.indexOf("Janet Morales") < screen.indexOf("Marcus Oyelaran"));
        assertTrue(screen.indexOf("Marcus Oyelaran") < screen.indexOf("Priya Raghunathan"));
        assertTrue(screen.contains("Director of Dining Services"));
        assertFalse(screen.contains("Tom Lindqvist")); // no longer active
        assertFalse(screen.contains("Rosa Delgado")); // another site's

        row("Janet Morales").performClick();
        app.settle();
        Dialog bio = ShadowDialog.getLatestDialog();
        assertEquals("Janet Morales", text(bio, R.id.bio_name));
        assertEquals("Director of Dining Services", text(bio, R.id.bio_job));
        // Only the bio's opening sentence is checked.
        assertTrue(text(bio, R.id.bio_bio).startsWith("Janet has led dining at Northfield for nine years."));
        // The photo is loaded after the dialog shows, so the request log is polled for its path.
        assertTrue(app.until(() -> fetched("files/staff/jmorales.png")));
    }

    @Test
    public void aMemberWithoutBioOrPhoneShowsNoBioAndSaysSoWhenDialled() {
        openStaff();
        row("Priya Raghunathan").performClick();
        app.settle();
        Dialog bio = ShadowDialog.getLatestDialog();
        assertEquals("Priya Raghunathan", text(bio, R.id.bio_name));
        // With no bio, its scroll view is hidden.
        assertEquals(View.GONE, bio.findViewById(R.id.bio_scrollview).getVisibility());
        bio.findViewById(R.id.bio_dialButton).performClick();
        // Dialling with no phone number shows this message instead of starting a call.
        assertTrue(app.until(() -> app.screenText().contains("Sorry, this staff member has no phone number.")));
    }
}
