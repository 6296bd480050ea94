/*
 * Epoxy model that fills the cart's cost summary row: a subtotal label that pluralizes "item", the
 * subtotal, the taxes and their sum, plus an optional installment block. Callers set the
 * attributes before bind runs. bind copies them into the views that the Holder looks up by id, and
 * hides the divider and the installment views when their flags are false.
 */
package com.talnovel.dineoncampus.models

import android.view.View
import android.widget.TextView

import com.airbnb.epoxy.EpoxyAttribute
import com.airbnb.epoxy.EpoxyModelClass
import com.airbnb.epoxy.EpoxyModelWithHolder
import com.talnovel.dineoncampus.R
import com.talnovel.dineoncampus.util.BaseEpoxyHolder
import com.talnovel.dineoncampus.util.extensions.toUSD

import butterknife.BindView

@EpoxyModelClass(layout = R.layout.fragment_cart_item)
abstract class CartCostSummary: EpoxyModelWithHolder<CartCostSummary.Holder>() {

    @EpoxyAttribute
    var showDivider = false

    @EpoxyAttribute
    var itemCount = 0

    @EpoxyAttribute
    var subtotal = 0.00

    @EpoxyAttribute
    var taxes = 0.00

    @EpoxyAttribute
    var showInstallment = false

    @EpoxyAttribute
    var installments = ""

    @EpoxyAttribute
    var monthlyPayment = ""

    @EpoxyAttribute
    var totalPayment = ""

    override fun bind(holder: Holder) {
        holder.divider.visibility = if (showDivider) View.VISIBLE else View.GONE

        val strBuilder = StringBuilder()
        // The label pluralizes unless the count is exactly one: 1 gives "Subtotal (1 item):",
        // while 0 or 3 give "Subtotal (0 items):" or "Subtotal (3 items):".
        strBuilder.append("Subtotal (" + itemCount + " item")
        if(itemCount != 1)
            strBuilder.append("s")
        strBuilder.append("):")
        holder.lblSubtotal.text = strBuilder.toString()
        holder.txtSubtotal.text = subtotal.toUSD()
        holder.txtTaxes.text = taxes.toUSD()
        // The total is summed from the raw doubles before formatting, so subtotal 10.00 and taxes
        // 0.80 are shown as 10.8 through toUSD; totalPayment plays no part here.
        holder.txtTotal.text = (subtotal + taxes).toUSD()

        if(showInstallment) {
            holder.txtInstallmentsLabel.visibility = View.VISIBLE
            holder.txtInstallmentsTotal.visibility = View.VISIBLE

            // monthlyPayment fills the first placeholder and installments the second, both
            // inserted as the strings given.
            holder.txtInstallmentsLabel.text = String.format("Final Total\n%s monthly installments\nfor %s months", monthlyPayment, installments)
            holder.txtInstallmentsTotal.text = totalPayment
        }
        else {
            // Both views are hidden rather than left as they are, because a reused holder can
            // still show installment text from an earlier bind.
            holder.txtInstallmentsLabel.visibility = View.GONE
            holder.txtInstallmentsTotal.visibility = View.GONE
        }
    }

    class Holder(): BaseEpoxyHolder() {
        @BindView(R.id.cart_divider)
        lateinit var divider: View

        @BindView(R.id.cart_lblSubtotal)
        lateinit var lblSubtotal: TextView

        @BindView(R.id.cart_txtSubtotal)
        lateinit var txtSubtotal: TextView

        @BindView(R.id.cart_txtTaxes)
        lateinit var txtTaxes: TextView

        @BindView(R.id.cart_txtTotal)
        lateinit var txtTotal: TextView

        @BindView(R.id.cart_txtInstallmentsLabel)
        lateinit var txtInstallmentsLabel: TextView

        @BindView(R.id.cart_txtInstallmentsTotal)
        lateinit var txtInstallmentsTotal: TextView
    }

}
