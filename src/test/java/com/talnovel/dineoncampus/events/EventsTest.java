/*
 * Drives the events and specials lists through AppDriver against a fresh stub server whose clock
 * each test sets, and checks the device calendar through the app's calendar provider. Rows are
 * reached by scrolling, because the list lays out views only near its scroll position. titles and
 * row are built on that walk, and calendarRows on a query by title. The tests cover which items
 * are listed, the details dialog, and putting an event into the calendar or taking it out.
 */
package com.talnovel.dineoncampus.events;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.ContentValues;
import android.database.Cursor;
import android.provider.CalendarContract;
import android.view.View;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import com.talnovel.dineoncampus.AppDriver;
import com.talnovel.dineoncampus.R;
import java.time.OffsetDateTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import stubs.server.DocServer;

/** The site's events and specials, an event's details, adding it to the device's calendar. */
@RunWith(RobolectricTestRunner.class)
public class EventsTest {
    private AppDriver app;
    private DocServer server;

    @Before
    public void start() {
        server = DocServer.fresh();
        // The stub server's current time; items are judged ended or under way against it, so every
        // expected list depends on this value.
        server.data.addProperty("now", "2026-12-16T18:00:00Z");
        app = new AppDriver();
    }

    private RecyclerView list() {
        return app.current.findViewById(R.id.list);
    }

