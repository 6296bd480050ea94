/*
 * A dialog that collects four customer choices (who, year, where, term) on a pager the user cannot
 * swipe, then applies them to the hosting activity. It first waits on the activity's order-form
 * promise, showing a loader and offering retry on failure, and only builds the pager once the form
 * has arrived. The four selections are shared with the step pages through saveParameter and
 * getSavedParameter, and proceed and back move between pages. On the last step the choices are
 * checked against product availability. A valid set may clear the cart, then updates the
 * activity's post ids and settings and notifies it, while an incomplete or unmatched set shows the
 * no-match page. The host activity must be a MainActivity, a Cart and an AboutYouListener, since
 * each is cast to without a check.
 */
package com.talnovel.dineoncampus.aboutyou

import android.content.res.ColorStateList
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView

import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter

import com.talnovel.dineoncampus.R
import com.talnovel.dineoncampus.analytics.Analytics
import com.talnovel.dineoncampus.main.Cart
import com.talnovel.dineoncampus.main.MainActivity
import com.talnovel.dineoncampus.models.CustomerParameter
import com.talnovel.dineoncampus.models.CustomerSetting
import com.talnovel.dineoncampus.models.OrderFormResponse
import com.talnovel.dineoncampus.models.OutPostIdSet
import com.talnovel.dineoncampus.util.NoSwipeViewPager
import com.talnovel.dineoncampus.util.bundleOf
import com.shopify.promises.Promise

import kotlin.math.roundToInt

class AboutYouDialogFragment : DialogFragment(), AboutYouDataManager {

    /**
     * These lazy fields resolve on first use, so they must not be read before the fragment is
     * attached to its activity.
     */
    private val mSite by lazy { (activity as MainActivity).storedSite }
    private val productAvailabilityService by lazy { (activity as Cart).productAvailabilityService }
    private val tracker by lazy { (activity as MainActivity).tracker }

    var currentQuestions = ArrayList<String>()

    private lateinit var mPager: NoSwipeViewPager
    private lateinit var customerSetting: CustomerSetting
    /**
     * The current selection for each step; all four must be non-null before attemptSubmit can
     * build a CustomerSetting.
     */
    private var selectedWho: CustomerParameter? = null
    private var selectedYear: CustomerParameter? = null
    private var selectedWhere: CustomerParameter? = null
    private var selectedTerm: CustomerParameter? = null

    private lateinit var mOrderform: OrderFormResponse
    /**
     * Set true when a submission lacks a selection, and false when a complete set matches no
     * product type, so the no-match page can tell the two apart.
     */
    private var shouldDisplayError = false

    companion object {
        fun newInstance(): AboutYouDialogFragment {
            return AboutYouDialogFragment()
        }
    }

    interface AboutYouListener {
        fun onCustomerSettingsUpdated()
    }

    /**
     * Prefills the selections from settings the activity already holds, so reopening the dialog
     * shows the earlier choices.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val customerSet = (activity as Cart).customerSettings
        customerSet?.let { settings ->
            selectedWho = settings.who
            selectedYear = settings.year
            selectedWhere = settings.where
            selectedTerm = settings.term
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        val view = inflater.inflate(R.layout.buy_about_you_dialog, container, false)
        executePromise(view)
        val title: TextView = view.findViewById(R.id.AboutYouTitle)
        title.background = ColorDrawable(mSite.brandColorOrBlack)

        tracker.trackScreen("About you: who")
        return view
    }

    /**
     * Runs on creation and again after each retry; the pager is configured only on success, so
     * proceed and back need that success first.
     */
    fun executePromise(view: View) {
        showLoader(true, view)
        (activity as Cart).orderformPromise.whenComplete { res ->
            if (!isAdded || activity == null) return@whenComplete
            showLoader(false, view)
            when (res) {
                is Promise.Result.Success -> {
                    // mOrderform is lateinit, so reading orderform before this assignment throws
                    // UninitializedPropertyAccessException.
                    mOrderform = res.value
                    (activity as Cart).orderForm = res.value
                    (activity as MainActivity).initProductAvailabilityService(mOrderform)
                    configureViewPager(view)
                }
                else -> {
                    /* display retry option for the orderform */
                    displayRetry(true, view)
                }
            }
        }
    }

    /**
     * Sizes the dialog from the screen, e.g. 1080 by 1920 pixels gives 1026 by 1536 (95% width,
     * 80% height, rounded).
     */
    override fun onResume() {
        super.onResume()
        val d = (activity as MainActivity).screenDimensions
        dialog?.window?.setLayout((d.x*.95).roundToInt(), (d.y * .8).roundToInt())
    }

