/*
 * Checks the Text us screen from the More drawer. Its spinner holds a hint and then only locations
 * with an SMS number; Submit with only the hint asks for a location; with no app for smsto it says
 * so and leaves the window touchable; once an activity with an smsto SENDTO filter is registered,
 * Submit starts it for a result with the location's number. shown returns whatever fragment
 * MainActivity's navigation currently shows.
 */
package com.talnovel.dineoncampus.textus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.WindowManager;
import android.widget.Spinner;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import com.talnovel.dineoncampus.AppDriver;
import com.talnovel.dineoncampus.R;
import com.talnovel.dineoncampus.main.MainActivity;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import stubs.server.DocServer;

/** Text a location from the More drawer. */
@RunWith(RobolectricTestRunner.class)
public class TextUsTest {
    private AppDriver app;

    @Before
    public void start() {
        DocServer.fresh();
        app = new AppDriver();
    }

    private Fragment shown() {
        return ((MainActivity) app.current).getNavigation().getCurrentFragment();
    }

    @Test
    public void textALocationThatTakesMessages() {
        app.launch().pickSchool("Northfield");
        RecyclerView list = app.current.findViewById(R.id.list);
        // The drawer is opened only after the home list has items.
        assertTrue(app.until(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 0));
        app.tab(R.id.buy_navigation_more).click(R.id.moreSms);
        assertTrue(shown() instanceof TextUsFragment);

        // Only the locations with an SMS number are offered, after the hint.
        Spinner locations = shown().getView().findViewById(R.id.lp_location);
        // Two items: the hint at position 0 and one location.
        assertEquals(2, locations.getAdapter().getCount());
        assertEquals("Select a location", locations.getAdapter().getItem(0));
        assertEquals("Sayles Café", locations.getAdapter().getItem(1));

        shown().getView().findViewById(R.id.lp_btnSubmit).performClick();
        assertTrue(app.until(() -> app.screenText().contains("Please select a location.")));

        locations.setSelection(1);
        shown().getView().findViewById(R.id.lp_btnSubmit).performClick();
        // Without any SMS app the send cannot resolve, so this message shows instead.
        assertTrue(app.until(() -> app.screenText().contains("You have no SMS apps installed and enabled.")));
        // The AND is zero only when FLAG_NOT_TOUCHABLE is unset on the window.
        assertEquals(0, app.current.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE); // the screen still takes touches

        ComponentName messages = new ComponentName("com.example.messages", "com.example.messages.ComposeActivity");
        shadowOf(app.app().getPackageManager()).addActivityIfNotPresent(messages);
        IntentFilter smsto = new IntentFilter(Intent.ACTION_SENDTO);
        smsto.addCategory(Intent.CATEGORY_DEFAULT);
        smsto.addDataScheme("smsto");
        // SENDTO with the DEFAULT category and smsto scheme is what the send intent must match to
        // resolve to this activity.
        shadowOf(app.app().getPackageManager()).addIntentFilterForActivity(messages, smsto);
        app.click(R.id.lp_btnSubmit);
        // The app starts the SMS app for a result, so it is read from the for-result queue.
        ShadowActivity.IntentForResult sent = shadowOf(app.current).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_SENDTO, sent.intent.getAction());
        // The data is the smsto scheme followed by the location's number.
        assertEquals("smsto:5075550142", sent.intent.getDataString());
    }
}
