package com.talnovel.dineoncampus;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.graphics.Bitmap;
import android.provider.CalendarContract;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.talnovel.dineoncampus.login.AccountDialogFragment;
import com.talnovel.dineoncampus.splash.SplashActivity;
import com.talnovel.dineoncampus.util.storage.StorageHelpersKt;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.time.ZoneOffset;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import stubs.server.DocServer;

/**
 * Runs the app as Android would under Robolectric: starts an activity, lets the main looper and
 * the server's answers (which arrive on background threads) run, and follows each activity the
 * app starts. Shared by the start command and the tests.
 */
public class AppDriver {
    public Activity current;
    /** Moves the current activity through its lifecycle, as the system does. */
    public ActivityController<? extends Activity> controller;

    /**
     * Starts the manifest's content providers, as Android does when the app's process starts, with
     * the device's calendar beside them, and grants the permissions the app asks for, as a user
     * who allows them.
     */
    public AppDriver() {
        shadowOf(app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR);
        try {
            PackageInfo info = app().getPackageManager().getPackageInfo(app().getPackageName(), PackageManager.GET_PROVIDERS);
            for (ProviderInfo provider : info.providers) {
                @SuppressWarnings("unchecked")
                Class<? extends ContentProvider> type = (Class<? extends ContentProvider>) Class.forName(provider.name);
                Robolectric.buildContentProvider(type).create(provider);
            }
            // A new process shows no snackbar. Material's SnackbarManager is one object for the
            // JVM, and this host drops the queued timeout of a snackbar an earlier test left on
            // screen, so it would stay the manager's current one: the app's next snackbar would wait
            // behind it, held only by a weak reference, and could be collected before it shows.
            Field snackbars = Class.forName("com.google.android.material.snackbar.SnackbarManager").getDeclaredField("snackbarManager");
            snackbars.setAccessible(true);
            snackbars.set(null, null);
        } catch (ReflectiveOperationException | PackageManager.NameNotFoundException e) {
            throw new IllegalStateException(e);
        }
        calendar = Robolectric.setupContentProvider(DeviceCalendar.class, CalendarContract.AUTHORITY);
    }

    /** The device's calendar, where the app adds and removes events. */
    public final DeviceCalendar calendar;

