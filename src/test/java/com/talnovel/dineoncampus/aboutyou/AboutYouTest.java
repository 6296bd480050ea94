/*
 * Drives the Buy tab's about-you questions at Northfield through a Shopper and checks what the
 * answers lead to. The four answers decide which product sections show and which meal plans the
 * list offers. Changing them empties the cart and offers the new answers' products. Answers that
 * match nothing show a no-match page, whose Restart asks again. Each test builds its own Shopper,
 * so the tests share no app state.
 */
package com.talnovel.dineoncampus.aboutyou;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.view.View;
import com.talnovel.dineoncampus.R;
import com.talnovel.dineoncampus.buy.ProductListFragment;
import com.talnovel.dineoncampus.buy.Shopper;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import stubs.server.DocServer;

/** The Buy tab asks about the buyer first; the four answers pick the products offered. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h1000dp")
public class AboutYouTest {
    /**
     * Runs before every test, so each one begins with DocServer.fresh() rather than with whatever
     * an earlier test left on the server.
     */
    @Before
    public void start() {
        DocServer.fresh();
    }

    /**
     * The assertions match this text as newline-separated lines, so the choices must appear in
     * this order, each on its own line, right after the question.
     */
    private static String dialog(Shopper s) {
        return Shopper.text(s.dialogView(AboutYouDialogFragment.class));
    }

    /**
     * Counts only View.VISIBLE as shown, so GONE and INVISIBLE both read as hidden. The id must
     * exist on the current screen, or findViewById returns null and this throws.
     */
    private static boolean shown(Shopper s, int id) {
        return s.app.current.findViewById(id).getVisibility() == View.VISIBLE;
    }

    @Test
    public void theBuyTabAsksFourQuestionsAndTheAnswersPickTheProducts() {
        Shopper s = Shopper.atNorthfieldBuyTab();
        String who = dialog(s);
        assertTrue(who, who.contains("Who are you?\nStudent\nParent of a Student\nFaculty / Staff\nConference Guest"));

        s.answer("Student", "Upper class", "On campus", "Fall semester");
        assertTrue(s.find(ProductListFragment.class) != null);
        assertTrue(shown(s, R.id.product_meal_plan));
        assertTrue(shown(s, R.id.product_subscriptions));
        assertTrue(shown(s, R.id.product_declining_balance));
        assertTrue(shown(s, R.id.product_custom_meal_plan));
        // Opens the meal-plan list, whose visible text screenText then collects from the whole
        // current window.
        s.tap(R.id.product_meal_plan);
        // On campus, upper class, fall: every plan but the commuter plan and the subscriptions.
        String plans = s.app.screenText();
        assertTrue(plans, plans.contains("Unlimited Access") && plans.contains("14 Meals per Week") && plans.contains("Block 150"));
        assertFalse(plans, plans.contains("Commuter 50") || plans.contains("Subscription"));
    }

    @Test
    public void changingTheAnswersEmptiesTheCartAndOffersTheirProducts() {
        Shopper s = Shopper.atNorthfieldBuyTab();
        s.answer("Student", "Upper class", "On campus", "Fall semester");
        s.addMealPlan("Unlimited Access").buyTab();
        // The single Unlimited Access plan is the only item, so a later count of 0 can only come
        // from the answer change.
        assertEquals(1, s.main().getCart().size());

        s.tap(R.id.product_change_customer);
        assertTrue(s.screen(), s.screen().contains("Your cart was emptied because your answers changed."));
        // Dismisses the cart-emptied alert so that the questions can be answered again.
        s.alertButton(DialogInterface.BUTTON_POSITIVE);
        // The earlier answers stand until changed: Faculty / Staff, then Next on the others but the year.
        s.answer("Faculty / Staff", "Not a student", "On campus", "Fall semester");
        assertEquals(0, s.main().getCart().size());
        // The cart's accessibility label must follow the count, not just the internal list.
        assertEquals("Cart, 0 items", s.main().findViewById(R.id.place_feature_cart).getContentDescription().toString());
        // Faculty may buy meal plans and Dining Dollars, not create-your-plan.
        assertTrue(shown(s, R.id.product_meal_plan));
        assertTrue(shown(s, R.id.product_declining_balance));
        assertFalse(shown(s, R.id.product_custom_meal_plan));
        s.tap(R.id.product_meal_plan);
        String plans = s.app.screenText();
        assertTrue(plans, plans.contains("Block 150"));
        assertFalse(plans, plans.contains("Unlimited Access"));
    }

    @Test
    public void answersThatMatchNoProductShowTheNoMatchPageAndRestartStartsOver() {
        Shopper s = Shopper.atNorthfieldBuyTab();
        s.answer("Conference Guest", "Not a student", "Off campus", "Spring semester");
        String page = dialog(s);
        assertTrue(page, page.contains("No meal plans match your answers. Please go back and try different answers."));
        // A no-match page stores no customer settings, so a later non-null value proves that
        // Restart's answers were saved.
        assertEquals(null, s.main().getCustomerSettings());

        // Restart is looked up inside the dialog's own view, because it is not on the activity's
        // screen.
        s.tap(s.dialogView(AboutYouDialogFragment.class).findViewById(R.id.AboutYouRestart));
        s.answer("Student", "First year", "On campus", "Full academic year");
        assertTrue(s.find(ProductListFragment.class) != null);
        assertEquals("Student", s.main().getCustomerSettings().getWho().getName());
    }
}
