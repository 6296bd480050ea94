/*
 * Drives MainActivity through AppDriver against the DocServer stub set up by fresh(). The tests
 * check which of two bottom bars is visible for each of two schools, that each tab and More-drawer
 * entry puts the expected fragment on screen, and that back inside a tab returns to the earlier
 * screen. Each test first calls launch and pickSchool. The shown() helper reads the fragment that
 * the activity's navigation reports as current, so each assertion assumes the preceding tap has
 * already taken effect.
 */
package com.talnovel.dineoncampus.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import androidx.fragment.app.Fragment;
import com.talnovel.dineoncampus.AppDriver;
import com.talnovel.dineoncampus.R;
import com.talnovel.dineoncampus.events.EventListFragment;
import com.talnovel.dineoncampus.locationlist.LocationListFragment;
import com.talnovel.dineoncampus.map.DocMapFragment;
import com.talnovel.dineoncampus.reservations.MyReservationsFragment;
import com.talnovel.dineoncampus.shop.ShopFragment;
import com.talnovel.dineoncampus.staff.StaffListFragment;
import com.talnovel.dineoncampus.feedback.FeedbackFragment;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import stubs.server.DocServer;

/** MainActivity: the bottom bar the site's flags choose, its tabs and the More drawer, back. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
    /**
     * A new driver is made before each test, and its current field is the activity the tests read
     * views and fragments from.
     */
    private AppDriver app;

    @Before
    public void start() {
        // Runs before the driver is made, so the driver's first launch talks to the server state
        // fresh() sets up.
        DocServer.fresh();
        app = new AppDriver();
    }

    private Fragment shown() {
        // The cast assumes app.current is a MainActivity, so call this only after pickSchool has
        // brought up the main screen.
        return ((MainActivity) app.current).getNavigation().getCurrentFragment();
    }

    private void drawer(int item) {
        // A drawer item is reached by opening the More tab first and then clicking the item inside
        // it.
        app.tab(R.id.buy_navigation_more).click(item);
    }

    @Test
    public void theSiteFlagsChooseTheBottomBar() {
        // Northfield's flags give the shop-and-reservations bar, and the feedback-and-events bar
        // stays hidden.
        app.launch().pickSchool("Northfield");
        assertEquals(View.VISIBLE, app.current.findViewById(R.id.buy_navigation_shop_reservations).getVisibility());
        assertEquals(View.GONE, app.current.findViewById(R.id.feedback_navigation_events).getVisibility());

        // Changing school through the drawer's search item must swap the two bars, which shows the
        // bar is chosen per school rather than fixed at first launch.
        app.tab(R.id.buy_navigation_more).click(R.id.moreSearch).follow().pickSchool("Riverside");
        assertEquals(View.VISIBLE, app.current.findViewById(R.id.feedback_navigation_events).getVisibility());
        assertEquals(View.GONE, app.current.findViewById(R.id.buy_navigation_shop_reservations).getVisibility());
    }

    @Test
    public void eachTabAndDrawerItemOpensItsScreen() {
        app.launch().pickSchool("Northfield");
        // Locations is the screen shown right after a school is picked.
        assertTrue(shown() instanceof LocationListFragment);
        app.tab(R.id.buy_navigation_reservations);
        assertTrue(shown() instanceof MyReservationsFragment);
        // The drawer visits run back to back, so each shown() check also proves the previous
        // drawer screen was replaced.
        drawer(R.id.moreMap);
        assertTrue(shown() instanceof DocMapFragment);
        drawer(R.id.moreStaff);
        assertTrue(shown() instanceof StaffListFragment);
        drawer(R.id.moreEvents);
        assertTrue(shown() instanceof EventListFragment);
        drawer(R.id.moreFeedback);
        assertTrue(shown() instanceof FeedbackFragment);
        drawer(R.id.moreTerms);
        assertTrue(shown() instanceof TermsOfUseFragment);
        // Going back to the eat tab after the drawer screens must bring the location list back
        // before the shop tab is tried.
        app.tab(R.id.buy_navigation_eat);
        assertTrue(shown() instanceof LocationListFragment);
        app.tab(R.id.buy_navigation_shop_reservations_shop);
        assertTrue(shown() instanceof ShopFragment);
    }

    @Test
    public void backWithinATabReturnsToThePreviousScreen() {
        app.launch().pickSchool("Northfield");
        // Waits for the stub's list to load, because a row cannot be tapped before it exists; the
        // assertion fails if the name never appears.
        assertTrue(app.until(() -> app.screenText().contains("Burton Dining Hall")));
        app.tapInRow(app.current.findViewById(R.id.list), "Burton Dining Hall", R.id.location_menusButton);
        // Lets the navigation finish, so that shown() reports the menu screen and not the list.
        app.settle();
        assertTrue(shown() instanceof com.talnovel.dineoncampus.menu.MenuFragment);
        // Back must pop within the tab rather than leave the activity, which brings the same tab's
        // list back.
        app.current.onBackPressed();
        app.settle();
        assertTrue(shown() instanceof LocationListFragment);
    }
}
