/*
 * Shows one location's menu for the selected date and period and narrows each category's items by
 * filters the user picks. The filter items come from the fragment arguments, and setUpFilterLists
 * splits them into inclusion and exclusion lists of (filter, checked) pairs, all unchecked at
 * first. A dialog built from those lists passes the new checked states to onFiltersSet, which
 * reruns filter and then showCategories. filter refills currentlyFilteredData in place, which is
 * the same list object that setupAdapter hands to the adapter. Item taps read from that list and
 * open the item detail screen after a short delay.
 */
package com.talnovel.dineoncampus.menu

import android.app.AlertDialog
import android.content.Context
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.View
import android.widget.CheckBox
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.Space
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.talnovel.dineoncampus.R
import com.talnovel.dineoncampus.analytics.Analytics
import com.talnovel.dineoncampus.analytics.trackingFormattedAllergen
import com.talnovel.dineoncampus.itemdetail.MenuWorksItemFragment
import com.talnovel.dineoncampus.main.MainActivity
import com.talnovel.dineoncampus.models.FilterItem
import com.talnovel.dineoncampus.models.Location
import com.talnovel.dineoncampus.models.MenuworksCategory
import com.talnovel.dineoncampus.models.MenuworksItem
import com.talnovel.dineoncampus.models.MenuworksMenuResponse
import com.talnovel.dineoncampus.models.MenuworksPeriod
import com.talnovel.dineoncampus.util.bundleOf
import com.talnovel.dineoncampus.util.getMenuDefinitions
import com.talnovel.dineoncampus.util.inflateFilterCheckBoxesIntoViewgroup
import com.talnovel.dineoncampus.util.extensions.getIsoDate
import com.tolstykh.textviewrichdrawable.TextViewRichDrawable

