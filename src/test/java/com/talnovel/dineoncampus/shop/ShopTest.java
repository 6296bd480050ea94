/*
 * Checks where the Shop tab sends the user: to the Shop on Campus app through its shoponcampus
 * scheme with the site id and a new task when an app takes that scheme, or otherwise to the
 * store's https details page in the com.android.vending package. install registers an activity and
 * a VIEW filter with Robolectric's package manager so the intent resolves to it.
 * checkActivities(true) makes starting an intent that no activity resolves throw instead of
 * recording it, so each test installs its target before tapping the tab.
 */
package com.talnovel.dineoncampus.shop;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import com.talnovel.dineoncampus.AppDriver;
import com.talnovel.dineoncampus.R;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import stubs.server.DocServer;

/** The Shop tab opens the Shop on Campus app, or its store page when it isn't installed. */
@RunWith(RobolectricTestRunner.class)
public class ShopTest {
    private AppDriver app;

    @Before
    public void start() {
        DocServer.fresh();
        app = new AppDriver();
    }

    private void install(String pkg, String activity, String scheme) {
        ComponentName component = new ComponentName(pkg, activity);
        // Adds the activity only if the package manager does not already have it.
        shadowOf(app.app().getPackageManager()).addActivityIfNotPresent(component);
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        // Implicit intents passed to startActivity match only filters with the DEFAULT category,
        // so without it the app would not resolve.
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme(scheme);
        shadowOf(app.app().getPackageManager()).addIntentFilterForActivity(component, filter);
    }

    @Test
    public void theShopTabOpensTheShopAppForTheSchool() {
        app.launch().pickSchool("Northfield");
        install("com.talnovel.shoponcampus", "com.talnovel.shoponcampus.MainActivity", "shoponcampus");
        shadowOf(app.app()).checkActivities(true);
        app.tab(R.id.buy_navigation_shop_reservations_shop);
        Intent shop = shadowOf(app.app()).getNextStartedActivity();
        assertEquals("shoponcampus://5751fd2b90975b60e048929a", shop.getDataString());
        // Masks the flags so other flags set on the intent do not affect the check.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, shop.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK);
    }

    @Test
    public void withoutTheShopAppTheTabOpensItsStorePage() {
        app.launch().pickSchool("Northfield");
        // Only the store is installed here, so the shoponcampus scheme resolves to nothing and the
        // tab falls back to the store page.
        install("com.android.vending", "com.android.vending.AssetBrowserActivity", "https");
        shadowOf(app.app()).checkActivities(true);
        app.tab(R.id.buy_navigation_shop_reservations_shop);
        Intent store = shadowOf(app.app()).getNextStartedActivity();
        assertEquals("https://play.google.com/store/apps/details?id=com.talnovel.shoponcampus", store.getDataString());
        // The store intent names its package explicitly.
        assertEquals("com.android.vending", store.getPackage());
    }
}
