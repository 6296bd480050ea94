/*
 * Shows recurring payments in a RecyclerView, one row per AccountRecurringPayment. Each holder
 * gets the optional click listener, which it attaches once to its remove button. Each bind writes
 * the row index into the row's tag and fills the title, amount and schedule text. Subscription
 * rows show the meal plan name and its dates, with the remove button hidden. Every other row shows
 * the layout's default title, a remove button tinted with the site color and a monthly
 * declining-balance schedule.
 */
package com.talnovel.dineoncampus.purchases

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.talnovel.dineoncampus.R
import com.talnovel.dineoncampus.models.AccountRecurringPayment
import com.talnovel.dineoncampus.util.extensions.toUSD

class RecurringPaymentRecyclerAdapter constructor(
        private val orders: List<AccountRecurringPayment>,
        private val mOnClickListener: View.OnClickListener? = null,
        private val mSiteColor: Int): RecyclerView.Adapter<RecurringPaymentRecyclerAdapter.OrderHolder>() {
    override fun getItemCount(): Int {
        return orders.size
    }

    override fun onBindViewHolder(holder: OrderHolder, position: Int) {
        val o = orders[position]
        holder.bindOrder(o, position, mSiteColor)

    }

    // RecyclerView.Adapter related Overrides //
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): OrderHolder {
        val v: View = LayoutInflater.from(parent.context).inflate(R.layout.recurring_payment_item, parent, false)
        return OrderHolder(v, mOnClickListener)
    }

    class OrderHolder constructor(private val v: View, mOnClickListener: View.OnClickListener? = null) : RecyclerView.ViewHolder(v) {
        /**
         * Captured once from the freshly inflated layout, before any bind changes it, so a holder
         * recycled from a subscription row can put the original title back.
         */
        private val defaultTitle: CharSequence = v.findViewById<TextView>(R.id.recPaymentTitle).text

        init {
            // Attached once per holder rather than per bind, and the same listener object serves
            // every row.
            v.findViewById<TextView>(R.id.recPaymentRemove).setOnClickListener(mOnClickListener)
        }

        fun bindOrder(data: AccountRecurringPayment, index: Int, mSiteColor: Int) {
            v.tag = index // this is to track when the child item is clicked, if necessary //
            val subscription = data.item?.subscription
            val paymentTitleStr: String
            val paymentScheduleStr: String

            // Update removeButton visibility/color and select title/paymentSchedule strings //
            val removeButton = v.findViewById<TextView>(R.id.recPaymentRemove)
            // subscription is nullable, so both null and false fall through to the
            // declining-balance branch. Inside this branch item is non-null, because subscription
            // was read through it.
            if(subscription != null && subscription == true) {
                v.findViewById<TextView>(R.id.recPaymentTitle).text = data.item!!.mealPlanName
                removeButton.visibility = View.GONE
                paymentTitleStr = "${data.item!!.mealPlanPrice.toUSD()} monthly subscription"
                paymentScheduleStr = "Starts ${data.item!!.subscription_start}, " +
                        "ends ${data.item!!.subscription_end}"
            } else {
                v.findViewById<TextView>(R.id.recPaymentTitle).text = defaultTitle
                removeButton.visibility = View.VISIBLE
                removeButton.setTextColor(mSiteColor)
                paymentTitleStr = "${data.amount.toUSD()} Declining Balance monthly"
                var paymentCountStr = "Starts ${data.start}, repeats for ${data.count} month"
                // The unit is pluralized only above one: count 1 gives "repeats for 1 month" and
                // count 3 gives "repeats for 3 months".
                if(data.count > 1) paymentCountStr += "s"
                paymentScheduleStr = paymentCountStr
            }

            // Set content to TextViews //
            v.findViewById<TextView>(R.id.recPaymentAmount).text = paymentTitleStr
            v.findViewById<TextView>(R.id.recPaymentSchedule).text = paymentScheduleStr
        }
    }
}
