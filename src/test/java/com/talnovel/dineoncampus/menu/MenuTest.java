/*
 * Drives a location's menu screen through the app's own controls. The tests open it from the
 * Locations tab, choose dates in the date picker and periods in a radio dialog, toggle filter
 * checkboxes, open item detail and the popup's hours and map entries, and then read back what the
 * menu list shows. One test parses menu JSON with the Gson deserializer alone. The private helpers
 * each perform one user step and then settle, and category() turns the visible list into text so
 * that assertions compare what a user reads. Every date is computed from today, and most are a
 * fixed weekday offset from monday.
 */
package com.talnovel.dineoncampus.menu;

import static java.time.temporal.TemporalAdjusters.next;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import com.google.gson.GsonBuilder;
import com.talnovel.dineoncampus.AppDriver;
import com.talnovel.dineoncampus.R;
import com.talnovel.dineoncampus.itemdetail.ConceptItemFragment;
import com.talnovel.dineoncampus.itemdetail.MenuWorksItemFragment;
import com.talnovel.dineoncampus.locationhours.LocationHoursFragment;
import com.talnovel.dineoncampus.main.MainActivity;
import com.talnovel.dineoncampus.models.MenuworksMenuResponse;
import com.talnovel.dineoncampus.models.MenuworksMenuResponseDeserializer;
import com.talnovel.dineoncampus.models.MenuworksPeriod;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;
import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import stubs.server.DocServer;

/** A location's menu by date and period, its filters, and item detail. */
@RunWith(RobolectricTestRunner.class)
public class MenuTest {
    /**
     * The id that lastMenuRequest uses to pick out this location's period requests.
     */
    private static final String BURTON = "5751fd2b90975b60e0489a01";
    private final LocalDate today = LocalDate.now();
    /**
     * next() gives the following Monday even when today is a Monday, so monday is always in the
     * future, plusDays(5) is always a Saturday and plusDays(6) always a Sunday.
     */
    private final LocalDate monday = today.with(next(DayOfWeek.MONDAY));
    private DocServer server;
    private AppDriver app;

    @Before
    public void start() {
        server = DocServer.fresh();
        app = new AppDriver();
    }

    @Test
    public void theGsonMenuReaderKeepsTheMenusPeriodAndItsCategories() {
        // Only the Gson adapter is exercised here; periods is a single object rather than an
        // array, and it must still come back as the menu's one period.
        MenuworksMenuResponse response = new GsonBuilder().registerTypeAdapter(MenuworksMenuResponse.class, new MenuworksMenuResponseDeserializer()).create()
                .fromJson("{\"menu\": {\"id\": \"m1\", \"periods\": {\"id\": \"p1\", \"name\": \"Lunch\", \"categories\": [{\"name\": \"Grill\"}]}}}", MenuworksMenuResponse.class);
        MenuworksPeriod period = response.getMenu().getPeriodsMenuworksMenu();
        assertEquals("Lunch", period.getNameMenuworksPeriod());
        assertEquals("Grill", period.getCategoriesMenuworksPeriod().get(0).getName());
    }