    override val orderform: OrderFormResponse get() {
        return mOrderform
    }

    override val siteColor: Int get() {
        return mSite.brandColorOrBlack
    }

    /**
     * Step pages store their choice under their stepType; an unknown type is ignored.
     */
    override fun saveParameter(type: String, customerInfo: CustomerParameter) {
        when (type) {
            "who" -> selectedWho = customerInfo
            "term" -> selectedTerm = customerInfo
            "year" -> selectedYear = customerInfo
            "where" -> selectedWhere = customerInfo
        }
    }

    /**
     * Returns the stored choice for a step, or null for an unset choice or an unknown type.
     */
    override fun getSavedParameter(stepType: String): CustomerParameter? {
        when (stepType) {
            "who" -> return selectedWho
            "term" -> return selectedTerm
            "year" -> return selectedYear
            "where" -> return selectedWhere
        }
        return null
    }

    /**
     * Pages 0 to 2 advance by one and log the next screen; page 3 submits; page 4, the no-match
     * page, does nothing here.
     */
    override fun proceed() {
        when (mPager.currentItem) {
            0 -> {
                mPager.setCurrentItem(mPager.currentItem + 1)
                tracker.trackScreen("About you: year")
            }
            1 -> {
                mPager.setCurrentItem(mPager.currentItem + 1)
                tracker.trackScreen("About you: location")
            }
            2 -> {
                mPager.setCurrentItem(mPager.currentItem + 1)
                tracker.trackScreen("About you: term")
            }
            3 -> {
                val success = attemptSubmit()

                // A failed submit moves to the no-match page and logs the selections as
                // pipe-joined ids and names, e.g. "3|7|null|2" when where is unset, since a null
                // in a string template prints as null.
                if (!success) {
                    mPager.setCurrentItem(4)

                    tracker.trackScreen("About you: no match")
                    tracker.trackEvent(
                        "About you: no match",
                        Analytics.Events.CUSTOMER_PARAMETER_NO_MATCH,
                        bundleOf(
                            Analytics.Params.ITEM_ID to "${selectedWho?.id}|" +
                                "${selectedYear?.id}|" +
                                "${selectedWhere?.id}|" +
                                "${selectedTerm?.id}",
                            Analytics.Params.ITEM_NAME to "${selectedWho?.name}|" +
                                "${selectedYear?.name}|" +
                                "${selectedWhere?.name}|" +
                                "${selectedTerm?.name}",
                        )
                    )
                }
            }
        }
    }

    /**
     * Steps back one page from pages 1 to 4, so page 4 returns to the term step; page 0 does
     * nothing.
     */
    override fun back() {
        when (mPager.currentItem) {
            1 -> {
                mPager.setCurrentItem(mPager.currentItem - 1)
                tracker.trackScreen("About you: who")
            }
            2-> {
                mPager.setCurrentItem(mPager.currentItem - 1)
                tracker.trackScreen("About you: year")
            }
            3-> {
                mPager.setCurrentItem(mPager.currentItem - 1)
                tracker.trackScreen("About you: location")
            }
            4-> {
                mPager.setCurrentItem(mPager.currentItem - 1)
                tracker.trackScreen("About you: term")
            }
        }
    }

    override fun shouldDisplayError(): Boolean {
        return shouldDisplayError
    }

    /**
     * Resets all four choices and returns to the first page, so the step pages will read null from
     * getSavedParameter.
     */
    override fun clearAllSelectionsAndStartOver() {
        selectedWho = null
        selectedYear = null
        selectedWhere = null
        selectedTerm = null
        mPager.setCurrentItem(0)

        tracker.trackScreen("About you: who")
    }

    override val trackerInstance: Analytics get() {
        return tracker
    }

    /**
     * Returns true only when all four choices are set and at least one product type is available;
     * in that case the dialog is also dismissed.
     */
    private fun attemptSubmit(): Boolean {
        if (selectedWho == null || selectedYear == null || selectedWhere == null || selectedTerm == null) {
            shouldDisplayError = true
            return false
        }

        customerSetting = CustomerSetting(
            who = selectedWho!!,
            year = selectedYear!!,
            where = selectedWhere!!,
            term = selectedTerm!!
        )

        /* now validate this user information */
        val options = productAvailabilityService!!.evaluateAvailableProductTypesBasedOnCustomerSettings(
            customerSetting
        )
        Log.d("POTENTIAL DISPLAY ", "OPTIONS $options")

        // With no meal plan, custom plan or declining balance available, the choices are complete
        // but unusable.
        if (!options.mealPlan &&
            !options.customPlan &&
            !options.decliningBalance) {
            shouldDisplayError = false
            return false
        }

        /* given the fact that we now have a succesful user update */
        val parentAct = activity as Cart
        // The cart is cleared only when the new setting differs from the stored one by equals, so
        // resubmitting the same choices keeps the cart.
        if (customerSetting != parentAct.customerSettings) {
            /* override and reset items in cart */
            tracker.trackEvent(
                "About you: term",
                Analytics.Events.CART_CLEARED,
                bundleOf(
                    Analytics.Params.ITEM_OPTIONAL to "length: ${parentAct.cart.size}"
                )
            )
            Log.d("CLEAR ", "CART")
            parentAct.clear()
        }
        Log.d("UPDATE CUSTOMER ", "OPTIONS")
        updateCustomerOptions()
        dialog?.dismiss()
        return true
    }

