/*
 * Drives the profile's notification preferences screen against a fresh stub server, logged in as
 * the seeded customer. It checks that each radio button tap reaches the customer record on the
 * server, that reopening the screen shows the saved choices, and that the requests sent match the
 * taps exactly. Each test starts a new server, launches the app and picks the school first.
 */
package com.talnovel.dineoncampus.notifications;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.RadioButton;
import com.google.gson.JsonObject;
import com.talnovel.dineoncampus.AppDriver;
import com.talnovel.dineoncampus.R;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import stubs.server.DocServer;

/** Notification preferences, from the profile. */
@RunWith(RobolectricTestRunner.class)
public class NotificationPreferencesTest {
    private AppDriver app;
    private DocServer server;

    @Before
    public void start() {
        server = DocServer.fresh();
        app = new AppDriver();
        app.launch().pickSchool("Northfield");
    }

    /** Drawer header → Profile, logging in as Ada through the dialog it asks with. */
    private void openProfileAsAda() {
        app.tab(R.id.buy_navigation_more).click(R.id.drawerHeader).logIn("ada@northfield.edu", "Dining2026!");
    }

    private boolean checked(int id) {
        return ((RadioButton) app.current.findViewById(id)).isChecked();
    }

    @Test
    public void theTogglesReachTheServerAndStayToggled() {
        openProfileAsAda();
        app.click(R.id.accountProfileNotificationPreferences);
        // The seeded customer starts with both preferences off.
        assertTrue(checked(R.id.mPrefAllergenOff));
        assertTrue(checked(R.id.mPrefFoodInsecurityOff));

        app.click(R.id.mPrefAllergenOn);
        app.click(R.id.mPrefFoodInsecurityOn);
        // This is the server's own record object, so the later assertion reads it again and sees
        // the change from the tap made after this line.
        JsonObject ada = server.list(server.data, "customers").get(0);
        assertTrue(ada.get("allergen_alerts").getAsBoolean());
        assertTrue(ada.get("food_insecurity").getAsBoolean());

        // Leaving and reopening the screen checks that the buttons are set from the saved choices
        // rather than left over from the earlier view.
        app.current.onBackPressed();
        app.settle();
        app.click(R.id.accountProfileNotificationPreferences);
        assertTrue(checked(R.id.mPrefAllergenOn));
        assertTrue(checked(R.id.mPrefFoodInsecurityOn));

        app.click(R.id.mPrefFoodInsecurityOff);
        assertFalse(ada.get("food_insecurity").getAsBoolean());
        // Three taps (on, on, off) must give exactly three requests, so setting the buttons while
        // the screen reopens must not send any of its own.
        assertEquals(3, server.requests.stream().filter(r -> r.path.startsWith("customer/allergen_alerts") || r.path.startsWith("customer/food_insecurity")).count());
    }
}
