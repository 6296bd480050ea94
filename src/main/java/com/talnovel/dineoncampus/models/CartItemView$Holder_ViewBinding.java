/*
 * Connects a CartItemView.Holder to the title, price, details, savings and remove-button views of
 * one cart item row when constructed, and releases them on unbind. As with any Unbinder here,
 * unbind is allowed once: the cleared reference makes a second call throw.
 */
package com.talnovel.dineoncampus.models;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.talnovel.dineoncampus.R;

/**
 * Wires each Holder field to its ci_ view in the cart item row. Unbind clears them so the holder
 * no longer references the views.
 */
public final class CartItemView$Holder_ViewBinding implements Unbinder {
    /**
     * Non-null only between construction and the first unbind.
     */
    private CartItemView.Holder target;

    public CartItemView$Holder_ViewBinding(CartItemView.Holder target, View view) {
        this.target = target;
        target.title = Utils.findRequiredViewAsType(view, R.id.ci_txtTitle, "field 'title'", TextView.class);
        target.price = Utils.findRequiredViewAsType(view, R.id.ci_txtPrice, "field 'price'", TextView.class);
        target.details = Utils.findRequiredViewAsType(view, R.id.ci_txtDetails, "field 'details'", TextView.class);
        target.savings = Utils.findRequiredViewAsType(view, R.id.ci_txtSavings, "field 'savings'", TextView.class);
        // The remove control is looked up as a Button, so the view with this id in the row's
        // layout must be a Button for the cast to succeed.
        target.btnRemove = Utils.findRequiredViewAsType(view, R.id.ci_btnRemove, "field 'btnRemove'", Button.class);
    }

    @Override
    public void unbind() {
        CartItemView.Holder target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;
        target.title = null;
        target.price = null;
        target.details = null;
        target.savings = null;
        target.btnRemove = null;
    }
}
