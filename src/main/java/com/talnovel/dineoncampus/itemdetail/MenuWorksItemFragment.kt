/*
 * Shows the detail screen for one menu item: its name, description, dietary label icons,
 * allergens, nutrients and ingredients. newInstance puts the item and its parent location into the
 * arguments bundle, and lazy properties read them back on first use. The site and analytics
 * tracker come lazily from the hosting MainActivity, so the fragment must be attached to a
 * MainActivity before any of them is touched. onCreateView builds the whole layout once from this
 * data. onResume logs the screen and an item-detail event on every resume, and refreshes the cart
 * badge when the site allows mobile transactions.
 */
package com.talnovel.dineoncampus.itemdetail

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.fragment.app.Fragment

import com.talnovel.dineoncampus.R
import com.talnovel.dineoncampus.analytics.Analytics
import com.talnovel.dineoncampus.main.Cart
import com.talnovel.dineoncampus.main.MainActivity
import com.talnovel.dineoncampus.models.Location
import com.talnovel.dineoncampus.models.MenuworksItem
import com.talnovel.dineoncampus.models.Site
import com.talnovel.dineoncampus.util.bundleOf
import com.talnovel.dineoncampus.util.colorHeader

class MenuWorksItemFragment : Fragment() {
    /**
     * Resolved on first access by casting the host activity, so it fails if the fragment is
     * detached or hosted by anything other than a MainActivity.
     */
    private val mSite: Site by lazy {
        (activity as MainActivity).storedSite
    }

    private val mMenuWorksItem: MenuworksItem by lazy {
        // The non-null assertion throws if the fragment was created without the arguments bundle
        // that newInstance supplies.
        arguments!!.getSerializable(ARGUMENT_MENUWORKS_ITEM) as MenuworksItem
    }

    private val mLocation: Location by lazy {
        // Read from the same bundle as the item; the location acts as the item's parent context in
        // analytics.
        arguments!!.getSerializable(ARGUMENT_LOCATION) as Location
    }

