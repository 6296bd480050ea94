/*
 * Lists declining-balance plans as rows that show each plan's value and price in USD. A single
 * click listener handles taps on every row. Each holder writes its current position into the row
 * view's tag, so the listener can map a tap back to the plan.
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

class DbRecyclerAdapter(private val decBalances: List<InCustomMealPlan>,
						private val mOnClickListener: View.OnClickListener)
	: RecyclerView.Adapter<DbRecyclerAdapter.DbHolder>()
{

	override fun getItemCount(): Int = decBalances.size

	override fun onBindViewHolder(holder: DbHolder, position: Int) {
		holder.bindDb(decBalances[position], position)
	}

	override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): DbHolder {
		val v = LayoutInflater.from(parent.context).inflate(R.layout.custom_plan_declining_balance_list,parent,false)
		return DbHolder(v, mOnClickListener)
	}

	class DbHolder(private val v: View, mOnClickListener: View.OnClickListener): RecyclerView.ViewHolder(v) {
		init {
			// The listener is attached once, when the holder is created, instead of on each bind.
			v.setOnClickListener(mOnClickListener)
		}

		fun bindDb(db: InCustomMealPlan, index: Int) {
			// The tag is rewritten on every bind because recycled views would otherwise keep a
			// stale position.
			v.tag = index
			val valueText = "${db.value.toDouble().toUSD()} to your balance"
			val priceText = "for only ${db.price.toDouble().toUSD()}"
			v.findViewById<TextView>(R.id.declining_balance_value).text = valueText
			v.findViewById<TextView>(R.id.declining_balance_price).text = priceText
		}
	}

}
