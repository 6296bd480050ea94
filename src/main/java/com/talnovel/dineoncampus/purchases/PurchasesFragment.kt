/*
 * Shows the signed-in user's past orders for the stored site as a tappable list, refreshed from
 * the orders API each time the fragment resumes. onResume clears the list, shows the loader and
 * starts getOrders; ordersCallback then routes to handleResponse or handleFailure, which fill the
 * shared orderList and switch between the list, the no-orders message and the retry button. The
 * adapter holds the same orderList instance, so every change to it must be followed by
 * notifyDataSetChanged. Tapping a row reads the row's index from the view tag to pick the order,
 * logs an event and opens its detail screen.
 */
package com.talnovel.dineoncampus.purchases

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.talnovel.dineoncampus.R
import com.talnovel.dineoncampus.analytics.Analytics
import com.talnovel.dineoncampus.api.RestAPI
import com.talnovel.dineoncampus.main.Cart
import com.talnovel.dineoncampus.main.MainActivity
import com.talnovel.dineoncampus.models.AccountOrder
import com.talnovel.dineoncampus.models.AccountOrdersResponse
import com.talnovel.dineoncampus.models.AuthenticatedUser
import com.talnovel.dineoncampus.util.bundleOf
import com.talnovel.dineoncampus.util.colorHeader

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class PurchasesFragment() : Fragment() {

    companion object {

        const val screenName = "Orders"

        fun newInstance() = PurchasesFragment()
    }

    /**
     * Set by the callback just before handleResponse runs, which reads it.
     */
    private var mResponse: Response<AccountOrdersResponse>? = null
    private var mUser: AuthenticatedUser? = null
    /**
     * The adapter is given this same list object rather than a copy, so clearing or filling it
     * here changes what the RecyclerView shows.
     */
    private val orderList: MutableList<AccountOrder> = ArrayList()
    private val docApi by lazy { RestAPI(getString(R.string.DOC_API)) }
    /**
     * Forces mSite on first use, so it needs the fragment attached to a MainActivity.
     */
    private val mPrimaryColor by lazy { mSite.brandColorOrBlack }

    private val tracker by lazy {
        val activity = activity as MainActivity
        activity.tracker
    }
    private val mSite by lazy {
        val activity = activity as MainActivity
        activity.storedSite
    }

    private val mOrderAdapter: PurchasesRecyclerAdapter by lazy {
        PurchasesRecyclerAdapter(orderList, orderOnClickListener)
    }
    /**
     * The tag is the adapter position that OrderHolder.bindOrder stores, so it indexes orderList
     * directly.
     */
    private val orderOnClickListener = View.OnClickListener { view ->
        val i = view.tag as Int
        val order = orderList[i]
        val params = arrayOf(
                Analytics.Params.ITEM_ID to order.id,
                Analytics.Params.ITEM_OPTIONAL to "length: ${order.items!!.size}",
                Analytics.Params.SECONDARY_ITEM_ID to mUser?.id
        )
        // Sends the order id, its item count and the user id with the selection event.
        tracker.trackEvent(screenName, Analytics.Events.PREVIOUS_ORDER_SELECTED, bundleOf(*params))
        (activity as MainActivity).addChild(PurchaseDetailFragment.newInstance(order))
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val rootView = inflater.inflate(com.talnovel.dineoncampus.R.layout.list_scene, container, false)
        rootView.colorHeader(mPrimaryColor)

        val header = rootView.findViewById<LinearLayout>(com.talnovel.dineoncampus.R.id.header)
        header.findViewById<TextView>(com.talnovel.dineoncampus.R.id.siteName).text = mSite.name
        header.findViewById<TextView>(com.talnovel.dineoncampus.R.id.pageTitle).text = getString(com.talnovel.dineoncampus.R.string.my_purchases)

        // Sites without mobile transactions get no cart button; onResume skips the cart badge for
        // them too.
        if (!mSite.mobile_transactions) {
            rootView.findViewById<ConstraintLayout>(com.talnovel.dineoncampus.R.id.cartButton).visibility = View.GONE
        }

        rootView.findViewById<TextView>(com.talnovel.dineoncampus.R.id.msgNoContent).text = getString(com.talnovel.dineoncampus.R.string.no_orders)

        val list: RecyclerView = rootView.findViewById(com.talnovel.dineoncampus.R.id.menuList)
        list.layoutManager = LinearLayoutManager(list.context)
        list.adapter = mOrderAdapter

        return rootView
    }

    override fun onResume() {
        super.onResume()
        tracker.trackScreen(screenName)

        if (mSite.mobile_transactions) {
            (activity as Cart).updateCartBadge()
        }
        // The user must be read before the request below, which uses its id, and before any retry
        // click, which reuses mUser.
        mUser = getUser()
        displayLoading(true)
        // Emptying the list first stops the previous load's orders from showing while this request
        // is pending.
        orderList.clear()
        requireActivity().runOnUiThread { mOrderAdapter.notifyDataSetChanged() }
        docApi.getOrders(mUser!!.id, mSite.id, ordersCallback)
    }

    private fun getUser(): AuthenticatedUser {
        val activity = activity as MainActivity
        return activity.authenticatedUserIfSet!!
    }

    private val ordersCallback = object: Callback<AccountOrdersResponse> {
        override fun onResponse(call: Call<AccountOrdersResponse>?, response: Response<AccountOrdersResponse>?) {
            mResponse = response
            handleResponse()
        }

        override fun onFailure(call: Call<AccountOrdersResponse>?, t: Throwable?) {
            t?.printStackTrace()
            handleFailure()
        }
    }

    internal fun handleResponse() {
        // The reply can arrive after the fragment has left its activity; without this check
        // requireActivity would throw.
        if (activity == null) return
        val orders = mResponse?.body()?.orders
        // A missing body, a null orders list or a non-2xx status are all treated as a failure.
        if (orders == null || mResponse?.isSuccessful != true) {
            handleFailure()
            return
        }
        orderList.clear()
        // The orders are copied in reverse, so a reply of A, B, C is shown as C, B, A.
        orderList += orders.asReversed()
        requireActivity().runOnUiThread { mOrderAdapter.notifyDataSetChanged() }
        displayLoading(false)
        // An empty but successful reply shows the no-orders message instead of the list.
        if (orderList.isEmpty()) {
            showList(false)
            displayNoOrders(true)
        } else {
            displayNoOrders(false)
            showList(true)
        }
    }

    /**
     * Hides the loader, list and empty message so only the retry button remains.
     */
    internal fun handleFailure() {
        if (activity == null) return
        displayLoading(false)
        showList(false)
        displayNoOrders(false)
        displayRetry(true)
    }

    internal fun displayLoading(display: Boolean) {
        if (activity == null) return

        requireActivity().runOnUiThread {
            val mainActivity = activity as MainActivity
            mainActivity.showLoader(display)
        }
    }

    internal fun displayRetry(display: Boolean) {
        // Runs on the UI thread because it can be called from the network callback.
        requireActivity().runOnUiThread(object: Runnable {
            override fun run() {
                view?.findViewById<LinearLayout>(R.id.retryBtn)?.visibility = if (display) View.VISIBLE else View.GONE
                if (display) {
                    // A tap hides the button, shows the loader and repeats the same request with
                    // the same callback, so the result is handled as in onResume.
                    view?.findViewById<LinearLayout>(R.id.retryBtn)?.setOnClickListener {
                        displayLoading(true)
                        displayRetry(false)
                        docApi.getOrders(mUser!!.id, mSite.id, ordersCallback)
                    }
                }
            }
        })
    }

    private fun showList(display: Boolean) {
        requireActivity().runOnUiThread { view?.findViewById<RecyclerView>(R.id.menuList)?.visibility = if (display) View.VISIBLE else View.GONE }
    }

    private fun displayNoOrders(display: Boolean) {
        requireActivity().runOnUiThread { view?.findViewById<TextView>(R.id.msgNoContent)?.visibility = if (display) View.VISIBLE else View.GONE }
    }
}// Required empty public constructor
