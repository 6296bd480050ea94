/*
 * Binds each InMealPlan to a card from buy_plan_list that shows the plan's name and its price
 * formatted by toUSD. One click listener, given by the owner, is attached to each card when its
 * holder is created. Each bind writes the row position into the card's tag so the listener can
 * tell which row was tapped.
 */
package com.talnovel.dineoncampus.buy

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.talnovel.dineoncampus.R
import com.talnovel.dineoncampus.models.InMealPlan
import com.talnovel.dineoncampus.util.extensions.toUSD

class PlanRecyclerAdapter(
  private val plans: List<InMealPlan>,
  private val mOnClickListener: View.OnClickListener? = null
): RecyclerView.Adapter<PlanRecyclerAdapter.PlanHolder>() {

  class PlanHolder(
    private val v: View,
    onClickListener: View.OnClickListener? = null
  ): RecyclerView.ViewHolder(v) {

    init {
      v.setOnClickListener(onClickListener)
    }

    fun bindOrder(data: InMealPlan, index: Int) {
      // The tag is rewritten on every bind because recycled holders move between positions.
      v.tag = index

      v.findViewById<TextView>(R.id.planListPrimaryText).apply {
        text = data.name
      }

      v.findViewById<TextView>(R.id.planListSecondaryText).apply {
        // The price must be non-null here, since a null price throws.
        text = data.price!!.toDouble().toUSD()
      }
    }
  }

  override fun getItemCount(): Int {
    return plans.size;
  }

  override fun onBindViewHolder(viewHolder: PlanHolder, position: Int) {
    viewHolder.bindOrder(plans[position], position)
  }

  override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PlanHolder {
    val inflater = LayoutInflater.from(parent.context)
    // attachToRoot is false because RecyclerView adds the card to itself.
    val cardView = inflater.inflate(R.layout.buy_plan_list, parent, false)
    return PlanHolder(cardView, mOnClickListener);
  }

}