    public Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * Puts the device on campus: its clock reads the time of day (Robolectric's starts in 1970) in
     * the school's zone. Returns the zone the device had, for the test to put back.
     */
    public static TimeZone onCampus(DocServer server, String siteId) {
        TimeZone device = TimeZone.getDefault();
        SystemClock.setCurrentTimeMillis(System.currentTimeMillis());
        int offset = server.site(siteId).getAsJsonObject("address").get("gmt_offset").getAsInt();
        TimeZone.setDefault(TimeZone.getTimeZone(ZoneOffset.ofTotalSeconds(offset)));
        return device;
    }

    /** Launches SplashActivity, as the launcher does, and follows where it leads. */
    public AppDriver launch() {
        return start(new Intent(app(), SplashActivity.class));
    }

    public AppDriver start(Intent intent) {
        try {
            @SuppressWarnings("unchecked")
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            controller = Robolectric.buildActivity(type, intent).setup();
            current = controller.get();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
        return follow();
    }

    /** Idles until the app has settled, then starts the activity it asked for, if any. */
    public AppDriver follow() {
        settle();
        Intent next = null;
        for (Intent started : startedActivities()) {
            if (started.getComponent() != null && started.getComponent().getClassName().startsWith(app().getPackageName())) next = started;
        }
        return next != null ? start(next) : this;
    }

    /** The activities started since this was last asked (each intent once), oldest first. */
    public java.util.List<Intent> startedActivities() {
        java.util.List<Intent> started = new java.util.ArrayList<>();
        for (Intent i = shadowOf(app()).getNextStartedActivity(); i != null; i = shadowOf(app()).getNextStartedActivity()) started.add(i);
        return started;
    }

    /**
     * On the school selection screen: types the name, waits for the suggestions (the filter runs on
     * a worker thread) to offer only schools of that name, and taps the first.
     */
    public AppDriver pickSchool(String name) {
        AutoCompleteTextView field = current.findViewById(R.id.schoolACTV);
        until(() -> field.getAdapter().getCount() > 0);
        field.setText(name);
        until(() -> offersOnly(field.getAdapter(), name));
        ListView offered = new ListView(current);
        offered.setAdapter(field.getAdapter());
        field.getOnItemClickListener().onItemClick(offered, null, 0, 0);
        return follow();
    }

    private static boolean offersOnly(ListAdapter suggestions, String name) {
        for (int i = 0; i < suggestions.getCount(); i++) {
            if (!suggestions.getItem(i).toString().toLowerCase().contains(name.toLowerCase())) return false;
        }
        return suggestions.getCount() > 0;
    }

    /**
     * In the login dialog the app shows: types the email and password and taps Log in, then lets
     * the app run until the user is stored or a new dialog (the server's refusal) shows.
     */
    public AppDriver logIn(String email, String password) {
        Dialog login = find(((FragmentActivity) current).getSupportFragmentManager(), AccountDialogFragment.class).getDialog();
        ((TextView) login.findViewById(R.id.login_email)).setText(email);
        ((TextView) login.findViewById(R.id.login_password)).setText(password);
        Dialog shown = ShadowDialog.getLatestDialog();
        login.findViewById(R.id.login_submit).performClick();
        until(() -> StorageHelpersKt.getUserOrNull(app()) != null || ShadowDialog.getLatestDialog() != shown);
        settle();
        return this;
    }

    /** The first shown fragment of this type, in the fragment manager or nested in its fragments. */
    public static <T> T find(FragmentManager fm, Class<T> type) {
        for (Fragment f : fm.getFragments()) {
            if (type.isInstance(f) && f.isAdded() && !f.isHidden()) return type.cast(f);
            T inner = find(f.getChildFragmentManager(), type);
            if (inner != null) return inner;
        }
        return null;
    }

    /** Lets the app run about a second, on its clock and the real one, while answers come in. */
    public void settle() {
        until(() -> false, 12);
    }

    /** Lets the app run until the condition holds, for up to ten seconds. */
    public boolean until(BooleanSupplier condition) {
        return until(condition, 100);
    }

    private boolean until(BooleanSupplier condition, int steps) {
        for (int i = 0; i < steps && !condition.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        ShadowLooper.idleMainLooper();
        return condition.getAsBoolean();
    }

    /** Taps an item of the bottom bar that is shown. */
    public AppDriver tab(int itemId) {
        shown(current.getWindow().getDecorView(), BottomNavigationView.class).setSelectedItemId(itemId);
        settle();
        return this;
    }

    /** The first view of this type under view that is itself shown. */
    private static <T extends View> T shown(View view, Class<T> type) {
        if (type.isInstance(view) && view.getVisibility() == View.VISIBLE) return type.cast(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = shown(((ViewGroup) view).getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** The row at this position of the list, scrolled to. */
    public static View row(RecyclerView list, int position) {
        list.scrollToPosition(position);
        ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** The first row of the list that shows this text, scrolled through from the top as a user would. */
    public static View rowShowing(RecyclerView list, String text) {
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            View row = row(list, i);
            if (text(row).contains(text)) return row;
        }
        throw new AssertionError("no row shows " + text);
    }

    /** Once the list shows rows: taps a button of the row that shows this text. */
    public AppDriver tapInRow(RecyclerView list, String text, int button) {
        if (!until(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 0)) throw new AssertionError("no rows");
        rowShowing(list, text).findViewById(button).performClick();
        settle();
        settle();
        return this;
    }

    /** Opens the popup menu of the launcher and taps its item of this title. */
    public AppDriver popupItem(View launcher, String title) {
        launcher.performClick();
        settle();
        ListView items = shown(shadowOf(app()).getLatestPopupWindow().getContentView(), ListView.class);
        for (int i = 0; i < items.getAdapter().getCount(); i++) {
            if (((MenuItem) items.getAdapter().getItem(i)).getTitle().toString().equals(title)) items.performItemClick(null, i, i);
        }
        settle();
        return this;
    }

    /** Taps a view of the current screen by id. */
    public AppDriver click(int id) {
        current.findViewById(id).performClick();
        settle();
        return this;
    }

    /** The text of every shown text view of the current screen, one per line. */
    public String screenText() {
        return text(current.getWindow().getDecorView());
    }

    /** The text of every shown text view under root, one per line. */
    public static String text(View root) {
        StringBuilder out = new StringBuilder();
        collectText(root, out);
        return out.toString();
    }

    /** The text of the dialog shown last; taps its positive button when it has one. */
    public String alert() {
        Dialog shown = ShadowDialog.getLatestDialog();
        String text = text(shown.getWindow().getDecorView());
        if (shown instanceof AlertDialog && ((AlertDialog) shown).getButton(DialogInterface.BUTTON_POSITIVE) != null) {
            ((AlertDialog) shown).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            settle();
        }
        return text;
    }

    private static void collectText(View view, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.toString().trim().length() > 0) out.append(text.toString().trim()).append('\n');
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) collectText(group.getChildAt(i), out);
        }
    }

    /** Draws the current screen into a PNG. */
    public File screenshot(String path) throws IOException {
        View root = current.getWindow().getDecorView();
        int w = 1080, h = 1920;
        root.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, w, h);
        Bitmap bmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bmp));
        File out = new File(path);
        out.getParentFile().mkdirs();
        try (FileOutputStream fos = new FileOutputStream(out)) {
            bmp.compress(Bitmap.CompressFormat.PNG, 100, fos);
        }
        return out;
    }
}
