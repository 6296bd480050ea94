/*
 * Tests the profile screen against a fresh stub server, logging in as the seeded customer through
 * the drawer header each time. Editing runs over a paged editor: info on page 1, address on page
 * 2, and a successful save or a server refusal returns to the profile on page 0. The helpers type
 * into fields, read a field's error, read the pager's page and count update_customer requests on
 * the server. Tests check what the server stored, what the screen and the activity's user show,
 * and that logging out clears the stored user.
 */
package com.talnovel.dineoncampus.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;
import androidx.viewpager.widget.ViewPager;
import com.google.gson.JsonObject;
import com.talnovel.dineoncampus.AppDriver;
import com.talnovel.dineoncampus.R;
import com.talnovel.dineoncampus.locationlist.LocationListFragment;
import com.talnovel.dineoncampus.login.AccountDialogFragment;
import com.talnovel.dineoncampus.main.MainActivity;
import com.talnovel.dineoncampus.util.storage.StorageHelpersKt;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import stubs.server.DocServer;

/** The profile shows the stored customer; edit info and address; log out. */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest {
    private AppDriver app;
    private DocServer server;

    @Before
    public void start() {
        server = DocServer.fresh();
        app = new AppDriver();
        app.launch().pickSchool("Northfield");
    }

    /** Drawer header → Profile, logging in through the dialog it asks with. */
    private void openProfileAsAda() {
        app.tab(R.id.buy_navigation_more).click(R.id.drawerHeader).logIn("ada@northfield.edu", "Dining2026!");
    }

    /**
     * Writes straight into a field of the current activity; it throws if that id is not in the
     * current layout.
     */
    private void type(int id, String text) {
        ((TextView) app.current.findViewById(id)).setText(text);
    }

    /**
     * Returns null when the field shows no error, so a test can compare against an exact message
     * or against null.
     */
    private String error(int id) {
        CharSequence error = ((TextView) app.current.findViewById(id)).getError();
        return error == null ? null : error.toString();
    }

    /**
     * Page index of the profile pager: 0 is the profile, 1 the info editor and 2 the address
     * editor, as the tests below trace.
     */
    private int page() {
        return ((ViewPager) app.current.findViewById(R.id.profilePager)).getCurrentItem();
    }

    /**
     * Counts every update_customer request the server received, so a test can prove that a step
     * sent nothing.
     */
    private long updates() {
        return server.requests.stream().filter(r -> r.path.equals("customer/update_customer")).count();
    }

    @Test
    public void editedInfoAndAddressAreSavedByTheServerAndShown() {
        openProfileAsAda();
        // The profile header shows the name and the email on two lines.
        assertTrue(app.screenText().contains("Ada Lovelace\nada@northfield.edu"));
        app.click(R.id.accountProfileEditInfo);
        assertEquals("Lovelace", ((TextView) app.current.findViewById(R.id.profileInfoEditLastName)).getText().toString());
        type(R.id.profileInfoEditLastName, "King");
        type(R.id.profileInfoEditEmailAddress, "ada.king@northfield.edu");
        app.click(R.id.profileEditInfoNext);
        type(R.id.profileInfoEditAddress, "9 Burton Hall");
        type(R.id.profileInfoEditZip, "55 057"); // the check ignores the space, and so does the saved zip
        app.click(R.id.profileEditAddressNext);

        assertTrue(app.alert().contains("Your information has been updated."));
        // A successful save returns the pager to the profile, whose header then shows the new last
        // name and email.
        assertEquals(0, page());
        assertTrue(app.screenText().contains("Ada King\nada.king@northfield.edu"));
        JsonObject ada = server.list(server.data, "customers").get(0);
        assertEquals("King", ada.get("last_name").getAsString());
        assertEquals("9 Burton Hall", ada.get("address").getAsString());
        // The state was never typed here, yet the saved record holds MN.
        assertEquals("MN", ada.get("state").getAsString());
        assertEquals("55057", ada.get("zip").getAsString());
        // The signed-in user held by the activity is updated too, not only the server's record.
        assertEquals("9 Burton Hall", ((MainActivity) app.current).getAuthenticatedUserIfSet().getAddress());
    }

    @Test
    public void noChangeSendsNothingAndLogOutReturnsToLocationsAndForgetsTheUser() {
        openProfileAsAda();
        app.click(R.id.accountProfileEditInfo);
        app.click(R.id.profileEditInfoNext);
        // With no field changed, Next on both pages returns to the profile without sending an
        // update.
        app.click(R.id.profileEditAddressNext);
        assertEquals(0, page());
        assertEquals(0, updates());

        // Only the student ID changed: it is sent and saved.
        app.click(R.id.accountProfileEditInfo);
        type(R.id.profileInfoEditStudentId, "NF1816");
        app.click(R.id.profileEditInfoNext);
        app.click(R.id.profileEditAddressNext);
        assertTrue(app.alert().contains("Your information has been updated."));
        assertEquals("NF1816", server.list(server.data, "customers").get(0).get("student_id").getAsString());

        app.click(R.id.accountProfileLogout);
        // Logging out lands on the locations list, clears the user both in the activity and in
        // storage, and resets the drawer text. After that, the drawer header opens the login
        // dialog again.
        assertTrue(((MainActivity) app.current).getNavigation().getCurrentFragment() instanceof LocationListFragment);
        assertNull(((MainActivity) app.current).getAuthenticatedUserIfSet());
        assertNull(StorageHelpersKt.getUserOrNull(app.app()));
        assertEquals("Log in or create an account", ((TextView) app.current.findViewById(R.id.drawerLoginText)).getText().toString());
        app.tab(R.id.buy_navigation_more).click(R.id.drawerHeader);
        assertNotNull(AppDriver.find(((MainActivity) app.current).getSupportFragmentManager(), AccountDialogFragment.class));
    }

    @Test
    public void theEditStepsHoldBadFieldsAndTheServerRefusesAnEmailTaken() {
        openProfileAsAda();
        app.click(R.id.accountProfileEditInfo);
        type(R.id.profileInfoEditFirstName, "");
        // Nine digits, one short of the valid number typed below, so the phone is refused.
        type(R.id.profileInfoEditPhoneNumber, "507555019");
        type(R.id.profileInfoEditEmailAddress, "ada.northfield.edu");
        app.click(R.id.profileEditInfoNext);
        // All three bad fields get their own error at once, and the editor stays on page 1.
        assertEquals(1, page());
        assertEquals("Please enter your first name", error(R.id.profileInfoEditFirstName));
        assertEquals("Please enter your phone number", error(R.id.profileInfoEditPhoneNumber));
        assertEquals("Please enter your email address", error(R.id.profileInfoEditEmailAddress));

        type(R.id.profileInfoEditFirstName, "Ada");
        type(R.id.profileInfoEditPhoneNumber, "5075550199");
        type(R.id.profileInfoEditEmailAddress, "grace@northfield.edu");
        app.click(R.id.profileEditInfoNext);
        assertEquals(2, page());
        // A four-digit zip is refused on the address page, and no update reaches the server.
        type(R.id.profileInfoEditZip, "5505");
        app.click(R.id.profileEditAddressNext);
        assertEquals(2, page());
        assertEquals("Please enter your zip code", error(R.id.profileInfoEditZip));
        assertEquals(0, updates());

        type(R.id.profileInfoEditZip, "55057");
        app.click(R.id.profileEditAddressNext);
        // Another account already uses this email, so the server refuses. The app goes back to the
        // profile with the old name and email.
        assertTrue(app.alert().contains("An account with the email grace@northfield.edu already exists."));
        assertEquals(0, page());
        assertTrue(app.screenText().contains("Ada Lovelace\nada@northfield.edu"));
        // The phone typed in this same edit was not saved either: the record keeps its seeded
        // number.
        assertEquals("5075550123", server.list(server.data, "customers").get(0).get("phone").getAsString());
    }
}
