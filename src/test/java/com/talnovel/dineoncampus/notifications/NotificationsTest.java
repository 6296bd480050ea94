package com.talnovel.dineoncampus.notifications;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.location.Location;
import android.os.Parcel;
import android.os.Parcelable;
import android.widget.TextView;
import com.google.android.gms.location.Geofence;
import com.google.gson.JsonObject;
import com.talnovel.dineoncampus.AppDriver;
import com.talnovel.dineoncampus.R;
import com.talnovel.dineoncampus.main.MainActivity;
import com.talnovel.dineoncampus.util.DOCFirebaseMessagingService;
import com.talnovel.dineoncampus.util.NotificationAlertDialogActivity;
import com.talnovel.dineoncampus.util.geofencing.DOCGeofence;
import com.talnovel.dineoncampus.util.geofencing.GeofenceTransitionsIntentService;
import com.talnovel.dineoncampus.util.storage.StorageHelpersKt;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import stubs.server.DocServer;

/**
 * Geofence notifications and push messages. Play services never answers under
 * Robolectric, so these tests play its part: they fire the PendingIntent the app registered with
 * the geofencing client, filled in as Play services fills it, and deliver a push message as
 * Google Play services broadcasts it to the app's Firebase receiver.
 */
@RunWith(RobolectricTestRunner.class)
public class NotificationsTest {
    private static final String NORTHFIELD = "5751fd2b90975b60e048929a";
    private static final String BURTON = "5751fd2b90975b60e0489a01";
    private static final String BURTON_WELCOME = "5751fd2b90975b60e048a001";
    private static final String MARKET_PANTRY = "5751fd2b90975b60e048a002";

    private AppDriver app;
    private DocServer server;

    @Before
    public void start() {
        server = DocServer.fresh();
        app = new AppDriver();
    }

    @Test
    public void enteringAGeofencePostsTheEventShowsTheNotificationAndATapPostsTheClick() throws Exception {
        app.launch().pickSchool("Northfield");
        // The Locations tab set up the site's location-based notifications as geofences.
        assertEquals(List.of(BURTON_WELCOME, MARKET_PANTRY), geofences().stream().map(DOCGeofence::getId).collect(Collectors.toList()));

        enter(BURTON_WELCOME);
        enter(MARKET_PANTRY);
        List<JsonObject> received = events("received");
        assertEquals(2, received.size());
        assertEquals(BURTON_WELCOME, received.get(0).get("notification_id").getAsString());
        assertEquals("food_insecurity", received.get(1).get("type").getAsString());
        assertEquals(NORTHFIELD, received.get(1).get("site_id").getAsString());
        assertEquals("The Campus Market pantry shelf is free for every student: take what you need.", shownText());

        shownNotification().contentIntent.send();
        app.follow();
        assertTrue(app.current instanceof MainActivity);
        List<JsonObject> clicks = events("click");
        assertEquals(1, clicks.size());
        assertEquals(MARKET_PANTRY, clicks.get(0).get("notification_id").getAsString());
    }

    @Test
    public void allergenAlertsWaitOutTheSitesIntervalWhileOtherNotificationsRepeat() throws Exception {
        // Ada has turned allergen alerts on (a notification preference).
        customer("cust-ada").addProperty("allergen_alerts", true);
        app.launch().pickSchool("Northfield");
        app.tab(R.id.buy_navigation_more).click(R.id.drawerHeader).logIn("ada@northfield.edu", "Dining2026!");
        // On the next start the Locations tab adds an allergen alert for each location.
        app = new AppDriver().launch();

        enter(BURTON);
        assertEquals("allergen_card", events("received").get(0).get("type").getAsString());
        assertEquals("cust-ada", events("received").get(0).get("customer_id").getAsString());
        assertEquals("You are near Burton Dining Hall. Check the menu for items that match your allergen profile.", shownText());

        // A custom notification repeats at once; the allergen alert waits out Northfield's 240 minutes.
        enter(BURTON_WELCOME);
        enter(BURTON_WELCOME);
        enter(BURTON);
        lastAllergenAlertWas(239);
        enter(BURTON);
        assertEquals(3, events("received").size());
        assertEquals("Welcome to Burton Dining Hall! Today's specials are on the board by the entrance.", shownText());

        lastAllergenAlertWas(240);
        enter(BURTON);
        assertEquals(4, events("received").size());
        assertEquals("allergen_card", events("received").get(3).get("type").getAsString());
    }

    @Test
    public void aPushMessageOpensTheAlertWithItsText() {
        app.launch().pickSchool("Northfield");
        String text = "Burton Dining Hall closes early today at 6:00pm.";
        Intent push = new Intent("com.google.android.c2dm.intent.RECEIVE")
                .setPackage(app.app().getPackageName())
                .addFlags(Intent.FLAG_RECEIVER_FOREGROUND)
                .putExtra("from", app.app().getString(R.string.gcm_defaultSenderId))
                .putExtra("google.message_id", "0:1765000000000000%abcdef")
                .putExtra("collapse_key", app.app().getPackageName())
                .putExtra("gcm.n.e", "1")
                .putExtra("gcm.notification.title", "Northfield Dining")
                .putExtra("gcm.notification.body", text);
        app.app().sendBroadcast(push);
        assertTrue(app.until(() -> shadowOf(app.app()).peekNextStartedService() != null));
        Robolectric.buildService(DOCFirebaseMessagingService.class, startedService(DOCFirebaseMessagingService.class)).create().startCommand(0, 1);
        assertTrue(app.until(() -> shadowOf(app.app()).peekNextStartedActivity() != null));
        app.follow();
        assertTrue(app.current instanceof NotificationAlertDialogActivity);
        assertEquals(text, ((TextView) app.current.findViewById(R.id.notification_body)).getText().toString());
    }

