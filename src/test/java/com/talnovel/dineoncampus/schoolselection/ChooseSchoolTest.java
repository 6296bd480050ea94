/*
 * Checks the school picker: the first launch lands on SchoolSelectionActivity, a picked school is
 * stored in settings and in MainActivity so the next launch skips the picker, unmatched text shows
 * the no-match panel, and the More drawer's Search opens the picker again. Each test starts from a
 * fresh stub server, whose object is not kept.
 */
package com.talnovel.dineoncampus.schoolselection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.AutoCompleteTextView;
import com.talnovel.dineoncampus.AppDriver;
import com.talnovel.dineoncampus.R;
import com.talnovel.dineoncampus.main.MainActivity;
import com.talnovel.dineoncampus.util.StoredSettingsKt;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import stubs.server.DocServer;

/** Choose a school, from the first start and from the More drawer's Search. */
@RunWith(RobolectricTestRunner.class)
public class ChooseSchoolTest {
    private AppDriver app;

    @Before
    public void start() {
        DocServer.fresh();
        app = new AppDriver();
    }

    @Test
    public void thePickedSchoolIsStoredAndTheNextStartGoesStraightToIt() {
        app.launch();
        assertTrue(app.current instanceof SchoolSelectionActivity);
        app.pickSchool("Riverside");
        assertTrue(app.current instanceof MainActivity);
        // The pick is stored both in the app's settings and in the activity.
        assertEquals("Riverside State College", StoredSettingsKt.getSite(app.app()).getName());
        assertEquals("Riverside State College", ((MainActivity) app.current).getStoredSite().getName());

        // A second launch in the same test reads the stored school and opens MainActivity
        // directly.
        AppDriver again = new AppDriver().launch();
        assertTrue(again.current instanceof MainActivity);
    }

    @Test
    public void aNameThatMatchesNoSchoolShowsTheNoMatchPanel() {
        app.launch();
        // The panel view is fetched once and its visibility checked after each text change.
        View panel = app.current.findViewById(R.id.noMatchMessageContainer);
        ((AutoCompleteTextView) app.current.findViewById(R.id.schoolACTV)).setText("Zzyzx");
        // settle lets the filtering run before the panel's visibility is read.
        app.settle();
        assertEquals(View.VISIBLE, panel.getVisibility());
        ((AutoCompleteTextView) app.current.findViewById(R.id.schoolACTV)).setText("North");
        app.settle();
        assertEquals(View.GONE, panel.getVisibility());
    }

    @Test
    public void searchInTheMoreDrawerOpensTheSelectionAgain() {
        app.launch().pickSchool("Northfield");
        app.tab(R.id.buy_navigation_more).click(R.id.moreSearch).follow();
        // After follow, the current activity is the selection screen.
        assertTrue(app.current instanceof SchoolSelectionActivity);
    }
}
