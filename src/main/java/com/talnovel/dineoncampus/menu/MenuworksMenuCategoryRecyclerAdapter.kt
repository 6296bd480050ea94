/*
 * Renders a filtered menu as a RecyclerView list. Each category row shows a title, an optional
 * note about hidden items, a divider and one inflated food row per item with diet icons and
 * tooltips. One extra row at the end holds the nutrition disclaimer link. The adapter maps
 * positions to two view types, and onCreateViewHolder inflates the matching layout and passes the
 * site flags and label texts into CategoryHolder. onBindViewHolder hands each category and its
 * pre-filter item count to bindCategory, and taps on a food row report the category position and
 * item index through the callback given to the adapter.
 */
package com.talnovel.dineoncampus.menu

import android.os.Build
import android.text.Html
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.TooltipCompat
import androidx.recyclerview.widget.RecyclerView
import com.talnovel.dineoncampus.R
import com.talnovel.dineoncampus.models.MenuLabels
import com.talnovel.dineoncampus.models.MenuworksCategory
import com.talnovel.dineoncampus.models.MenuworksItem
import com.talnovel.dineoncampus.models.Site

/**
 * Each pair holds a category whose items are already filtered, plus that category's item count
 * before filtering. The Int is non-null here, so only the disclaimer row ever binds with a null
 * count.
 */
