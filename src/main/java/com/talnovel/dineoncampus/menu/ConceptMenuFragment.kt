package com.talnovel.dineoncampus.menu

import android.content.Context
import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.talnovel.dineoncampus.R
import com.talnovel.dineoncampus.analytics.Analytics
import com.talnovel.dineoncampus.itemdetail.ConceptItemFragment
import com.talnovel.dineoncampus.main.MainActivity
import com.talnovel.dineoncampus.models.FilterItem
import com.talnovel.dineoncampus.models.Location
import com.talnovel.dineoncampus.models.MenuworksCategory
import com.talnovel.dineoncampus.models.MenuworksItem
import com.talnovel.dineoncampus.models.MenuworksMenuResponse
import com.talnovel.dineoncampus.models.MenuworksPeriod
import com.talnovel.dineoncampus.util.bundleOf
import com.talnovel.dineoncampus.util.extensions.getIsoDate

class ConceptMenuFragment : MenuFragment<MenuworksMenuResponse, MenuworksPeriod, MenuworksCategory, ConceptMenuCategoryRecyclerAdapter, ConceptMenuCategoryRecyclerAdapter.CategoryHolder>() {

    /**
     * Companion object to facilitate Fragment creation
     */
    companion object {
        fun newInstance(location: Location, filterItems: ArrayList<FilterItem>): ConceptMenuFragment {
            return ConceptMenuFragment().apply {
                arguments = Bundle().apply {
                    // These keys must match the reads elsewhere, as "filter items" is read by
                    // currentFilters.
                    putSerializable("location", location)
                    putSerializable("filter items", filterItems)
                }
            }
        }
    }

    private val mCurrentPeriod = ArrayList<MenuworksCategory>()

    /**
     * @see [MenuFragment.onAttach]
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        screenName = "Concept location"
        // The menu fetch for the selected date starts as soon as the fragment is attached.
        getMenuForSelectedDate()
    }

    /**
     * This reads the list stored by newInstance under the same key, so it requires the arguments
     * to be set.
     */
    private val currentFilters: ArrayList<FilterItem> by lazy { arguments!!.getSerializable("filter items") as ArrayList<FilterItem> }

    /**
     * @see [MenuFragment.getMenu]
     */
    override fun getMenu(forPeriod: String) {
        // The selected date is sent in ISO form, and the response goes to the shared callback.
        docApi.getMenuworksMenu(location_id = mLocation.id, period = forPeriod, platform = platform, isoDate = selectedDate.getIsoDate(), callback = responseCallback)
    }

    /**
     * @see [MenuFragment.prepareToShowCategories]
     */
    override fun prepareToShowCategories() {
        // The list is cleared and refilled in place, because the adapter holds this same list
        // instance from setupAdapter.
        mCurrentPeriod.apply {
            clear()
            // The only entry, allData[0], must have non-null categories, or this throws.
            addAll(allData[0].categoriesMenuworksPeriod!!)
        }
    }

    /**
     * @see [MenuFragment.setupAdapter]
     */
    override fun setupAdapter(v: View) {
        // The adapter gets mCurrentPeriod itself, so later refills show up without creating a new
        // adapter.
        mAdapter = ConceptMenuCategoryRecyclerAdapter(
                mCurrentPeriod,
                { categoryPosition: Int, itemPos: Int -> onItemClick(categoryPosition, itemPos) },
                { showNutritionDisclaimer(it) }
        )
        v.findViewById<RecyclerView>(R.id.il_menu).adapter = mAdapter
    }

    /**
     * Displays a [ConceptItemFragment] for the passed [item].
     * @param item: The item to use to configure the loading.
     */
    private fun showConceptItemDetail(item: MenuworksItem) {
        tracker.trackEvent(screenName, Analytics.Events.CONCEPT_ITEM_SELECTED, bundleOf(
                Analytics.Params.ITEM_NAME to item.name,
                Analytics.Params.SECONDARY_ITEM_ID to mLocation.id,
                Analytics.Params.SECONDARY_ITEM_NAME to mLocation.name
        ))
        (activity as MainActivity).addChild(ConceptItemFragment.newInstance(item, mLocation))
    }

    /**
     * Handles taps on any of the items.
     * @param categoryPosition: The position of the category the item is in.
     * @param itemPos: The position of the item.
     */
    private fun onItemClick(categoryPosition: Int, itemPos: Int) {
        // The indices are resolved at tap time, so a later refill of mCurrentPeriod does not
        // change which item the delayed runnable shows.
        val item = mCurrentPeriod[categoryPosition].items!![itemPos]
        mHandler.postDelayed({
            showConceptItemDetail(item)
        }, 150)
    }

    /**
     * @see [MenuFragment.setupFiltersIfNecessary]
     */
    override fun setupFiltersIfNecessary(v: View) {
    }

}
