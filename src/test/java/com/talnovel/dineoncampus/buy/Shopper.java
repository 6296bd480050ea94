package com.talnovel.dineoncampus.buy;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.TextView;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;
import com.talnovel.dineoncampus.AppDriver;
import com.talnovel.dineoncampus.R;
import com.talnovel.dineoncampus.main.MainActivity;
import org.robolectric.shadows.ShadowDialog;

/**
 * A buyer's hands for the buying tests: answers the about-you questions, taps rows, buttons and
 * dialogs, and reads what the screen and its dialogs show.
 */
public class Shopper {
    public final AppDriver app;

    public Shopper(AppDriver app) {
        this.app = app;
    }

    /** From the start at Northfield to the Buy tab. */
    public static Shopper atNorthfieldBuyTab() {
        AppDriver app = new AppDriver();
        // The host's clock reads the time of day, as a device's does (Robolectric's starts in 1970).
        SystemClock.setCurrentTimeMillis(System.currentTimeMillis());
        app.launch().pickSchool("Northfield");
        app.tab(R.id.buy_navigation_buy);
        return new Shopper(app);
    }

    public MainActivity main() {
        return (MainActivity) app.current;
    }

    /** The first fragment of this type, in the activity or nested in a fragment. */
    public <T> T find(Class<T> type) {
        return AppDriver.find(main().getSupportFragmentManager(), type);
    }

    /** The root view of a dialog fragment's window. */
    public View dialogView(Class<? extends DialogFragment> type) {
        DialogFragment f = find(type);
        assertNotNull(type.getSimpleName() + " is not shown", f);
        return f.getDialog().getWindow().getDecorView();
    }

    /** Answers the four about-you questions, each by tapping its answer, and lets the dialog submit. */
    public Shopper answer(String... answers) {
        for (String answer : answers) {
            View root = dialogView(com.talnovel.dineoncampus.aboutyou.AboutYouDialogFragment.class);
            RadioButton button = (RadioButton) withText(root, answer, RadioButton.class);
            assertNotNull("no answer " + answer, button);
            if (button.isChecked()) {
                // The answer given before stays chosen: Next keeps it.
                View step = button;
                while (step.findViewById(R.id.AboutYouNext) == null) step = (View) step.getParent();
                step.findViewById(R.id.AboutYouNext).performClick();
            } else {
                button.performClick();
            }
            app.settle();
        }
        return this;
    }

    /** Adds a meal plan from the Buy tab's product list: its row in the plan list, then Add to cart. */
    public Shopper addMealPlan(String name) {
        return tap(R.id.product_meal_plan).tapRow(R.id.recyclerView, name).tap(R.id.meal_plan_add_to_cart);
    }

    /** Adds a create-your-plan: the swipes row, then the balance row. */
    public Shopper addCustomPlan(String swipes, String balance) {
        return tap(R.id.product_custom_meal_plan).tapRow(R.id.recycler, swipes).tapRow(R.id.itemListRecycler, balance);
    }

    /** Adds a one-time declining balance of this amount. */
    public Shopper addDecliningBalance(String amount) {
        return tap(R.id.product_declining_balance).type(R.id.dbAmountInput, amount).tap(R.id.dbAddButton);
    }

    /** Back to the Buy tab's product list. */
    public Shopper buyTab() {
        app.tab(R.id.buy_navigation_buy);
        return this;
    }

    /** Taps the view with this id on the screen. */
    public Shopper tap(int id) {
        View v = app.current.findViewById(id);
        assertNotNull(v);
        v.performClick();
        app.settle();
        return this;
    }

    public Shopper tap(View v) {
        v.performClick();
        app.settle();
        return this;
    }

    /** Taps the row of a list on the screen that shows this text. */
    public Shopper tapRow(int listId, String text) {
        RecyclerView list = app.current.findViewById(listId);
        assertTrue("no row " + text, app.until(() -> row(list, text) != null));
        row(list, text).performClick();
        app.settle();
        return this;
    }

    public static View row(RecyclerView list, String text) {
        for (int i = 0; i < list.getChildCount(); i++) {
            if (withText(list.getChildAt(i), text, TextView.class) != null) return list.getChildAt(i);
        }
        return null;
    }

    /** Types into a text field of the screen. */
    public Shopper type(int id, String text) {
        ((TextView) app.current.findViewById(id)).setText(text);
        return this;
    }

    /** The shown view of this type whose text is exactly this text, under root. */
    public static View withText(View root, String text, Class<? extends View> type) {
        if (root.getVisibility() != View.VISIBLE) return null;
        if (type.isInstance(root) && root instanceof TextView && ((TextView) root).getText().toString().equals(text)) return root;
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = withText(((ViewGroup) root).getChildAt(i), text, type);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** The text of every shown text view under root, one per line. */
    public static String text(View root) {
        StringBuilder out = new StringBuilder();
        collect(root, out);
        return out.toString();
    }

    private static void collect(View view, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView) {
            CharSequence t = ((TextView) view).getText();
            if (t != null && t.toString().trim().length() > 0) out.append(t.toString().trim()).append('\n');
            CharSequence error = ((TextView) view).getError();
            if (error != null) out.append("! ").append(error).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), out);
        }
    }

    /** The screen's text, and that of the latest dialog when one is showing. */
    public String screen() {
        Dialog d = ShadowDialog.getLatestDialog();
        return app.screenText() + (d != null && d.isShowing() ? "--- dialog\n" + text(d.getWindow().getDecorView()) : "");
    }

    /** Taps a button of the latest alert dialog. */
    public Shopper alertButton(int which) {
        Dialog d = ShadowDialog.getLatestDialog();
        Button b = d instanceof android.app.AlertDialog ? ((android.app.AlertDialog) d).getButton(which)
                : ((androidx.appcompat.app.AlertDialog) d).getButton(which);
        b.performClick();
        app.settle();
        return this;
    }
}
