/*
 * Shows reservation time slots, one row per Slot, with a 12-hour time label and an available
 * count, and dims the rows that cannot be booked. Each row goes to ReservationHolder.bindLocation.
 * It decides eligibility from the current time, isSameDay and the slot's counts, then installs a
 * touch listener. On ACTION_DOWN that listener attaches the shared click listener only when the
 * slot is bookable, so the click that follows in the same gesture reaches it; otherwise it may
 * show a limit dialog.
 */
package com.talnovel.dineoncampus.reservations

import android.util.Log
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import com.talnovel.dineoncampus.R
import com.talnovel.dineoncampus.models.Slot
import java.util.Calendar

class ReservationRecyclerAdapter(private val slots: ArrayList<Slot>,private val onClickListener: View.OnClickListener? = null,private val isSameDay:Boolean?) : RecyclerView.Adapter<ReservationRecyclerAdapter.ReservationHolder>() {
    /**
     * mSlots starts as the same ArrayList object as slots, so contents replaced through
     * resetCounts are what onBindViewHolder reads from slots.
     */
    var mSlots: ArrayList<Slot> = slots
    //inflates the reservation_picker_item layout from xml when needed
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ReservationHolder {
        val inflatedView = LayoutInflater.from(parent.context).inflate(R.layout.reservation_picker_item, parent, false)
        return ReservationHolder(inflatedView,onClickListener,isSameDay)
    }

    //Size of the RecyclerView
    override fun getItemCount(): Int = mSlots.size

    //Called by RecyclerView to display the data at the specified position. This method should update the contents of the itemView to reflect the item at the given position.
    override fun onBindViewHolder(holder: ReservationHolder, position: Int) {
        val item = slots[position]
        holder.bindLocation(item, position)
    }

    //Reset the data of the RecyclerView
    fun resetCounts(slots: List<Slot>) {
        Log.d("Refreshing ", "now ")
        // The list object is refilled rather than swapped, and notifyDataSetChanged rebinds every
        // row because no per-item change is reported.
        mSlots.clear()
        mSlots.addAll(slots)
        notifyDataSetChanged()
    }

    //Holds the TextViews and other View elements of the reservation_picker_item XML layout to be set/modified
    class ReservationHolder(v: View,private val clickListener: View.OnClickListener?,private val isSameDay: Boolean?) : RecyclerView.ViewHolder(v) {
        private var view: View = v

        //Update the TextViews to reflect the Slot values
        fun bindLocation(slot: Slot, index: Int) {
            val hour = slot.hour
            val convertedHour = convertToTwelveHour(hour)
            // Pads single-digit minutes, so 13:05 is shown as "1:05p".
            val minute = if (slot.minutes < 10) "0" + slot.minutes.toString() else slot.minutes.toString()
            val abbr = if (slot.hour >= 12) "p" else "a"
            var eligibleAtTime: Boolean
            view.tag = slot.minutes
            view.findViewById<TextView>(R.id.reservationadapter_timeLabel).text = "${convertedHour}:${minute}${abbr}"
            val slotCount = if (slot.count < 0) 0 else slot.count
            view.findViewById<TextView>(R.id.reservationadapter_availableLabel).text = slotCount.toString()
            val rightNow = Calendar.getInstance()
            // slotTime keeps today's date and the current seconds and replaces only the hour and
            // minute. A past time blocks the slot only when isSameDay is true; null or false skip
            // this check.
            val slotTime = Calendar.getInstance()
            slotTime.set(Calendar.HOUR_OF_DAY,slot.hour)
            slotTime.set(Calendar.MINUTE,slot.minutes)
            if (rightNow > slotTime && isSameDay == true){
                eligibleAtTime = false
                view.alpha = 0.3f
            }
            else if (slot.beforeOpen || ((slot.count - slot.taken) <= 0)) {
                eligibleAtTime = false
                view.alpha = 0.3f
            }
            else {
                eligibleAtTime = true
                view.alpha = 1f
            }
            // Clears any listener left from an earlier slot on this recycled view, so a tap does
            // nothing unless the touch check below attaches one again.
            view.setOnClickListener(null)
            view.setOnTouchListener(object : View.OnTouchListener {
                override fun onTouch(v: View?, event: MotionEvent?): Boolean {
                    if (event?.action == MotionEvent.ACTION_DOWN) {
                        // A location_max_by_user of -1 skips the per-user limit. Otherwise the
                        // user must hold fewer than the limit, e.g. 1 taken against a limit of 2
                        // passes.
                        if ((slot.beforeOpen == false) && (slot.count > 0) && ((slot.taken_by_user < slot.location_max_by_user) || (slot.location_max_by_user == -1)) && eligibleAtTime){
                            v!!.setOnClickListener(clickListener)
                        }
                        else if (eligibleAtTime){
                            val alertBuilder = AlertDialog.Builder(v!!.context)
                            alertBuilder.setTitle("You've already reserved for this time.")
                            var s = ""
                            if (slot.location_max_by_user == 1)
                                s = ""
                            else s = "s"
                            alertBuilder.setMessage(String.format("There is a limit of %s reservation%s.",slot.location_max_by_user,s))
                            alertBuilder.setPositiveButton("Ok"){dialog,_-> dialog.dismiss()}
                            alertBuilder.show()
                        }
                    }
                    // Forwarding to onTouchEvent keeps normal press handling, so a listener
                    // attached on ACTION_DOWN fires when the finger lifts.
                    return v?.onTouchEvent(event) ?: true
                }
            })
        }

        /**
         * Values above 12 drop by 12 (13 becomes 1, 23 becomes 11); 1 through 12 stay unchanged.
         */
        private fun convertToTwelveHour(originalHour: Int): Int {
            var convertedHour: Int = originalHour
            when {
                originalHour == 12 -> convertedHour = originalHour
                originalHour > 12 -> convertedHour = originalHour - 12
            }
            return convertedHour
        }
    }
}
