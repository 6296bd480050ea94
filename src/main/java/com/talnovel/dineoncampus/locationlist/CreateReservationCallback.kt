/*
 * Handles the outcome of a reservation-creation promise for the location list screen. A failed
 * promise and a server "error" status each show an alert, while a "success" status refreshes the
 * user's reservations and builds a confirmation dialog from the reservation_details layout. All
 * dialog work runs in blocks posted to the fragment's handler. Apart from the guest count and
 * minute passed in, the dialog reads the fragment's selected location, date, hour and site colors
 * when the result arrives, not when the request was made.
 */
package com.talnovel.dineoncampus.locationlist

import android.content.res.ColorStateList
import android.graphics.drawable.GradientDrawable
import android.view.View
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.constraintlayout.widget.ConstraintLayout
import com.talnovel.dineoncampus.R
import com.talnovel.dineoncampus.models.CreateReservationResponse
import com.talnovel.dineoncampus.util.extensions.getLocalizedMonthName
import com.talnovel.dineoncampus.util.extensions.getWeekdayName
import com.talnovel.dineoncampus.util.storage.getUserOrNull
import com.shopify.promises.Promise
import java.util.Calendar

/**
 * Holds only the guest count and the minute string captured when the request was made; everything
 * else comes from the fragment at callback time.
 */