    @Test
    public void aLocationsMenuForADateAndPeriod() {
        openMenus("Northfield", "Burton Dining Hall");
        assertTrue(shown() instanceof MenuworksMenuFragment);

        pickDate(monday);
        pickPeriod("Breakfast");
        assertEquals(monday.format(DateTimeFormatter.ofPattern("EEEE, MMMM d", Locale.US)), text(R.id.il_selectedDate));
        assertEquals("Breakfast", text(R.id.il_selectedPeriod));
        // Each item shows its name, then its portion, on separate lines of the category's text.
        assertTrue(category("Hot Breakfast").contains("Tofu Scramble\n3/4 cup"));

        pickPeriod("Lunch");
        assertEquals("Lunch", text(R.id.il_selectedPeriod));
        assertTrue(category("Grill").contains("Black Bean Burger"));
        // Switching period replaces the categories, so a category that only breakfast has
        // disappears.
        assertNull(category("Hot Breakfast"));

        // Another date keeps the chosen period: Tuesday's lunch is the deli's.
        pickDate(monday.plusDays(1));
        assertEquals("Lunch", text(R.id.il_selectedPeriod));
        assertTrue(category("Deli").contains("Hummus Veggie Wrap"));
        assertNull(category("Grill"));
        // The newest period request must carry the new date as its date parameter, in LocalDate's
        // ISO form.
        assertEquals(monday.plusDays(1).toString(), lastMenuRequest().param("date"));

        // Saturday has no breakfast, so its list starts with lunch: the label names the period shown.
        pickDate(monday.plusDays(5));
        assertEquals("Lunch", text(R.id.il_selectedPeriod));
        assertTrue(category("Deli").contains("Turkey Club Wrap"));
        pickPeriod("Dinner");
        assertEquals("Dinner", text(R.id.il_selectedPeriod));
        assertTrue(category("Entrées") != null);

        // Burton posts no Sunday menus.
        LocalDate sunday = monday.plusDays(6);
        pickDate(sunday);
        // The empty-state message uses the short M/d/yy date, unlike the long date in the
        // selector.
        assertEquals("We were unable to find menus for Burton Dining Hall on " + sunday.format(DateTimeFormatter.ofPattern("M/d/yy")) + ".", text(R.id.msgNoContent));
        // With no menus, the selector shows N/A and the list is hidden, which makes category()
        // return null.
        assertEquals("N/A", text(R.id.il_selectedPeriod));
        assertEquals(View.GONE, view(R.id.il_menu).getVisibility());
    }

    @Test
    public void thePopupOpensTheHoursAndDirectionsInMaps() {
        openMenus("Northfield", "Burton Dining Hall");
        // The Hours entry replaces the menu screen, and back returns to the menu before the Map
        // entry is tried.
        popupItem("Hours");
        assertTrue(shown() instanceof LocationHoursFragment);
        app.current.onBackPressed();
        app.settle();

        popupItem("Map");
        assertNull(shadowOf(app.app()).getNextStartedActivity()); // no maps app: nothing opens
        ComponentName maps = new ComponentName("com.google.android.apps.maps", "com.google.android.maps.MapsActivity");
        // Registers an activity with a VIEW filter for https, so that the app's directions intent
        // can resolve; before this, the same tap started nothing.
        shadowOf(app.app().getPackageManager()).addActivityIfNotPresent(maps);
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme("https");
        shadowOf(app.app().getPackageManager()).addIntentFilterForActivity(maps, filter);
        popupItem("Map");
        // Read from the activity's shadow, because the directions intent is started from the
        // activity.
        Intent directions = shadowOf(app.current).getNextStartedActivity();
        assertEquals("https://www.google.com/maps/dir/?api=1&destination=44.4601,-93.1561", directions.getDataString());
    }

    @Test
    public void datePicker_aMonthBackAYearAheadTheSameDayLoadsNothingAndAMissingPeriodGivesTheFirst() {
        openMenus("Northfield", "Burton Dining Hall");
        DatePickerDialog picker = openDatePicker();
        // Boundary checks: 31 days back is allowed and 32 is not, and 366 days ahead is allowed
        // and 367 is not.
        assertFalse(outOfRange(picker, today.minusDays(31)));
        assertTrue(outOfRange(picker, today.minusDays(32)));
        assertFalse(outOfRange(picker, today.plusDays(366)));
        assertTrue(outOfRange(picker, today.plusDays(367)));

        // Keeps the request object itself, so that an identity check shows no new request was
        // made.
        DocServer.Request asked = lastMenuRequest();
        choose(picker, today);
        // Choosing the date already shown loads nothing.
        assertTrue(asked == lastMenuRequest());
        pickDate(today.minusDays(31));
        // The earliest allowed date still loads a menu for that date.
        assertEquals(today.minusDays(31).toString(), lastMenuRequest().param("date"));

        // A date without the chosen period shows its first one: Burton serves no Saturday breakfast.
        pickDate(monday);
        pickPeriod("Breakfast");
        pickDate(monday.plusDays(5));
        assertEquals("Lunch", text(R.id.il_selectedPeriod));
        assertTrue(category("Deli").contains("Turkey Club Wrap"));
    }

