/*
 * Offers a picker of guest counts: row 0 reads "Not this time" and rows 1 through maxFriends read
 * "+1", "+2" and so on. Each bind stores the position in the row's tag. It also installs a touch
 * listener that attaches the shared click listener on finger-down and then forwards the event to
 * the view's own handling.
 */
package com.talnovel.dineoncampus.reservations

import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.talnovel.dineoncampus.R

class ReservationFriendAdapter constructor(
        private val maxFriends: Int,
        private val onClickListener: View.OnClickListener? = null) : RecyclerView.Adapter<ReservationFriendAdapter.ReservationFriendHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ReservationFriendHolder {
        val v: View = LayoutInflater.from(parent.context).inflate(R.layout.reservation_schedule_friends_item, parent, false)
        return ReservationFriendHolder(v, onClickListener)
    }

    /**
     * One extra row holds the zero-guest choice, so maxFriends 3 gives four rows: none, +1, +2 and
     * +3.
     */
    override fun getItemCount(): Int { return maxFriends + 1 }

    override fun onBindViewHolder(holder: ReservationFriendHolder, position: Int) { holder.bindLocation(position) }

    class ReservationFriendHolder constructor(private val v: View, private val clickListener: View.OnClickListener?) : RecyclerView.ViewHolder(v) {
        fun bindLocation(index: Int) {
            if(index == 0) {
                v.findViewById<TextView>(R.id.reservation_friend_count_label).text = "Not this time"
            } else {
                v.findViewById<TextView>(R.id.reservation_friend_count_label).text = "+$index"
            }

            v.tag = adapterPosition
            v.setOnTouchListener { v1, event ->
                if(event?.action == MotionEvent.ACTION_DOWN) {
                    v1!!.setOnClickListener(clickListener)
                }
                // Forwarding to onTouchEvent lets the view run its normal press and click
                // handling, so the listener set on ACTION_DOWN fires on the matching release.
                v1?.onTouchEvent(event) ?: true
            }

        }
    }
}
