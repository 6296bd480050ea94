/*
 * Shows the "swipe" custom meal plans from the fragment arguments as a list under a header tinted
 * in the stored site's brand color. When a row is tapped, it moves on to the declining-balance
 * step. The full plan list is read lazily from the arguments and filtered to swipe entries for the
 * adapter, and the click listener reads the tapped row's tag as an index into that same filtered
 * list. On a pick, it logs an analytics event and asks the activity to add a CypDbFragment with
 * the "db" plans and the chosen swipe.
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
import com.talnovel.dineoncampus.models.InCustomMealPlan
import com.talnovel.dineoncampus.models.Site
import com.talnovel.dineoncampus.util.bundleOf
import com.talnovel.dineoncampus.util.colorHeader
import java.io.Serializable

class CypSwipesFragment : Fragment() {

	/**
	 * Arguments must come from newInstance: `!!` throws if they are missing, and the cast expects
	 * a list of InCustomMealPlan.
	 */
	private val mCustomPlanList by lazy { ArrayList(arguments!!.getSerializable(ARGUMENT_VALID_PLANS) as List<InCustomMealPlan>) }
	private val mSite: Site by lazy { (activity as MainActivity).storedSite }
	private val mSwipes by lazy { mCustomPlanList.filter { it.type == "swipe" } }
	/**
	 * The tapped view's tag must be an Int position in mSwipes, or the cast or the lookup fails.
	 */
	private val onSwipeClick = View.OnClickListener { proceedToDb(it.tag as Int) }
	private val tracker: Analytics by lazy { (activity as MainActivity).tracker }
	private val swipeAdapter by lazy { SwipeRecyclerAdapter(mSwipes, onSwipeClick) }

	override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
		// Inflate the layout for this fragment
		val view = inflater.inflate(R.layout.list_scene,container,false)
		view.colorHeader(mSite.brandColorOrBlack)
		view.findViewById<LinearLayout>(R.id.header).apply {
			findViewById<TextView>(R.id.siteName).apply {
				text = mSite.name
			}
			findViewById<TextView>(R.id.prompt).apply {
				setText(R.string.cyp_swipes_prompt)
			}
		}
		// Recycler stuff
		view.findViewById<RecyclerView>(R.id.recycler).apply {
			layoutManager = LinearLayoutManager(context)
			adapter = swipeAdapter
			// Refreshes the rows in case the adapter already existed, for example when the view is
			// rebuilt.
			swipeAdapter.notifyDataSetChanged()
		}
        return view
    }

	override fun onResume() {
		super.onResume()
		// Runs on every resume, so returning from a child screen logs the screen again.
		tracker.trackScreen(screenName)
		(activity as Cart).updateCartBadge()
	}

	private fun proceedToDb(swipeChoicePosition: Int) {
		val thisSwipe = mSwipes[swipeChoicePosition]
		// Filters the full argument list rather than mSwipes, because the next step needs the
		// declining-balance plans.
		val decBalances = mCustomPlanList.filter { it.type == "db" }

		tracker.trackEvent(screenName, Analytics.Events.CYP_SWIPES_SELECTED, bundleOf(
				Analytics.Params.ITEM_ID to thisSwipe.id,
				Analytics.Params.PRICE to thisSwipe.price.toDouble(),
				Analytics.Params.VALUE to thisSwipe.value
		))

		(activity as MainActivity).addChild(CypDbFragment.newInstance(decBalances, thisSwipe))
	}

	companion object {

		const val ARGUMENT_VALID_PLANS = "valid_plans"
		const val screenName = "Custom meal plans"

		fun newInstance(validPlansForCustomer: List<InCustomMealPlan>): CypSwipesFragment {
			val fragment = CypSwipesFragment()
			val args = Bundle()
			// The cast needs the passed list to actually be Serializable at runtime, such as an
			// ArrayList, or it throws.
			args.putSerializable(ARGUMENT_VALID_PLANS, validPlansForCustomer as Serializable)
			fragment.arguments = args
			return fragment
		}
	}
}
