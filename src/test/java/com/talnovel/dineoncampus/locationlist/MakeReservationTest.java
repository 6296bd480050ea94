/*
 * Runs the reservation flow on Robolectric against a DocServer. A test signs in through the prompt
 * that the Reserve button raises, taps Reserve on a location's row, picks a date in the date
 * picker, steps the slot picker to an hour and a slot, picks a guest count, and then reads the
 * confirmation or alert dialog that follows. Server data is edited before login to change a
 * location's rules. deviceClockAt moves the JVM default zone and every site's gmt_offset together,
 * so the app and the server agree on the local hour. Results are checked on screen and in the
 * reservations and requests the server recorded.
 */
package com.talnovel.dineoncampus.locationlist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;
import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.talnovel.dineoncampus.AppDriver;
import com.talnovel.dineoncampus.R;
import com.talnovel.dineoncampus.main.MainActivity;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;
import java.time.LocalDate;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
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

/** Make a reservation from a location's Reserve button, and the date and slot rules it follows. */
@RunWith(RobolectricTestRunner.class)
public class MakeReservationTest {
    /**
     * Location ids as the server's data lists them; they are matched against recorded location_id
     * values and request parameters.
     */
    private static final String BURTON = "5751fd2b90975b60e0489a01", EAST_HALL = "5751fd2b90975b60e0489a02";
    /**
     * The zone onCampus hands back, made the JVM default again after each test because
     * deviceClockAt changes that default.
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
        // TimeZone.setDefault is JVM-wide, so without this a shifted zone would carry into later
        // tests.
        TimeZone.setDefault(deviceZone);
    }

    @Test
    public void aSignedInUserReservesADateHourSlotAndGuestsAndSeesThemConfirmed() {
        app.launch().pickSchool("Northfield");
        // The first Reserve tap happens signed out, so it raises the sign-in prompt rather than
        // the date picker.
        touch(reserveButton("Burton Dining Hall"));
        AlertDialog prompt = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("You must be signed in to make a reservation.", text(prompt, android.R.id.message));
        // Confirming the prompt opens login, which app.logIn then completes.
        prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        app.settle();
        app.logIn("ada@northfield.edu", "Dining2026!");

        touch(reserveButton("Burton Dining Hall"));
        LocalDate day = LocalDate.now().plusDays(3);
        pickDate(day);
        Dialog picker = ShadowDialog.getLatestDialog();
        // Forward moves the slot picker on by one hour before a slot is taken.
        picker.findViewById(R.id.reservation_picker_forward_button).performClick();
        app.settle();
        // Row 1 is the second slot of the hour shown; its time label is kept so the confirmation
        // and the record can be compared with it.
        View slot = row(picker, R.id.reservation_picker_recycler, 1);
        String time = ((TextView) slot.findViewById(R.id.reservationadapter_timeLabel)).getText().toString();
        assertEquals("20", ((TextView) slot.findViewById(R.id.reservationadapter_availableLabel)).getText().toString());
        touch(slot);
        // Guest rows are indexed by count, so row 2 means two guests, shown as + 2 Guests and
        // recorded as +2.
        touch(row(ShadowDialog.getLatestDialog(), R.id.reservation_friend_recycler, 2));

        Dialog confirmation = ShadowDialog.getLatestDialog();
        assertEquals(longDate(day), text(confirmation, R.id.reservation_detail_date_label));
        assertEquals(time + " reservation", text(confirmation, R.id.reservation_detail_time_label));
        assertEquals("+ 2 Guests", text(confirmation, R.id.reservation_detail_friends_label));
        // The server's newest record for the customer must name the same location, day, slot and
        // guests.
        assertEquals(BURTON + " " + day + " " + time + " +2", recorded(newest("cust-ada")));
    }

    @Test
    public void theSameDayCutoffAndLeadTimeChecksShowTheirMessages() {
        // 4 p.m. local time, past Burton's 3:30p same-day cutoff.
        deviceClockAt(16);
        loggedInAtTheLocations();
        LocalDate today = LocalDate.now();
        touch(reserveButton("Burton Dining Hall"));
        pickDate(today);
        assertTrue(app.screenText().contains("Sorry, same day reservations at Burton Dining Hall must be made before 3:30p."));
        touch(reserveButton("East Hall Commons"));
        pickDate(today);
        assertTrue(app.screenText().contains("Sorry, you can't make same day reservations at East Hall Commons."));
        touch(reserveButton("East Hall Commons"));
        pickDate(today.plusDays(1));
        assertTrue(app.screenText().contains("Sorry, you must make a reservation at East Hall Commons at least 24 hours in advance."));
        // None of the three refused tries asked for slots, so all three checks ran in the app
        // before any slot request.
        synchronized (server) {
            for (DocServer.Request r : server.requests) assertFalse(r.path, r.path.equals("location/reservations"));
        }

        // At 3:10p, Burton's 3:30p cutoff has not passed.
        deviceClockAt(15, 10);
        touch(reserveButton("Burton Dining Hall"));
        pickDate(LocalDate.now());
        // Getting past the cutoff check shows up as a slot request for today's date.
        assertTrue(app.until(() -> slotsAskedForToday(BURTON)));
    }

    @Test
    public void beforeTheCutoffTheRestOfTheDayIsOfferedAndTheServerKeepsTheLeadTime() {
        // 10 a.m. local time, before any cutoff.
        deviceClockAt(10);
        // Burton takes reservations every five minutes.
        findLocation(BURTON).addProperty("reservation_interval", 5.0);
        // East Hall takes same-day reservations too, with no cutoff.
        findLocation(EAST_HALL).addProperty("same_day_reservations", true);
        loggedInAtTheLocations();
        touch(reserveButton("Burton Dining Hall"));
        pickDate(LocalDate.now());
        Dialog picker = ShadowDialog.getLatestDialog();
        // The first slot offered today is drawn at 0.3 alpha, the same dimming the full-slot test
        // checks on a slot that cannot be taken.
        assertEquals(0.3f, row(picker, R.id.reservation_picker_recycler, 0).getAlpha(), 0.01f);
        showHour(picker, 11);
        // 11:00 is less than two hours after 10:xx, so this booking falls inside Burton's lead
        // time.
        touch(row(picker, R.id.reservation_picker_recycler, 0));
        touch(row(ShadowDialog.getLatestDialog(), R.id.reservation_friend_recycler, 0));
        // The refusal arrives only after the guest count is chosen, as the answer to the booking
        // itself.
        assertEquals("Sorry, you must make a reservation at Burton Dining Hall at least 2 hours in advance.", text(ShadowDialog.getLatestDialog(), android.R.id.message));
        showHour(picker, 13);
        // With the five-minute interval set above, row 1 of the 1 p.m. hour is 1:05p.
        touch(row(picker, R.id.reservation_picker_recycler, 1));
        touch(row(ShadowDialog.getLatestDialog(), R.id.reservation_friend_recycler, 0));
        assertEquals("1:05p reservation", text(ShadowDialog.getLatestDialog(), R.id.reservation_detail_time_label));
        // The reservation is recorded for today, the device's local date under the shifted zone.
        assertEquals(LocalDate.now().toString(), newest("cust-ada").get("date").getAsString());

        touch(reserveButton("East Hall Commons"));
        pickDate(LocalDate.now());
        // With same_day_reservations set, East Hall now gets past its same-day check and asks for
        // today's slots.
        assertTrue(app.until(() -> slotsAskedForToday(EAST_HALL)));
    }

    @Test
    public void aDayWhoseSlotsAllFallInOneHourOffersNoOtherHour() {
        // Each of Burton's schedules is narrowed to 11:00 through 11:45, so all its slots fall in
        // one hour.
        for (JsonElement schedule : findLocation(BURTON).getAsJsonArray("schedules")) {
            schedule.getAsJsonObject().addProperty("start_hour", 11);
            schedule.getAsJsonObject().addProperty("end_hour", 11);
            schedule.getAsJsonObject().addProperty("end_minutes", 45);
        }
        loggedInAtTheLocations();
        touch(reserveButton("Burton Dining Hall"));
        pickDate(LocalDate.now().plusDays(3));
        Dialog picker = ShadowDialog.getLatestDialog();
        assertEquals("11:00a", ((TextView) row(picker, R.id.reservation_picker_recycler, 0).findViewById(R.id.reservationadapter_timeLabel)).getText().toString());
        // With only one hour of slots, neither arrow is shown.
        assertEquals(View.INVISIBLE, picker.findViewById(R.id.reservation_picker_back_button).getVisibility());
        assertEquals(View.INVISIBLE, picker.findViewById(R.id.reservation_picker_forward_button).getVisibility());
    }

    @Test
    public void aLocationWithReservationHoursOffersItsGroupsThenTheGroupsSlots() {
        loggedInAtTheLocations();
        touch(reserveButton("East Hall Commons"));
        LocalDate day = LocalDate.now().plusDays(2);
        pickDate(day);
        RecyclerView groups = ShadowDialog.getLatestDialog().findViewById(R.id.reservation_group_recycler);
        assertTrue(app.until(() -> groups.getChildCount() > 0));
        // Dinner is taken as the last group row in the list.
        View dinner = groups.getChildAt(groups.getChildCount() - 1);
        assertEquals("Dinner", ((TextView) dinner.findViewById(R.id.reservation_group_name_label)).getText().toString());
        assertEquals("5:00pm - 7:30pm", ((TextView) dinner.findViewById(R.id.reservation_group_hours_label)).getText().toString());
        touch(dinner);
        Dialog picker = ShadowDialog.getLatestDialog();
        // The picker opens on the group's first hour, so back is hidden.
        assertEquals(View.INVISIBLE, picker.findViewById(R.id.reservation_picker_back_button).getVisibility());
        View slot = row(picker, R.id.reservation_picker_recycler, 1);
        assertEquals("5:30p", ((TextView) slot.findViewById(R.id.reservationadapter_timeLabel)).getText().toString());
        // No guest step follows this touch: it leads straight to the confirmation, and the record
        // shows +0.
        touch(slot);
        Dialog confirmation = ShadowDialog.getLatestDialog();
        assertEquals(longDate(day), text(confirmation, R.id.reservation_detail_date_label));
        assertEquals("5:30p reservation", text(confirmation, R.id.reservation_detail_time_label));
        assertEquals(EAST_HALL + " " + day + " 5:30p +0", recorded(newest("cust-ada")));
    }

    @Test
    public void aFullSlotCannotBeTakenAndTheServerRefusesMoreGuestsThanPlacesLeft() {
        loggedInAtTheLocations();
        touch(reserveButton("Burton Dining Hall"));
        pickDate(LocalDate.now().plusDays(2));
        Dialog picker = ShadowDialog.getLatestDialog();
        showHour(picker, 12);
        // At noon two days ahead, row 0 is a full slot and row 1 has two places left.
        View full = row(picker, R.id.reservation_picker_recycler, 0), nearlyFull = row(picker, R.id.reservation_picker_recycler, 1);
        assertEquals("0", ((TextView) full.findViewById(R.id.reservationadapter_availableLabel)).getText().toString());
        assertEquals(0.3f, full.getAlpha(), 0.01f);
        touch(full);
        // Touching a full slot opens nothing, so the latest dialog is still the picker.
        assertTrue(ShadowDialog.getLatestDialog() == picker);
        assertEquals("2", ((TextView) nearlyFull.findViewById(R.id.reservationadapter_availableLabel)).getText().toString());
        touch(nearlyFull);
        // Asks for three guests where two places remain.
        touch(row(ShadowDialog.getLatestDialog(), R.id.reservation_friend_recycler, 3));
        // This message writes the day in ISO form, not in the long form the confirmation uses.
        assertEquals("Sorry, only 2 places are left at 12:15p on " + LocalDate.now().plusDays(2) + ".", text(ShadowDialog.getLatestDialog(), android.R.id.message));
        // The customer's newest reservation is still res-1002, so the refused booking added no
        // record.
        assertEquals("res-1002", newest("cust-ada").get("id").getAsString());
    }

    @Test
    public void theCustomersLimitIsShownOnTheSlotAndKeptByTheServer() {
        loggedInAtTheLocations();
        LocalDate tomorrow = LocalDate.now().plusDays(1);
        // Slot index 2 of hour 12 is 12:30p, booked with no guests.
        reserveAt("Burton Dining Hall", tomorrow, 12, 2);
        assertEquals("12:30p reservation", text(ShadowDialog.getLatestDialog(), R.id.reservation_detail_time_label));

        // The same booking again runs into the customer's limit; the picker is kept so another
        // slot can be tried.
        Dialog picker = reserveAt("Burton Dining Hall", tomorrow, 12, 2);
        AlertDialog limit = (AlertDialog) ShadowDialog.getLatestDialog();
        // The app adds "You've already reserved for that day." once it has refetched the user's reservations.
        assertTrue(text(limit, android.R.id.message).endsWith("There is a limit of 2 reservations."));
        limit.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // After the alert is dismissed, another slot in the picker that is still open: row 3 of
        // the same hour.
        touch(row(picker, R.id.reservation_picker_recycler, 3));
        touch(row(ShadowDialog.getLatestDialog(), R.id.reservation_friend_recycler, 0));
        // By now the message carries both reasons, the day already reserved and the limit.
        assertEquals("You've already reserved for that day. There is a limit of 2 reservations.", text(ShadowDialog.getLatestDialog(), android.R.id.message));
    }

    // Helpers: the user's touches, the dialogs they see and what the server kept.

    private void loggedInAtTheLocations() {
        // The first Reserve tap, signed out, gives the sign-in prompt; its positive button leads
        // to the login that the driver completes.
        app.launch().pickSchool("Northfield");
        touch(reserveButton("Burton Dining Hall"));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        app.settle();
        app.logIn("ada@northfield.edu", "Dining2026!");
    }

    /** Sets the device's zone (and the site's, which the server keeps to) so that it is now hour:xx there. */
    private void deviceClockAt(int hour) {
        // Keeps the current UTC minute, so only the hour moves.
        deviceClockAt(hour, ZonedDateTime.now(ZoneOffset.UTC).getMinute());
    }

