/*
 * Shows a list of staff members, one row per entry, with each row showing a name, a job title, a
 * portrait and email and call buttons. The adapter inflates the row layout and hands it to a
 * holder, and the holder fills the row from the staff member at that position. One click listener
 * is shared by the row itself and its four buttons. The row's tag holds the bound position, so
 * that shared listener can read which entry was tapped.
 */
package com.talnovel.dineoncampus.staff

import android.content.res.ColorStateList
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton

import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView

import com.makeramen.roundedimageview.RoundedImageView
import com.talnovel.dineoncampus.R
import com.talnovel.dineoncampus.models.StaffMember
import com.squareup.picasso.Picasso

/**
 * The list and the listener belong to the caller and are used as given. The item count follows the
 * current size of the list.
 */
class StaffRecyclerAdapter(
        private val staff: ArrayList<StaffMember>,
        private val mOnClickListener: View.OnClickListener,
        private val mPrimaryColor: ColorStateList) :
        androidx.recyclerview.widget.RecyclerView.Adapter<StaffRecyclerAdapter.StaffHolder>() {

    override fun getItemCount() = staff.size

    override fun onBindViewHolder(holder: StaffHolder, position: Int) {
        val itemStaffMember = staff[position]
        holder.bindStaff(itemStaffMember, position, mPrimaryColor)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): StaffHolder {
        val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.stafflist_item_row, parent, false)
        return StaffHolder(view, mOnClickListener)
    }

    /**
     * Listeners are attached once, when the holder is created. Holders are reused for other
     * positions, so bindStaff only updates the content and the tag.
     */
    class StaffHolder(private val v: View, mOnClickListener: View.OnClickListener):
            androidx.recyclerview.widget.RecyclerView.ViewHolder(v) {

        init {
            v.setOnClickListener(mOnClickListener)
            v.findViewById<ImageButton>(R.id.emailButton).setOnClickListener(mOnClickListener)
            v.findViewById<ImageButton>(R.id.dialButton).setOnClickListener(mOnClickListener)
            v.findViewById<ImageButton>(R.id.emailIcon).setOnClickListener(mOnClickListener)
            v.findViewById<ImageButton>(R.id.dialIcon).setOnClickListener(mOnClickListener)
        }

        fun bindStaff(staff: StaffMember, index: Int, color: ColorStateList) {
            // The tag is rewritten on every bind. A recycled row would otherwise keep the position
            // of the entry it showed before.
            v.tag = index
            val nameTV: AppCompatTextView = v.findViewById(R.id.item_name)
            nameTV.text = staff.truncatedFullName()

            val jobTV: AppCompatTextView = v.findViewById(R.id.item_job)
            jobTV.text = staff.title

            val portrait: RoundedImageView = v.findViewById(R.id.item_portrait)
            // The placeholder and error images are the same drawable, so a portrait that is still
            // loading and one that fails to load look the same.
            Picasso.get()
                    .load(staff.portraitFileURL(v.context.getString(R.string.STAFF_FILES)))
                    .placeholder(R.drawable.no_staff_image)
                    .error(R.drawable.no_staff_image)
                    .into(portrait)

            val emailIconButton: ImageButton = v.findViewById(R.id.emailIcon)
            val dialIconButton: ImageButton = v.findViewById(R.id.dialIcon)

            // Set accent color.
            emailIconButton.backgroundTintList = color
            dialIconButton.backgroundTintList = color

            // Set for accessibility.
            val emailButton: ImageButton = v.findViewById(R.id.emailButton)
            // Screen readers get the full name, while the visible label uses the truncated name.
            emailButton.contentDescription = "Email ${staff.fullName()}"
            emailIconButton.contentDescription = "Email ${staff.fullName()}"

            val dialButton: ImageButton = v.findViewById(R.id.dialButton)
            dialButton.contentDescription = "Call ${staff.fullName()}"
            dialIconButton.contentDescription = "Call ${staff.fullName()}"
        }
    }
}
