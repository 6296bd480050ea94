/*
 * Drives the feedback tab through AppDriver against a fresh stub server, setting the form's fields
 * and spinners directly and reading back what the server stored under feedback. A photo is picked
 * by the gallery path: a test ContentProvider gives the picked URI its type, the shadow content
 * resolver supplies its bytes, and the result intent is handed back to the activity by hand. The
 * other tests check the form's own field messages and a submit the server refuses, and count
 * submit requests to tell those two cases apart.
 */
package com.talnovel.dineoncampus.feedback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.widget.CheckBox;
import android.widget.Spinner;
import android.widget.TextView;
import androidx.core.content.FileProvider;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.talnovel.dineoncampus.AppDriver;
import com.talnovel.dineoncampus.R;
import java.io.ByteArrayInputStream;
import java.lang.reflect.Field;
import java.util.Map;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import stubs.server.DocServer;

/** The feedback form, its field checks, and an optional photo from the gallery. */
@RunWith(RobolectricTestRunner.class)
public class FeedbackTest {
    private AppDriver app;
    private DocServer server;

    /**
     * The device's media store, as a gallery hands out a picked photo, content://media/external/images/media/{id}:
     * its type, and its bytes as a stream (registered with the resolver; this host can't close a file descriptor).
     */
    public static class MediaStore extends ContentProvider {
        /**
         * Returning true reports the provider as loaded; it has no state to set up.
         */
        @Override
        public boolean onCreate() {
            return true;
        }

        /**
         * Every URI is typed as a JPEG, and the stored photo's content_type reflects this.
         */
        @Override
        public String getType(Uri uri) {
            return "image/jpeg";
        }

        /**
         * The tests read no rows from this store, so query answers nothing and the write methods
         * change nothing.
         */
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Before
    public void start() throws ReflectiveOperationException {
        server = DocServer.fresh();
        Robolectric.buildContentProvider(MediaStore.class).create("media");
        // A new process starts with FileProvider's roots unread; this host keeps them, with an earlier test's files dir.
        Field roots = FileProvider.class.getDeclaredField("sCache");
        // setAccessible opens the private static field; clearing its map makes FileProvider read
        // its roots again for this test's app.
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
        app = new AppDriver();
    }

    /** Opens the Feedback tab of Riverside once its locations are known. */
    private void openForm() {
        app.launch().pickSchool("Riverside");
        // Waiting for a location name shows the site's data has loaded before the tab opens, so
        // the location spinner has its entries.
        assertTrue(app.until(() -> app.screenText().contains("Riverside Commons")));
        app.tab(R.id.feedback_navigation_feedback);
    }

    /**
     * Sets the text directly and clears no error, which these tests never need since they type
     * each field only once.
     */
    private void type(int field, String text) {
        ((TextView) app.current.findViewById(field)).setText(text);
    }

    /**
     * Selects by the entry's shown text and settles so the selection takes effect; an entry that
     * is not there fails the test.
     */
    private void choose(int spinner, String item) {
        Spinner s = app.current.findViewById(spinner);
        for (int i = 0; i < s.getCount(); i++) {
            if (s.getItemAtPosition(i).toString().equals(item)) {
                s.setSelection(i);
                app.settle();
                return;
            }
        }
        throw new AssertionError("no " + item);
    }

    /**
     * Fills every required field with values the form accepts; only the email varies, so one test
     * can pass an address the server refuses.
     */
    private void fillIn(String email) {
        type(R.id.form_givenName, "Ada");
        type(R.id.form_familyName, "Lovelace");
        type(R.id.form_emailAddress, email);
        type(R.id.form_comments, "The fries at lunch were cold.");
        choose(R.id.locationSpinner, "Highlander Grill");
        choose(R.id.customerTypeSpinner, "Senior");
        choose(R.id.residenceSpinner, "Off Campus");
    }

    private int submits() {
        // Counts requests to the submit path, so a test can tell a form that stopped locally
        // (zero) from one the server refused (one).
        return (int) server.requests.stream().filter(r -> r.path.equals("feedback/submit")).count();
    }

