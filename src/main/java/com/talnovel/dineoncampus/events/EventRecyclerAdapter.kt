/*
 * Shows a list of events as cards, each with a title, start and end times, a small calendar tile
 * of month and day, a details button and an optional add or remove calendar button. The adapter
 * inflates one row layout per holder and passes the shared click listeners and accent colour to
 * each new holder. On every bind it hands over one event pair and the current
 * enableCalendarFeatures value. Each row's views are tagged with the adapter position, so the
 * shared listeners can tell which event was clicked.
 */
package com.talnovel.dineoncampus.events

import android.content.res.ColorStateList
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.talnovel.dineoncampus.R
import com.talnovel.dineoncampus.models.ParedDownEvent
import com.talnovel.dineoncampus.util.extensions.getDateTimeInDisplayFormat
import com.talnovel.dineoncampus.util.extensions.getMonthAbbreviation

import java.util.Calendar
import java.util.Locale

/**
 * Each pair holds an event and a flag; when the flag is true the row offers "remove from
 * calendar", otherwise "add to calendar".
 */
class EventRecyclerAdapter(
        private val events: ArrayList<Pair<ParedDownEvent, Boolean>>,
        private val detailsButtonListener: View.OnClickListener? = null,
        private val calendarButtonListener: View.OnClickListener? = null,
        private val accentColor: Int? = null): RecyclerView.Adapter<EventRecyclerAdapter.EventHolder>() {

    /**
     * Read only when a row is bound, so rows already on screen keep their old calendar button
     * until they are rebound.
     */
    var enableCalendarFeatures: Boolean = false
    /**
     * Built once from accentColor and shared by every holder, so it is non-null exactly when
     * accentColor is.
     */
    private val mAccentColorStateList = accentColor?.let { ColorStateList.valueOf(it) }

    class EventHolder(private val v: View, private val detailsListener: View.OnClickListener?,
                      private val calendarListener: View.OnClickListener?, accentsColor: Int?,
                      accentsColorStateList: ColorStateList?): RecyclerView.ViewHolder(v) {
        private var dataHasBeenBound = false
        private val mNameView = v.findViewById<TextView>(R.id.item_title)
        private val mDatesView = v.findViewById<TextView>(R.id.item_dates)
        private val mDetailsButton = v.findViewById<TextView>(R.id.item_detailsButton)
        private val mCalendarButton = v.findViewById<TextView>(R.id.item_addToCalendarButton)
        private val mCalMonthAbbreviation = v.findViewById<TextView>(R.id.item_monthAbbreviation)
        private val mCalDayOfMonth = v.findViewById<TextView>(R.id.item_dayOfMonth)

        /**
         * Accent colours are applied once, when the holder is created, not on each bind; with no
         * accent colour the layout's own colours stay.
         */
        init {
            if (accentsColor is Int){
                mCalendarButton.setTextColor(accentsColor)
                mDetailsButton.setTextColor(accentsColor)
                if (accentsColorStateList is ColorStateList){
                    mCalMonthAbbreviation.backgroundTintList = accentsColorStateList
                    v.findViewById<View>(R.id.cal_backstop).backgroundTintList = accentsColorStateList
                    mCalDayOfMonth.setTextColor(accentsColor)
                }
            }
        }

        fun bindEvent(event: Pair<ParedDownEvent, Boolean>, position: Int, showCalendarAction: Boolean){
            mNameView.text = event.first.title
            mDatesView.text = "Starts: ${event.first.start.getDateTimeInDisplayFormat()}\n" +
                    "Ends: ${event.first.end.getDateTimeInDisplayFormat()}"
            // Locale.US keeps the upper-casing the same on every device, whatever its language.
            mCalMonthAbbreviation.text = event.first.start.getMonthAbbreviation().toUpperCase(Locale.US)
            // For a start date on the 5th of a month, the tile shows "5".
            mCalDayOfMonth.text = event.first.start.get(Calendar.DAY_OF_MONTH).toString()
            mCalendarButton.contentDescription = if(event.second) "Remove ${event.first.title} from Calendar" else "Add ${event.first.title} to Calendar"
            mDetailsButton.contentDescription = "${event.first.title} details"
            // The position is stored as the tag on the row and both buttons, because the same
            // listener objects serve every row.
            v.tag = position
            mDetailsButton.tag = position
            mCalendarButton.tag = position
            if (showCalendarAction) {
                mCalendarButton.visibility = View.VISIBLE
                mCalendarButton.setText(if (event.second) R.string.remove_from_cal else R.string.add_to_cal)
                mCalendarButton.requestLayout()
            } else mCalendarButton.visibility = View.GONE
            // Holders are recycled, and the listeners never change for a holder, so they are
            // attached only on its first bind.
            if (!dataHasBeenBound){
                v.setOnClickListener(detailsListener)
                mDetailsButton.setOnClickListener(detailsListener)
                mCalendarButton.setOnClickListener(calendarListener)
                dataHasBeenBound = true
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): EventHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.eventlist_item_row, parent, false)
        return EventHolder(view, detailsButtonListener, calendarButtonListener, accentColor, mAccentColorStateList)
    }

    override fun onBindViewHolder(holder: EventHolder, position: Int) = holder.bindEvent(events[position], position, enableCalendarFeatures)

    override fun getItemCount() = events.size
}