class MenuworksMenuFragment : MenuFragment<MenuworksMenuResponse, MenuworksPeriod,
        MenuworksCategory, MenuworksMenuCategoryRecyclerAdapter, MenuworksMenuCategoryRecyclerAdapter.CategoryHolder>() {
    //region organizing data
    private val currentFilters: ArrayList<FilterItem> by lazy {
        (this.arguments!!).getSerializable("filter items") as ArrayList<FilterItem>
    }

    /**
     * Each pair is a category holding only its matching items, plus that category's item count
     * before filtering. For example, a category with 10 items of which 3 match becomes (category
     * with 3 items, 10).
     */
    private val currentlyFilteredData = ArrayList<Pair<MenuworksCategory, Int>>()
    /**
     * The Boolean is whether the filter is checked. onFiltersSet writes states back by position,
     * so this order must match the order of the checkboxes in the dialog.
     */
    private val inclusionFilters = ArrayList<Pair<FilterItem, Boolean>>()
    private val exclusionFilters = ArrayList<Pair<FilterItem, Boolean>>()
    //endregion

    //region overrides
    override fun onAttach(context: Context) {
        super.onAttach(context)
        // screenName is set before any tracking call in this fragment, because every event reports
        // it.
        screenName = "Menuworks location"

        getMenuForSelectedDate()
        // This call reads mSite and mLocation, so both must already be set when onAttach runs.
        setUpFilterLists()
    }

    override fun getMenu(forPeriod: String) {
        // The menu comes back through responseCallback and not as a return value.
        docApi.getMenuworksMenu(mLocation.id, forPeriod,
                platform,
                selectedDate.getIsoDate(), responseCallback)
    }

    override fun prepareToShowCategories() {
        // The filtered list is rebuilt from the newest data before the categories are drawn.
        filter()
    }

    override fun setupAdapter(v: View) {
        // The adapter gets the live filtered list and callbacks bound to this fragment.
        // getMenuDefinitions must return non-null, or the !! throws.
        mAdapter = MenuworksMenuCategoryRecyclerAdapter(currentlyFilteredData, this::onItemClick,
                this::showNutritionDisclaimer, mSite, getMenuDefinitions(context!!)!!)
        val recycler = v.findViewById<RecyclerView>(R.id.il_menu)
        recycler.adapter = mAdapter
    }

    override fun setupFiltersIfNecessary(v: View) {
        v.findViewById<TextViewRichDrawable>(R.id.il_filter).setOnClickListener {
            onFilterClicked()
        }

        v.findViewById<TextViewRichDrawable>(R.id.il_filter).visibility = View.VISIBLE
        v.findViewById<Space>(R.id.il_filterSpace).visibility = View.VISIBLE
    }
    //endregion

    private fun showMenuWorkItemDetail(item: MenuworksItem) {
        (activity as MainActivity).addChild(MenuWorksItemFragment.newInstance(item, mLocation))
    }

    /**
     * An exclude filter is kept only if its type is "Category" or both the site and the location
     * enable allergen filtering. Any action other than "exclude" counts as inclusion. For example,
     * an allergen exclude at a site whose allergen_filter is false is dropped.
     */
    private fun setUpFilterLists() {
        for (filterItem in currentFilters) {
            if (filterItem.action == "exclude") {
                if (filterItem.type == "Category" || (mSite.allergen_filter && mLocation.allergen_filter)) {
                    exclusionFilters.add(Pair(filterItem, false))
                }
            } else {
                inclusionFilters.add(Pair(filterItem, false))
            }
        }
    }

    private fun showFilterDialog(incName: String, incFilters: List<Pair<FilterItem, Boolean>>,
                                 excName: String? = null, excFilters: List<Pair<FilterItem, Boolean>>? = null) {
        // No dialog is shown unless the fragment has an activity and is resumed.
        if ((activity == null) || !isResumed) {
            return
        }

        val dialogView = layoutInflater.inflate(R.layout.filter_dialog, null)
        val header = dialogView.findViewById<LinearLayout>(R.id.d_header)
        header.background = ColorDrawable(mSite.brandColorOrBlack)
        dialogView.findViewById<TextView>(R.id.d_title).setText(R.string.filters)

        dialogView.findViewById<TextView>(R.id.fd_inclusiveTitle).text = incName
        val inclusiveFilters = dialogView.findViewById<LinearLayout>(R.id.fd_inclusiveFilters)

        inclusiveFilters.inflateFilterCheckBoxesIntoViewgroup(incFilters, mSite.brandColorOrBlack, resources)

        // The "avoid" section appears only when both its title and its list are supplied.
        if(!(excName == null || excFilters == null)) {
            dialogView.findViewById<TextView>(R.id.fd_exclusiveTitle).visibility = View.VISIBLE
            dialogView.findViewById<LinearLayout>(R.id.fd_exclusiveFilters).visibility = View.VISIBLE

            dialogView.findViewById<TextView>(R.id.fd_exclusiveTitle).text = excName
            val exclusiveFilters = dialogView.findViewById<LinearLayout>(R.id.fd_exclusiveFilters)
            exclusiveFilters.inflateFilterCheckBoxesIntoViewgroup(excFilters, mSite.brandColorOrBlack, resources)
        }

        val dialog = AlertDialog.Builder(activity!!).create()
        dialogView.findViewById<ImageButton>(R.id.d_btnExit).setOnClickListener{
            dialog.dismiss()
        }
        dialog.setView(dialogView)
        val size = (activity as MainActivity).screenDimensions
        // The dialog is sized 50 px narrower and 500 px shorter than the screen dimensions that
        // MainActivity reports.
        dialog.window?.setLayout(size.x - 50, size.y - 500)

        // This runs on every dismissal, from the exit button or otherwise, and reads each checkbox
        // by its child index. onFiltersSet maps index i to entry i of the field lists.
        dialog.setOnDismissListener { di ->
            val finalInclusiveFilters = ArrayList<Boolean>()
            val finalExclusiveFilters = ArrayList<Boolean>()

            val newInclFilters = dialog.findViewById<LinearLayout>(R.id.fd_inclusiveFilters)

            var allergensValue = ""


            for (index in 0 until newInclFilters.childCount) {
                // Every child of the filter container is assumed to be a CheckBox. Any other view
                // makes this cast throw.
                val child = newInclFilters.getChildAt(index) as CheckBox
                if (child.isChecked) {
                    allergensValue += trackingFormattedAllergen(child.text.toString())
                }
                finalInclusiveFilters.add(child.isChecked)
            }

            if (!(excName == null || excFilters == null)) {
                val newExclFilters = dialog.findViewById<LinearLayout>(R.id.fd_exclusiveFilters)

                for (index in 0 until newExclFilters.childCount) {
                    val child = newExclFilters.getChildAt(index) as CheckBox
                    if (child.isChecked) {
                        allergensValue += trackingFormattedAllergen(child.text.toString())
                    }
                    finalExclusiveFilters.add(child.isChecked)
                }
            }

            // VALUE holds the new selection. ITEM_OLD_VALUE still reads the previous states
            // because the fields change only in onFiltersSet, which is called after this event.
            tracker.trackEvent(screenName, Analytics.Events.FILTERS_CLOSED, bundleOf(
                    Analytics.Params.ITEM_ID to mLocation.id,
                    Analytics.Params.ITEM_NAME to mLocation.name,
                    Analytics.Params.VALUE to allergensValue,
                    Analytics.Params.ITEM_OLD_VALUE to getTrackingFormattedCurrentAllergens()
            ))

            onFiltersSet(finalInclusiveFilters, finalExclusiveFilters)
        }

        tracker.trackEvent(screenName, Analytics.Events.FILTERS_OPENED, bundleOf(
                Analytics.Params.ITEM_ID to mLocation.id,
                Analytics.Params.ITEM_NAME to mLocation.name,
                Analytics.Params.VALUE to getTrackingFormattedCurrentAllergens()
        ))

        dialog.show()
    }

    /**
     * Builds a string from the checked filter names, one trackingFormattedAllergen piece each.
     * Exclusion filters count only when site allergen filtering is on, which matches how filter
     * applies them.
     */
    private fun getTrackingFormattedCurrentAllergens(): String {
        var allergens = ""

        for (f in inclusionFilters) {
            if (f.second) {
                allergens += trackingFormattedAllergen(f.first.name)
            }
        }

        if (mSite.allergen_filter) {
            for (f in exclusionFilters) {
                if (f.second) {
                    allergens += trackingFormattedAllergen(f.first.name)
                }
            }
        }

        return allergens
    }

    //region on clicks
    private fun onItemClick(categoryIndex: Int, itemIndex: Int) {
        // The item is looked up at the tap, so the indices refer to currentlyFilteredData as
        // the user saw it; the runnable runs 150 ms later.
        val item = currentlyFilteredData[categoryIndex].first.items!![itemIndex]
        // The item was captured before the delay, so a refilter during the 150 ms does not change
        // which item opens.
        mHandler.postDelayed(object: Runnable {
            override fun run() {

                tracker.trackEvent(screenName, Analytics.Events.MENUWORKS_ITEM_SELECTED, bundleOf(
                        Analytics.Params.ITEM_NAME to item.name,
                        Analytics.Params.ITEM_ID to item.id,
                        Analytics.Params.SECONDARY_ITEM_ID to mLocation.id,
                        Analytics.Params.SECONDARY_ITEM_NAME to mLocation.name
                ))

                showMenuWorkItemDetail(item)
            }
        }, 150L)
    }

    private fun onFilterClicked() {
        // With an empty exclusion list the dialog has no "avoid" section, and the dismiss handler
        // then collects no exclusion states.
        if (exclusionFilters.size > 0) {
            showFilterDialog("Show items with:", inclusionFilters, "Avoid items with:",  exclusionFilters)
        } else {
            showFilterDialog("Show items with:", inclusionFilters)
        }
    }

    private fun onFiltersSet(incFilters: List<Boolean>, excFilters: List<Boolean>?) {
        // Only the checked flag is replaced. The filter item at each index is kept.
        for (index in 0 until incFilters.size) {
            inclusionFilters[index] = Pair(inclusionFilters[index].first, incFilters[index])
        }
        if (excFilters != null)
            for (index in 0 until excFilters.size) {
                exclusionFilters[index] = Pair(exclusionFilters[index].first, excFilters[index])
            }

        // Filtering comes first so that showCategories draws the new selection.
        filter()
        showCategories()
    }
    //endregion

    private fun filter() {
        // When selectedPeriod is -1, the list stays empty.
        currentlyFilteredData.clear()

        if (selectedPeriod != -1) {
            // Only the first response in allData is used, and its period categories must be
            // non-null.
            val periods = allData[0].categoriesMenuworksPeriod!!

            val activeInclusionFilters = ArrayList<String>()
            for (f in inclusionFilters) {
                if (f.second) {
                    activeInclusionFilters.add(f.first.name)
                }
            }

            val activeExclusionFilters = ArrayList<String>()
            for (f in exclusionFilters) {
                if (f.second) {
                    activeExclusionFilters.add(f.first.name)
                }
            }

            for (category in periods) {
                // An item stays if it has every checked inclusion name and, when site allergen
                // filtering is on, none of the checked exclusion names. For example, inclusion [A]
                // and exclusion [B] keep an item with {A, C} but drop one with {A, B}. With no
                // filters checked, every item is kept.
                val newCategory = MenuworksCategory.create(category.name, category.items!!.filter {
                    it.hasAll(activeInclusionFilters) &&
                            (if (!mSite.allergen_filter) true else it.hasNoneOf(activeExclusionFilters))
                })

                // The unfiltered count is stored next to each filtered category, and categories
                // left with no items are still added.
                currentlyFilteredData.add(Pair(newCategory, category.items!!.size))
            }

        }
    }

    companion object {
        /**
         * The "filter items" key written here is the one currentFilters reads lazily on first use.
         */
        fun newInstance(location: Location, filterItems: ArrayList<FilterItem>): MenuworksMenuFragment {
            val args = Bundle()
            args.putSerializable("location", location)
            args.putSerializable("filter items", filterItems)

            val frag = MenuworksMenuFragment()
            frag.arguments = args

            return frag
        }
    }
}