    /**
     * Reached only after attemptSubmit has checked that all four choices are non-null and has
     * built customerSetting, so the !! reads rely on that order.
     */
    private fun updateCustomerOptions() {
        val act = (activity as Cart)
        /* update POST PARAMETERS */
        act.postIds = OutPostIdSet.create(
            schoolID = mSite.id,
            customerTypeID = selectedWho!!.id,
            customerLocationID = selectedWhere!!.id,
            customerYearID = selectedYear!!.id,
            customerTermID = selectedTerm!!.id
        )

        // Post ids and settings are stored before the availability update and the listener call,
        // so both see the new choices.
        act.customerSettings = customerSetting
        tracker.trackEvent(
            "About you: no match",
            Analytics.Events.CUSTOMER_PARAMETERS_SET,
            bundleOf(
                Analytics.Params.ITEM_ID to "${selectedWho?.id}|" +
                    "${selectedYear?.id}|" +
                    "${selectedWhere?.id}|" +
                    "${selectedTerm?.id}",
                Analytics.Params.ITEM_NAME to "${selectedWho?.name}|" +
                    "${selectedYear?.name}|" +
                    "${selectedWhere?.name}|" +
                    "${selectedTerm?.name}",
            )
        )
        Log.d("UPDATE BAED ON ", "CART $customerSetting")
        // The cart is read after any clear in attemptSubmit, so availability is recomputed against
        // what remains.
        val cart = (activity as Cart).cart
        /* finally update product availability based on the cart */
        productAvailabilityService!!.updateBasedOnCart(cart, customerSetting)
        (activity as AboutYouListener).onCustomerSettingsUpdated()
    }

    private fun configureViewPager(view: View) {
        // The promise callback may arrive off the main thread, so view work is posted to the UI
        // thread.
        requireActivity().runOnUiThread {
            mPager = view.findViewById(R.id.AboutYouPager)
            mPager.visibility = View.VISIBLE
            /* init the adapter to the view pager */
            mPager.adapter = ScreenSlidePagerAdapter(childFragmentManager)
        }
    }

    /**
     * Shows or hides the retry area. A click hides it, resets the failed promise in the activity
     * and runs executePromise again.
     */
    fun displayRetry(display: Boolean, view: View) {
        requireActivity().runOnUiThread {
            val container: LinearLayout = view.findViewById(R.id.retryContainer)
            container.visibility = if (display) View.VISIBLE else View.GONE
            if (display) {
                container.setOnClickListener {
                    displayRetry(false, view)
                    /* we must reset orderform promise as it has an error */
                    (activity as MainActivity).resetOrderFormPromise()
                    executePromise(view)
                }
            }
        }
    }

    /**
     * The spinner is tinted with the site brand colour and toggled on the UI thread for the same
     * reason as the pager.
     */
    private fun showLoader(show: Boolean, view: View) {
        requireActivity().runOnUiThread {
            val tintList = ColorStateList.valueOf(mSite.brandColorOrBlack)
            val progressBar = view.findViewById<ProgressBar>(R.id.dialogLoader)
            progressBar.indeterminateTintList = tintList
            progressBar.visibility = if (show) View.VISIBLE else View.GONE
        }
    }

    /* Pager adapter */
    private class ScreenSlidePagerAdapter(fm: FragmentManager) :
        FragmentPagerAdapter(fm) {
        /**
         * Five pages: the four choice steps in order, then the no-match page at index 4 that
         * proceed jumps to.
         */
        override fun getCount(): Int = 5

        override fun getItem(position: Int): Fragment {
            return when (position) {
                0 -> AboutYouStep.newInstance(stepType = "who")
                1 -> AboutYouStep.newInstance(stepType = "year")
                2 -> AboutYouStep.newInstance(stepType = "where")
                3 -> AboutYouStep.newInstance(stepType = "term")
                else -> AboutYouNoMatchStep.newInstance()
            }
        }
    }
}