    private val tracker: Analytics by lazy {
        (activity as MainActivity).tracker
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, so returning to this screen logs the screen view and the event
        // again.
        tracker.trackScreen(screenName)
        // The item is reported as the primary item and its location as the secondary item, along
        // with the location's type.
        tracker.trackEvent(
            screenName,
            Analytics.Events.ITEM_DETAIL,
            bundleOf(
                Analytics.Params.ITEM_NAME to mMenuWorksItem.name,
                Analytics.Params.ITEM_ID to mMenuWorksItem.id,
                Analytics.Params.SECONDARY_ITEM_ID to mLocation.id,
                Analytics.Params.SECONDARY_ITEM_NAME to mLocation.name,
                Analytics.Params.ITEM_TYPE to Location.getLocationType(mLocation)
            )
        )
        // The host must also implement Cart when mobile transactions are enabled; otherwise this
        // cast throws.
        if (mSite.mobile_transactions) {
            (activity as Cart).updateCartBadge()
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.menuworks_item, container, false)
        view.colorHeader(mSite.brandColorOrBlack)
        val header = view.findViewById<LinearLayout>(R.id.header)
        val siteName = header.findViewById<TextView>(R.id.siteName)
        siteName.text = mSite.name
        val pageTitle = header.findViewById<TextView>(R.id.pageTitle)
        pageTitle.text = getString(R.string.item_details)
        // Resolved once against the activity theme and reused for every generated allergen and
        // nutrient row.
        val black = resources.getColor(R.color.black, activity!!.theme)
        view.findViewById<TextView>(R.id.menuWorksItemName).text = mMenuWorksItem.name
        view.findViewById<TextView>(R.id.menuWorksItemDescription).text = mMenuWorksItem.desc
        // The text is assigned first; the view is then hidden when the description is null or
        // empty.
        mMenuWorksItem.desc?.let { description ->
            if (description.isEmpty()) {
                view.findViewById<TextView>(R.id.menuWorksItemDescription).visibility = View.GONE
            }
        } ?: run { view.findViewById<TextView>(R.id.menuWorksItemDescription).visibility = View.GONE }
        // Menuworks Labels
        val vegLabel = view.findViewById<ImageView>(R.id.menuWorksLabelVegetarian)
        val veganLabel = view.findViewById<ImageView>(R.id.menuWorksLabelVegan)
        val balancedULabel = view.findViewById<ImageView>(R.id.menuWorksLabelBalancedU)
        val gfLabel = view.findViewById<ImageView>(R.id.menuWorksLabelGluten)
        val lowSodiumLabel = view.findViewById<ImageView>(R.id.menuWorksLabelSodium)
        val proteinLabel = view.findViewById<ImageView>(R.id.menuWorksLabelProtein)
        val climateFriendly = view.findViewById<ImageView>(R.id.menuWorksLabelClimate)
        val labels = mMenuWorksItem.getLabels()
        // The icon row is shown only when the item has labels. Each recognised label reveals its
        // own icon, and any other label string is ignored.
        if (!labels.isEmpty()) {
            view.findViewById<LinearLayout>(R.id.menuWorksIconContainer).visibility = View.VISIBLE
            labels.forEach { label ->
                when (label) {
                    "Vegetarian" -> {
                        vegLabel.visibility = View.VISIBLE
                        // With the new icon set enabled, the default drawable is swapped for the
                        // new one; the same pattern repeats for each label below.
                        if (mSite.howGoodIconsNew) {
                            vegLabel.setImageResource(R.drawable.icon_vegetarian_new)
                        }
                    }
                    "Vegan" -> {
                        veganLabel.visibility = View.VISIBLE
                        if (mSite.howGoodIconsNew) {
                            veganLabel.setImageResource(R.drawable.icon_vegan_new)
                        }
                    }
                    "Good Source of Protein" -> {
                        proteinLabel.visibility = View.VISIBLE
                        if (mSite.howGoodIconsNew) {
                            proteinLabel.setImageResource(R.drawable.icon_protein_new)
                        }
                    }
                    "How Good Friendly" -> {
                        climateFriendly.visibility = View.VISIBLE
                        if (mSite.howGoodIconsNew) {
                            climateFriendly.setImageResource(R.drawable.icon_climate_new)
                        }
                    }
                    "Avoiding Gluten" -> if (mSite.avoiding_gluten) {
                        gfLabel.visibility = View.VISIBLE
                        if (mSite.howGoodIconsNew) {
                            gfLabel.setImageResource(R.drawable.icon_gluten_new)
                        }
                    }
                    "Balanced U" -> {
                        // This icon appears only with the old icon set and has no new-style
                        // drawable.
                        if (!mSite.howGoodIconsNew) {
                            balancedULabel.visibility = View.VISIBLE
                        }
                    }
                }
            }
        }
        val nutrientLayout = view.findViewById<LinearLayout>(R.id.menuWorksNutrientHolder)
        val allergenLayout = view.findViewById<LinearLayout>(R.id.menuWorksAllergensHolder)
        val separatorNutrition = view.findViewById<View>(R.id.menuWorksItemSeparatorHeader)
        val separatorAllergens = view.findViewById<View>(R.id.menuWorksItemSeparatorHeaderAllergens)
        // Exactly one separator is visible: the allergen separator when allergens are displayed,
        // otherwise the nutrition separator.
        if (mSite.displayAllergens) {
            allergenLayout.visibility = View.VISIBLE
            separatorAllergens.visibility = View.VISIBLE
            separatorNutrition.visibility = View.GONE
        } else {
            allergenLayout.visibility = View.GONE
            separatorAllergens.visibility = View.GONE
            separatorNutrition.visibility = View.VISIBLE
        }
        var allergenCount = 0
        var myCount = 0
        val allergenList = mMenuWorksItem.filters
        // Only filters whose name exactly matches one of these nine strings, case included, become
        // rows.
        val allergensWeCareAbout: Array<String> =
            arrayOf(
                "Wheat",
                "Milk",
                "Soy",
                "Egg",
                "Fish",
                "Shellfish - Crustacean",
                "Tree Nuts",
                "Peanuts",
                "Sesame"
            )
        if (allergenList != null) {
            for (allergen in allergenList) {
                // Filters of any other type are skipped here.
                if (allergen.type == "allergen") {
                    val allergenName = allergen.name
                    if (allergensWeCareAbout.contains(allergen.name)) {
                        val allergenItem = TextView(context)
                        allergenItem.text = allergenName
                        allergenItem.setTextColor(black)
                        allergenItem.textSize = 16.0f
                        allergenItem.setPadding(
                            0,
                            5,
                            0,
                            5
                        )
                        // The counter is incremented before addView, so rows go in at index 1, 2,
                        // 3 and so on, after whatever child sits at index 0, and keep the list
                        // order.
                        allergenCount++
                        myCount++
                        allergenLayout.addView(allergenItem, allergenCount)
                    }
                }
            }
        }
        // With no matching allergens, including a null filter list, the allergen section is hidden
        // and the nutrition separator is restored, even if the site displays allergens.
        if (myCount == 0) {
            allergenLayout.visibility = View.GONE
            separatorAllergens.visibility = View.GONE
            separatorNutrition.visibility = View.VISIBLE
        }
        var nutrientCount = 0
        // The non-null assertion throws if the item has no nutrient list. Each nutrient becomes a
        // row such as "Calories: 250", inserted from index 1 like the allergen rows.
        mMenuWorksItem.nutrients!!.forEach { nutrient ->
            val label = "${nutrient.name}: ${nutrient.value}"
            val nutrientAllergen = TextView(context)
            nutrientAllergen.text = label
            nutrientAllergen.setTextColor(black)
            nutrientAllergen.textSize = 16.0f
            nutrientAllergen.setPadding(0, 5, 0, 5)
            nutrientCount++
            nutrientLayout.addView(nutrientAllergen, nutrientCount)
        }
        // Set without a null or empty check, unlike the description.
        view.findViewById<TextView>(R.id.menuWorksIngredients).text = mMenuWorksItem.ingredients
        return view
    }

    companion object {
        /**
         * Used both as the tracked screen name and as the event's screen argument in onResume.
         */
        const val screenName = "Menuworks item"
        private const val ARGUMENT_MENUWORKS_ITEM = "selected_menuWorks_item"
        private const val ARGUMENT_LOCATION = "parent_location"

        // Creates the fragment with the item and its parent location as arguments
        fun newInstance(menuWorksItem: MenuworksItem, location: Location): MenuWorksItemFragment {
            // Both objects go in as Serializable values under private keys, and the lazy
            // properties read them back with matching casts.
            val args = Bundle()
            args.putSerializable(ARGUMENT_MENUWORKS_ITEM, menuWorksItem)
            args.putSerializable(ARGUMENT_LOCATION, location)
            val fragment = MenuWorksItemFragment()
            fragment.arguments = args
            return fragment
        }
    }
}
