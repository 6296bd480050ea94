/*
 * Lists custom meal plan swipe options in a RecyclerView, one row per option showing its swipe
 * count and its price in US dollars. All rows share one click listener. Each row's view tag holds
 * its position in the list, so the listener can tell which option was tapped.
 */
package com.talnovel.dineoncampus.buy

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.talnovel.dineoncampus.R
import com.talnovel.dineoncampus.models.InCustomMealPlan
import com.talnovel.dineoncampus.util.extensions.toUSD

/**
 * The adapter class for laying out custom meal plan swipe options.
 */
class SwipeRecyclerAdapter(private val swipes: List<InCustomMealPlan>, private val mOnClickListener: View.OnClickListener) :
    RecyclerView.Adapter<SwipeRecyclerAdapter.SwipeHolder>() {

    override fun getItemCount(): Int = swipes.size

    override fun onBindViewHolder(holder: SwipeHolder, position: Int) {
        holder.bindSwipe(swipes[position], position)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SwipeHolder {
        return SwipeHolder(LayoutInflater.from(parent.context).inflate(R.layout.custom_plan_swipe_list,
            parent, false), mOnClickListener)
    }

    /**
     * A [RecyclerView.ViewHolder] that shows one swipe option and its price.
     */
    class SwipeHolder (private val v: View, mOnClickListener: View.OnClickListener) : RecyclerView.ViewHolder(v) {
        init {
            // The listener is attached once when the holder is created, not again on each bind.
            v.setOnClickListener(mOnClickListener)
        }

        fun bindSwipe(swipe: InCustomMealPlan, index: Int) {
            // The tag is reset on every bind because recycled holders move to other positions.
            v.tag = index

            val string = StringBuilder()
            // The value is cut to an Int and a plural is added for anything but 1, so 1 gives "1
            // swipe" while 0 or 3 give "0 swipes" and "3 swipes".
            string.append(swipe.value.toInt().toString() + " swipe")
            if (swipe.value.toInt() != 1) string.append("s")

            val swipeTextView = v.findViewById<TextView>(R.id.swipe_value)
            swipeTextView.text = string.toString()

            val priceTextView = v.findViewById<TextView>(R.id.swipe_price)
            // The price is turned into a Double before it is formatted as dollars.
            priceTextView.text = swipe.price.toDouble().toUSD()
        }
    }
}