class MenuworksMenuCategoryRecyclerAdapter(private val mMenuCategories: List<Pair<MenuworksCategory, Int>>,
                                  private val mOnFoodItemClickListener: (categoryPosition: Int, itemPosition: Int) -> Unit = {_,_->},
                                  private val mNutritionDisclaimerClickListener: (view: View) -> Unit,
                                  private val mSite: Site,
                                  private val location: MenuLabels
                                           ) : RecyclerView.Adapter<MenuworksMenuCategoryRecyclerAdapter.CategoryHolder>() {
    // For example, 3 categories give 4 rows: positions 0 to 2 are categories and position 3 is the
    // disclaimer.
    override fun getItemCount(): Int {
        return mMenuCategories.size + 1 // Adding one because of the nutrition disclaimer link
    }

    // onCreateViewHolder only tests for type 1, so any other value inflates the disclaimer layout.
    override fun getItemViewType(position: Int): Int {
        if (position == mMenuCategories.size)
            return 2 // The last position shows the nutrition disclaimer link
        return 1
    }

    // The disclaimer row passes nulls, which is only sound because bindCategory returns for that
    // holder before it dereferences data.
    override fun onBindViewHolder(holder: CategoryHolder, position: Int) {
        if (position == mMenuCategories.size)
            holder.bindCategory(null, null, position)
        else
            holder.bindCategory(mMenuCategories[position].first, mMenuCategories[position].second, position)
    }

    // Both layouts share CategoryHolder; viewIsNutritionalInfo is true for every non-category
    // type, and that flag selects the early-return path in bindCategory.
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CategoryHolder {
        val v = LayoutInflater.from(parent.context)
            .inflate(if (viewType == 1) R.layout.food_item_category else R.layout.nutrition_disclaimer_link, parent, false)
        return CategoryHolder(v, onItemClickListener = mOnFoodItemClickListener, onNutritionInfoClickListener = mNutritionDisclaimerClickListener, viewIsNutritionalInfo = viewType != 1, avoidingGluten = mSite.avoiding_gluten, location = location, howGoodIcons = mSite.howGoodIcons, howGoodIconsNew = mSite.howGoodIconsNew, displayAllergens = mSite.displayAllergens)
    }

    // Holds one category row or the disclaimer row. The site flags passed in decide which diet
    // icons can appear and which drawable set they use.
    class CategoryHolder(private val v: View,
                         private val onItemClickListener: (categoryPosition: Int, itemPosition: Int) -> Unit = { _: Int, _: Int -> },
                         private val onNutritionInfoClickListener: (view: View) -> Unit  = {},
                         private val viewIsNutritionalInfo: Boolean = false,
                         private val avoidingGluten: Boolean,
                         private val location: MenuLabels,
                         private val howGoodIcons: Boolean,
                         private val howGoodIconsNew: Boolean,
                         private val displayAllergens: Boolean
    ) :
        RecyclerView.ViewHolder(v) {

        // These views are looked up once per holder and reused each time RecyclerView rebinds it
        // to another position.
        private val title: TextView = v.findViewById(R.id.fic_title)
        private val divider: View = v.findViewById(R.id.fic_divider)
        private val items: LinearLayout = v.findViewById(R.id.fic_items)
        private val msg: TextView = v.findViewById(R.id.fic_msg)

        /**
         *
         * @param data A [MenuworksCategory] product **after** having deleted the items that
         * match the filtered parameters
         * @param originalItemCount When not null, indicates the number of items that this category
         * contains **before** having deleted items that match the filtered parameters.
         * Providing this parameter allows the [CategoryHolder] to display some useful information
         * to the user if the category no longer contains any data. This information would be useful
         * to display because it informs the user that there actually is *some* data *hidden*.
         * We also know that if this parameter is not provided and data's item list is empty, no
         * hidden data exists.
         */
        fun bindCategory(data: MenuworksCategory?, originalItemCount: Int?, position: Int) {
            // The disclaimer row only needs its click handler, which forwards the tapped view to
            // the adapter's listener.
            if (viewIsNutritionalInfo) {
                v.setOnClickListener { onNutritionInfoClickListener(it) }
                return
            }

            // The name is trimmed and parsed as HTML; API 24 and newer use the compact mode, while
            // older versions use the single-argument overload.
            title.text =
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) Html.fromHtml(
                    data!!.name!!.trim(),
                    Html.FROM_HTML_MODE_COMPACT
                ) else Html.fromHtml(data!!.name!!.trim())

            // The note shows whenever items were removed. For example, an original count of 5 with
            // 3 items left passes 2 as the plural quantity; with 0 items left, the all-hidden
            // message is shown instead. When the counts match, the note is hidden so a recycled
            // holder does not keep an old message.
            if (originalItemCount == null || originalItemCount != data.items!!.size)
                msg.apply {
                    text = if (data.items!!.isEmpty())
                        v.context.getString(R.string.msg_all_menu_items_hidden)
                    else
                        v.context.resources.getQuantityString(
                            R.plurals.category_items_removed,
                            originalItemCount!! - data.items!!.size,
                            originalItemCount - data.items!!.size
                        )
                    visibility = View.VISIBLE
                }
            else
                msg.visibility = View.GONE

            // Only a category that had no items even before filtering loses its divider; an
            // original count of 0 yields GONE.
            divider.visibility =
                when {
                    originalItemCount == null -> View.VISIBLE // We should display a divider at the end if the originalItemCount parameter wasn't given
                    originalItemCount != 0 -> View.VISIBLE
                    else -> View.GONE
                }

            // Holders are recycled, so without this step the food rows of the previous category
            // would stay above the new ones.
            items.removeAllViews() // We remove all the views, because each time, we want it to appear from scratch, not appending each displayed item.
            // Each item gets its own freshly inflated food_item row; i is its index in the
            // filtered list.
            data.items!!.forEachIndexed { i, product ->

                val item = LayoutInflater.from(items.context)
                    .inflate(R.layout.food_item, items, false) as LinearLayout

                // Item names get the same trim and HTML handling as the category title. A null
                // portion becomes an empty serving-size text rather than failing.
                item.findViewById<TextView>(R.id.fi_name).text =
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) Html.fromHtml(
                        product.name!!.trim(),
                        Html.FROM_HTML_MODE_COMPACT
                    ) else Html.fromHtml(product.name!!.trim())

                item.findViewById<TextView>(R.id.fi_serving_size).text =
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) Html.fromHtml(
                        product.portion?.trim() ?: "",
                        Html.FROM_HTML_MODE_COMPACT
                    ) else Html.fromHtml(product.portion?.trim() ?: "")

                // Every icon starts hidden, and only the label checks below turn some back on.
                // Pork, sodium, beef and poultry are never made visible in this method, although
                // they still receive tooltips.
                item.findViewById<ImageView>(R.id.fi_ivVegetarian).visibility = View.GONE
                item.findViewById<ImageView>(R.id.fi_ivVegan).visibility = View.GONE
                item.findViewById<ImageView>(R.id.fi_ivBalancedU).visibility = View.GONE
                item.findViewById<ImageView>(R.id.fi_ivGluten).visibility = View.GONE
                item.findViewById<ImageView>(R.id.fi_ivPork).visibility = View.GONE
                item.findViewById<ImageView>(R.id.fi_ivSodium).visibility = View.GONE
                item.findViewById<ImageView>(R.id.fi_ivProtein).visibility = View.GONE
                item.findViewById<ImageView>(R.id.fi_ivBeef).visibility = View.GONE
                item.findViewById<ImageView>(R.id.fi_ivPoultry).visibility = View.GONE
                item.findViewById<ImageView>(R.id.fi_ivClimate).visibility = View.GONE

                // Set this to true if has Vegan tag
                var hasVeganLabel = product.getLabels()!!.filter { label -> label == "Vegan" }.size > 0

                // Labels are matched by exact string, and any label not listed is ignored.
                product.getLabels()!!.forEach { label ->
                    Log.d("LABEL: ", "" + label)
                    when (label) {
                        "Vegetarian" -> {
                            // Do not display the Vegetarian icon if the item also contains the Vegan tag
                            if (!hasVeganLabel) {
                                item.findViewById<ImageView>(R.id.fi_ivVegetarian).visibility =
                                    View.VISIBLE
                                // With howGoodIconsNew set, the layout's default drawable is
                                // replaced by the new icon set.
                                if (howGoodIconsNew) {
                                    item.findViewById<ImageView>(R.id.fi_ivVegetarian).setImageResource(
                                        R.drawable.icon_vegetarian_new
                                    )
                                }
                            }
                        }
                        "Vegan" -> {
                            item.findViewById<ImageView>(R.id.fi_ivVegan).visibility = View.VISIBLE
                            if (howGoodIconsNew) {
                                item.findViewById<ImageView>(R.id.fi_ivVegan).setImageResource(
                                    R.drawable.icon_vegan_new
                                )
                            }
                        }
                        "Avoiding Gluten" -> {
                            // The gluten icon appears only when the site has avoiding_gluten
                            // turned on, even if the item carries the label.
                            if (avoidingGluten ) {
                                item.findViewById<ImageView>(R.id.fi_ivGluten).visibility =
                                    View.VISIBLE
                                if (howGoodIconsNew) {
                                    item.findViewById<ImageView>(R.id.fi_ivGluten).setImageResource(
                                        R.drawable.icon_gluten_new
                                    )
                                }
                            }
                        }

                        "Balanced U" -> {
                            // Balanced U exists only in the older icon set; with howGoodIconsNew
                            // set, it stays hidden.
                            if (!howGoodIconsNew){
                                item.findViewById<ImageView>(R.id.fi_ivBalancedU).visibility = View.VISIBLE
                            }
                        }
                        "Good Source of Protein" -> {
                            item.findViewById<ImageView>(R.id.fi_ivProtein).visibility =
                                View.VISIBLE
                            if (howGoodIconsNew) {
                                item.findViewById<ImageView>(R.id.fi_ivProtein).setImageResource(
                                    R.drawable.icon_protein_new
                                )
                            }
                        }
                        "How Good Friendly" -> {
                            // The climate icon needs both site flags; either one alone keeps it
                            // hidden.
                            if (howGoodIcons && howGoodIconsNew) {
                                item.findViewById<ImageView>(R.id.fi_ivClimate).visibility =
                                    View.VISIBLE
                            }
                        }
                    }
                }

                // Tooltips are set on all ten icons whether or not they are visible, and their
                // texts come from the MenuLabels passed to the adapter.
                TooltipCompat.setTooltipText(
                    item.findViewById<ImageView>(R.id.fi_ivVegetarian),
                    location.menu_label_vegetarian
                )
                TooltipCompat.setTooltipText(
                    item.findViewById<ImageView>(R.id.fi_ivVegan),
                    location.menu_label_vegan
                )
                TooltipCompat.setTooltipText(
                    item.findViewById<ImageView>(R.id.fi_ivBalancedU),
                    location.menu_label_balanced
                )
                TooltipCompat.setTooltipText(
                    item.findViewById<ImageView>(R.id.fi_ivGluten),
                    location.menu_label_avoiding_gluten
                )
                TooltipCompat.setTooltipText(
                    item.findViewById<ImageView>(R.id.fi_ivPork),
                    location.menu_label_pork
                )
                TooltipCompat.setTooltipText(
                    item.findViewById<ImageView>(R.id.fi_ivSodium),
                    location.menu_label_sodium
                )
                TooltipCompat.setTooltipText(
                    item.findViewById<ImageView>(R.id.fi_ivProtein),
                    location.menu_label_protein
                )
                // The beef and poultry tooltips are fixed English strings, not texts from
                // MenuLabels.
                TooltipCompat.setTooltipText(
                    item.findViewById<ImageView>(R.id.fi_ivBeef),
                    "Contains beef."
                )
                TooltipCompat.setTooltipText(
                    item.findViewById<ImageView>(R.id.fi_ivPoultry),
                    "Contains turkey, chicken, or duck."
                )
                TooltipCompat.setTooltipText(
                    item.findViewById<ImageView>(R.id.fi_ivClimate),
                    location.menu_label_climate_friendly
                )

                // Category's position is the bound adapter position, item's position is the looped variable "i"
                item.findViewById<LinearLayout>(R.id.fi_item_container).setOnClickListener {
                    // position is the adapter position captured when the row was bound, and i
                    // indexes the filtered item list, not the original one.
                    onItemClickListener(
                        position,
                        i
                    )
                }

                // Rows are appended in list order, so the on-screen order follows data.items.
                items.addView(item)
            }
        }
    }
}
