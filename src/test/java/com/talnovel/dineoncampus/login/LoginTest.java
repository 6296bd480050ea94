/*
 * Drives the account dialog on Robolectric against a DocServer after each test has launched the
 * app and picked a school. The login dialog is reached through the drawer header and found as an
 * AccountDialogFragment, and its views are filled and tapped directly. The dialog's ViewPager
 * index tells which page is shown, from the login page at 0 to the account creation steps at 1 to
 * 3. Results are read from the server's customers list and its recorded requests. The Facebook
 * test routes every https connection of the JVM to a handler whose Graph me answer comes from a
 * system property, and hands the SDK's activity result back by hand.
 */
package com.talnovel.dineoncampus.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Parcelable;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;
import androidx.fragment.app.Fragment;
import com.facebook.AccessToken;
import com.facebook.AccessTokenSource;
import com.facebook.FacebookSdk;
import com.google.gson.JsonObject;
import com.talnovel.dineoncampus.AppDriver;
import com.talnovel.dineoncampus.R;
import com.talnovel.dineoncampus.main.MainActivity;
import com.talnovel.dineoncampus.profile.ProfileFragment;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import stubs.server.DocServer;

/** Log in from a login-gated action, reset the password, create an account, log in with Facebook. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {
    private AppDriver app;
    private DocServer server;

    @Before
    public void start() {
        server = DocServer.fresh();
        app = new AppDriver();
        // Runs before each test, so each one starts from the chosen school's screen.
        app.launch().pickSchool("Northfield");
    }

    /** Drawer header → Profile, which asks to log in first. */
    private void openLogin() {
        // Profile needs a signed-in user, so opening it from the drawer header brings up the
        // account dialog.
        app.tab(R.id.buy_navigation_more).click(R.id.drawerHeader);
        assertNotNull(dialog());
    }

    private AccountDialogFragment dialog() {
        // Null when no account dialog is among the activity's fragments, which the tests use to
        // tell that it has closed.
        for (Fragment f : ((MainActivity) app.current).getSupportFragmentManager().getFragments()) {
            if (f instanceof AccountDialogFragment) return (AccountDialogFragment) f;
        }
        return null;
    }

    private <T extends View> T inDialog(int id) {
        // The return type is inferred at the call site, so asking for the wrong view type fails
        // with a ClassCastException there.
        return dialog().getDialog().findViewById(id);
    }

    /**
     * Sets the text directly, with no key events.
     */
    private void type(int id, String text) {
        ((TextView) inDialog(id)).setText(text);
    }

    private void tap(int id) {
        // settle lets the app finish the work the click started before the next check.
        inDialog(id).performClick();
        app.settle();
    }

    private int page() {
        // Page 0 is login, and the creation steps are 1, 2 and 3.
        return ((androidx.viewpager.widget.ViewPager) inDialog(R.id.AccountPager)).getCurrentItem();
    }

    private long requests(String path) {
        // Counts every recorded request to the path, so 0 means the app never sent one.
        return server.requests.stream().filter(r -> r.path.equals(path)).count();
    }

    @Test
    public void aWrongPasswordShowsTheServersMessageAndTheRightOneOpensTheProfile() {
        openLogin();
        // The first letter is lower case, which the server treats as a wrong password.
        app.logIn("ada@northfield.edu", "dining2026!");
        assertTrue(app.alert().contains("The email or password you entered is incorrect."));
        // A failed login leaves no signed-in user.
        assertNull(((MainActivity) app.current).getAuthenticatedUserIfSet());

        app.logIn("ada@northfield.edu", "Dining2026!");
        // A successful login closes the account dialog.
        assertNull(dialog());
        // The password goes in the request's body, not in its address.
        assertTrue(server.requests.stream().anyMatch(r -> r.path.equals("customer/authenticate") && r.body.contains("password=Dining2026")));
        assertTrue(((MainActivity) app.current).getNavigation().getCurrentFragment() instanceof ProfileFragment);
        assertTrue(app.screenText().contains("Ada Lovelace\nada@northfield.edu"));
        // The drawer shows the signed-in name too.
        assertEquals("Ada Lovelace", ((TextView) app.current.findViewById(R.id.drawerLoginText)).getText().toString());
    }

    @Test
    public void resetPasswordAnswersForAKnownEmailAndRefusesAnUnknownOne() {
        openLogin();
        tap(R.id.forgot_password);
        // The reset page hides the password field.
        assertEquals(View.GONE, inDialog(R.id.login_password_layout).getVisibility());
        type(R.id.login_email, "nobody@northfield.edu");
        tap(R.id.login_submit);
        assertTrue(app.alert().contains("No account was found for nobody@northfield.edu."));

        type(R.id.login_email, "ada@northfield.edu");
        tap(R.id.login_submit);
        assertTrue(app.alert().contains("Instructions to reset your password have been sent to ada@northfield.edu."));
        // The known email belongs to the first customer in the server data, which now holds a
        // reset token.
        assertTrue(server.list(server.data, "customers").get(0).has("reset_token"));
        // The password field comes back once the reset has been sent.
        assertEquals(View.VISIBLE, inDialog(R.id.login_password_layout).getVisibility());
    }

    /** Fills the three creation steps, each valid. */
    private void createAccount(String email) {
        tap(R.id.create_account);
        type(R.id.AccountCreationPersonalInfoFirstEt, "Alan");
        type(R.id.AccountCreationPersonalInfoLastEt, "Turing");
        type(R.id.AccountCreationPersonalInfoPhoneEt, "5075550177");
        type(R.id.AccountCreationPersonalInfoConfirmEmailEt, email);
        tap(R.id.AccountCreationPersonalInfoNext);
        type(R.id.AccountCreationAddressStreetEt, "7 Evans Hall");
        type(R.id.AccountCreationAddressCityEt, "Northfield");
        chooseState(R.id.ca_state, "Minnesota");
        type(R.id.AccountCreationAddressZipEt, "55057");
        tap(R.id.AccountCreationAddressNext);
        type(R.id.AccountCreationFirstPassword, "Enigma1912");
        type(R.id.AccountCreationSecondPassword, "Enigma1912");
        tap(R.id.AccountCreationPasswordNext);
    }

    private void chooseState(int id, String state) {
        Spinner spinner = inDialog(id);
        // Compares with equals, so the spinner's item must be that exact string for it to be
        // selected.
        for (int i = 0; i < spinner.getCount(); i++) if (state.equals(spinner.getItemAtPosition(i))) spinner.setSelection(i);
        app.settle();
    }

    @Test
    public void anAccountCreatedInThreeStepsCanLogInAndItsEmailCannotBeTakenAgain() {
        openLogin();
        createAccount("alan@northfield.edu");
        // After creation the dialog returns to the login page.
        assertTrue(app.alert().contains("Your account has been created."));
        assertEquals(0, page());
        // Index 2: the new account follows the two customers the data already held.
        JsonObject alan = server.list(server.data, "customers").get(2);
        assertEquals("Turing", alan.get("last_name").getAsString());
        assertEquals("5075550177", alan.get("phone").getAsString());
        // The state is kept as its two-letter code rather than the name chosen.
        assertEquals("MN", alan.get("state").getAsString());
        // The password appears nowhere in the stored record.
        assertFalse(alan.toString().contains("Enigma1912"));

        // The same address in other case is refused, so emails are matched without regard to case,
        // and the count stays at 3.
        createAccount("Alan@northfield.edu");
        assertTrue(app.alert().contains("An account with the email Alan@northfield.edu already exists."));
        assertEquals(3, server.list(server.data, "customers").size());

        app.logIn("alan@northfield.edu", "Enigma1912");
        assertTrue(app.screenText().contains("Alan Turing\nalan@northfield.edu"));
    }

    @Test
    public void eachCreationStepKeepsTheUserUntilItsFieldsAreRight() {
        openLogin();
        tap(R.id.create_account);
        // Nine digits and an email with no @, while both names are left empty.
        type(R.id.AccountCreationPersonalInfoPhoneEt, "507555017");
        type(R.id.AccountCreationPersonalInfoConfirmEmailEt, "alan.northfield.edu");
        tap(R.id.AccountCreationPersonalInfoNext);
        // Still on step 1, with every field flagged.
        assertEquals(1, page());
        assertEquals("Please enter your first name", ((TextView) inDialog(R.id.AccountCreationPersonalInfoFirstEt)).getError().toString());
        assertEquals("Please enter your last name", ((TextView) inDialog(R.id.AccountCreationPersonalInfoLastEt)).getError().toString());
        assertEquals("Please enter your phone number", ((TextView) inDialog(R.id.AccountCreationPersonalInfoPhoneEt)).getError().toString());
        assertEquals("Please enter your email address", ((TextView) inDialog(R.id.AccountCreationPersonalInfoConfirmEmailEt)).getError().toString());

        type(R.id.AccountCreationPersonalInfoFirstEt, "Alan");
        type(R.id.AccountCreationPersonalInfoLastEt, "Turing");
        type(R.id.AccountCreationPersonalInfoPhoneEt, "5075550177");
        type(R.id.AccountCreationPersonalInfoConfirmEmailEt, "alan@northfield.edu");
        tap(R.id.AccountCreationPersonalInfoNext);
        assertEquals(2, page());

        type(R.id.AccountCreationAddressStreetEt, "7 Evans Hall");
        type(R.id.AccountCreationAddressCityEt, "Northfield");
        // A four-digit zip, and no state chosen.
        type(R.id.AccountCreationAddressZipEt, "5505");
        tap(R.id.AccountCreationAddressNext);
        assertEquals(2, page());
        assertEquals("Please enter your zip code", ((TextView) inDialog(R.id.AccountCreationAddressZipEt)).getError().toString());
        // With no state picked, the spinner's selected view shows the prompt text.
        assertEquals("Please select your state", ((TextView) ((Spinner) inDialog(R.id.ca_state)).getSelectedView()).getText().toString());
        chooseState(R.id.ca_state, "Minnesota");
        type(R.id.AccountCreationAddressZipEt, "55057");
        tap(R.id.AccountCreationAddressNext);
        assertEquals(3, page());

        type(R.id.AccountCreationFirstPassword, "Enigma1912");
        type(R.id.AccountCreationSecondPassword, "Enigma1921");
        tap(R.id.AccountCreationPasswordNext);
        assertEquals("Passwords do not match", ((TextView) inDialog(R.id.AccountCreationSecondPassword)).getError().toString());
        // No create request: the mismatch was caught before any was sent.
        assertEquals(0, requests("customer/create"));
    }

    // Facebook

    /**
     * The system property holding what Facebook's Graph API answers for "me"; unset: Facebook
     * cannot be reached (as here). A property, since the handler outlives this test's class loader.
     */
    private static final String GRAPH_ME = "accounts.test.facebook.me";

    /**
     * Facebook's servers for this test: https requests to graph.facebook.com for "me" get
     * {@link #GRAPH_ME}; every other https request finds no network, as in this sandbox. Installed
     * once for the JVM.
     */
    private static synchronized void facebookGraph() {
        // URL.setURLStreamHandlerFactory may be set only once per JVM and throws on a second call,
        // so this property marks it as installed across test classes and class loaders.
        if (System.getProperty(GRAPH_ME + ".installed") != null) return;
        // Returning null for other protocols leaves them to the JVM's own handlers.
        URL.setURLStreamHandlerFactory(protocol -> !"https".equals(protocol) ? null : new URLStreamHandler() {
            @Override
            protected URLConnection openConnection(URL url) {
                return new HttpURLConnection(url) {
                    // Every entry point calls this, so a connection fails at once when the
                    // property is unset or the URL isn't the Graph me path, and otherwise returns
                    // the property's text.
                    private byte[] answer() throws IOException {
                        String me = System.getProperty(GRAPH_ME);
                        if (me == null || !url.getHost().equals("graph.facebook.com") || !url.getPath().endsWith("/me")) {
                            throw new IOException(url.getHost() + " cannot be reached");
                        }
                        return me.getBytes(StandardCharsets.UTF_8);
                    }

                    // Connecting and reading the status fail just as the body does; a reachable
                    // Graph always answers 200.
                    @Override public void connect() throws IOException { answer(); }
                    @Override public int getResponseCode() throws IOException { answer(); return 200; }
                    @Override public InputStream getInputStream() throws IOException { return new ByteArrayInputStream(answer()); }
                    // No socket is opened, so there is nothing to close.
                    @Override public void disconnect() {}
                    @Override public boolean usingProxy() { return false; }
                };
            }
        });
        System.setProperty(GRAPH_ME + ".installed", "true");
    }

    @After
    public void facebookGoesAway() {
        // Unsetting it makes Facebook unreachable again for later tests; the installed marker
        // stays, as the factory does.
        System.clearProperty(GRAPH_ME);
    }

    /** Facebook's login screen returns a token for the request the app started it with. */
    private void facebookGrantsAToken(Intent login) throws Exception {
        // The SDK puts its login request in a bundle under this key, and the result must be built
        // for that same request.
        Object request = login.getBundleExtra("com.facebook.LoginFragment:Request").getParcelable("request");
        // A token for the same Facebook user id that the second Graph answer carries, with email
        // and public_profile granted.
        AccessToken token = new AccessToken("EAAtoken", FacebookSdk.getApplicationId(), "10150000000000042",
                Arrays.asList("email", "public_profile"), null, null, AccessTokenSource.FACEBOOK_APPLICATION_WEB, null, null, null);
        // createTokenResult is not public, so it is looked up by reflection, opened, and invoked
        // as a static method with a null receiver.
        Method tokenResult = Class.forName("com.facebook.login.LoginClient$Result")
                .getDeclaredMethod("createTokenResult", request.getClass(), AccessToken.class);
        tokenResult.setAccessible(true);
        Intent result = new Intent().putExtra("com.facebook.LoginFragment:Result", (Parcelable) tokenResult.invoke(null, request, token));
        // Delivers the result as if FacebookActivity had finished with OK, to the activity that
        // started it.
        shadowOf(app.current).receiveResult(login, Activity.RESULT_OK, result);
        app.settle();
    }

    private Intent tapFacebook() {
        tap(R.id.facebook_button);
        // The Facebook button starts the SDK's activity, which never runs in this test; only the
        // intent it was started with is kept.
        Intent login = shadowOf(app.app()).getNextStartedActivity();
        assertEquals("com.facebook.FacebookActivity", login.getComponent().getClassName());
        // The dialog shows its loader while it waits on the SDK.
        assertEquals(View.VISIBLE, inDialog(R.id.accountLoader).getVisibility());
        return login;
    }

    @Test
    public void facebookLogInFollowsTheSdksCallbackIntoFbAuthenticate() throws Exception {
        facebookGraph();
        openLogin();
        facebookGrantsAToken(tapFacebook());
        // With the property unset the Graph me call fails, so the app shows a generic error and
        // never calls fb_authenticate.
        assertTrue(app.alert().contains("Something went wrong. Please try again."));
        assertEquals(View.GONE, inDialog(R.id.accountLoader).getVisibility());
        assertEquals(0, requests("customer/fb_authenticate"));
        // Closes the dialog so that the second try starts from a new openLogin.
        tap(R.id.AccountDialogClose);

        openLogin();
        // Now the Graph answers me with an id equal to the token's user id.
        System.setProperty(GRAPH_ME, "{\"id\":\"10150000000000042\",\"first_name\":\"Alan\",\"last_name\":\"Turing\",\"email\":\"alan@northfield.edu\"}");
        facebookGrantsAToken(tapFacebook());
        assertNull(dialog());
        assertTrue(app.screenText().contains("Alan Turing\nalan@northfield.edu"));
        // The user is marked as signed in with Facebook.
        assertTrue(((MainActivity) app.current).getAuthenticatedUserFacebookStatus());
        JsonObject alan = server.list(server.data, "customers").get(2);
        // The new customer record keeps the Facebook id.
        assertEquals("10150000000000042", alan.get("facebook_id").getAsString());
        // A Facebook user's profile hides the reset password action.
        assertEquals(View.GONE, app.current.findViewById(R.id.accountProfileResetPassword).getVisibility());
    }
}
