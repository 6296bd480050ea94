/*
 * Covers subscription plans, whose dates are picked in dialogs that depend on the billing period.
 * Monthly plans use a month picker inside SubscriptionDatePicker, driven by pickMonth; weekly
 * plans use a calendar that offers only Mondays, driven by pickDay. Add to cart fails until both
 * dates are set, and after that it shows the terms, which acceptTerms accepts. The monthly test
 * then checks out and reads the recurring payment back from the stub server.
 */
package com.talnovel.dineoncampus.buy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.widget.NumberPicker;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.talnovel.dineoncampus.R;
import com.talnovel.dineoncampus.checkout.CheckoutForm;
import com.talnovel.dineoncampus.models.OutPlan;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;
import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.YearMonth;
import java.time.format.DateTimeFormatter;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import stubs.server.DocServer;
import unnamed.SubscriptionDatePicker;

/** A subscription plan with its start and end dates and its terms, into the cart. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h1400dp")
public class SubscriptionTest {
    /**
     * Fixed to the US locale so that month names parse and format the same on every host.
     */
    private static final DateTimeFormatter MONTH = DateTimeFormatter.ofPattern("MMMM yyyy", Locale.US);

    private DocServer server;

    @Before
    public void start() {
        // Kept so the recurring payment can be read back after checkout.
        server = DocServer.fresh();
    }

    /** The seeded subscriptions end on May 15 of the school year that is not over yet. */
    private static LocalDate planEnd() {
        // Starts from the seeded end date and steps forward a year at a time until that date lies
        // after today, so the expected months keep up with the clock.
        LocalDate end = LocalDate.of(2026, 5, 15);
        while (!end.isAfter(LocalDate.now())) end = end.plusYears(1);
        return end;
    }

    /** The months the month picker offers; picks the one at index. */
    private static List<String> pickMonth(Shopper s, int index) {
        // Fails with a message if the month picker dialog is not showing.
        View root = s.dialogView(SubscriptionDatePicker.class);
        NumberPicker picker = root.findViewById(R.id.subscriptionDatePicker);
        // The month names are read before the new value is set and the dialog is submitted.
        List<String> months = Arrays.asList(picker.getDisplayedValues());
        picker.setValue(index);
        s.tap(root.findViewById(R.id.subscriptionDateSubmit));
        return months;
    }

    /** Taps a day of the calendar the weekly buttons open, then OK. */
    private static DatePickerDialog pickDay(Shopper s, LocalDate day) {
        DatePickerDialog calendar = s.find(DatePickerDialog.class);
        // The calendar takes months counted from zero, as Calendar does, so LocalDate's month
        // value drops by one.
        calendar.onDayOfMonthSelected(day.getYear(), day.getMonthValue() - 1, day.getDayOfMonth());
        s.tap(calendar.getDialog().findViewById(com.wdullaer.materialdatetimepicker.R.id.mdtp_ok));
        return calendar;
    }

    private static void acceptTerms(Shopper s) {
        // The terms appear after Add to cart, once both dates are set; accepting them is what puts
        // the plan into the cart.
        View terms = s.dialogView(SubscriptionTermsDialogFragment.class);
        assertTrue(Shopper.text(terms).contains("Your card is charged at the start of each period until the end date you choose."));
        s.tap(terms.findViewById(R.id.subscriptionTermsAcceptButton));
    }

    @Test
    public void aMonthlySubscriptionRunsFromItsStartMonthToItsEndMonthAfterItsTerms() {
        Shopper s = Shopper.atNorthfieldBuyTab().answer("Student", "Upper class", "On campus", "Fall semester");
        s.tap(R.id.product_subscriptions).tapRow(R.id.recyclerView, "Monthly Meal Subscription");
        s.tap(R.id.subscription_add_to_cart);
        // Kept so it can be dismissed after checking, which keeps it out of later screen() reads.
        Dialog error = ShadowDialog.getLatestDialog();
        assertTrue(s.screen(), s.screen().contains("Error\nPlease choose a start date and an end date."));
        error.dismiss();

        s.tap(R.id.subscriptionStartButton);
        // The first month offered becomes the start.
        List<String> starts = pickMonth(s, 0);
        String start = starts.get(0);
        YearMonth last = YearMonth.from(planEnd());
        // A start may not be the plan's last month, which would leave no month to end in.
        assertEquals(last.minusMonths(1).format(MONTH), starts.get(starts.size() - 1));
        s.tap(R.id.subscriptionEndButton);
        List<String> ends = pickMonth(s, 0);
        String end = ends.get(0);
        // The end months begin one month after the chosen start.
        assertEquals(YearMonth.parse(start, MONTH).plusMonths(1).format(MONTH), end);
        // The last end offered is the plan's final month.
        assertEquals(last.format(MONTH), ends.get(ends.size() - 1));

        s.tap(R.id.subscription_add_to_cart);
        acceptTerms(s);
        String cart = s.app.screenText();
        // The cart repeats the chosen start and end months in the billing sentence.
        assertTrue(cart, cart.contains("Monthly Meal Subscription\nYou will be billed on the first of every month, starting "
                + start + " and ending " + end + ".\nmonthly\n$325.00\nRemove"));
        // Billed each month, not today.
        assertTrue(cart, cart.contains("Subtotal (1 item):\n$0.00\nTaxes\n$0.00\nTotal\n$0.00"));

        // Ordered, it is kept as a recurring payment of the account.
        CheckoutForm ck = CheckoutForm.open(s).logIn().next().next().pick(R.id.cpt_paymentType, "Credit card").next();
        // The card details complete the payment step, and Place order submits the order.
        ck.card("Ada", "Lovelace", "4111111111111111", "12/30", "123").tap(R.id.ms_stepCompleteButton).tap(R.id.os_btnPlaceOrder);
        assertTrue(ck.text(), ck.text().contains("Thank you! Your order was placed."));
        JsonArray payments = server.data.getAsJsonArray("recurring_payments");
        JsonObject payment = payments.get(payments.size() - 1).getAsJsonObject();
        assertEquals("cust-ada", payment.get("customer_id").getAsString());
        assertEquals(325.0, payment.get("amount").getAsDouble(), 0.001);
        assertEquals(start, payment.get("start").getAsString());
        // The start and end months are consecutive, so two payments: one in each month.
        assertEquals(2, payment.get("count").getAsInt());
        // The end month is kept on the payment's item.
        assertEquals(end, payment.getAsJsonObject("item").get("subscription_end").getAsString());
    }

    @Test
    public void aWeeklySubscriptionRunsFromMondayToMonday() {
        Shopper s = Shopper.atNorthfieldBuyTab().answer("Student", "Upper class", "On campus", "Fall semester");
        s.tap(R.id.product_subscriptions).tapRow(R.id.recyclerView, "Weekly Lunch Subscription");
        s.tap(R.id.subscriptionStartButton);
        // The calendar dialog fragment that the start button opened.
        DatePickerDialog calendar = s.find(DatePickerDialog.class);
        Calendar[] days = calendar.getSelectableDays();
        // Every day the start calendar allows is a Monday.
        for (Calendar day : days) assertEquals(Calendar.MONDAY, day.get(Calendar.DAY_OF_WEEK));
        LocalDate monday = LocalDate.of(days[0].get(Calendar.YEAR), days[0].get(Calendar.MONTH) + 1, days[0].get(Calendar.DAY_OF_MONTH));
        // The first Monday offered is today or one of the next six days.
        assertTrue(!monday.isBefore(LocalDate.now()) && monday.isBefore(LocalDate.now().plusDays(7)));
        pickDay(s, monday);
        s.tap(R.id.subscriptionEndButton);
        // A first end is chosen two weeks later, so the restart below has an end to clear.
        pickDay(s, monday.plusWeeks(2));
        // A new start offers the start Mondays again and clears the end chosen for the old one.
        s.tap(R.id.subscriptionStartButton);
        Calendar first = s.find(DatePickerDialog.class).getSelectableDays()[0];
        // The start calendar offers the same first Monday again.
        assertEquals(monday, LocalDate.of(first.get(Calendar.YEAR), first.get(Calendar.MONTH) + 1, first.get(Calendar.DAY_OF_MONTH)));
        pickDay(s, monday);
        // The end goes back to its unset "Choose" label.
        assertTrue(s.app.screenText().contains("\nEnd\nChoose"));
        s.tap(R.id.subscriptionEndButton);
        pickDay(s, monday.plusWeeks(4));
        // Both dates are shown as MM-dd-yy.
        assertTrue(s.app.screenText().contains("Start\n" + monday.format(DateTimeFormatter.ofPattern("MM-dd-yy"))
                + "\nEnd\n" + monday.plusWeeks(4).format(DateTimeFormatter.ofPattern("MM-dd-yy"))));

        s.tap(R.id.subscription_add_to_cart);
        acceptTerms(s);
        String cart = s.app.screenText();
        // 6.875% of $45.00 a week
        assertTrue(cart, cart.contains("Weekly Lunch Subscription\nWeekly meal plan subscriptions are billed one week in advance.\n+ $3.09 tax\nweekly\n$45.00\nRemove"));
        OutPlan item = s.main().getCart().get(0);
        // A weekly subscription enters the cart as a meal plan item with its subscription flag
        // set.
        assertEquals(OutPlan.TYPE_MEAL_PLAN, item.getPlanType());
        assertEquals(Boolean.TRUE, item.getSubscription());
        // LocalDate.toString gives yyyy-MM-dd, the form stored on the item.
        assertEquals(monday.toString(), item.getSubscription_start());
        assertEquals(monday.plusWeeks(4).toString(), item.getSubscription_end());
    }
}