    @Test
    public void filtersKeepLabelledItemsAndHideAllergens() {
        openMenus("Northfield", "Burton Dining Hall");
        pickDate(monday);
        pickPeriod("Lunch");

        setFilters("Vegan");
        // With Vegan on, items that carry the label stay, and the rest are counted in a hidden
        // note under their category.
        assertTrue(category("Grill").contains("Black Bean Burger\n1 each\nSeasoned Fries"));
        assertFalse(category("Grill").contains("Cheeseburger"));
        assertTrue(category("Grill").contains("1 item hidden by your filters."));
        // When every item is hidden, only the title and a whole-category note remain, and Salad
        // Bar shows that a category with nothing hidden gets no note.
        assertEquals("Soup\nAll items in this category are hidden by your filters.\n", category("Soup"));
        assertFalse(category("Salad Bar").contains("hidden"));

        // Adding an allergen filter narrows the list further: the burger is now hidden too, and
        // the count rises from 1 to 2.
        setFilters("Vegan", "Wheat");
        assertTrue(category("Grill").contains("Seasoned Fries"));
        assertTrue(category("Grill").contains("2 items hidden by your filters."));
        assertFalse(category("Grill").contains("Black Bean Burger"));
    }

    @Test
    public void filterRules_everyLabelIsNeededMayContainCountsAndFiltersStayOnTheNextMenu() {
        ShadowLog.clear();
        openMenus("Northfield", "Burton Dining Hall");
        pickDate(monday);
        pickPeriod("Breakfast");

        // Two labels together keep only the items that carry both.
        setFilters("Vegan", "Good Source of Protein");
        assertTrue(category("Hot Breakfast").contains("Tofu Scramble"));
        assertTrue(category("Hot Breakfast").contains("2 items hidden by your filters."));
        // The logged value joins the checked filters with no separator, with the vegan one in its
        // short form.
        assertTrue(filtersClosedLogged("VgnGood Source of Protein"));

        // "Soy*" (may contain soy) is hidden with Soy; the filter stays on for another period.
        setFilters("Soy");
        assertTrue(category("Bakery").contains("Fresh Fruit Cup"));
        assertFalse(category("Bakery").contains("Blueberry Muffin"));
        assertFalse(category("Hot Breakfast").contains("Tofu Scramble"));
        pickPeriod("Lunch");
        // Soy stays applied after the period changes, without the dialog being reopened.
        assertFalse(category("Grill").contains("Black Bean Burger"));

        // A school without allergen filtering offers labels only.
        app.tab(R.id.buy_navigation_more).click(R.id.moreSearch).follow().pickSchool("Riverside");
        // After the school change, the row is looked up on the current fragment's list, which is
        // now Riverside's.
        tapInRow("Riverside Commons", R.id.location_menusButton);
        view(R.id.il_filter).performClick();
        app.settle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Two label boxes and no allergen section for this school.
        assertEquals(2, ((ViewGroup) dialog.findViewById(R.id.fd_inclusiveFilters)).getChildCount());
        assertEquals(View.GONE, dialog.findViewById(R.id.fd_exclusiveFilters).getVisibility());
    }