    @Test
    public void theFormSendsItsFieldsAndAPhotoAndShowsTheSuccess() {
        Uri picked = Uri.parse("content://media/external/images/media/42");
        // 2345 bytes in a simple pattern; only their count is checked later, against the stored
        // photo's size.
        byte[] jpeg = new byte[2345];
        for (int i = 0; i < jpeg.length; i++) jpeg[i] = (byte) (i * 31);
        // The shadow resolver answers openInputStream for this URI with a new stream each time.
        shadowOf(app.app().getContentResolver()).registerInputStreamSupplier(picked, () -> new ByteArrayInputStream(jpeg));

        openForm();
        fillIn("ada@riverside.edu");
        ((CheckBox) app.current.findViewById(R.id.form_contactYouCheckBox)).setChecked(true);

        app.click(R.id.form_attachPhotoButton);
        // The attach button first asks where the photo comes from, in an alert dialog.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick(); // Gallery
        app.settle();
        // The intent the activity started for a result; handing back RESULT_OK with the picked URI
        // is what a gallery would do.
        Intent pick = shadowOf(app.current).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        shadowOf(app.current).receiveResult(pick, Activity.RESULT_OK,
                new Intent().setData(picked));
        app.settle();

        app.click(R.id.form_submitButton);
        // The source chooser stays the latest alert until the reply comes, so the wait checks the
        // title as well.
        assertTrue(app.until(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString().equals("Success")));
        AlertDialog success = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Thank you, Ada. Your feedback has been sent to the Riverside State College dining team.",
                shadowOf(success).getMessage().toString());

        // Exactly one feedback record is stored, and it holds the form's values.
        JsonArray kept = server.data.getAsJsonArray("feedback");
        assertEquals(1, kept.size());
        JsonObject feedback = kept.get(0).getAsJsonObject();
        assertEquals("5a4e3d2c1b0a998877665544", feedback.get("site_id").getAsString());
        assertEquals("Lovelace", feedback.get("last_name").getAsString());
        assertEquals("ada@riverside.edu", feedback.get("email").getAsString());
        assertEquals("Highlander Grill", feedback.get("location").getAsString());
        assertEquals("Senior", feedback.get("customer_type").getAsString());
        assertEquals("Off Campus", feedback.get("customer_residence").getAsString());
        // The checkboxes are stored as text: contact was ticked, and offers was left alone.
        assertEquals("true", feedback.get("contact").getAsString());
        assertEquals("false", feedback.get("offers").getAsString());
        assertEquals("The fries at lunch were cold.", feedback.get("comments").getAsString());
        // No birthday was entered, and the record has no such key at all.
        assertFalse(feedback.has("birthday"));
        JsonObject photo = feedback.getAsJsonObject("photo");
        // The photo's size equals the supplied byte count, so its whole body reached the server.
        assertEquals(jpeg.length, photo.get("size").getAsInt());
        assertEquals("image/jpeg", photo.get("content_type").getAsString());
        // The filename is checked only for holding the URI's id with a jpg ending.
        assertTrue(photo.get("filename").getAsString(), photo.get("filename").getAsString().contains("42.jpg"));
    }

    @Test
    public void eachFieldCheckShowsItsMessageAndNothingIsSent() {
        openForm();
        // Submitting the untouched form puts an error on each text field.
        app.click(R.id.form_submitButton);
        assertEquals("Please enter your first name", ((TextView) app.current.findViewById(R.id.form_givenName)).getError().toString());
        assertEquals("Please enter your last name", ((TextView) app.current.findViewById(R.id.form_familyName)).getError().toString());
        assertEquals("Please enter your email address", ((TextView) app.current.findViewById(R.id.form_emailAddress)).getError().toString());
        assertEquals("Please enter your comments", ((TextView) app.current.findViewById(R.id.form_comments)).getError().toString());
        // Spinners have no error slot, so each message is read from the selected view's text.
        assertEquals("Please select your location",
                ((TextView) ((Spinner) app.current.findViewById(R.id.locationSpinner)).getSelectedView()).getText().toString());
        assertEquals("Please select your customer type",
                ((TextView) ((Spinner) app.current.findViewById(R.id.customerTypeSpinner)).getSelectedView()).getText().toString());
        assertEquals("Please select your residence type",
                ((TextView) ((Spinner) app.current.findViewById(R.id.residenceSpinner)).getSelectedView()).getText().toString());
        assertTrue(app.until(() -> app.screenText().contains("One or more fields do not contain valid input.")));
        // The form stopped before any request went out.
        assertEquals(0, submits());
    }

    @Test
    public void anAddressTheServerRefusesShowsTheErrorAndKeepsNothing() {
        openForm();
        // This email has no dot after the at sign; the test expects the form to let it through and
        // the server to refuse it.
        fillIn("ada@riverside");
        app.click(R.id.form_submitButton);
        assertTrue(app.until(() -> app.screenText().contains("There was an error with your feedback message. Please try again.")));
        // One request was sent, yet nothing was stored: the server's data has no feedback key at
        // all.
        assertEquals(1, submits());
        assertFalse(server.data.has("feedback"));
    }
}
