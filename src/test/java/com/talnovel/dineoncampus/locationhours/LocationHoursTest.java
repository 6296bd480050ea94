/*
 * Drives the app through the Robolectric runner against a DocServer to check a dining location's
 * weekly hours screen. Each test picks a school, opens a location's menus and chooses Hours (or
 * lands on it directly), then reads the seven day rows of the fragment now shown. assertWeek is
 * the sync point after every week change: it waits until the heading and Saturday's row match
 * before it checks the dates. The weekly schedule requests the server recorded are read back to
 * check which week and location the app asked for. The map link is checked through the intent the
 * confirm dialog starts.
 */
package com.talnovel.dineoncampus.locationhours;

import static java.time.temporal.TemporalAdjusters.previousOrSame;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;
import android.widget.TextView;
import androidx.fragment.app.Fragment;
import com.talnovel.dineoncampus.AppDriver;
import com.talnovel.dineoncampus.R;
import com.talnovel.dineoncampus.main.MainActivity;
import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.Locale;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import stubs.server.DocServer;

/** A location's hours, week by week. */
@RunWith(RobolectricTestRunner.class)
public class LocationHoursTest {
    /**
     * Indexed by day of the week, from Sunday at 0 to Saturday at 6, matching
     * sunday.plusDays(index), so HOURS[1] is Monday's hours row.
     */
    private static final int[] HOURS = {R.id.sundayHours, R.id.mondayHours, R.id.tuesdayHours, R.id.wednesdayHours,
            R.id.thursdayHours, R.id.fridayHours, R.id.saturdayHours};
    /**
     * Same order as HOURS, so DATES[day] holds the date of sunday.plusDays(day).
     */
    private static final int[] DATES = {R.id.sundayDate, R.id.mondayDate, R.id.tuesdayDate, R.id.wednesdayDate,
            R.id.thursdayDate, R.id.fridayDate, R.id.saturdayDate};
    /**
     * The Sunday that starts the current week: today if today is Sunday, else the latest Sunday
     * before it, so a Wednesday gives the date three days back.
     */
    private final LocalDate sunday = LocalDate.now().with(previousOrSame(DayOfWeek.SUNDAY));
    private DocServer server;
    private AppDriver app;

    @Before
    public void start() {
        // Set up before each test, so every test reads the server and app made for it.
        server = DocServer.fresh();
        app = new AppDriver();
    }

    @Test
    public void aLocationsHoursForThisWeekAndTheNextAndOpenInMaps() {
        app.launch().pickSchool("Northfield");
        tapInRow("Burton Dining Hall", R.id.location_menusButton);
        popupItem("Hours");
        assertTrue(shown() instanceof LocationHoursFragment);
        assertWeek(sunday);
        assertEquals("9:00am - 7:00pm", text(R.id.sundayHours));
        // Days 1 to 5 are Monday through Friday; Sunday and Saturday are checked on their own
        // lines because their hours differ.
        for (int day = 1; day <= 5; day++) assertEquals("7:00am - 8:00pm", text(HOURS[day]));
        assertEquals("9:00am - 7:00pm", text(R.id.saturdayHours));
        // The M/d pattern pads neither month nor day with a zero.
        assertEquals(sunday.plusDays(1).format(DateTimeFormatter.ofPattern("M/d")), text(R.id.mondayDate));

        view(R.id.scheduleForward).performClick();
        assertWeek(sunday.plusWeeks(1));
        // The date parameter is the ISO form of next week's Sunday, so the app asks for a week by
        // its first day.
        assertEquals(sunday.plusWeeks(1).toString(), lastScheduleRequest().param("date"));
        assertEquals("5751fd2b90975b60e0489a01", lastScheduleRequest().param("location_id"));

        // Tapping the map only opens a confirmation dialog; nothing is started until its positive
        // button is pressed.
        view(R.id.hoo_mapClickReceiver).performClick();
        app.settle();
        // A maps activity with a geo VIEW filter is registered here, after the dialog opened and
        // before it is confirmed, so an activity exists that answers the geo intent the confirm
        // button starts.
        ComponentName maps = new ComponentName("com.google.android.apps.maps", "com.google.android.maps.MapsActivity");
        shadowOf(app.app().getPackageManager()).addActivityIfNotPresent(maps);
        IntentFilter geo = new IntentFilter(Intent.ACTION_VIEW);
        geo.addCategory(Intent.CATEGORY_DEFAULT);
        geo.addDataScheme("geo");
        shadowOf(app.app().getPackageManager()).addIntentFilterForActivity(maps, geo);
        AlertDialog open = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Open this location in Google Maps?", shadowOf(open).getMessage().toString());
        open.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        app.settle();
        // The geo URI centres on 0,0 and carries the coordinates and the URL-encoded location name
        // in its query, the space becoming %20.
        assertEquals("geo:0,0?q=44.4601,-93.1561(Burton%20Dining%20Hall)", shadowOf(app.current).getNextStartedActivity().getDataString());
    }