    /** Scrolls the list to each row in turn, as a user would, and gives the row that passes the test. */
    private View scrollTo(java.util.function.Predicate<String> title) {
        // A RecyclerView has a holder only for positions it has laid out, so each position is
        // scrolled to and awaited before its row is read.
        RecyclerView list = list();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            int at = i;
            list.scrollToPosition(at);
            app.until(() -> list.findViewHolderForAdapterPosition(at) != null);
            View row = list.findViewHolderForAdapterPosition(at).itemView;
            // The first matching row wins; when nothing matches, the walk reaches the end and
            // gives null.
            if (title.test(((TextView) row.findViewById(R.id.item_title)).getText().toString())) return row;
        }
        return null;
    }

    /** The list row that shows this title. */
    private View row(String title) {
        View row = scrollTo(title::equals);
        if (row == null) throw new AssertionError("no row " + title);
        return row;
    }

    /** The titles of the list, top to bottom. */
    private List<String> titles() {
        List<String> out = new ArrayList<>();
        // The predicate always answers false, so scrollTo visits every row and the titles are
        // collected as a side effect, in list order.
        scrollTo(t -> {
            out.add(t);
            return false;
        });
        return out;
    }

    private int calendarRows(String title) {
        // Counts calendar events with exactly this title; try-with-resources closes the cursor
        // once it is counted.
        try (Cursor c = app.calendar.query(CalendarContract.Events.CONTENT_URI, null, "title = ?", new String[] {title}, null)) {
            return c.getCount();
        }
    }

    private static long millis(String time) {
        // OffsetDateTime.parse wants a colon in the offset, so the last four digits get one:
        // 2027-01-05T11:00:00.000-0800 becomes ...-08:00, which is 19:00 UTC.
        return OffsetDateTime.parse(time.replaceAll("(\\d\\d)(\\d\\d)$", "$1:$2")).toInstant().toEpochMilli();
    }

    @Test
    public void theEventsTabListsTheSitesEventsOneOpensAndGoesIntoTheCalendarAndSpecialsListsItsSpecials() {
        app.launch().pickSchool("Riverside");
        app.tab(R.id.feedback_navigation_events);
        assertTrue(app.until(() -> app.screenText().contains("Riverside Commons Open House")));
        // Because titles walks the whole adapter, this also proves there are exactly two rows.
        assertEquals(Arrays.asList("Riverside Commons Open House", "Taco Tuesday Kickoff"), titles());

        // The click goes to the row's details button; settle lets the dialog open before it is
        // fetched as the latest.
        row("Riverside Commons Open House").findViewById(R.id.item_detailsButton).performClick();
        app.settle();
        Dialog details = ShadowDialog.getLatestDialog();
        assertEquals("Riverside Commons Open House", ((TextView) details.findViewById(R.id.d_title)).getText().toString());
        assertEquals("Tour the new kitchen and meet the dining team.", ((TextView) details.findViewById(R.id.body)).getText().toString());
        details.findViewById(R.id.btnAddToCal).performClick();
        assertTrue(app.until(() -> app.screenText().contains("You have successfully added Riverside Commons Open House to your Calendar.")));
        // After the add, exactly one calendar event carries this title.
        assertEquals(1, calendarRows("Riverside Commons Open House"));
        // The row is looked up again after the add, and its button now offers removal.
        assertEquals("Remove from calendar",
                ((TextView) row("Riverside Commons Open House").findViewById(R.id.item_addToCalendarButton)).getText().toString());

        app.tab(R.id.feedback_navigation_specials);
        assertTrue(app.until(() -> app.screenText().contains("Half-Price Grill Combos")));
        assertEquals(Arrays.asList("Half-Price Grill Combos"), titles());
    }

    @Test
    public void onlyTheActiveEventsAndSpecialsThatHaveNotEndedAreListed() {
        // This site's lists are reached from the More tab instead; the comments below name the
        // items that are filtered out.
        app.launch().pickSchool("Northfield");
        app.tab(R.id.buy_navigation_more).click(R.id.moreEvents);
        assertTrue(app.until(() -> app.screenText().contains("Finals Week Late-Night Breakfast")));
        // under way, to come; not the Fall Harvest Dinner (over) nor the Chef's Table Tasting (not active)
        assertEquals(Arrays.asList("Finals Week Late-Night Breakfast", "Holiday Cookie Decorating", "Lunar New Year Dinner"), titles());

        app.tab(R.id.buy_navigation_more).click(R.id.moreSpecials);
        assertTrue(app.until(() -> app.screenText().contains("Two-for-One Smoothies")));
        // not the Homecoming Pizza Deal (over) nor the Market Bundle (not active)
        assertEquals(Arrays.asList("Two-for-One Smoothies", "Free Coffee with Any Breakfast"), titles());

        // The server's clock moves forward, and reopening the site from the search reloads its
        // events against the new time; none are left.
        server.data.addProperty("now", "2027-06-01T12:00:00Z");
        app.tab(R.id.buy_navigation_more).click(R.id.moreSearch).follow().pickSchool("Riverside");
        app.tab(R.id.feedback_navigation_events);
        assertTrue(app.until(() -> app.screenText().contains("There are no upcoming events.")));
    }

    @Test
    public void anEventAlreadyInTheCalendarIsMarkedAndCanBeTakenOut() {
        // The calendar is seeded before launch with an entry titled like one of the site's events,
        // so the app finds it already there.
        ContentValues entry = new ContentValues();
        entry.put(CalendarContract.Events.CALENDAR_ID, 3);
        entry.put(CalendarContract.Events.TITLE, "Taco Tuesday Kickoff");
        // millis turns the text times into the epoch milliseconds that the calendar's start and
        // end columns take.
        entry.put(CalendarContract.Events.DTSTART, millis("2027-01-05T11:00:00.000-0800"));
        entry.put(CalendarContract.Events.DTEND, millis("2027-01-05T14:00:00.000-0800"));
        app.calendar.insert(CalendarContract.Events.CONTENT_URI, entry);

        app.launch().pickSchool("Riverside");
        app.tab(R.id.feedback_navigation_events);
        assertTrue(app.until(() -> app.screenText().contains("Riverside Commons Open House")));
        TextView taco = row("Taco Tuesday Kickoff").findViewById(R.id.item_addToCalendarButton);
        // The pre-seeded entry marks its own row, while the other event stays unmarked.
        assertEquals("Remove from calendar", taco.getText().toString());
        assertEquals("Add to calendar",
                ((TextView) row("Riverside Commons Open House").findViewById(R.id.item_addToCalendarButton)).getText().toString());

        // The button's own click removes the entry; the count drops to zero, and a fresh lookup of
        // the row shows the add label again.
        taco.performClick();
        assertTrue(app.until(() -> app.screenText().contains("You have successfully removed Taco Tuesday Kickoff from your Calendar.")));
        assertEquals(0, calendarRows("Taco Tuesday Kickoff"));
        assertEquals("Add to calendar",
                ((TextView) row("Taco Tuesday Kickoff").findViewById(R.id.item_addToCalendarButton)).getText().toString());
    }
}
