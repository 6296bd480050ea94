/*
 * Feeds a RecyclerView with one row per menu category, plus a final row for the nutrition
 * disclaimer link. getItemCount adds one for that row, and getItemViewType marks its position as
 * type 2. onCreateViewHolder inflates the matching layout and flags the holder, and
 * onBindViewHolder passes null data for the last row. Each category row inflates one view per menu
 * item and reports taps as (category position, item index).
 */
package com.talnovel.dineoncampus.menu

import android.os.Build
import android.os.Build.VERSION.SDK_INT
import android.text.Html
import android.text.Html.fromHtml
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.talnovel.dineoncampus.R
import com.talnovel.dineoncampus.models.MenuworksCategory

class ConceptMenuCategoryRecyclerAdapter(private val mMenuCategories: List<MenuworksCategory>,
                                         private val mOnFoodItemClickListener: ((Int, Int) -> Unit) = { _, _ -> },
                                         private val mNutritionDisclaimerClickListener: ((View) -> Unit))
    : RecyclerView.Adapter<ConceptMenuCategoryRecyclerAdapter.CategoryHolder>() {

    // Example: with 3 categories, positions 0–2 give type 1 and position 3, the extra row, gives
    // type 2.
    override fun getItemViewType(position: Int): Int {
        return when(position) {
            mMenuCategories.size -> 2
            else -> 1
        }
    }

    override fun getItemCount(): Int {
        return mMenuCategories.size + 1     // add one for nutritional info disclaimer link
    }

    override fun onBindViewHolder(holder: CategoryHolder, position: Int) {
        if(position == mMenuCategories.size) holder.bindCategory(null, position)
        else holder.bindCategory(mMenuCategories[position], position)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CategoryHolder {
        val view = LayoutInflater.from(parent.context)
                .inflate(if(viewType == 1) R.layout.food_item_category else R.layout.nutrition_disclaimer_link, parent, false)
        // Any view type other than 1 sets viewIsNutritionalInfo, so the holder treats that row as
        // the disclaimer link.
        return CategoryHolder(view, mOnFoodItemClickListener, mNutritionDisclaimerClickListener, viewType != 1)
    }

    class CategoryHolder(private val v: View, private val onItemClickListener: (Int, Int) -> Unit = { _, _ -> }, private val onNutritionInfoClickListener: ((View) -> Unit) = { Unit }, private val viewIsNutritionalInfo: Boolean = false)
        : RecyclerView.ViewHolder(v) {

        /**
         * Views to be bound.
         */
        private val title: TextView? = v.findViewById(R.id.fic_title)
        // These are nullable because findViewById returns null when the inflated layout lacks the
        // id; category binding asserts them with !!.
        private val items: LinearLayout? = v.findViewById(R.id.fic_items)
        private val divider: View? = v.findViewById(R.id.fic_divider)

        /**
         * Binds a [MenuworksCategory] to this ViewHolder.
         * @param data: The data to bind.
         */
        fun bindCategory(data: MenuworksCategory?, position: Int) {
            // bind nutritional info link if viewIsNutritionalInfo flag set
            if(viewIsNutritionalInfo) {
                v.setOnClickListener { onNutritionInfoClickListener(it) }
                // Returning here means the null data passed for the disclaimer row is never read.
                return
            }

            // set category title
            title!!.text = if(SDK_INT >= Build.VERSION_CODES.N) fromHtml(data!!.name!!.trim(), Html.FROM_HTML_MODE_COMPACT)
                else fromHtml(data!!.name!!.trim())

            // add all menu items
            items!!.removeAllViews()
            // A category with no items hides its divider; a null items list throws here.
            divider!!.visibility = if(data!!.items!!.isEmpty()) View.GONE else View.VISIBLE
            // Because removeAllViews ran first, a recycled holder never keeps item views from an
            // earlier category.
            for(i in data.items!!.indices) {
                val item = data.items!![i]
                val itemView = LayoutInflater.from(items.context).inflate(R.layout.food_item, items, false) as LinearLayout
                // The two-argument fromHtml exists only from API 24, so older devices use the
                // one-argument form. A missing portion shows as empty text, but a null name
                // throws.
                if(SDK_INT >= Build.VERSION_CODES.N) {
                    itemView.findViewById<TextView>(R.id.fi_name).text = fromHtml(item.name!!.trim(), Html.FROM_HTML_MODE_COMPACT)
                    itemView.findViewById<TextView>(R.id.fi_serving_size).text = fromHtml(item.portion?.trim() ?: "", Html.FROM_HTML_MODE_COMPACT)
                } else {
                    itemView.findViewById<TextView>(R.id.fi_name).text = fromHtml(item.name!!.trim())
                    itemView.findViewById<TextView>(R.id.fi_serving_size).text = fromHtml(item.portion?.trim() ?: "")
                }

                // The position and index are captured at bind time and passed as they are to the
                // item click callback.
                itemView.findViewById<LinearLayout>(R.id.fi_item_container).setOnClickListener { onItemClickListener(position, i) }
                items.addView(itemView)
            }
        }

    }
}
