/*
 * Connects a CartCostSummary.Holder to the views of one inflated cost summary row. The constructor
 * looks up seven views by id and stores them in the holder. A later unbind drops those views and
 * the binding's own reference to the holder. Unbind may be called only once; a second call throws.
 */
package com.talnovel.dineoncampus.models;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.talnovel.dineoncampus.R;

/**
 * Wires each Holder field to its cart_ view in the cost summary row. Unbind clears them so the
 * holder no longer references the views.
 */
public final class CartCostSummary$Holder_ViewBinding implements Unbinder {
    /**
     * Set from construction until the first unbind, and null after it; that null is how unbind
     * detects a repeated call.
     */
    private CartCostSummary.Holder target;

    public CartCostSummary$Holder_ViewBinding(CartCostSummary.Holder target, View view) {
        this.target = target;
        // Each lookup fails when the id is missing from the row's view tree, and the quoted field
        // name appears in that error. The divider is kept as a plain View; the other six are cast
        // to TextView.
        target.divider = Utils.findRequiredView(view, R.id.cart_divider, "field 'divider'");
        target.lblSubtotal = Utils.findRequiredViewAsType(view, R.id.cart_lblSubtotal, "field 'lblSubtotal'", TextView.class);
        target.txtSubtotal = Utils.findRequiredViewAsType(view, R.id.cart_txtSubtotal, "field 'txtSubtotal'", TextView.class);
        target.txtTaxes = Utils.findRequiredViewAsType(view, R.id.cart_txtTaxes, "field 'txtTaxes'", TextView.class);
        target.txtTotal = Utils.findRequiredViewAsType(view, R.id.cart_txtTotal, "field 'txtTotal'", TextView.class);
        target.txtInstallmentsLabel = Utils.findRequiredViewAsType(view, R.id.cart_txtInstallmentsLabel, "field 'txtInstallmentsLabel'", TextView.class);
        target.txtInstallmentsTotal = Utils.findRequiredViewAsType(view, R.id.cart_txtInstallmentsTotal, "field 'txtInstallmentsTotal'", TextView.class);
    }

    @Override
    public void unbind() {
        CartCostSummary.Holder target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        // Clearing the binding's reference first means a later unbind stops at the check above and
        // leaves the holder alone.
        this.target = null;
        target.divider = null;
        target.lblSubtotal = null;
        target.txtSubtotal = null;
        target.txtTaxes = null;
        target.txtTotal = null;
        target.txtInstallmentsLabel = null;
        target.txtInstallmentsTotal = null;
    }
}
