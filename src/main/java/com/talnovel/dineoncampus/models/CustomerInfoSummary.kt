/*
 * Fills a customer summary row in an Epoxy list from one OutCustomer. bind always writes the
 * customer's own name, email, phone and address, then branches on is_parent. A parent row shows
 * the parent label and the student section with the student's details. A student row hides both,
 * bolds the name and shows an optional student id. Because Epoxy reuses holders across rows, each
 * branch sets visibility and typeface explicitly.
 */
package com.talnovel.dineoncampus.models

import android.graphics.Typeface
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.airbnb.epoxy.EpoxyAttribute
import com.airbnb.epoxy.EpoxyModelClass
import com.airbnb.epoxy.EpoxyModelWithHolder
import com.talnovel.dineoncampus.util.BaseEpoxyHolder

@EpoxyModelClass
abstract class CustomerInfoSummary : EpoxyModelWithHolder<CustomerInfoSummary.Holder>() {
    /**
     * Must be assigned before bind runs, because reading an unset lateinit throws.
     */
    @EpoxyAttribute
    lateinit var customer: OutCustomer

    override fun bind(holder: Holder) {
        holder.userName.text = "${customer.userFirstName} ${customer.userLastName}"
        holder.userEmailAddress.text = customer.userEmail
        // Falls back to the raw userPhone whenever getFormattedPhone returns null.
        holder.userPhoneNumber.text = OutCustomer.getFormattedPhone(customer.userPhone) ?: customer.userPhone
        holder.userStreetAddress.text = customer.userAddress
        // Joined as "city, state zip"; for example, city C, state S and zip Z show "C, S Z".
        holder.userCityStateAndZip.text = "${customer.userCity}, ${customer.userState} ${customer.userZip}"

        // Comparing with true sends both false and null to the student branch.
        if (customer.is_parent == true) {
            // building for a parent, also shows the student's info
            holder.parentLabel.visibility = View.VISIBLE

            holder.userName.setTypeface(null, Typeface.NORMAL)
            // Hidden here because a recycled holder may still show the id from an earlier student
            // row.
            holder.userStudentId.visibility = View.GONE

            holder.studentLabel.visibility = View.VISIBLE
            holder.studentInfo.visibility = View.VISIBLE

            holder.studentName.text = "${customer.student_first_name} ${customer.student_last_name}"

            if (customer.userStudentID == null) {
                holder.studentStudentId.visibility = View.GONE
            } else {
                holder.studentStudentId.text = customer.userStudentID
                holder.studentStudentId.visibility = View.VISIBLE
            }

            // A parent row without student_phone leaves the phone line blank.
            holder.studentPhoneNumber.text = customer.student_phone?.let { OutCustomer.getFormattedPhone(it) } ?: customer.student_phone
            holder.studentEmailAddress.text = customer.student_email

            holder.studentStreetAddress.text = customer.student_address
            holder.studentCityStateAndZip.text = "${customer.student_city}, ${customer.student_state} ${customer.student_zip_code}"
        } else {
            // building for a student
            holder.parentLabel.visibility = View.GONE
            holder.userName.setTypeface(null, Typeface.BOLD)

            // A null id hides the line instead of leaving text from a previous binding visible.
            if (customer.userStudentID == null) {
                holder.userStudentId.visibility = View.GONE
            } else {
                holder.userStudentId.text = customer.userStudentID!!
                holder.userStudentId.visibility = View.VISIBLE
            }

            holder.studentLabel.visibility = View.GONE
            holder.studentInfo.visibility = View.GONE
        }
    }

    /**
     * Its lateinit fields are filled by the constructor of CustomerInfoSummary$Holder_ViewBinding
     * and reset by that class's unbind.
     */
    class Holder : BaseEpoxyHolder() {
        lateinit var parentLabel: TextView

        lateinit var userName: TextView
        lateinit var userStudentId: TextView
        lateinit var userEmailAddress: TextView
        lateinit var userPhoneNumber: TextView
        lateinit var userStreetAddress: TextView
        lateinit var userCityStateAndZip: TextView

        lateinit var studentLabel: TextView

        lateinit var studentInfo: LinearLayout

        lateinit var studentName: TextView
        lateinit var studentStudentId: TextView
        lateinit var studentEmailAddress: TextView
        lateinit var studentPhoneNumber: TextView
        lateinit var studentStreetAddress: TextView
        lateinit var studentCityStateAndZip: TextView
    }
}
