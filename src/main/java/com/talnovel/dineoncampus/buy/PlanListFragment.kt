/*
 * Shows the stored site's meal plans or its subscriptions, chosen by the boolean argument that
 * newInstance puts in the arguments bundle. onCreateView builds the header and attaches an adapter
 * backed by planList. Every onResume logs the screen, refills planList from
 * productAvailabilityService and refreshes the cart badge. A row tap passes the row's position
 * back, which picks the plan, logs a selection event and pushes the matching info screen onto
 * MainActivity. The host activity must cast to both MainActivity and Cart.
 */
package com.talnovel.dineoncampus.buy

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.talnovel.dineoncampus.R
import com.talnovel.dineoncampus.analytics.Analytics
import com.talnovel.dineoncampus.main.Cart
import com.talnovel.dineoncampus.main.MainActivity
import com.talnovel.dineoncampus.models.InMealPlan
import com.talnovel.dineoncampus.models.Site
import com.talnovel.dineoncampus.util.bundleOf
import com.talnovel.dineoncampus.util.colorHeader

class PlanListFragment : Fragment() {

  private val tracker by lazy {
    (activity as MainActivity).tracker
  }

  private val mSite: Site by lazy {
    (activity as MainActivity).storedSite
  }

  private val planList = arrayListOf<InMealPlan>()

  private val renderSubscriptions by lazy {
    // Throws if the fragment was built without arguments, so it must be created through
    // newInstance.
    arguments!!.getBoolean(ARGUMENT_SUBSCRIPTION)
  }

  private val productAvailabilityService by lazy {
    (activity as Cart).productAvailabilityService
  }

  private val onPlanClick = View.OnClickListener {
    // The tag holds the row position that PlanHolder.bindOrder stores on each card.
    val planChoicePosition: Int = it.tag as Int
    proceedToPlanInfo(planChoicePosition)
  }

  private val mPlanListAdapter: PlanRecyclerAdapter by lazy {
    // The adapter keeps this same planList instance, so refilling it in place changes what the
    // list shows once it is notified.
    PlanRecyclerAdapter(planList, onPlanClick)
  }

  override fun onCreateView(
    inflater: LayoutInflater,
    container: ViewGroup?,
    savedInstanceState: Bundle?
  ): View {
    val view = inflater.inflate(R.layout.list_scene, container, false)
    view.colorHeader(mSite.brandColorOrBlack)
    val headerLayout = view.findViewById<LinearLayout>(R.id.header)
    val siteName = headerLayout.findViewById<TextView>(R.id.siteName)
    siteName.text = mSite.name

    val pageTitle = headerLayout.findViewById<TextView>(R.id.pageTitle)
    val titleResId = if (renderSubscriptions) R.string.subscription_list_title else R.string.plan_list_title
    pageTitle.setText(titleResId)

    view.findViewById<RecyclerView>(R.id.recyclerView).apply {
      layoutManager = LinearLayoutManager(context)
      adapter = mPlanListAdapter
    }

    return view
  }

  override fun onResume() {
    super.onResume()
    tracker.trackScreen(if (renderSubscriptions)
      subscriptionScreenName
    else
      mealPlanScreenName
    )
    // Runs on every resume, so the list reflects current availability after returning from an info
    // screen.
    populateViewWithUpdatedPlans()
    (activity as Cart).updateCartBadge()
  }

  private fun populateViewWithUpdatedPlans() {
    // With renderSubscriptions false, only plans whose subscription flag is false are kept, and
    // with true only subscriptions are kept.
    val plans = productAvailabilityService!!.availableMealPlans.filter {
      it.subscription == renderSubscriptions
    }

    // The list is cleared and refilled rather than replaced, because the adapter holds a reference
    // to this exact list.
    planList.clear()
    planList.addAll(plans)
    requireActivity().runOnUiThread {
      mPlanListAdapter.notifyDataSetChanged()
    }
  }

  private fun proceedToPlanInfo(planChoicePosition: Int) {
    // The list is filtered again instead of reading planList, so the position matches the tapped
    // row only while availableMealPlans has the same content and order as at the last refresh.
    val subscriptions = productAvailabilityService!!.availableMealPlans.filter {
      it.subscription == renderSubscriptions
    }
    val plan = subscriptions[planChoicePosition]
    val screenName: String = if (renderSubscriptions) subscriptionScreenName else mealPlanScreenName
    val event: String = if (renderSubscriptions) Analytics.Events.SUBSCRIPTION_SELECTED else Analytics.Events.MEAL_PLAN_SELECTED
    // A plan with a null price is logged with a price of 0.0.
    tracker.trackEvent(screenName, event, bundleOf(
      Analytics.Params.ITEM_ID to plan.id,
      Analytics.Params.ITEM_NAME to plan.name,
      Analytics.Params.PRICE to (plan.price?.toDouble() ?: 0.0)
    ))

    val newFragment = if (renderSubscriptions)
      SubscriptionInfoFragment.newInstance(plan)
    else
      PlanInfoFragment.newInstance(plan)
    (activity as MainActivity).addChild(newFragment)
  }

  companion object {
    const val ARGUMENT_SUBSCRIPTION = "subscription"
    const val mealPlanScreenName = "Meal plan list"
    const val subscriptionScreenName = "Meal plan subscription list"

    /**
     * Stores the flag in the arguments bundle, which renderSubscriptions reads lazily.
     */
    fun newInstance(subscription: Boolean) = PlanListFragment().apply {
      arguments = Bundle().apply {
        putBoolean(ARGUMENT_SUBSCRIPTION, subscription)
      }
    }
  }

}
