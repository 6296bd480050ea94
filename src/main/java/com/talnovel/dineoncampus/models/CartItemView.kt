/*
 * Epoxy model for one cart line. bind copies the title, price, details and savings message into
 * the Holder's views and sets up the remove button. The button carries the item's index in its
 * tag, so one shared onBtnRemoveClick listener can tell which row was tapped. The lateinit string
 * attributes must be set before bind, or reading them throws.
 */
package com.talnovel.dineoncampus.models

import android.graphics.Color
import android.view.View
import android.widget.Button
import android.widget.TextView

import com.airbnb.epoxy.EpoxyAttribute
import com.airbnb.epoxy.EpoxyModelClass
import com.airbnb.epoxy.EpoxyModelWithHolder
import com.talnovel.dineoncampus.R
import com.talnovel.dineoncampus.util.BaseEpoxyHolder

import butterknife.BindView

@EpoxyModelClass(layout = R.layout.fragment_cart_item)
abstract class CartItemView: EpoxyModelWithHolder<CartItemView.Holder>() {

    @EpoxyAttribute
    var accentColor: Int = Color.BLACK

    @EpoxyAttribute
    lateinit var title: String

    @EpoxyAttribute
    lateinit var details: String

    @EpoxyAttribute
    lateinit var price: String

    @EpoxyAttribute
    lateinit var savingsMsg: String

    @EpoxyAttribute
    var allowRemoval: Boolean = false

    /**
     * Stays -1 until the caller assigns a position; it is read only as the remove button's tag.
     */
    @EpoxyAttribute
    var index: Int = -1


    @EpoxyAttribute
    var onBtnRemoveClick: View.OnClickListener? = null

    override fun bind(holder: Holder) {
        holder.title.text = title
        holder.price.text = price
        holder.details.text = details
        holder.savings.text = savingsMsg

        holder.btnRemove.tag = index
        holder.btnRemove.visibility = if (allowRemoval) View.VISIBLE else View.GONE
        holder.btnRemove.setOnClickListener(onBtnRemoveClick)
        // An accentColor of 0 is transparent on Android, so it falls back to black to keep the
        // button text visible.
        holder.btnRemove.setTextColor(if (accentColor != 0) accentColor else Color.BLACK)
        // The spoken label includes the item, so a title of "Fries" gives "Remove Fries from
        // cart".
        holder.btnRemove.contentDescription = "Remove $title from cart"

    }

    class Holder(): BaseEpoxyHolder() {

        @BindView(R.id.ci_txtTitle)
        lateinit var title: TextView

        @BindView(R.id.ci_txtPrice)
        lateinit var price: TextView

        @BindView(R.id.ci_txtDetails)
        lateinit var details: TextView

        @BindView(R.id.ci_txtSavings)
        lateinit var savings: TextView


        @BindView(R.id.ci_btnRemove)
        lateinit var btnRemove: Button
    }


}