    /** What the app stored of the geofences it registered. */
    private List<DOCGeofence> geofences() {
        return StorageHelpersKt.getStoredGeofenceReferenceOrNull(app.app());
    }

    /**
     * Plays Play services on entering the geofence the app registered for a notification (a
     * custom notification's id, or the location of an allergen alert): fills the app's
     * PendingIntent with the transition, the triggering geofence (parcelled, as Geofence.Builder
     * makes it) and the device location, sends it, and runs the service it starts until the
     * service stops itself.
     */
    private void enter(String notificationId) throws Exception {
        app.settle();
        DOCGeofence fence = geofences().stream().filter(g -> g.getNotification_id().equals(notificationId)).findFirst().get();
        Geofence geofence = new Geofence.Builder().setRequestId(fence.getId())
                .setCircularRegion(fence.getLat(), fence.getLon(), 50f)
                .setExpirationDuration(Geofence.NEVER_EXPIRE)
                .setTransitionTypes(Geofence.GEOFENCE_TRANSITION_ENTER).build();
        Parcel parcel = Parcel.obtain();
        ((Parcelable) geofence).writeToParcel(parcel, 0);
        ArrayList<byte[]> triggering = new ArrayList<>();
        triggering.add(parcel.marshall());
        parcel.recycle();
        Location here = new Location("fused");
        here.setLatitude(fence.getLat());
        here.setLongitude(fence.getLon());
        Intent fillIn = new Intent()
                .putExtra("com.google.android.location.intent.extra.transition", Geofence.GEOFENCE_TRANSITION_ENTER)
                .putExtra("com.google.android.location.intent.extra.geofence_list", triggering)
                .putExtra("com.google.android.location.intent.extra.triggering_location", here);
        registeredIntent().send(app.app(), 0, fillIn);
        Service service = Robolectric.buildService(GeofenceTransitionsIntentService.class, startedService(GeofenceTransitionsIntentService.class))
                .create().startCommand(0, 1).get();
        assertTrue(app.until(() -> shadowOf(service).isStoppedBySelf()));
        app.settle();
    }

    /** The next service start the app asked for of this service (passing over those of libraries, such as Facebook's). */
    private Intent startedService(Class<? extends Service> type) {
        for (Intent i; (i = shadowOf(app.app()).getNextStartedService()) != null; ) {
            if (i.getComponent() != null && i.getComponent().getClassName().equals(type.getName())) return i;
        }
        throw new AssertionError("no start of " + type.getSimpleName());
    }

    /**
     * The PendingIntent the app gave the geofencing client (request code 1, to its service), found
     * as the app made it, mutable or not: Play services fills in only a mutable one.
     */
    private PendingIntent registeredIntent() {
        Intent service = new Intent(app.app(), GeofenceTransitionsIntentService.class);
        PendingIntent mutable = PendingIntent.getService(app.app(), 1, service, PendingIntent.FLAG_NO_CREATE | PendingIntent.FLAG_MUTABLE);
        PendingIntent registered = mutable != null ? mutable
                : PendingIntent.getService(app.app(), 1, service, PendingIntent.FLAG_NO_CREATE | PendingIntent.FLAG_IMMUTABLE);
        assertNotNull(registered);
        return registered;
    }

    private Notification shownNotification() {
        NotificationManager manager = app.app().getSystemService(NotificationManager.class);
        List<Notification> all = shadowOf(manager).getAllNotifications();
        assertEquals(1, all.size());
        return all.get(0);
    }

    private String shownText() {
        return shownNotification().extras.getCharSequence(Notification.EXTRA_TEXT).toString();
    }

    /** The notification events the server recorded, of one kind. */
    private List<JsonObject> events(String event) {
        List<JsonObject> out = new ArrayList<>();
        synchronized (server) {
            for (JsonObject e : server.list(server.data, "notification_events")) if (e.get("event").getAsString().equals(event)) out.add(e);
        }
        return out;
    }

    private JsonObject customer(String id) {
        for (JsonObject c : server.list(server.data, "customers")) if (c.get("id").getAsString().equals(id)) return c;
        throw new AssertionError("no customer " + id);
    }

    /** Moves the app's record of its last allergen alert back, as if that many minutes had passed. */
    private void lastAllergenAlertWas(long minutesAgo) throws Exception {
        try (OutputStream file = app.app().openFileOutput(StorageHelpersKt.STORED_LAST_ALLERGEN_GEOFENCE, 0);
             ObjectOutputStream out = new ObjectOutputStream(file)) {
            out.writeObject(System.currentTimeMillis() - minutesAgo * 60 * 1000);
        }
    }
}