    /** As deviceClockAt(hour), at hour:minute. */
    private void deviceClockAt(int hour, int minute) {
        ZonedDateTime now = ZonedDateTime.now(ZoneOffset.UTC);
        // Minutes to add to UTC so that it reads hour:minute; at UTC 03:00 a target of 16:00 gives
        // +780, that is UTC+13.
        int offset = hour * 60 + minute - (now.getHour() * 60 + now.getMinute());
        // Wraps the offset by a day into -11h to +14h: a target of 10:00 at UTC 23:00 gives -780,
        // which becomes +660, so the local clock reads 10:00 on the next day; the window is wider
        // than a day, so every difference has a value inside it.
        if (offset > 14 * 60) offset -= 24 * 60;
        if (offset < -11 * 60) offset += 24 * 60;
        // ZoneOffset takes seconds, hence offset * 60; LocalDate.now() in the tests then follows
        // this zone.
        TimeZone.setDefault(TimeZone.getTimeZone(ZoneOffset.ofTotalSeconds(offset * 60)));
        for (JsonElement site : server.data.getAsJsonArray("sites")) {
            // gmt_offset is written in seconds as well, the same value the device zone uses.
            site.getAsJsonObject().getAsJsonObject("address").addProperty("gmt_offset", offset * 60);
        }
    }

