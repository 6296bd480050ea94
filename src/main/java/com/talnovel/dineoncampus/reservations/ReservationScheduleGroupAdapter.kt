/*
 * Shows meal-period groups, one row per TimeGroups, with a name and "start - end" hours, and dims
 * a group whose end hour has already passed today. Each holder works out eligibility in
 * bindLocation and installs a touch listener. On ACTION_DOWN that listener attaches the shared
 * click listener only for eligible groups, so the click from the same gesture reaches it.
 */
package com.talnovel.dineoncampus.reservations

import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.talnovel.dineoncampus.R
import com.talnovel.dineoncampus.models.TimeGroups
import java.util.Calendar
import java.util.Date

class ReservationScheduleGroupAdapter(private val groups: List<TimeGroups>, private val onClickListener: View.OnClickListener? = null,private val isSameDay:Boolean?) : RecyclerView.Adapter<ReservationScheduleGroupAdapter.ReservationScheduleGroupHolder>() {
    var mGroups: List<TimeGroups> = groups

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ReservationScheduleGroupHolder {
        val inflatedView: View = LayoutInflater.from(parent.context)
                .inflate(R.layout.reservation_schedule_group_item, parent, false)
        return ReservationScheduleGroupHolder(inflatedView, onClickListener, isSameDay)
    }

    override fun getItemCount(): Int = groups.size

    //Called by RecyclerView to display the data at the specified position. This method should update the contents of the itemView to reflect the item at the given position.
    override fun onBindViewHolder(holder: ReservationScheduleGroupHolder, position: Int) {
        val item = groups[position]
        holder.bindLocation(item, position)
    }

    class ReservationScheduleGroupHolder(v: View, private val clickListener: View.OnClickListener?,private val isSameDay:Boolean?) : RecyclerView.ViewHolder(v) {
        private var view: View = v
        fun bindLocation(group: TimeGroups, index: Int) {
            var eligibleAtTime = true
            view.findViewById<TextView>(R.id.reservation_group_name_label).text = group.name
            view.findViewById<TextView>(R.id.reservation_group_hours_label).text = String.format("%s - %s", group.start, group.end)
            view.tag = adapterPosition
            val dateNowTime = Date()
            val calendar = Calendar.getInstance()
            calendar.time = dateNowTime
            // Takes the text before the first colon as the hour and adds 12 for "p" times other
            // than 12, so "8:30pm" gives 20 and "12:00pm" stays 12. Minutes are not used.
            val endHour = group.end.split(":").first().toInt()
            // convert the end hour to 24-hour time; 12 pm stays 12
            val hourAgainstMealTime = endHour + if(group.end.contains("p") && endHour != 12) 12 else 0
            // Whole hours are compared, and only when isSameDay is true. At 20:45 an 8:30pm end
            // gives 20 > 20, which is false, so the group stays bookable until 21:00.
            if(calendar.get(Calendar.HOUR_OF_DAY) > hourAgainstMealTime && isSameDay == true){
                view.alpha = 0.3f
                eligibleAtTime = false
            }
            else {
                view.alpha = 1.0f
                eligibleAtTime = true
            }

            // Removes any listener left from an earlier binding of this recycled view; an
            // ineligible group gets none, so tapping it does nothing.
            view.setOnClickListener(null)
            view.setOnTouchListener(object : View.OnTouchListener {
                override fun onTouch(v: View?, event: MotionEvent?): Boolean {
                    if (event?.action == MotionEvent.ACTION_DOWN) {
                        if(eligibleAtTime){
                            v!!.setOnClickListener(clickListener)
                        }
                    }
                    // Forwarding to onTouchEvent lets the listener attached on ACTION_DOWN fire
                    // when the tap completes.
                    return v?.onTouchEvent(event) ?: true
                }
            })
        }
    }
}
