/*
 * Lists the signed-in user's recurring payments and lets them delete one after a confirmation
 * dialog. onCreateView requests the list through RestAPI only when the authenticated user differs
 * from the last one seen. ordersCallback stores the response in mRecurringPaymentsResponse and
 * copies its payments into orderList, which the adapter renders, and onResume redraws from any
 * stored response. Confirming a deletion calls deleteRecurringPayment, and a successful reply
 * replaces orderList with the payments the server returns. The visibility helpers post their work
 * to the UI thread so the callbacks can call them, and each step is reported to Analytics.
 */
package com.talnovel.dineoncampus.purchases

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.talnovel.dineoncampus.R
import com.talnovel.dineoncampus.analytics.Analytics
import com.talnovel.dineoncampus.api.RestAPI
import com.talnovel.dineoncampus.main.Cart
import com.talnovel.dineoncampus.main.MainActivity
import com.talnovel.dineoncampus.models.AccountRecurringPayment
import com.talnovel.dineoncampus.models.AccountRecurringPaymentResponse
import com.talnovel.dineoncampus.models.AuthenticatedUser
import com.talnovel.dineoncampus.models.DeletedRecurringPaymentResponse
import com.talnovel.dineoncampus.models.Site
import com.talnovel.dineoncampus.util.bundleOf
import com.talnovel.dineoncampus.util.colorHeader

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class RecurringPaymentsFragment : Fragment() {
    /**
     * Lazy, so the cast to MainActivity first happens in onCreateView; hosting this fragment in
     * any other activity throws there.
     */
    private val mSite: Site by lazy {
        (activity as MainActivity).storedSite
    }
    private val mPrimaryColor: Int by lazy {
        mSite.brandColorOrBlack
    }

    private val orderList = ArrayList<AccountRecurringPayment>()
    /**
     * The adapter is built over the same orderList instance, so every change to orderList must be
     * followed by notifyDataSetChanged for the rows to match.
     */
    private val mOrderAdapter: RecurringPaymentRecyclerAdapter by lazy {
        RecurringPaymentRecyclerAdapter(orderList, orderOnClickListener, mPrimaryColor)
    }
    /**
     * Holds the user whose payments were last requested; it starts null, so the first onCreateView
     * always fetches.
     */
    private var mUser: AuthenticatedUser? = null

    private val docApi: RestAPI by lazy { RestAPI(getString(R.string.DOC_API)) }
    /**
     * Kept after the view is destroyed so onResume can rebuild the list without a new request; it
     * is stored even when the HTTP call was unsuccessful.
     */
    private var mRecurringPaymentsResponse: Response<AccountRecurringPaymentResponse>? = null
    /**
     * Set by the click listener before the dialog opens and read by the deletion callbacks. Only
     * the most recently tapped row is tracked, and reading it before any tap throws.
     */
    private lateinit var orderBeingDeleted: AccountRecurringPayment
    private val tracker: Analytics by lazy { (activity as MainActivity).tracker }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.list_scene, container, false)

        view.colorHeader(mPrimaryColor)

        val header = view.findViewById<LinearLayout>(R.id.header)
        header.findViewById<TextView>(R.id.siteName).text = mSite.name
        header.findViewById<TextView>(R.id.pageTitle).text =
            getString(R.string.my_subscriptions)

        if (!mSite.mobile_transactions) {
            view.findViewById<ConstraintLayout>(R.id.cartButton).visibility =
                View.GONE
        }

        val emptySubLabel = view.findViewById<TextView>(R.id.msgNoContent)
        emptySubLabel.text = getString(R.string.no_subscriptions)

        val orderListView = view.findViewById<RecyclerView>(R.id.list)
        orderListView.layoutManager = LinearLayoutManager(orderListView.context)
        orderListView.adapter = mOrderAdapter

        val newUser = getUser()
        // When the view is recreated for an equal user, nothing is refetched and orderList keeps
        // its earlier contents.
        if (mUser != newUser) {
            mUser = newUser

            displayLoading(true)

            orderList.clear()
            // Clearing first stops the rows of the previous user from showing while the new
            // request is in flight.
            requireActivity().runOnUiThread { mOrderAdapter.notifyDataSetChanged() }
            // mUser was assigned on the line above, so the non-null assertion holds here.
            docApi.getRecurringPayments(mUser!!.id, ordersCallback)
        }

        return view
    }

    override fun onResume() {
        super.onResume()
        tracker.trackScreen(screenName)

        if (mRecurringPaymentsResponse != null)
            handleRecurringOrderListResponse()
        // The cart badge is refreshed only for sites with mobile transactions, and this needs the
        // activity to implement Cart.
        if (mSite.mobile_transactions) {
            (activity as Cart).updateCartBadge()
        }

    }

    private fun getUser(): AuthenticatedUser {
        // Throws if no authenticated user is set, so this screen assumes a user is already signed
        // in.
        return (activity as MainActivity).authenticatedUserIfSet!!
    }

    private val orderOnClickListener = View.OnClickListener { view ->
        val parent = view.parent as View
        // The row index comes from the tag on the clicked view's parent, which must be an Int
        // index into orderList; for example, tag 2 selects orderList[2].
        val position = parent.tag as Int
        orderBeingDeleted = orderList[position]


        val builder = AlertDialog.Builder(activity!!)
        builder.setTitle(R.string.are_you_sure)
        // The message is filled with the payment's start and its count converted to text.
        builder.setMessage(getString(R.string.confirm_recurring_delete, orderBeingDeleted.start, orderBeingDeleted.count.toString()))
        builder.setPositiveButton(R.string.confirm) { dialog, which ->
            displayLoading(true)
            tracker.trackEvent(
                screenName, Analytics.Events.SUBMIT_ATTEMPTED, bundleOf(
                    Analytics.Params.FORM_NAME to "delete_recurring_payments",
                    Analytics.Params.ITEM_ID to orderBeingDeleted.id,
                    Analytics.Params.VALUE to orderBeingDeleted.amount,
                    Analytics.Params.START_DATE to orderBeingDeleted.start,
                    Analytics.Params.SECONDARY_ITEM_ID to mUser?.id
                )
            )
            // The positive button only starts the request; the list changes later, in
            // handleRecurringOrderDeletionResponse.
            docApi.deleteRecurringPayment(this.mUser!!.id, orderBeingDeleted.id, recurringOrderDeletionCallback)
        }

        builder.setNegativeButton(R.string.cancel) { dialog, which -> dialog.dismiss() }

        val alert = builder.create()
        alert.show()
    }

    private val recurringOrderDeletionCallback = object : Callback<DeletedRecurringPaymentResponse> {
        override fun onResponse(
            call: Call<DeletedRecurringPaymentResponse>,
            response: Response<DeletedRecurringPaymentResponse>
        ) {
            handleRecurringOrderDeletionResponse(response)
        }

        // A transport failure leaves orderList as it was, records SUBMIT_FAILED with API_RESPONSE
        // false, and hides the loader.
        override fun onFailure(call: Call<DeletedRecurringPaymentResponse>, t: Throwable?) {
            tracker.trackEvent(
                screenName, Analytics.Events.SUBMIT_FAILED, bundleOf(
                    Analytics.Params.FORM_NAME to "delete_recurring_payments",
                    Analytics.Params.ITEM_ID to orderBeingDeleted.id,
                    Analytics.Params.VALUE to orderBeingDeleted.amount,
                    Analytics.Params.START_DATE to orderBeingDeleted.start,
                    Analytics.Params.SECONDARY_ITEM_ID to mUser?.id,
                    Analytics.Params.API_RESPONSE to false,
                )
            )
            requireActivity().runOnUiThread {
                displayLoading(false)
                (activity as? MainActivity)?.longSnackBar(R.string.generic_error)
            }

            t?.printStackTrace()
        }
    }

    private fun handleRecurringOrderDeletionResponse(response: Response<DeletedRecurringPaymentResponse>?) {
        // Falls back to the generic error text when there is no body or the body has no msg, so a
        // snackbar is always shown.
        val info = response?.body()?.msg ?: getString(R.string.generic_error)

        val recurring_payments = response?.body()?.recurring_payments
        // Two different tests decide the outcome. The list is updated when the HTTP call succeeded
        // and the body carries recurring_payments, while analytics needs a status equal to
        // "success" ignoring case. For example, a successful call whose body has status "error"
        // but includes a list still updates the screen, yet is tracked as SUBMIT_FAILED.
        val success = (recurring_payments != null) && response!!.isSuccessful
        val successCode =
            if ((response?.body()?.status?.toLowerCase() == "success") && response?.isSuccessful!!)
                Analytics.Events.SUBMIT_SUCCEEDED
            else
                Analytics.Events.SUBMIT_FAILED

        displayLoading(false)


        if (success) {
            orderList.clear()
            orderList.addAll(recurring_payments!!)
        }

        requireActivity().runOnUiThread {
            if (success) {
                mOrderAdapter.notifyDataSetChanged()
            }
            (activity as? MainActivity)?.snackBar(info)
        }

        tracker.trackEvent(
            screenName, successCode, bundleOf(
                Analytics.Params.FORM_NAME to "delete_recurring_payments",
                Analytics.Params.ITEM_ID to orderBeingDeleted.id,
                Analytics.Params.VALUE to orderBeingDeleted.amount,
                Analytics.Params.START_DATE to orderBeingDeleted.start,
                Analytics.Params.SECONDARY_ITEM_ID to mUser?.id,
                Analytics.Params.API_RESPONSE to (successCode == Analytics.Events.SUBMIT_SUCCEEDED)
            )
        )

        if (success) {
            // Visibility is reset only on success; after a failed deletion the list and the empty
            // label stay as they were.
            showList(!orderList.isEmpty())
            showNoOrders(orderList.isEmpty())
        }
    }

    private val ordersCallback = object : Callback<AccountRecurringPaymentResponse> {
        override fun onResponse(
            call: Call<AccountRecurringPaymentResponse>,
            response: Response<AccountRecurringPaymentResponse>
        ) {
            mRecurringPaymentsResponse = response
            handleRecurringOrderListResponse()
        }

        override fun onFailure(call: Call<AccountRecurringPaymentResponse>, t: Throwable?) {
            t?.printStackTrace()
            // Network failure goes straight to the retry state without storing a response, so
            // onResume has nothing to replay.
            handleFailure()
        }
    }

    private fun handleRecurringOrderListResponse() {
        val response = mRecurringPaymentsResponse
        val recurring_payments = response?.body()?.recurring_payments

        // A successful response with no recurring_payments is treated as an empty list, which
        // shows the no-subscriptions label.
        if ((response != null) && (response.isSuccessful)) {
            orderList.clear()
            if (recurring_payments != null) {
                orderList.addAll(recurring_payments)
            }
            requireActivity().runOnUiThread { mOrderAdapter.notifyDataSetChanged() }

            showNoOrders(orderList.isEmpty())
            showList(!orderList.isEmpty())
            // Any unsuccessful or missing response goes to handleFailure.
            displayLoading(false)
        } else
            handleFailure()
    }

    /**
     * Failure hides both the list and the empty label, so only the retry layout is visible.
     */
    private fun handleFailure() {
        displayLoading(false)
        showList(false)
        showNoOrders(false)
        showRetry(true)
    }

    private fun showList(display: Boolean) {
        requireActivity().runOnUiThread {
            view?.findViewById<RecyclerView>(R.id.list)?.visibility =
                if (display) View.VISIBLE else View.GONE
        }
    }

    private fun showNoOrders(display: Boolean) {
        requireActivity().runOnUiThread {
            view?.findViewById<TextView>(R.id.msgNoContent)?.visibility =
                if (display) View.VISIBLE else View.GONE
        }
    }

    private fun displayLoading(display: Boolean) {
        requireActivity().runOnUiThread {
            (activity as? MainActivity)?.showLoader(display)
        }
    }

    private fun showRetry(display: Boolean) {
        requireActivity().runOnUiThread {
            view?.findViewById<LinearLayout>(R.id.retryLayout)?.visibility =
                if (display) View.VISIBLE else View.GONE
            // The listener is set each time retry is shown. Tapping it hides retry, shows the
            // loader and requests the list again for mUser, whose result goes through
            // ordersCallback.
            if (display) view?.findViewById<LinearLayout>(R.id.retryLayout)?.setOnClickListener {
                displayLoading(true)
                showRetry(false)
                docApi.getRecurringPayments(mUser!!.id, ordersCallback)
            }
        }
    }

    companion object {
        /**
         * Used as the screen name for every analytics event sent from this fragment.
         */
        const val screenName = "Recurring payments"
        fun newInstance() = RecurringPaymentsFragment()
    }
}