    /** Whether the app has asked the server for today's slots at the location. */
    private boolean slotsAskedForToday(String locationId) {
        synchronized (server) {
            // Matches the path, the location and today's ISO date, today being taken from the
            // shifted default zone.
            return server.requests.stream().anyMatch(r -> r.path.equals("location/reservations")
                    && locationId.equals(r.param("location_id")) && LocalDate.now().toString().equals(r.param("date")));
        }
    }

    private JsonObject findLocation(String id) {
        // Returns the JSON object held in the server data, so the tests' edits to it change what
        // the server serves; null if no location has the id.
        for (JsonElement l : server.data.getAsJsonArray("locations")) if (l.getAsJsonObject().get("id").getAsString().equals(id)) return l.getAsJsonObject();
        return null;
    }

    /** Reserve, the date, the hour, then the slot at that index, with no guests when asked. */
    private Dialog reserveAt(String location, LocalDate day, int hour, int slot) {
        touch(reserveButton(location));
        pickDate(day);
        Dialog picker = ShadowDialog.getLatestDialog();
        showHour(picker, hour);
        touch(row(picker, R.id.reservation_picker_recycler, slot));
        RecyclerView guests = ShadowDialog.getLatestDialog().findViewById(R.id.reservation_friend_recycler);
        // Some bookings skip the guest step, as East Hall's does, so row 0 is tapped only when the
        // guest list is showing.
        if (guests != null) touch(row(ShadowDialog.getLatestDialog(), R.id.reservation_friend_recycler, 0));
        // Returns the picker so that a caller can try another slot in it after an alert.
        return picker;
    }