    @Test
    public void itemDetailAndTheNutritionDisclaimer() {
        openMenus("Northfield", "Burton Dining Hall");
        pickDate(monday);
        pickPeriod("Breakfast");
        tapItem("Tofu Scramble");
        assertTrue(shown() instanceof MenuWorksItemFragment);
        String detail = app.screenText();
        assertTrue(detail.contains("Tofu Scramble\nFirm tofu with turmeric, spinach and peppers."));
        assertTrue(detail.contains("Allergens\nSoy\n"));
        assertTrue(detail.contains("Calories: 180\n"));
        assertTrue(detail.contains("Protein: 16\n"));
        assertTrue(detail.contains("Firm tofu (soybeans, water, calcium sulfate), spinach"));
        // Each of these labels applies to the item, while the sodium label below stays hidden.
        for (int label : new int[] {R.id.menuWorksLabelVegan, R.id.menuWorksLabelVegetarian, R.id.menuWorksLabelGluten, R.id.menuWorksLabelProtein, R.id.menuWorksLabelBalancedU}) {
            assertEquals(View.VISIBLE, view(label).getVisibility());
        }
        assertEquals(View.GONE, view(R.id.menuWorksLabelSodium).getVisibility());

        app.current.onBackPressed();
        app.settle();
        // The disclaimer is a row of the menu list itself, found by its shown text.
        AppDriver.rowShowing(menuList(), "Nutrition information and disclaimer").performClick();
        app.settle();
        assertTrue(shown() instanceof NutritionDisclaimerFragment);
        String disclaimer = app.screenText();
        assertTrue(disclaimer.contains("Nutrition values are estimates based on standard recipes and portion sizes."));
        assertTrue(disclaimer.contains("Vegan\nContains no meat, fish, dairy, eggs or honey."));

        // Two backs: from the disclaimer to the menu, then from the menu to the location list.
        app.current.onBackPressed();
        app.settle();
        app.current.onBackPressed();
        app.settle();
        tapInRow("Sayles Café", R.id.location_menusButton);
        // This location opens a different menu screen type, with the single period All Day.
        assertTrue(shown() instanceof ConceptMenuFragment);
        assertEquals("All Day", text(R.id.il_selectedPeriod));
        tapItem("Caffè Latte");
        assertTrue(shown() instanceof ConceptItemFragment);
        String concept = app.screenText();
        assertTrue(concept.contains("Caffè Latte\nDouble espresso with steamed milk."));
        // Calories on this screen carry a unit, unlike the item detail above.
        assertTrue(concept.contains("Calories: 150 kcal"));
        assertTrue(concept.contains("Vitamin C"));
    }

    // The user's steps

    private Fragment shown() {
        // Assumes MainActivity is current; the helpers below read views from this fragment, so
        // they see whatever screen the last step left.
        return ((MainActivity) app.current).getNavigation().getCurrentFragment();
    }

    private View view(int id) {
        // Searches only the current fragment's view, so ids in dialogs or in other fragments are
        // not found here.
        return shown().getView().findViewById(id);
    }

    private String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    /** From the start: the stored school's Locations tab, then the Menus button of a location's row. */
    private void openMenus(String school, String location) {
        app.launch().pickSchool(school);
        tapInRow(location, R.id.location_menusButton);
    }

    private void tapInRow(String location, int button) {
        app.tapInRow(shown().getView().findViewById(R.id.list), location, button);
    }

    private void tapItem(String name) {
        // rowShowing finds the category row that holds the name, and the item is then matched
        // among that row's child views by exact name.
        View row = AppDriver.rowShowing(menuList(), name);
        LinearLayout items = row.findViewById(R.id.fic_items);
        for (int i = 0; i < items.getChildCount(); i++) {
            View item = items.getChildAt(i);
            // Clicks every exact match and not only the first, clicks nothing if no match is
            // found, and settles once afterwards.
            if (((TextView) item.findViewById(R.id.fi_name)).getText().toString().equals(name)) item.performClick();
        }
        app.settle();
    }

    private DatePickerDialog openDatePicker() {
        view(R.id.il_selectedDate).performClick();
        app.settle();
        // The picker is a fragment in the activity's manager, not the menu fragment's, so it is
        // searched for there.
        for (Fragment f : ((MainActivity) app.current).getSupportFragmentManager().getFragments()) {
            if (f instanceof DatePickerDialog) return (DatePickerDialog) f;
        }
        throw new AssertionError("no date picker");
    }

    private static boolean outOfRange(DatePickerDialog picker, LocalDate date) {
        // The picker counts months from 0, so LocalDate's month, from 1 to 12, is shifted down by
        // one.
        return picker.isOutOfRange(date.getYear(), date.getMonthValue() - 1, date.getDayOfMonth());
    }

