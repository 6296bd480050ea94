/*
 * Runs the app at Northfield against the stub server, logs in as Ada, and opens her allergen card
 * from the profile. The tests check what Update allergens writes to the server's customer record.
 * They check that Add to Google Pay needs both contact fields before it saves anything. They check
 * that clearing every allergen turns the card off and locks the allergen alert preference. saves()
 * counts update requests, which shows whether a tap reached the server.
 */
package com.talnovel.dineoncampus.allergens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;
import com.google.gson.JsonObject;
import com.talnovel.dineoncampus.AppDriver;
import com.talnovel.dineoncampus.R;
import com.talnovel.dineoncampus.main.MainActivity;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import stubs.server.DocServer;

/** The allergen card, saved to the server and added to Google Pay. */
@RunWith(RobolectricTestRunner.class)
public class AllergenCardTest {
    private AppDriver app;
    private DocServer server;

    @Before
    public void start() {
        server = DocServer.fresh();
        app = new AppDriver();
        // The launch goes through the splash and school selection, so each test begins on
        // Northfield's screens with no user logged in.
        app.launch().pickSchool("Northfield");
    }

    /** Drawer header → Profile (logging in as Ada through the dialog it asks with) → My allergen card. */
    private void openCardAsAda() {
        // The drawer header asks for a login. logIn waits until the user is stored or a new dialog
        // shows, so a refused login would fail later at the profile click.
        app.tab(R.id.buy_navigation_more).click(R.id.drawerHeader).logIn("ada@northfield.edu", "Dining2026!");
        app.click(R.id.accountProfileEditAllergen);
    }

    private TextView field(int id) {
        return app.current.findViewById(id);
    }

    /**
     * Counts every request with exactly this path since the fresh server, so 0 after a tap means
     * the field checks stopped it before any request.
     */
    private long saves() {
        return server.requests.stream().filter(r -> r.path.equals("customer/update_allergen_profile")).count();
    }

    @Test
    public void theCardSavesAllergensContactAndEpinephrine() {
        openCardAsAda();
        assertEquals("Peanuts", field(R.id.allergens).getText().toString());
        assertEquals("Mary Somerville", field(R.id.emergencyContactName).getText().toString());

        // performClick toggles the box, so Milk must start unchecked for this to add it. Peanuts
        // stays as loaded.
        app.click(R.id.allergens);
        Dialog chooser = ShadowDialog.getLatestDialog();
        LinearLayout boxes = chooser.findViewById(R.id.allergenContainer);
        for (int i = 0; i < boxes.getChildCount(); i++) {
            CheckBox box = (CheckBox) boxes.getChildAt(i);
            if (box.getText().toString().equals("Milk")) box.performClick();
        }
        chooser.findViewById(R.id.d_btnExit).performClick();
        app.settle();
        field(R.id.customAllergenField).setText("Kiwi");
        app.click(R.id.addCustomAllergenButton);
        // The ticked allergens come first and the custom one is appended. Milk and Peanuts from
        // the chooser, then Kiwi, gives "Milk, Peanuts, Kiwi".
        assertEquals("Milk, Peanuts, Kiwi", field(R.id.allergens).getText().toString());
        field(R.id.emergencyContactName).setText("Charles Babbage");
        app.click(R.id.carryEpinephrine);
        app.click(R.id.updateAllergens);

        assertTrue(app.alert().contains("Your allergen profile has been updated."));
        // Takes Ada to be the first customer in the server's data.
        JsonObject ada = server.list(server.data, "customers").get(0);
        assertEquals("[\"Milk\",\"Peanuts\",\"Kiwi\"]", ada.get("allergens").toString());
        assertEquals("Charles Babbage", ada.get("contact_name").getAsString());
        // The number was never edited, so the save must resend the loaded value rather than drop
        // it.
        assertEquals("5075550188", ada.get("contact_number").getAsString());
        assertTrue(ada.get("carries_epinephrine").getAsBoolean());
        // Both the server's record and the app's in-memory user must carry the new epinephrine
        // flag.
        assertTrue(((MainActivity) app.current).getAuthenticatedUserIfSet().getCarries_epinephrine());
    }

    @Test
    public void addToGooglePayChecksItsFieldsThenRunsThroughTheWallet() {
        openCardAsAda();
        field(R.id.emergencyContactName).setText("");
        field(R.id.emergencyContactNumber).setText("");
        app.click(R.id.addToGooglePay);
        assertEquals("An emergency contact name is required to create an allergen card.", field(R.id.emergencyContactName).getError().toString());
        assertEquals("An emergency contact phone number is required to create an allergen card.", field(R.id.emergencyContactNumber).getError().toString());
        // Both errors show from one tap, and no save request is sent.
        assertEquals(0, saves());

        field(R.id.emergencyContactName).setText("Charles Babbage");
        field(R.id.emergencyContactNumber).setText("5075550166");
        app.click(R.id.addToGooglePay);
        // With valid fields, the save happens before the wallet step, so the new number is stored
        // even though Google Pay then fails.
        assertEquals(1, saves());
        assertEquals("5075550166", server.list(server.data, "customers").get(0).get("contact_number").getAsString());
        assertTrue(app.alert().contains("Your allergen card could not be added to Google Pay."));
    }

    @Test
    public void allergenAlertsNeedACardWhichEmptyAllergensTakeAway() {
        openCardAsAda();
        app.click(R.id.allergens);
        Dialog chooser = ShadowDialog.getLatestDialog();
        LinearLayout boxes = chooser.findViewById(R.id.allergenContainer);
        // setChecked(false) rather than performClick, so every box ends unchecked whatever its
        // starting state.
        for (int i = 0; i < boxes.getChildCount(); i++) ((CheckBox) boxes.getChildAt(i)).setChecked(false);
        chooser.findViewById(R.id.d_btnExit).performClick();
        app.settle();
        app.click(R.id.updateAllergens);
        app.alert();
        // Saving an empty allergen list sets allergen_card to false on the server.
        assertFalse(server.list(server.data, "customers").get(0).get("allergen_card").getAsBoolean());

        // Goes back to the profile. Without a card, the preferences screen shows the notice and
        // the allergen alert switch can't be clicked.
        app.current.onBackPressed();
        app.settle();
        app.click(R.id.accountProfileNotificationPreferences);
        assertEquals(View.VISIBLE, app.current.findViewById(R.id.nAllergenCardNotice).getVisibility());
        assertFalse(app.current.findViewById(R.id.mPrefAllergenOn).isClickable());
    }
}