    /** Moves the slot picker forward or back to the hour. */
    private void showHour(Dialog picker, int hour) {
        for (int i = 0; i < 24; i++) {
            // The first row's time label, such as 1:05p, stands for the hour shown.
            String first = ((TextView) row(picker, R.id.reservation_picker_recycler, 0).findViewById(R.id.reservationadapter_timeLabel)).getText().toString();
            // h % 12 turns 12 into 0, then p adds 12: 12:15p gives 12, 1:05p gives 13, 12:00a
            // gives 0 and 11:00a gives 11.
            int shown = Integer.parseInt(first.substring(0, first.indexOf(':'))) % 12 + (first.endsWith("p") ? 12 : 0);
            if (shown == hour) return;
            // Moves one hour per click toward the target, then reads again.
            picker.findViewById(shown < hour ? R.id.reservation_picker_forward_button : R.id.reservation_picker_back_button).performClick();
            app.settle();
        }
        // Twenty-four steps cover every hour of a day, so reaching this line means the target
        // never came up.
        throw new AssertionError("hour " + hour + " not offered");
    }


    private View reserveButton(String location) {
        RecyclerView list = app.current.findViewById(R.id.list);
        // Waits for the location list to fill before searching it.
        assertTrue(app.until(() -> list.getChildCount() > 0));
        // Rows off screen are not children of the RecyclerView, so the list is scrolled half its
        // height at a time, at most ten times, until the named row is attached.
        for (int i = 0; i < 10 && rowNamed(list, location) == null; i++) {
            list.scrollBy(0, list.getHeight() / 2);
            app.settle();
        }
        return rowNamed(list, location).findViewById(R.id.location_reservationButton);
    }

