/*
 * Shows a list of payment installment plans in a RecyclerView, one card per plan. The adapter
 * inflates installment_payment_item for each row and passes the holder the plan, its position, the
 * site color and the currently selected plan. The holder tags the row with its position and sets
 * the same optional click listener on every row. It outlines the selected plan in the site color
 * and all other plans in black. A plan with zero installments is shown as a one-time full amount;
 * any other plan shows an enlarged bold monthly price with its APR and total.
 */
package com.talnovel.dineoncampus.buy

import android.content.Context
import android.graphics.Typeface
import android.graphics.drawable.GradientDrawable
import android.text.Spannable
import android.text.SpannableString
import android.text.style.RelativeSizeSpan
import android.text.style.StyleSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView

import com.talnovel.dineoncampus.R
import com.talnovel.dineoncampus.models.PaymentInstallmentPlan
import com.talnovel.dineoncampus.util.extensions.toUSD

/**
 * The selected plan is compared by planId only during a bind, so each row keeps the outline it got
 * when it was last bound.
 */
class InstallmentPlansRecyclerAdapter(private val plans: List<PaymentInstallmentPlan>, private val mOnClickListener: View.OnClickListener? = null, private val mSiteColor: Int, private var mSelectedPlan: PaymentInstallmentPlan, private var mContext: Context) : RecyclerView.Adapter<InstallmentPlansRecyclerAdapter.InstallmentPlanHolder>() {
    override fun getItemCount(): Int {
        return plans.size
    }

    override fun onBindViewHolder(holder: InstallmentPlanHolder, position: Int) {
        return holder.bindOrder(plans[position], position, mSiteColor, mSelectedPlan, mContext)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): InstallmentPlanHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.installment_payment_item, parent, false)
        return InstallmentPlanHolder(view, mOnClickListener, mSiteColor)
    }

    class InstallmentPlanHolder(private val v: View, mOnClickListener: View.OnClickListener? = null, mSiteColor: Int) : RecyclerView.ViewHolder(v) {
        init {
            v.setOnClickListener(mOnClickListener)
        }

        fun bindOrder(data: PaymentInstallmentPlan, index: Int, color: Int, selectedPlan: PaymentInstallmentPlan, context: Context) {
            // The tag holds the adapter position from this bind, so it is refreshed whenever the
            // row is rebound.
            v.tag = index

            val cellWrapper = v.findViewById<ConstraintLayout>(R.id.installment_wrapper)
            val timeWrapper = v.findViewById<ConstraintLayout>(R.id.installment_time_block)
            val timeText = v.findViewById<TextView>(R.id.installmentTimeText)
            val titleText = v.findViewById<TextView>(R.id.installmentTitleText)
            val infoText = v.findViewById<TextView>(R.id.installmentDetailText)

            // Throws ClassCastException if the layout's background is not a GradientDrawable; the
            // stroke width 5 is in pixels.
            if (data.planId == selectedPlan.planId){
                (cellWrapper.background as GradientDrawable).setStroke(5, color)
            }else{
                (cellWrapper.background as GradientDrawable).setStroke(5, context.resources.getColor(R.color.black))
            }
            (timeWrapper.background as GradientDrawable).setColor(color)
            // Throws if installmentCount is null; a count of zero marks the pay-in-full plan.
            if(data.installmentCount!!.toInt() == 0){
                timeText.text = "FULL AMOUNT"
            }else{
                // For example, a count of 6 gives "6 MONTHS".
                timeText.text = String.format("%s MONTHS", data.installmentCount)
            }
            if (data.installmentCount!!.toInt() > 0){
                val monthlyText = String.format("%s/month", data.monthlyCost!!.toUSD())
                val priceText = SpannableString(monthlyText)
                val boldSpan = StyleSpan(Typeface.BOLD)
                // The amount string starts the text, so a span of its length makes only the amount
                // bold and 1.5 times larger, not "/month".
                priceText.setSpan(boldSpan, 0, data.monthlyCost!!.toUSD().length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
                val textSizeSpan = RelativeSizeSpan(1.5f)
                priceText.setSpan(textSizeSpan, 0, data.monthlyCost!!.toUSD().length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)

                titleText.text = priceText
                // %% prints a literal percent sign after the APR value.
                infoText.text = String.format("APR:%s%% | Total:%s", data.apr, data.totalCost!!.toDouble().toUSD())
            }else{
                // Here the whole text is the amount, so both spans cover all of it.
                val totalText = String.format("%s", data.totalCost!!.toDouble().toUSD())
                val priceText = SpannableString(totalText)
                val boldSpan = StyleSpan(Typeface.BOLD)
                priceText.setSpan(boldSpan, 0, data.totalCost!!.toDouble().toUSD().length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
                val textSizeSpan = RelativeSizeSpan(1.5f)
                priceText.setSpan(textSizeSpan, 0, data.totalCost!!.toDouble().toUSD().length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)

                titleText.text = priceText
                infoText.text = "One-time payment"
            }

        }
    }

}