internal class CreateReservationCallback(
        private val fragment: LocationListFragment,
        private val friendCount: Int,
        private val min: String
) : (Promise.Result<CreateReservationResponse, Throwable>) -> Unit {
    /**
     * Any result that is not Success takes the generic error branch; a Success is then split on
     * its status string, and a status other than "success" or "error" only clears the loading
     * state.
     */
    override operator fun invoke (result: Promise.Result<CreateReservationResponse, Throwable>) {
        // On failure during reservation creation.
        if (result !is Promise.Result.Success) {
            // The reservation prompt is dismissed and loading cleared inside the posted block, so
            // they happen on the handler's thread together with the alert.
            fragment.mHandler.post {
                fragment.reservationDialog.dismiss()
                fragment.showLoading(false, false)

                // activity!! throws if the fragment has no activity by the time the posted block
                // runs.
                val alertBuilder = AlertDialog.Builder(fragment.activity!!)
                alertBuilder.setTitle("")
                alertBuilder.setMessage(R.string.reservationCreationError)
                alertBuilder.setCancelable(true)
                alertBuilder.create().show()
            }
        } else {
            // Loading is cleared with true before the status check, so it is hidden for every
            // Success whatever its status.
            fragment.showLoading(false, true)
            if (result.value.status == "success") {
                // Refresh the user's reservations.
                fragment.fetchUserReservations()
                // Run the modify the UI runnables on the main UI thread.
                fragment.mHandler.post {
                    // Close dialog that prompts user to create reservation.
                    fragment.reservationDialog.dismiss()

                    // Create and launch custom 'confirmation dialog' (really alert dialog)
                    // template.
                    val reservationDetails = fragment.layoutInflater.inflate(R.layout.reservation_details, null)
                    // The alert is created before its view is set; setView at the end attaches the
                    // inflated layout, and the close button below dismisses this same instance.
                    val alertBuilder = AlertDialog.Builder(fragment.activity!!)
                    val alert = alertBuilder.create()
                    val userStorage = getUserOrNull(fragment.context!!.applicationContext)
                    /* Start managing contents of custom reservation dialog */
                    // Set theme-accurate colors of icon wrapper.
                    reservationDetails.findViewById<ConstraintLayout>(R.id.reservation_detail_icon_wrapper)
                            .background.apply {
                                // The cast smart-casts the background so setStroke is reachable,
                                // and throws if the wrapper's background is not a
                                // GradientDrawable.
                                this as GradientDrawable
                                // GradientDrawable.setStroke takes its width in pixels, so the
                                // border is 5 px on any screen density.
                                setStroke(5, fragment.mSite.brandColorOrBlack)
                            }
                    // Set theme-accurate colors of icon.
                    reservationDetails.findViewById<ImageView>(R.id.reservation_detail_icon).apply {
                        imageTintList = ColorStateList.valueOf(fragment.mSite.brandColorOrBlack)
                    }
                    // Throws if getUserOrNull found no stored user, so a signed-in user is a
                    // precondition for the confirmation dialog.
                    val user = userStorage!!.user
                    // Set name label.
                    reservationDetails.findViewById<TextView>(R.id.reservation_detail_name_label).text =
                            user.first_name
                    // Set student ID label.
                    if (user.student_id == null || user.student_id == "") {
                        // A null or empty student ID hides the label entirely instead of showing
                        // an empty value.
                        reservationDetails.findViewById<TextView>(R.id.reservation_detail_id_label).visibility = View.GONE
                    } else {
                        reservationDetails.findViewById<TextView>(R.id.reservation_detail_id_label).apply {
                            visibility = View.VISIBLE
                            // For example, a student_id of "A123" shows "Student Id: A123".
                            text = String.format("Student Id: %s", user.student_id)
                        }
                    }
                    // Set friend count label.
                    if (friendCount > 0) {
                        // For example, a friendCount of 2 shows "+ 2 Guests"; zero or a negative
                        // count hides the label.
                        reservationDetails.findViewById<TextView>(R.id.reservation_detail_friends_label).apply {
                            visibility = View.VISIBLE
                            text = String.format("+ %s Guests", friendCount)
                        }
                    } else {
                        reservationDetails.findViewById<TextView>(R.id.reservation_detail_friends_label).visibility = View.GONE
                    }
                    // Set location name label.
                    reservationDetails.findViewById<TextView>(R.id.reservation_detail_location_name_label).apply {
                        // selectedLocation must already be set, or the !! throws.
                        text = fragment.selectedLocation!!.name
                    }
                    // Convert the selected hour to twelve-hour format.
                    val hourString = fragment.convertToTwelveHour(fragment.selectedHour)
                    // Set date label.
                    reservationDetails.findViewById<TextView>(R.id.reservation_detail_date_label).apply {
                        // The day and year are read through Kotlin's index operator, which calls
                        // Calendar.get.
                        text = String.format(
                                "%s, %s %s, %s",
                                fragment.selectedDate.getWeekdayName(),
                                fragment.selectedDate.getLocalizedMonthName(),
                                fragment.selectedDate[Calendar.DAY_OF_MONTH],
                                fragment.selectedDate[Calendar.YEAR]
                        )
                    }
                    // Set time label.
                    reservationDetails.findViewById<TextView>(R.id.reservation_detail_time_label).apply {
                        // The minute is zero-padded when below 10, and the suffix is "a" for hours
                        // 0 to 11 and "p" from 12 on; with selectedHour 14 and min "5" the text is
                        // the converted hour followed by ":05p reservation".
                        text = String.format(
                                "%s:%s%s reservation",
                                hourString.toString(),
                                if (min.toInt() < 10) String.format("0%s", min) else min,
                                if (fragment.selectedHour < 12) "a" else "p"
                        )
                    }
                    // Set up close icon button for custom dialog.
                    reservationDetails.findViewById<ImageButton>(R.id.reservation_detail_close_button).apply {
                        // The close button is the only dismiss control added here; the builder
                        // sets no buttons.
                        setOnClickListener { alert.dismiss() }
                    }
                    /* End managing contents of custom reservation dialog */

                    // Display custom reservation dialog that was just created.
                    alert.apply {
                        setView(reservationDetails)
                        // show() comes after setView so the dialog opens with the filled-in
                        // layout.
                        show()
                    }
                }
            } else if (result.value.status == "error") {
                // Unlike the failure branch, this one does not dismiss the reservation prompt, so
                // it stays open beneath the alert.
                fragment.mHandler.post {
                    // Show the server's error message.
                    val newDialogBuilder = AlertDialog.Builder(fragment.activity!!)
                    newDialogBuilder.setTitle("We're sorry ...")
                    // The message is the server's msg taken as is.
                    newDialogBuilder.setMessage(result.value.msg)
                    newDialogBuilder.setCancelable(true)
                    newDialogBuilder.create().show()
                }
            }
        }
    }
}
