package com.talnovel.dineoncampus.checkout;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Spinner;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.talnovel.dineoncampus.R;
import com.talnovel.dineoncampus.buy.Shopper;
import stubs.server.DocServer;

/** A buyer's hands on the checkout dialog: its steps' fields, buttons and lists. */
public class CheckoutForm {
    public final Shopper s;

    public CheckoutForm(Shopper s) {
        this.s = s;
    }

    /** From the cart, Checkout. */
    public static CheckoutForm open(Shopper s) {
        s.tap(R.id.btnCheckout);
        return new CheckoutForm(s);
    }

    public View root() {
        return s.dialogView(CheckoutFragment.class);
    }

    public String text() {
        return Shopper.text(root());
    }

    /** The shown view of this id: on the current step, not on the steps the stepper keeps hidden. */
    public View find(int id) {
        View found = shown(root(), id);
        assertNotNull("no view " + s.app.current.getResources().getResourceEntryName(id), found);
        return found;
    }

    private static View shown(View view, int id) {
        if (view.getVisibility() == View.GONE) return null;
        if (view.getId() == id) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = shown(((ViewGroup) view).getChildAt(i), id);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Types into a field: an edit by keys clears the field's error, as Android does. */
    public CheckoutForm type(int id, String text) {
        TextView field = (TextView) find(id);
        if (!field.getText().toString().equals(text)) field.setError(null);
        field.setText(text);
        return this;
    }

    public CheckoutForm tap(int id) {
        View v = find(id);
        s.tap(v);
        return this;
    }

    /** Picks the spinner's entry of this text, as a finger on its drop-down would. */
    public CheckoutForm pick(int id, String entry) {
        Spinner spinner = (Spinner) find(id);
        for (int i = 0; i < spinner.getCount(); i++) {
            if (String.valueOf(spinner.getItemAtPosition(i)).equals(entry)) {
                spinner.setSelection(i);
                s.app.settle();
                return this;
            }
        }
        throw new AssertionError("no " + entry + " in the spinner");
    }

    public String error(int id) {
        CharSequence error = ((TextView) find(id)).getError();
        return error == null ? null : error.toString();
    }

    public CheckoutForm next() {
        return tap(R.id.ms_stepNextButton);
    }

    /** Logs in as the seeded account through the checkout's login button. */
    public CheckoutForm logIn() {
        tap(R.id.checkoutLogin);
        s.app.logIn("ada@northfield.edu", "Dining2026!");
        return this;
    }

    public CheckoutForm personalInfo(String first, String last, String studentId, String email, String phone) {
        type(R.id.cpi_givenName, first).type(R.id.cpi_familyName, last);
        if (studentId != null) type(R.id.cpi_studentId, studentId);
        return type(R.id.cpi_emailAddress, email).type(R.id.cpi_confirmEmailAddress, email).type(R.id.cpi_phoneNumber, phone);
    }

    public CheckoutForm address(String street, String city, String state, String zip) {
        return type(R.id.ca_streetAddress, street).type(R.id.ca_city, city).pick(R.id.ca_state, state).type(R.id.ca_zipCode, zip);
    }

    public CheckoutForm card(String first, String last, String number, String expiry, String cvv) {
        return type(R.id.ccc_firstName, first).type(R.id.ccc_lastName, last).type(R.id.ccc_cardNumber, number)
                .type(R.id.ccc_expirationDate, expiry).type(R.id.ccc_cvv, cvv);
    }

    /** Taps the installment plan row that shows this text. */
    public CheckoutForm installmentPlan(String text) {
        RecyclerView list = (RecyclerView) find(R.id.installments);
        assertTrue(s.app.until(() -> Shopper.row(list, text) != null));
        s.tap(Shopper.row(list, text));
        return this;
    }

    /** The order the server recorded last. */
    public static JsonObject newestOrder(DocServer server) {
        JsonArray orders = server.data.getAsJsonArray("orders");
        return orders.get(orders.size() - 1).getAsJsonObject();
    }
}
