/*
 * Drives the Reservations tab end to end against a fresh stub server: the sign-in prompt, the two
 * listed rows, adding and removing a calendar event, a refused cancel and then an accepted one.
 * Each test builds its own DocServer and AppDriver in start. onCampus returns a TimeZone that
 * restoreZone sets back as the default after the test. The test edits server.data in place to
 * change what the server answers, and reads it afterwards to check what the app changed.
 */
package com.talnovel.dineoncampus.reservations;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.database.Cursor;
import android.provider.CalendarContract;
import android.view.View;
import android.widget.TextView;
import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.talnovel.dineoncampus.AppDriver;
import com.talnovel.dineoncampus.R;
import com.talnovel.dineoncampus.main.MainActivity;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.format.TextStyle;
import java.util.Locale;
import java.util.TimeZone;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import stubs.server.DocServer;

/** The Reservations tab lists the customer's reservations, adds one to the calendar and cancels one. */
@RunWith(RobolectricTestRunner.class)
public class MyReservationsTest {
    /**
     * The default zone to put back after each test, as returned by onCampus.
     */
    private TimeZone deviceZone;
    private AppDriver app;
    private DocServer server;

    @Before
    public void start() {
        server = DocServer.fresh();
        app = new AppDriver();
        deviceZone = AppDriver.onCampus(server, "5751fd2b90975b60e048929a");
    }

    @After
    public void restoreZone() {
        // Without this, a default zone changed during the test would carry over to later tests in
        // the same JVM.
        TimeZone.setDefault(deviceZone);
    }

