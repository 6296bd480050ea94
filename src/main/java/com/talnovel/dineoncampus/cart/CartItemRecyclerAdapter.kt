/*
 * Shows each OutPlan in the cart as a cart_item row. The adapter inflates the rows and passes
 * every holder the same remove listener and color, which the holder applies once when it is
 * created. On each bind, bindItem picks the title, details, price and savings text from the plan's
 * planType. The row's root view is tagged with its position.
 */
package com.talnovel.dineoncampus.cart

import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.talnovel.dineoncampus.R
import com.talnovel.dineoncampus.main.Cart
import com.talnovel.dineoncampus.models.OrderFormResponse
import com.talnovel.dineoncampus.models.OutPlan
import com.talnovel.dineoncampus.util.calculateDBPriceAndSavings
import com.talnovel.dineoncampus.util.extensions.toUSD

class CartItemRecyclerAdapter(private val items: List<OutPlan>, private val mOnClickListener: View.OnClickListener,
                              private val mPrimaryColor: Int = Color.BLACK,
                              private val dbName: String,
                              private val savingsType: Int,
                              private val orderForm: OrderFormResponse):
        RecyclerView.Adapter<CartItemRecyclerAdapter.OrderHolder>() {
    override fun getItemCount(): Int {
        return items.size
    }

    override fun onBindViewHolder(holder: OrderHolder, position: Int) {
        // The declining-balance price and savings are worked out again on every bind from the
        // whole item list and orderForm, not just from this item, and even when this row has a
        // different plan type.
        val dbSavings: Pair<Double, String>? =
            if (items.isNotEmpty()) calculateDBPriceAndSavings(orderForm, items) else null
        holder.bindItem(items[position], position, dbName, savingsType, dbSavings)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): OrderHolder {
        val v = LayoutInflater.from(parent.context).inflate(R.layout.cart_item, parent, false)
        return OrderHolder(v, mOnClickListener, mPrimaryColor)
    }


    /**
     * The listener and text color are set only here in init. A recycled holder keeps them, so
     * bindItem never sets them again.
     */
    class OrderHolder(private val v: View, mOnClickListener: View.OnClickListener? = null,
                                removeColor: Int,

    ) : RecyclerView.ViewHolder(v) {
        init {
            val btn = v.findViewById<Button>(R.id.ci_btnRemove)
            btn.setOnClickListener(mOnClickListener)
            btn.setTextColor(removeColor)
        }

        fun bindItem(item: OutPlan, index: Int, dbName: String, savingsType: Int,
                     dbSavings: Pair<Double, String>?) {
            // The root view's tag holds the adapter position at bind time. It is reset on every
            // bind because recycled views move between positions.
            v.tag = index
            var title     = dbName
            var details   : String
            var price     = ""
            var savings   : String
            // planType must exactly match one of the four strings below, or the row throws.
            // Declining Balance needs a non-null dbSavings, which the adapter computes from the
            // item list.
            when (item.planType) {
                "Declining Balance" -> {
                    details   = Cart.getDescription(item, dbName)
                    price     = dbSavings!!.first.toUSD()
                    savings   = dbSavings.second
                }
                "Custom Plan" -> {
                    title       = "Create Your Plan"
                    details     = Cart.getDescription(item, dbName)
                    price       = item.displayPrice.toUSD()
                    // SAVINGS_TYPE_BONUS_SAVINGS shows the amount saved, anything else the discount percentage
                    savings     = if (savingsType == CartFragment.SAVINGS_TYPE_BONUS_SAVINGS){
                        Cart.toSavingsString(item.savings!!)
                    }else{
                        Cart.toPercentSavings(item.discountPercentage!!, "discount")
                    }
                }
                "Recurring Payment" -> {
                    title       = "Recurring Payment"
                    details     = Cart.getDescription(item)
                    // A recurring payment shows no savings and keeps its price empty.
                    savings     = ""
                }
                "Meal Plan" -> {
                    // Meal Plan rows need a non-null mealPlanName and message, or the !! throws.
                    title   = item.mealPlanName!!
                    details =  Cart.getDescription(item)
                    price   = item.displayPrice.toUSD()
                    savings = item.message!!
                }
                else -> {
                    throw RuntimeException("Unexpected value for OutPlan.planType(), found planType: " +
                            "${item.planType}.")
                }
            }


            val title_view = v.findViewById<TextView>(R.id.ci_txtTitle)
            title_view.text = title

            val details_view = v.findViewById<TextView>(R.id.ci_txtDetails)
            details_view.text = details

            val price_view = v.findViewById<TextView>(R.id.ci_txtPrice)
            price_view.text = price

            val savings_view = v.findViewById<TextView>(R.id.ci_txtSavings)
            savings_view.text = savings

            val removeBTN = v.findViewById<Button>(R.id.ci_btnRemove)
            // Uses the title chosen above, so a custom plan reads "Remove Create Your Plan from
            // cart".
            removeBTN.contentDescription = "Remove $title from cart"
        }
    }
}
