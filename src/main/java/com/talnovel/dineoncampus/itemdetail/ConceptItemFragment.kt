/*
 * Shows the detail page for one menu item at a location: its name, an optional description and a
 * fixed set of nutrient values. The item and location arrive as serializable fragment arguments
 * set by newInstance, and are read lazily on first use. The header takes its colour and site name
 * from the hosting MainActivity's stored site. Each time the fragment resumes it records a screen
 * view and an item-detail event, and it refreshes the cart badge when the site allows mobile
 * transactions.
 */
package com.talnovel.dineoncampus.itemdetail

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import androidx.fragment.app.Fragment

import com.talnovel.dineoncampus.R
import com.talnovel.dineoncampus.analytics.Analytics
import com.talnovel.dineoncampus.main.Cart
import com.talnovel.dineoncampus.main.MainActivity
import com.talnovel.dineoncampus.models.Location
import com.talnovel.dineoncampus.models.MenuworksItem
import com.talnovel.dineoncampus.util.bundleOf
import com.talnovel.dineoncampus.util.colorHeader

class ConceptItemFragment : Fragment() {

    /**
     * The lazy properties cast the host to MainActivity, so this fragment can only be attached to
     * that activity; with any other host the cast throws on first use.
     */
    private val mSite by lazy { (activity as MainActivity).storedSite }
    /**
     * The arguments!! assertion and the cast both throw if the fragment was built without
     * newInstance.
     */
    private val mConceptItem by lazy { arguments!!.getSerializable(ARGUMENT_CONCEPT_ITEM) as MenuworksItem }
    private val mLocation by lazy { arguments!!.getSerializable(ARGUMENT_LOCATION) as Location }
    private val tracker by lazy { (activity as MainActivity).tracker }

    override fun onResume() {
        super.onResume()
        tracker.trackScreen(screenName)
        // The analytics event carries the item name plus the location's id, name and type, so one
        // item viewed at two locations is logged as two distinct events.
        tracker.trackEvent(screenName, Analytics.Events.ITEM_DETAIL, bundleOf(Analytics.Params.ITEM_NAME to mConceptItem.name, Analytics.Params.SECONDARY_ITEM_ID to mLocation.id, Analytics.Params.SECONDARY_ITEM_NAME to mLocation.name, Analytics.Params.ITEM_TYPE to Location.getLocationType(mLocation)))
        // Only on sites with mobile transactions is the host cast to Cart; on other sites no Cart
        // is needed.
        if (mSite.mobile_transactions) (activity as Cart).updateCartBadge()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val coreView = inflater.inflate(R.layout.concept_item, container, false)
        colorHeader(coreView, mSite.brandColorOrBlack)
        val header = coreView.findViewById<LinearLayout>(R.id.header)
        header.findViewById<TextView>(R.id.siteName).text = mSite.name
        header.findViewById<TextView>(R.id.pageTitle).text = getString(R.string.item_details)
        val conceptItemDescription = coreView.findViewById<TextView>(R.id.conceptItemDescription)
        coreView.findViewById<TextView>(R.id.conceptItemName).text = mConceptItem.name
        conceptItemDescription.text = mConceptItem.desc
        // When desc is null or empty, its view is hidden so it leaves no blank
        // gap.
        if (mConceptItem.desc.isNullOrEmpty()) conceptItemDescription.visibility = View.GONE
        // Each value is appended after whatever label text the layout already holds, followed by
        // its unit. If calories is null, toString() gives "null", returnZeroOrValue turns that
        // into "0.0", and " 0.0 kcal" is added.
        coreView.findViewById<TextView>(R.id.conceptNutrientCaloriesKcal).append(" " + returnZeroOrValue(mConceptItem.calories.toString()) + " kcal")
        coreView.findViewById<TextView>(R.id.conceptNutrientProtein).append(" " + returnZeroOrValue(mConceptItem.protein.toString()) + " g")
        coreView.findViewById<TextView>(R.id.conceptNutrientCalcium).append(" " + returnZeroOrValue(mConceptItem.calcium.toString()) + " mg")
        coreView.findViewById<TextView>(R.id.conceptNutrientTotal_fat).append(" " + returnZeroOrValue(mConceptItem.total_fat.toString()) + " g")
        coreView.findViewById<TextView>(R.id.conceptNutrientCalories_from_fat).append(" " + returnZeroOrValue(mConceptItem.fat_calories.toString()) + " kcal")
        coreView.findViewById<TextView>(R.id.conceptNutrientSodium).append(" " + returnZeroOrValue(mConceptItem.sodium.toString()) + " mg")
        coreView.findViewById<TextView>(R.id.conceptNutrientCholesterol).append(" " + returnZeroOrValue(mConceptItem.cholesterol.toString()) + " mg")
        coreView.findViewById<TextView>(R.id.conceptNutrientTotal_carbohydrates).append(" " + returnZeroOrValue(mConceptItem.total_carb.toString()) + " g")
        coreView.findViewById<TextView>(R.id.conceptNutrientVitamin_c).append(" " + returnZeroOrValue(mConceptItem.vitamin_c.toString()) + " mg")
        coreView.findViewById<TextView>(R.id.conceptNutrientSaturated_fat).append(" " + returnZeroOrValue(mConceptItem.saturated_fat.toString()) + " g")
        coreView.findViewById<TextView>(R.id.conceptNutrientTrans_fat).append(" " + returnZeroOrValue(mConceptItem.trans_fat.toString()) + " g")
        coreView.findViewById<TextView>(R.id.conceptNutrientPotassium).append(" " + returnZeroOrValue(mConceptItem.potassium.toString()) + " mg")
        coreView.findViewById<TextView>(R.id.conceptNutrientDietary_fiber).append(" " + returnZeroOrValue(mConceptItem.dietary_fiber.toString()) + " g")
        coreView.findViewById<TextView>(R.id.conceptNutrientVitamin_a).append(" " + returnZeroOrValue(mConceptItem.vitamin_a.toString()) + " mg")
        coreView.findViewById<TextView>(R.id.conceptNutrientIron).append(" " + returnZeroOrValue(mConceptItem.iron.toString()) + " mg")
        coreView.findViewById<TextView>(R.id.conceptNutrientSugars).append(" " + returnZeroOrValue(mConceptItem.sugars.toString()) + " g")
        return coreView
    }

    /**
     * Kotlin's toString() on a null value returns the text "null" rather than null itself, so both
     * forms are checked. Either one gives "0.0", and any other string is returned unchanged.
     */
    private fun returnZeroOrValue(value: String?): String = if (value == null || value == "null") "0.0" else value

    companion object {
        /**
         * These keys are written in newInstance and read back by the lazy properties above; the
         * two places must use the same key.
         */
        private const val ARGUMENT_CONCEPT_ITEM = "selected_concept_item"
        private const val ARGUMENT_LOCATION = "parent_location_name"
        const val screenName = "Concept item"

        /**
         * Use this instead of the constructor, since the lazy properties expect both arguments in
         * the bundle. Arguments set this way are also kept by the framework when it recreates the
         * fragment.
         */
        fun newInstance(conceptItem: MenuworksItem, location: Location) = ConceptItemFragment().apply {
            arguments = Bundle().apply {
                putSerializable(ARGUMENT_CONCEPT_ITEM, conceptItem)
                putSerializable(ARGUMENT_LOCATION, location)
            }
        }
    }

}
