/*
 * Lists reservations, each paired with a flag that picks remove-from-calendar or add-to-calendar
 * wording. The adapter builds one accent ColorStateList from the optional primary color and passes
 * it, with the three optional listeners, to each holder it creates. Each holder tints its views
 * once, when it is constructed. Each bind formats location, date, time, guests and notes, and
 * stamps the position into the tags of the row and both buttons. It shows the calendar button only
 * while the adapter's calendar flag is on. Listeners are attached on a holder's first bind only,
 * so the tags are what differ from row to row.
 */
package com.talnovel.dineoncampus.reservations

import android.content.res.ColorStateList
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.talnovel.dineoncampus.R
import com.talnovel.dineoncampus.models.Reservation
import com.talnovel.dineoncampus.util.extensions.asScheduleCalendar
import com.talnovel.dineoncampus.util.extensions.getLocalizedMonthName
import com.talnovel.dineoncampus.util.extensions.getMonthAbbreviation
import com.talnovel.dineoncampus.util.extensions.getWeekdayName

import java.util.Calendar
import java.util.Locale
import java.util.TimeZone

class MyReservationsRecyclerAdapter constructor(
        private val data: ArrayList<Pair<Reservation, Boolean>>,
        private val onCancelClicked: View.OnClickListener? = null,
        private val onMyReservationClicked: View.OnClickListener? = null,
        private val onShowDetailsClicked: View.OnClickListener? = null,
        private val primaryColor: Int? = null) : RecyclerView.Adapter<MyReservationsRecyclerAdapter.MyReservationsHolder>() {

    /**
     * Read on every bind rather than pushed to holders. The setter triggers no rebind, so rows
     * already on screen keep their calendar button state until they are bound again.
     */
    private var enableCalendarFeatures = false
    /**
     * Built once per adapter and shared by all holders. It is null when no primary color is given,
     * which also leaves the holders untinted.
     */
    private val mAccentColorStateList = if (primaryColor != null) {
        ColorStateList.valueOf(primaryColor)
    } else null

    fun getEnableCalendarFeatures(): Boolean { return this.enableCalendarFeatures }

    fun setEnableCalendarFeatures(isEnabled: Boolean) { this.enableCalendarFeatures = isEnabled }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyReservationsHolder {
        val v = LayoutInflater.from(parent.context).inflate(R.layout.my_reservations_list_item, parent, false)

        return MyReservationsHolder(v, onCancelClicked, onMyReservationClicked, onShowDetailsClicked, primaryColor, mAccentColorStateList)
    }

    override fun onBindViewHolder(holder: MyReservationsHolder, position: Int) {
        val o = data[position]
        holder.bindEvent(o, position, enableCalendarFeatures)
    }

    override fun getItemCount(): Int { return data.size }

    class MyReservationsHolder constructor(
            private val v: View,
            private val cancelListener: View.OnClickListener?,
            private val calendarListener: View.OnClickListener?,
            private val viewListener: View.OnClickListener?,
            accentsColor: Int?,
            accentsColorStateList: ColorStateList?) : RecyclerView.ViewHolder(v) {

        private var dataHasBeenBound = false

        private val mNameView: TextView = v.findViewById(R.id.my_reservation_item_title)
        private val mDatesView: TextView = v.findViewById(R.id.my_reservation_item_dates)
        private val mGuestsView: TextView = v.findViewById(R.id.my_reservation_item_guests)
        private val mNotesView: TextView = v.findViewById(R.id.my_reservation_item_notes)
        private val mCancelButton: TextView = v.findViewById(R.id.my_reservation_item_detailsButton)
        private val mCalendarButton: TextView = v.findViewById(R.id.my_reservation_item_addToCalendarButton)
        private val mCalMonthAbbreviation: TextView = v.findViewById(R.id.my_reservation_item_monthAbbreviation)
        private val mCalDayOfMonth: TextView = v.findViewById(R.id.my_reservation_item_dayOfMonth)

        init {
            // These colors are the same for every row, so they are set once when the holder is
            // created rather than on each bind. The month badge and its backstop are tinted only
            // when a state list is supplied, and this adapter supplies one exactly when it
            // supplies the color.
            if (accentsColor != null) {
                // Dynamic UI Components / Configuration //
                mCalendarButton.setTextColor(accentsColor)
                mCancelButton.setTextColor(accentsColor)
                if(accentsColorStateList != null) {
                    mCalMonthAbbreviation.backgroundTintList = accentsColorStateList
                    val calBackstop = v.findViewById<View>(R.id.my_reservation_cal_backstop)
                    calBackstop.backgroundTintList = accentsColorStateList
                    mCalDayOfMonth.setTextColor(accentsColor)
                }
            }
        }

        fun bindEvent(res: Pair<Reservation, Boolean>, position: Int, showCalendarAction: Boolean) {
            // Reservation title
            mNameView.text = res.first.location_name

            // Hour info
            val displayHour = convertToTwelveHour(Integer.parseInt(res.first.hour))

            // Calendar property decoration
            val calendar = res.first.date.asScheduleCalendar(TimeZone.getDefault())

            // Date info
            mDatesView.text = String.format("%s, %s %s at %s:%s%s",
                    calendar.getWeekdayName(),
                    calendar.getLocalizedMonthName(),
                    calendar[Calendar.DAY_OF_MONTH],
                    "$displayHour",
                    if(Integer.parseInt(res.first.minute) < 10) String.format("0%s", res.first.minute)
                    else res.first.minute,
                    if(Integer.parseInt(res.first.hour) < 12) "a" else  "p")

            // Notes info
            if(res.first.location_reservation_notes != ""){
                mNotesView.visibility = View.VISIBLE
                mNotesView.text = res.first.location_reservation_notes
            } else {
                mNotesView.visibility = View.GONE
            }

            // Guest info
            if(Integer.parseInt(res.first.friends!!) > 0) {
                mGuestsView.visibility = View.VISIBLE
                mGuestsView.text = String.format("+ %s Guest%s", res.first.friends, if(Integer.parseInt(res.first.friends!!) != 1) "s" else "")
            } else {
                mGuestsView.visibility = View.GONE
            }

            // Calendar Text views
            mCalMonthAbbreviation.text = calendar.getMonthAbbreviation().uppercase(Locale.US)
            mCalDayOfMonth.text = "${calendar.get(Calendar.DAY_OF_MONTH)}"
            mCalendarButton.contentDescription = if (res.second) "Remove from Calendar" else "Add to Calendar"

            // Reusable resource init cleanup //
            v.tag = position
            mCancelButton.tag = position
            mCalendarButton.tag = position

            // Calendar button, conditionally available
            if (showCalendarAction) {
                mCalendarButton.visibility = View.VISIBLE
                mCalendarButton.setText(if (res.second) R.string.remove_from_cal else R.string.add_to_cal)
                mCalendarButton.requestLayout()
            } else {
                mCalendarButton.visibility = View.GONE
            }

            // The listeners come from the adapter and never change, so attaching them once per
            // holder is enough.
            if (!dataHasBeenBound) {
                v.setOnClickListener(viewListener)
                mCancelButton.setOnClickListener(cancelListener)
                mCalendarButton.setOnClickListener(calendarListener)

                dataHasBeenBound = true
            }
        }

        /**
         * Hours above 12 drop by 12, so 14 becomes 2 and 23 becomes 11. Hour 12 stays 12, so noon
         * reads as 12 with the "p" suffix.
         */
        private fun convertToTwelveHour(originalHour: Int): Int {
            return if(originalHour > 12) {
                originalHour - 12
            } else originalHour // for cases relating to 12 hr format //
        }
    }
}