    /** Taps the day in the picker, then OK. */
    private void choose(DatePickerDialog picker, LocalDate date) {
        // Fails early on an out-of-range date, so a test cannot pick a day the picker would
        // refuse.
        assertFalse(outOfRange(picker, date));
        picker.onDayOfMonthSelected(date.getYear(), date.getMonthValue() - 1, date.getDayOfMonth());
        // The day is set first, and then the picker's own OK button commits it.
        picker.getView().findViewById(com.wdullaer.materialdatetimepicker.R.id.mdtp_ok).performClick();
        app.settle();
    }

    private void pickDate(LocalDate date) {
        choose(openDatePicker(), date);
    }

    private void pickPeriod(String name) {
        view(R.id.il_selectedPeriod).performClick();
        app.settle();
        // Relies on the period dialog being the latest AlertDialog shown.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ViewGroup periods = dialog.findViewById(R.id.rgd_radioGroup);
        for (int i = 0; i < periods.getChildCount(); i++) {
            RadioButton period = (RadioButton) periods.getChildAt(i);
            if (period.getText().toString().equals(name)) period.performClick();
        }
        if (dialog.isShowing()) dialog.findViewById(R.id.d_btnExit).performClick(); // it was the shown period already
        app.settle();
    }

    /** Opens the filter dialog, leaves exactly the named filters checked, and closes it. */
    private void setFilters(String... names) {
        view(R.id.il_filter).performClick();
        app.settle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Names that no box carries are ignored, and any checked box that is not named gets
        // unchecked.
        List<String> wanted = List.of(names);
        // Walks both sections: the labels that keep items and the allergens that hide them.
        for (int section : new int[] {R.id.fd_inclusiveFilters, R.id.fd_exclusiveFilters}) {
            ViewGroup boxes = dialog.findViewById(section);
            for (int i = 0; i < boxes.getChildCount(); i++) {
                CheckBox box = (CheckBox) boxes.getChildAt(i);
                // Clicks only the boxes whose state differs, so calling again with the same names
                // leaves the dialog unchanged.
                if (box.isChecked() != wanted.contains(box.getText().toString())) box.performClick();
            }
        }
        // The list is read only after the exit button and a settle.
        dialog.findViewById(R.id.d_btnExit).performClick();
        app.settle();
    }

    private DocServer.Request lastMenuRequest() {
        DocServer.Request last = null;
        synchronized (server) {
            // Keeps the last match, so the result is the newest period request for this location,
            // or null if there is none.
            for (DocServer.Request r : server.requests) if (r.path.startsWith("location/" + BURTON + "/periods")) last = r;
        }
        return last;
    }

    private boolean filtersClosedLogged(String value) {
        // Matches only FILTERS_CLOSED events whose message ends with exactly this value.
        return ShadowLog.getLogsForTag("Analytics").stream().anyMatch(l -> l.msg.startsWith("event FILTERS_CLOSED") && l.msg.endsWith(", value=" + value));
    }

    /** Taps an item of the popup the menu launcher opens. */
    private void popupItem(String title) {
        // The popup is anchored to the launcher view of the current menu screen.
        app.popupItem(view(R.id.menuLauncher), title);
    }

    // What the user sees

    private RecyclerView menuList() {
        return (RecyclerView) view(R.id.il_menu);
    }

    /** The shown text of each row of a list, scrolled through from the top as a user would. */
    private List<String> rows(RecyclerView list) {
        List<String> out = new ArrayList<>();
        // getItemCount is read on each pass, so the loop follows the adapter if its count changes
        // while rows are read.
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) out.add(AppDriver.text(AppDriver.row(list, i)));
        return out;
    }

    /** The menu's category of this title as the user reads it, or null when the menu has none. */
    private String category(String title) {
        // A hidden list means there is no menu, so every category counts as absent.
        if (view(R.id.il_menu).getVisibility() != View.VISIBLE) return null;
        // Matching the title plus a newline stops a title that is a prefix of another, such as
        // Grill in Grill Station, from matching it, and the first such row wins.
        for (String row : rows(menuList())) if (row.startsWith(title + "\n")) return row;
        return null;
    }
}