    @Test
    public void weekNavigation_neverGoesBeforeTheCurrentWeek() {
        app.launch().pickSchool("Northfield");
        tapInRow("Burton Dining Hall", R.id.location_menusButton);
        popupItem("Hours");
        assertWeek(sunday);
        // Back is hidden in the current week, but performClick still fires on an invisible view,
        // so the next lines check that the app itself refuses the move.
        assertEquals(View.INVISIBLE, view(R.id.scheduleBack).getVisibility());
        DocServer.Request asked = lastScheduleRequest();
        view(R.id.scheduleBack).performClick();
        app.settle();
        // Identity, not equality: the latest schedule request must be the very same object as
        // before the click, which means no new one was recorded.
        assertTrue(asked == lastScheduleRequest());
        assertWeek(sunday);

        view(R.id.scheduleForward).performClick();
        view(R.id.scheduleForward).performClick();
        assertWeek(sunday.plusWeeks(2));
        assertEquals(View.VISIBLE, view(R.id.scheduleBack).getVisibility());
        view(R.id.scheduleBack).performClick();
        assertWeek(sunday.plusWeeks(1));
        view(R.id.scheduleBack).performClick();
        assertWeek(sunday);
        assertEquals(View.INVISIBLE, view(R.id.scheduleBack).getVisibility());
    }

    @Test
    public void closedDaysReadClosedMidnightReadsTwelveAndMinutesHaveTwoDigits() {
        app.launch().pickSchool("Northfield");
        tapInRow("Library Coffee Cart", R.id.location_menusButton);
        // With no menus for today the menus screen shows this message, the date written as M/d/yy
        // from the device's current day.
        assertEquals("We were unable to find menus for Library Coffee Cart on " + LocalDate.now().format(DateTimeFormatter.ofPattern("M/d/yy")) + ".",
                text(R.id.msgNoContent));
        popupItem("Hours");
        assertWeek(sunday);
        for (int day = 0; day < 7; day++) {
            assertEquals("Closed", text(HOURS[day]));
            // Closed days are drawn in the app's red colour, compared as the resolved colour int.
            assertEquals(app.current.getColor(R.color.red), ((TextView) view(HOURS[day])).getCurrentTextColor());
        }

        // Two back presses return to the location list, where the next tapInRow looks for its row.
        app.current.onBackPressed();
        app.settle();
        app.current.onBackPressed();
        app.settle();
        tapInRow("Campus Market", R.id.location_menusButton);
        // For this location the menus button opens the hours screen directly, with no popup.
        assertTrue(shown() instanceof LocationHoursFragment);
        assertWeek(sunday);
        // Midnight reads as 12:00am, shown at both ends of an all-day opening.
        for (int day = 0; day < 7; day++) assertEquals("12:00am - 12:00am", text(HOURS[day]));

        // Switches school through the More tab's search, so the list shown next belongs to the
        // other school.
        app.tab(R.id.buy_navigation_more).click(R.id.moreSearch).follow().pickSchool("Riverside");
        tapInRow("Highlander Grill", R.id.location_menusButton);
        popupItem("Hours");
        // A minute under ten keeps its leading zero, as in 7:05am.
        assertEquals("7:05am - 10:00pm", text(R.id.mondayHours));
    }

    // The user's steps

    private Fragment shown() {
        // Every view lookup in this test goes through this fragment, so views are searched in the
        // current screen only.
        return ((MainActivity) app.current).getNavigation().getCurrentFragment();
    }

    private View view(int id) {
        return shown().getView().findViewById(id);
    }

    private String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    /** Waits for the week of this Sunday to be shown, each day's date in its row. */
    private void assertWeek(LocalDate sunday) {
        // Locale.US fixes the English month name whatever the device's locale; the pattern gives
        // the full month, the unpadded day and a four-digit year.
        String weekOf = "Week of " + sunday.format(DateTimeFormatter.ofPattern("MMMM d, yyyy", Locale.US));
        // Waiting on Saturday's hours and date as well as the heading keeps the checks below from
        // reading a week that is only partly updated.
        assertTrue(app.until(() -> weekOf.equals(text(R.id.scheduleWeekOf)) && !text(R.id.saturdayHours).isEmpty()
                && text(R.id.saturdayDate).equals(sunday.plusDays(6).format(DateTimeFormatter.ofPattern("M/d")))));
        // Once the wait has passed, each of the seven date rows must read the next day after this
        // Sunday in order.
        for (int day = 0; day < 7; day++) assertEquals(sunday.plusDays(day).format(DateTimeFormatter.ofPattern("M/d")), text(DATES[day]));
    }

    private DocServer.Request lastScheduleRequest() {
        DocServer.Request last = null;
        // Reads the server's request list while holding the server's monitor, so the scan does not
        // interleave with code that locks the same object.
        synchronized (server) {
            // Each match overwrites the last, so the result is the latest weekly schedule request,
            // or null if none was recorded.
            for (DocServer.Request r : server.requests) if (r.path.equals("locations/weekly_schedule")) last = r;
        }
        return last;
    }

    private void tapInRow(String location, int button) {
        // Looks for the row only in the list of the fragment now shown.
        app.tapInRow(shown().getView().findViewById(R.id.list), location, button);
    }

    /** Taps an item of the popup the menu's launcher opens. */
    private void popupItem(String title) {
        app.popupItem(view(R.id.menuLauncher), title);
    }
}
