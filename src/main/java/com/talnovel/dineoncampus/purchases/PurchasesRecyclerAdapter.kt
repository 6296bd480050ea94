/*
 * Binds a list of AccountOrder objects to rows that show a formatted date, an item count and a
 * total. The list is read live through onBindViewHolder, so the owner must notify the adapter
 * after changing it. Each holder stores its bound position in the row's view tag, and the click
 * listener the adapter was given uses that tag to find the tapped order.
 */
package com.talnovel.dineoncampus.purchases

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.talnovel.dineoncampus.R
import com.talnovel.dineoncampus.models.AccountOrder
import com.talnovel.dineoncampus.util.convertUTCSStringToFormattedDate

class PurchasesRecyclerAdapter(private val orders: List<AccountOrder>, private val mOnClickListener: View.OnClickListener? = null): RecyclerView.Adapter<PurchasesRecyclerAdapter.OrderHolder>() {

    override fun getItemCount(): Int {
        return orders.size
    }

    override fun onBindViewHolder(holder: OrderHolder, position: Int) {
        val item = orders[position]
        holder.bindOrder(item, position)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): OrderHolder {
        val inflatedView = LayoutInflater.from(parent.context).inflate(R.layout.my_purchases_item, parent, false)
        return OrderHolder(inflatedView, mOnClickListener)
    }

    /**
     * The click listener is attached once, when the holder is created, and later rebinds only
     * update the tag.
     */
    class OrderHolder(private val v: View, mOnClickListener: View.OnClickListener? = null): RecyclerView.ViewHolder(v) {

        init {
            v.setOnClickListener(mOnClickListener)
        }

        fun bindOrder(data: AccountOrder, index: Int) {
            // Read back by the click listener to find the tapped order.
            v.tag = index
            val date = convertUTCSStringToFormattedDate(data.created_at)
            // Three items give "<date> order (3 items)", and one gives "(1 item)".
            val line1 = "$date order (${data.items!!.size}" + if (data.items!!.size > 1) " items)" else " item)"
            // A total of 12.5 formats as "$12.50".
            val line2 = String.format("$%.2f", data.total)
            v.findViewById<TextView>(R.id.orderDate).text = line1
            v.findViewById<TextView>(R.id.orderTotal).text = line2
        }
    }
}