    @Test
    public void theCustomersReservationsAreListedOneGoesOnTheCalendarAndOneIsCancelled() {
        app.launch().pickSchool("Northfield");
        app.tab(R.id.buy_navigation_reservations);
        // Opening the tab while signed out shows this prompt; its positive button leads on to the
        // login that follows.
        AlertDialog prompt = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("You must be signed in view your reservations.", ((TextView) prompt.findViewById(android.R.id.message)).getText().toString());
        prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        app.settle();
        app.logIn("ada@northfield.edu", "Dining2026!");

        RecyclerView list = fragment().getView().findViewById(R.id.my_reservations_list);
        // The rows load asynchronously, so until polls until both are laid out before any row is
        // read.
        assertTrue(app.until(() -> list.getChildCount() == 2));
        // The expected dates are computed from today's date, one and three days ahead, not fixed.
        LocalDate tomorrow = LocalDate.now().plusDays(1), inThreeDays = LocalDate.now().plusDays(3);
        assertEquals("Burton Dining Hall", text(list.getChildAt(0), R.id.my_reservation_item_title));
        assertEquals(when(tomorrow, "12:30p"), text(list.getChildAt(0), R.id.my_reservation_item_dates));
        assertEquals("+ 1 Guest", text(list.getChildAt(0), R.id.my_reservation_item_guests));
        assertEquals("East Hall Commons", text(list.getChildAt(1), R.id.my_reservation_item_title));
        assertEquals(when(inThreeDays, "6:00p"), text(list.getChildAt(1), R.id.my_reservation_item_dates));

        // The second row's details button reads Cancel, and the same button starts the cancel flow
        // later.
        assertEquals("Cancel", text(list.getChildAt(1), R.id.my_reservation_item_detailsButton));
        list.getChildAt(0).findViewById(R.id.my_reservation_item_addToCalendarButton).performClick();
        app.settle();
        // The app reads reservation dates with one date format made when it first ran, in the zone
        // the device had then.
        ZoneId appZone = com.talnovel.dineoncampus.util.extensions.StringKtKt.getReservationDateOnlyFormat().getTimeZone().toZoneId();
        // The expected DTSTART is 12:30 tomorrow in the app's zone, in epoch milliseconds; in a
        // zone five hours behind UTC, for example, that is 17:30 UTC, 63,000,000 ms after that
        // day's UTC midnight.
        long start = tomorrow.atTime(12, 30).atZone(appZone).toInstant().toEpochMilli();
        assertEquals("Burton Dining Hall " + start, calendarEvents());
        // After adding, the same button toggles to remove, and the second click below deletes the
        // event, leaving calendarEvents empty.
        assertEquals("Remove from calendar", text(list.getChildAt(0), R.id.my_reservation_item_addToCalendarButton));
        list.getChildAt(0).findViewById(R.id.my_reservation_item_addToCalendarButton).performClick();
        app.settle();
        assertEquals("", calendarEvents());

        // A cancel that the server refuses (it finds no such reservation of hers) shows its error and keeps the row.
        JsonObject eastHall = server.list(server.data, "reservations").stream().filter(r -> r.get("id").getAsString().equals("res-1002")).findFirst().get();
        eastHall.addProperty("customer_id", "cust-other");
        list.getChildAt(1).findViewById(R.id.my_reservation_item_detailsButton).performClick();
        app.settle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(app.until(() -> "There was an error attempting to delete your reservation.".equals(
                ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString())));
        // The refused cancel leaves both rows in place.
        assertEquals(2, list.getChildCount());
        // Gives the reservation back to its owner so the next cancel succeeds.
        eastHall.addProperty("customer_id", "cust-ada");

        list.getChildAt(1).findViewById(R.id.my_reservation_item_detailsButton).performClick();
        app.settle();
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        // The month is the full US name and the day is unpadded, for example "(March 5)".
        assertEquals(String.format("Are you sure you want to cancel your 6:00p reservation (%s %s) at East Hall Commons?",
                inThreeDays.getMonth().getDisplayName(TextStyle.FULL, Locale.US), inThreeDays.getDayOfMonth()),
                ((TextView) confirm.findViewById(android.R.id.message)).getText().toString());
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The row goes only after the server answers, so until polls for the count to drop to one.
        assertTrue(app.until(() -> list.getChildCount() == 1));
        assertEquals("Your reservation has been cancelled.", ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString());
        assertEquals("Burton Dining Hall", text(list.getChildAt(0), R.id.my_reservation_item_title));
        // No reservation with id res-1002 remains in the server's data.
        for (JsonElement r : server.data.getAsJsonArray("reservations")) assertFalse("res-1002".equals(r.getAsJsonObject().get("id").getAsString()));
    }

    /** The device calendar's events, "title dtstart" each, one a line. */
    private String calendarEvents() {
        StringBuilder out = new StringBuilder();
        // Queries all events in the calendar provider; try-with-resources closes the cursor even
        // if an append throws.
        try (Cursor c = app.app().getContentResolver().query(CalendarContract.Events.CONTENT_URI,
                new String[] {CalendarContract.Events.TITLE, CalendarContract.Events.DTSTART}, null, null, null)) {
            while (c.moveToNext()) out.append(out.length() > 0 ? "\n" : "").append(c.getString(0)).append(' ').append(c.getLong(1));
        }
        return out.toString();
    }

    private MyReservationsFragment fragment() {
        // Looks up the fragment in the current activity, which must be a MainActivity or the cast
        // fails.
        return AppDriver.find(((MainActivity) app.current).getSupportFragmentManager(), MyReservationsFragment.class);
    }


    private static String text(View row, int id) {
        // The view with that id must be a TextView, or the cast throws.
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** "Thursday, December 17 at 12:30p", as a row shows a reservation's date and time. */
    private static String when(LocalDate day, String time) {
        // Locale.US fixes the day and month names whatever the device locale, and the day of month
        // is unpadded.
        return String.format("%s, %s %s at %s", day.getDayOfWeek().getDisplayName(TextStyle.FULL, Locale.US),
                day.getMonth().getDisplayName(TextStyle.FULL, Locale.US), day.getDayOfMonth(), time);
    }
}
