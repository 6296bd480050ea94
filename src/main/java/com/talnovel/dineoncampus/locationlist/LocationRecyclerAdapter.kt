/*
 * Binds a list of location models into RecyclerView rows, showing each location's name, street
 * address, distance from the device, status text and tint, occupancy and an optional reservation
 * button. The three status colors are wrapped once as ColorStateLists. They are handed to each
 * holder when it is created, together with the click listeners and the device position.
 * onBindViewHolder then calls bindLocation with the row's position. updateStatus swaps the whole
 * list and redraws every row.
 */
package com.talnovel.dineoncampus.locationlist

import android.content.res.ColorStateList
import android.location.Location
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.talnovel.dineoncampus.R
import com.talnovel.dineoncampus.models.Address
import com.talnovel.dineoncampus.util.extensions.emptyText
import com.talnovel.dineoncampus.util.extensions.getDisplayDistanceTo

class LocationRecyclerAdapter(
    private var locations: List<com.talnovel.dineoncampus.models.Location>,
    private val onClickListener: View.OnClickListener? = null,
    private val reservationClickListener: View.OnClickListener? = null,
    private val siteAddress: Address?,
    openColor: Int,
    closingColor: Int,
    closedColor: Int
) : RecyclerView.Adapter<LocationRecyclerAdapter.LocationHolder>() {

    /**
     * Built once here, so every holder shares the same tint objects instead of creating new ones
     * on each bind.
     */
    private val openColorSL = ColorStateList.valueOf(openColor)
    private val closingColorSL = ColorStateList.valueOf(closingColor)
    private val closedColorSL = ColorStateList.valueOf(closedColor)

    /**
     * Read only in onCreateViewHolder, so a later setCurrentLocation call does not reach holders
     * that already exist; their distances keep the earlier position.
     */
    private var currentLocation: Location? = null

    fun setCurrentLocation(location: Location?) {
        currentLocation = location
    }

    /**
     * Replaces the list reference and redraws all rows through notifyDataSetChanged, with no
     * per-item diff.
     */
    fun updateStatus(newLocations: List<com.talnovel.dineoncampus.models.Location>) {
        locations = newLocations
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int {
        return locations.size
    }

    class LocationHolder(
        private val v: View,
        private val clickListener: View.OnClickListener?,
        private val reservationClickListener: View.OnClickListener?,
        private val mCurrentLocation: Location?,
        private val mSiteAddress: Address?,
        private val mOpenColorSL: ColorStateList,
        private val mClosingColorSL: ColorStateList,
        private val mClosedColorSL: ColorStateList
    ) : RecyclerView.ViewHolder(v) {

        private var mLastClickTime: Long = 0

        /**
         * Guards the menus listener so it is attached once per holder; recycled holders keep that
         * first listener.
         */
        private var dataHasBeenBound: Boolean = false

        private val mOpenStatusIV: ImageView = v.findViewById(R.id.location_openStatus)
        private val mName: TextView = v.findViewById(R.id.location_name)
        private val mStreetAddress = v.findViewById<TextView>(R.id.location_streetAddress)
        private val mAddressMetadata = v.findViewById<TextView>(R.id.location_addressMetadata)
        private val mDistanceAway = v.findViewById<TextView>(R.id.location_distanceAway)
        private val mOpenStatusDescription = v.findViewById<TextView>(R.id.location_openStatusDescription)
        private val mReservationView: LinearLayout = v.findViewById(R.id.location_reservationView)
        private val mReservationButton: Button = v.findViewById(R.id.location_reservationButton)
        private val mMenusButton: Button = v.findViewById(R.id.location_menusButton)
        private val mMenusIcon: ImageView = v.findViewById(R.id.location_menusIcon)
        private val mOccupancyText: TextView = v.findViewById(R.id.location_occupancyDescription)
        private val mOccupancyWrapper: LinearLayout = v.findViewById(R.id.location_occupancy_wrapper)

        fun bindLocation(location: com.talnovel.dineoncampus.models.Location, index: Int) {
            // The tag carries the adapter position so the shared menus listener can tell which row
            // was tapped; it is rewritten on every bind because holders are recycled.
            mMenusButton.tag = index

            mName.text = location.name
            mStreetAddress.text = location.address?.street ?: "No address"

            // A version of 0 shows the "Info" label and info icon; any other value shows the menus
            // label and icon.
            if (location.webtrition_version == 0) {
                mMenusButton.text = "Info"
                mMenusIcon.setImageResource(R.drawable.location_info)
            } else {
                mMenusButton.setText(R.string.menus)
                mMenusIcon.setImageResource(R.drawable.menu_icon)
            }

            // set the distance away of the location
            val lat = location.address?.lat
            val lon = location.address?.lon
            // Distance appears only when latitude, longitude and the device position are all
            // known; otherwise the text is cleared.
            if (lat != null && lon != null && mCurrentLocation != null) {
                // A temporary Location carries the address coordinates so the distance helper can
                // measure from the device position to it.
                val locTmp = Location("")
                locTmp.latitude = lat
                locTmp.longitude = lon
                mDistanceAway.text = mCurrentLocation.getDisplayDistanceTo(locTmp)
            } else {
                mDistanceAway.emptyText()
            }

            // Starts as the closed tint, which stays when status is null or its color is not one
            // of the three names. For example, "Orange" lowercases to "orange" and picks the
            // closing tint, while "blue" keeps the closed tint.
            var openColorSL: ColorStateList = mClosedColorSL
            // get status and color of status
            when {
                location.status != null -> {
                    mOpenStatusDescription.text = location.status!!.message

                    openColorSL = when  {
                        // Color names match in any case; a status without a color uses the closed
                        // color.
                        location.status!!.color?.lowercase() == "red" -> mClosedColorSL
                        location.status!!.color?.lowercase() == "green" -> mOpenColorSL
                        location.status!!.color?.lowercase() == "orange" -> mClosingColorSL
                        else -> openColorSL
                    }
                }
                else -> mOpenStatusDescription.text = "closed"
            }

            // set coloring for the open status, text and icon
            mOpenStatusIV.imageTintList = openColorSL
            // The icon and the status text always share one tint.
            mOpenStatusDescription.setTextColor(openColorSL)

            // set occupancy if it is available
            if (location.status != null) {
                // Occupancy shows only when the color is not "red" in any case and occupancy is
                // neither null nor "na".
                if (!location.status!!.color.equals("red", ignoreCase = true) && location.occupancy != null && !location.occupancy.equals("na")) {
                    // For example, color "Green" with occupancy "45%" shows the wrapper. The
                    // comparison with "na" is case-sensitive, so "NA" is still shown.
                    mOccupancyWrapper.visibility = View.VISIBLE
                    mOccupancyText.text = location.occupancy!!
                } else {
                    mOccupancyWrapper.visibility = View.GONE
                }
            } else {
                // With no status there is no color to check, so occupancy stays hidden.
                mOccupancyWrapper.visibility = View.GONE
            }

            // set reservation button
            if (location.use_reservations) {
                mReservationView.visibility = View.VISIBLE
                mReservationButton.tag = index
                // The reservation click listener is attached on the first touch rather than at
                // bind time. The touch is then passed to the button's own onTouchEvent so the
                // normal click still fires with the row index in the tag.
                mReservationButton.setOnTouchListener(object : View.OnTouchListener {
                    override fun onTouch(v: View?, event: MotionEvent?): Boolean {
                        // Action 0 is MotionEvent.ACTION_DOWN, the start of a press.
                        if (event?.action == 0) {
                            v!!.setOnClickListener(reservationClickListener)
                        }
                        // With a null view the touch is reported as consumed.
                        return v?.onTouchEvent(event) ?: true
                    }
                })
            } else {
                mReservationView.visibility = View.GONE
            }

            if (!dataHasBeenBound) {
                mMenusButton.setOnClickListener(clickListener)
                dataHasBeenBound = true
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): LocationHolder {
        // attachToRoot is false because RecyclerView attaches the row itself.
        val view: View = LayoutInflater.from(parent.context).inflate(R.layout.locationlist_item_row, parent, false)
        // The holder captures the device position and colors as they are right now.
        return LocationHolder(
            view,
            this.onClickListener,
            this.reservationClickListener,
            this.currentLocation,
            this.siteAddress,
            this.openColorSL,
            this.closingColorSL,
            this.closedColorSL
        )
    }

    override fun onBindViewHolder(holder: LocationHolder, position: Int) {
        // The position serves both as the list index and as the button tag value.
        holder.bindLocation(locations[position], position)
    }
}