    private static View rowNamed(RecyclerView list, String name) {
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView label = list.getChildAt(i).findViewById(R.id.location_name);
            // Only attached children are searched; the result is null when none shows the name.
            if (label != null && label.getText().toString().equals(name)) return list.getChildAt(i);
        }
        return null;
    }

    /** A finger's tap: down and up on the view, as the rows that listen for touches need. */
    private void touch(View view) {
        long t = SystemClock.uptimeMillis();
        // Both events land at (1,1) in the view and share one gesture start time; the up event is
        // stamped 50 ms after the down.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 1, 1, 0));
        app.settle();
    }

    /** Taps the day in the date picker the Reserve button opened, then OK. */
    private void pickDate(LocalDate day) {
        // The date picker is a fragment on the main activity's fragment manager; it is waited for,
        // then fetched again.
        assertTrue(app.until(() -> AppDriver.find(((MainActivity) app.current).getSupportFragmentManager(), DatePickerDialog.class) != null));
        DatePickerDialog picker = AppDriver.find(((MainActivity) app.current).getSupportFragmentManager(), DatePickerDialog.class);
        // The picker takes zero-based months, hence getMonthValue() - 1; the day must lie within
        // the range the app allowed.
        assertFalse(day + " is offered", picker.isOutOfRange(day.getYear(), day.getMonthValue() - 1, day.getDayOfMonth()));
        picker.onDayOfMonthSelected(day.getYear(), day.getMonthValue() - 1, day.getDayOfMonth());
        // OK commits the selected day.
        picker.getView().findViewById(com.wdullaer.materialdatetimepicker.R.id.mdtp_ok).performClick();
        app.settle();
    }

    private View row(Dialog dialog, int recyclerId, int index) {
        RecyclerView list = dialog.findViewById(recyclerId);
        // Waits until the list holds a child at index, so a row that is not attached yet is waited
        // for rather than read as missing.
        assertTrue(app.until(() -> list.getChildCount() > index));
        return list.getChildAt(index);
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    private static String longDate(LocalDate day) {
        // Full US English weekday and month with an unpadded day, the form the confirmation's date
        // label is compared with.
        return String.format("%s, %s %s, %s", day.getDayOfWeek().getDisplayName(TextStyle.FULL, Locale.US),
                day.getMonth().getDisplayName(TextStyle.FULL, Locale.US), day.getDayOfMonth(), day.getYear());
    }

    /** A recorded reservation: "location date 5:30p +guests". */
    private static String recorded(JsonObject r) {
        // (hour + 11) % 12 + 1 turns 0 into 12, 13 into 1 and 12 into 12, and hours under 12 get
        // a; hour 17, minute 30 and 0 friends give 5:30p +0.
        int hour = r.get("hour").getAsInt();
        return String.format(Locale.US, "%s %s %d:%02d%s +%d", r.get("location_id").getAsString(), r.get("date").getAsString(),
                (hour + 11) % 12 + 1, r.get("minute").getAsInt(), hour < 12 ? "a" : "p", r.get("friends").getAsInt());
    }

    /** The last reservation the server recorded for the customer. */
    private JsonObject newest(String customerId) {
        JsonObject last = null;
        // Scans in list order and keeps the last match, so the latest recorded reservation wins;
        // the assertion fails if the customer has none.
        for (JsonElement e : server.data.getAsJsonArray("reservations")) {
            JsonObject r = e.getAsJsonObject();
            if (r.get("customer_id").getAsString().equals(customerId)) last = r;
        }
        assertNotNull(last);
        return last;
    }
}
