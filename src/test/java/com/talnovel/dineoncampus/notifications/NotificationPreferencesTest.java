package com.talnovel.dineoncampus.notifications;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.RadioButton;
import android.widget.TextView;
import androidx.fragment.app.Fragment;
import com.google.gson.JsonObject;
import com.talnovel.dineoncampus.AppDriver;
import com.talnovel.dineoncampus.R;
import com.talnovel.dineoncampus.login.AccountDialogFragment;
import com.talnovel.dineoncampus.main.MainActivity;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import stubs.server.DocServer;

/** Job 24: notification preferences, from the profile. */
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
        app.tab(R.id.buy_navigation_more).click(R.id.drawerHeader);
        for (Fragment f : ((MainActivity) app.current).getSupportFragmentManager().getFragments()) {
            if (!(f instanceof AccountDialogFragment)) continue;
            Dialog login = ((AccountDialogFragment) f).getDialog();
            ((TextView) login.findViewById(R.id.login_email)).setText("ada@northfield.edu");
            ((TextView) login.findViewById(R.id.login_password)).setText("Dining2026!");
            login.findViewById(R.id.login_submit).performClick();
        }
        app.settle();
    }

    private boolean checked(int id) {
        return ((RadioButton) app.current.findViewById(id)).isChecked();
    }

    @Test
    public void theTogglesReachTheServerAndStayToggled() {
        openProfileAsAda();
        app.click(R.id.accountProfileNotificationPreferences);
        assertTrue(checked(R.id.mPrefAllergenOff));
        assertTrue(checked(R.id.mPrefFoodInsecurityOff));

        app.click(R.id.mPrefAllergenOn);
        app.click(R.id.mPrefFoodInsecurityOn);
        JsonObject ada = server.list(server.data, "customers").get(0);
        assertTrue(ada.get("allergen_alerts").getAsBoolean());
        assertTrue(ada.get("food_insecurity").getAsBoolean());

        app.current.onBackPressed();
        app.settle();
        app.click(R.id.accountProfileNotificationPreferences);
        assertTrue(checked(R.id.mPrefAllergenOn));
        assertTrue(checked(R.id.mPrefFoodInsecurityOn));

        app.click(R.id.mPrefFoodInsecurityOff);
        assertFalse(ada.get("food_insecurity").getAsBoolean());
        assertEquals(3, server.requests.stream().filter(r -> r.path.startsWith("customer/allergen_alerts") || r.path.startsWith("customer/food_insecurity")).count());
    }
}
