/*
 * Shows the installment plans passed in the fragment's arguments as a list, lets the user pick
 * one, and hands the choice to the parent CheckoutFragment. newInstance stores the customer and
 * plan list in the arguments bundle. The lazy properties read them back, along with the site and
 * cart from the host activity, so they work only once the fragment is attached. A row click
 * records selectedPlan and rebuilds the adapter so the highlight follows it. Continue proceeds at
 * once for a plan with zero installments, and otherwise only after the user agrees to that plan's
 * terms in a dialog.
 */
package com.talnovel.dineoncampus.checkout

import android.content.res.ColorStateList
import android.os.Bundle
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.AppCompatImageView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.talnovel.dineoncampus.R
import com.talnovel.dineoncampus.api.RestAPI
import com.talnovel.dineoncampus.buy.InstallmentPlansRecyclerAdapter
import com.talnovel.dineoncampus.main.Cart
import com.talnovel.dineoncampus.main.MainActivity
import com.talnovel.dineoncampus.models.OutCustomer
import com.talnovel.dineoncampus.models.OutPlan
import com.talnovel.dineoncampus.models.PaymentInstallmentPlan
import com.talnovel.dineoncampus.models.Site
import com.talnovel.dineoncampus.util.HeaderHolder

class InstallmentsFragment : Fragment() {

    /**
     * Built on first use from a string resource, so it needs an attached context.
     */
    private val docApi: RestAPI by lazy { RestAPI(getString(R.string.DOC_API)) }

    /**
     * The host activity must be a MainActivity, or this cast fails when the site is first read.
     */
    private val mSite: Site by lazy { (activity as MainActivity).storedSite }

    private val mPrimaryColor by lazy { mSite.brandColorOrBlack }

    /**
     * The host activity must also implement Cart for this cast to succeed.
     */
    private val mCart: List<OutPlan> by lazy { (activity as Cart).finalCart }

    private val mCustomer: OutCustomer by lazy { arguments!!.getSerializable(ARGUMENT_CUSTOMER) as OutCustomer }

    /**
     * The unchecked cast relies on newInstance having stored an ArrayList of plans under this same
     * key.
     */
    private val planList: ArrayList<PaymentInstallmentPlan> by lazy {
        arguments!!.getSerializable(ARGUMENT_INSTALLMENT_PLANS) as ArrayList<PaymentInstallmentPlan>
    }

    private lateinit var list: RecyclerView
    private var mPlanListAdapter: InstallmentPlansRecyclerAdapter? = null

    /**
     * Holds the current choice; every adapter is built with it to mark the selected row, so it
     * must be set before an adapter is created.
     */
    internal var selectedPlan: PaymentInstallmentPlan? = null
    internal val mHandler = Handler()


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view: View = inflater.inflate(R.layout.installments_screen, container, false)
        list = view.findViewById(R.id.installments)
        // The plan list must not be empty, because the first plan is preselected.
        selectedPlan = planList[0]
        mPlanListAdapter = InstallmentPlansRecyclerAdapter(planList, onInstallmentPlanClickListener, mSite.brandColorOrBlack, selectedPlan!!, requireContext())
        val llm = LinearLayoutManager(list.context)
        list.layoutManager = llm
        list.adapter = mPlanListAdapter

        val proceedButton = view.findViewById<Button>(R.id.installments_continue)
        val backButton = view.findViewById<Button>(R.id.installments_back)

        // One brand color tints both the text and the compound drawables of both buttons.
        val tints: ColorStateList = ColorStateList.valueOf(mSite.brandColorOrBlack)
        proceedButton.setTextColor(mSite.brandColorOrBlack)
        proceedButton.compoundDrawableTintList = tints

        backButton.setTextColor(mSite.brandColorOrBlack)
        backButton.compoundDrawableTintList = tints

        proceedButton.setOnClickListener (object: View.OnClickListener {
            override fun onClick(view: View?) {
                // A count of zero means no installments, so the parent proceeds with a null plan
                // and no terms dialog is shown.
                if(selectedPlan!!.installmentCount!!.toInt() == 0) {
                    (parentFragment as CheckoutFragment).proceed(mCustomer, null)
                } else {
                    // plans with installments require accepting the terms first
                    val tacView = layoutInflater.inflate(R.layout.dialog_tac, null)
                    val mAgree = tacView.findViewById<TextView>(R.id.tacAgree)
                    val termsText = tacView.findViewById<TextView>(R.id.tacMsg)
                    val mClose = tacView.findViewById<AppCompatImageView>(R.id.tacClose)
                    val dialog = AlertDialog.Builder(requireActivity()).create()

                    mClose.setOnClickListener(object: View.OnClickListener {
                        override fun onClick(view: View?) {
                            dialog.dismiss()
                        }
                    })
                    // The dialog shows the terms of whichever plan was selected when Continue was
                    // tapped.
                    termsText.text = selectedPlan!!.tacTerms!!

                    mAgree.setOnClickListener(object: View.OnClickListener {
                        override fun onClick(view: View?) {
                            // Dismissal and proceed are posted to mHandler, so they run in a later
                            // message rather than inside this click callback.
                            mHandler.post(object: Runnable {
                                override fun run() {
                                    dialog.dismiss()
                                    (parentFragment as CheckoutFragment).proceed(mCustomer, selectedPlan)
                                }
                            })
                        }
                    })

                    dialog.setView(tacView)
                    dialog.show()
                }
            }

        })

        backButton.setOnClickListener(object: View.OnClickListener {
            override fun onClick(view: View?) {
                // Back pops the fragment back stack without choosing a plan.
                parentFragmentManager.popBackStack()
            }
        })

        return view
    }

    /**
     * Replaces the adapter with a fresh one built from the current selectedPlan, which redraws
     * every row with the new selection.
     */
    fun changeSelection(toIndex: Int) {
        mPlanListAdapter = InstallmentPlansRecyclerAdapter(planList, onInstallmentPlanClickListener, mSite.brandColorOrBlack, selectedPlan!!, requireContext())
        list.adapter = mPlanListAdapter
    }

    /**
     * Each row's tag is read as its index into planList, so tag 2 selects planList[2].
     * selectedPlan is set first because changeSelection builds the new adapter from it.
     */
    private val onInstallmentPlanClickListener = View.OnClickListener { v: View ->
        selectedPlan = planList[v.tag as Int]
        changeSelection(v.tag as Int)
    }


    /**
     * The parent fragment must implement HeaderHolder; the title is set once the activity is
     * created.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        (parentFragment as HeaderHolder).setPageTitle(R.string.installment_payment_options)
    }




    companion object {
        private const val ARGUMENT_CUSTOMER = "customer"
        private const val ARGUMENT_INSTALLMENT_PLANS = "installment_plans"

        /**
         * The keys used here must match those the lazy properties read back.
         */
        fun newInstance(customer: OutCustomer, installmentPlans: ArrayList<PaymentInstallmentPlan>): InstallmentsFragment {
            val args = Bundle()
            args.putSerializable(ARGUMENT_CUSTOMER, customer)
            args.putSerializable(ARGUMENT_INSTALLMENT_PLANS, installmentPlans)

            val f = InstallmentsFragment()
            f.arguments = args
            return f
        }

        const val screenName: String = "Installments"
    }
}
