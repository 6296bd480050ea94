/*
 * Shows one meal-plan subscription's name, description and price, and collects start and end dates
 * before adding it to the host's cart. Plans whose name contains "Weekly" use a calendar dialog
 * limited to computed selectable days, and results arrive in its listener. Other plans use a
 * SubscriptionDatePicker list of month labels, and results return through onActivityResult under
 * the START_DATE or END_DATE request code. The date-list builders write availableDatesArray and
 * the mSubStart, mSubEnd and endDateSelected fields, and the weekly dialog and the add-to-cart
 * step read them back. Adding requires a chosen end date, then accepted terms, then tax
 * calculation, date conversion, the cart update and navigation to the cart.
 */
package com.talnovel.dineoncampus.buy

import android.content.Intent
import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.PorterDuff
import android.os.Bundle
import android.os.Handler
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment

import com.talnovel.dineoncampus.R
import com.talnovel.dineoncampus.analytics.Analytics
import com.talnovel.dineoncampus.analytics.Analytics.Events.ADD_TO_CART
import com.talnovel.dineoncampus.analytics.Analytics.Events.SUBSCRIPTION_END_OPENED
import com.talnovel.dineoncampus.analytics.Analytics.Events.SUBSCRIPTION_START_OPENED
import com.talnovel.dineoncampus.analytics.Analytics.Events.SUBSCRIPTION_TERMS_ACCEPTED
import com.talnovel.dineoncampus.analytics.Analytics.Events.SUBSCRIPTION_TERMS_OPENED
import com.talnovel.dineoncampus.analytics.Analytics.Params.ITEM_ID
import com.talnovel.dineoncampus.analytics.Analytics.Params.ITEM_NAME
import com.talnovel.dineoncampus.analytics.Analytics.Params.ITEM_OPTIONAL
import com.talnovel.dineoncampus.analytics.Analytics.Params.ITEM_TYPE
import com.talnovel.dineoncampus.analytics.Analytics.Params.PRICE
import com.talnovel.dineoncampus.analytics.Analytics.Params.SECONDARY_ITEM_OPTIONAL
import com.talnovel.dineoncampus.analytics.Analytics.Params.TAX
import com.talnovel.dineoncampus.analytics.Analytics.Params.VALUE
import com.talnovel.dineoncampus.analytics.cartItemDbInfo
import com.talnovel.dineoncampus.analytics.cartItemEnd
import com.talnovel.dineoncampus.analytics.cartItemId
import com.talnovel.dineoncampus.analytics.cartItemName
import com.talnovel.dineoncampus.analytics.cartItemCypPrices
import com.talnovel.dineoncampus.analytics.cartItemPrice
import com.talnovel.dineoncampus.analytics.cartItemStart
import com.talnovel.dineoncampus.analytics.cartItemTax
import com.talnovel.dineoncampus.analytics.cartItemType
import com.talnovel.dineoncampus.analytics.cartItemValue
import com.talnovel.dineoncampus.main.Cart
import com.talnovel.dineoncampus.main.MainActivity
import com.talnovel.dineoncampus.models.InMealPlan
import com.talnovel.dineoncampus.models.OrderFormResponse
import com.talnovel.dineoncampus.models.OutPlan
import com.talnovel.dineoncampus.models.Site
import com.talnovel.dineoncampus.util.AvailableProducts
import com.talnovel.dineoncampus.util.bundleOf
import com.talnovel.dineoncampus.util.colorHeader
import com.talnovel.dineoncampus.util.extensions.monthsBetween
import com.talnovel.dineoncampus.util.extensions.toUSD
import com.talnovel.dineoncampus.util.extensions.weeksBetween
import com.tolstykh.textviewrichdrawable.TextViewRichDrawable
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

import unnamed.SubscriptionDatePicker

class SubscriptionInfoFragment : Fragment() {

    /**
     * Assigned in onCreateView; for weekly plans their text (MM-dd-yy, or the "choose"
     * placeholder) also serves as the stored start and end selection.
     */
    private lateinit var startDateButton: Button
    private lateinit var endDateButton: Button
    /**
     * Lazy, so the first read happens in onCreateView with an attached activity, which must be
     * castable to MainActivity and, through other fields, to Cart.
     */
    private val mSite: Site by lazy {
        (activity as MainActivity).storedSite
    }
    /**
     * Read only when the subscription is added, to get the order form's tax settings.
     */
    private val mOrderForm: OrderFormResponse by lazy {
        (activity as Cart).orderForm
    }
    /**
     * Comes from the arguments that newInstance sets; the lazy read assumes those arguments exist.
     */
    private val selectedSubscription: InMealPlan by lazy {
        arguments!!.getSerializable(ARGUMENT_SELECTED_SUBSCRIPTION) as InMealPlan
    }
    /**
     * The host's service is asserted non-null and is refreshed from the cart after each addition.
     */
    private val productAvailabilityService: AvailableProducts by lazy { (activity as Cart).productAvailabilityService!! }

    private val mPrimaryColor: Int by lazy {
        mSite.brandColorOrBlack
    }
    /**
     * Kept distinct from START_DATE (123) and END_DATE (789) so that onActivityResult can tell a
     * terms result from a picker result.
     */
    private val mSubscriptionTermsRequestCode = 849673
    private val tracker: Analytics by lazy { (activity as MainActivity).tracker }

    /**
     * A no-argument Handler binds to the looper of the thread that builds the fragment; the button
     * updates below are posted through it so that they run in order.
     */
    private var mHandler: Handler = Handler()
    /**
     * For monthly plans these hold "MMMM yyyy" labels from the list picker; weekly plans fill them
     * only at add time, as yyyy-MM-dd.
     */
    private var mSubStart: String = ""
    private var mSubEnd: String = ""

    /**
     * Replaced on every weekly picker opening.
     */
    lateinit var dpd: DatePickerDialog
    private lateinit var selectedDate: Calendar
    /**
     * Set to true by the end button and to false by the start button. It decides which button the
     * weekly listener updates, which format availableDatesArray is parsed with, and whether the
     * terms prompt may open.
     */
    private var endDateSelected: Boolean = false
    /**
     * Holds the latest start or end list: weekly start dates as yyyy-MM-dd, weekly end dates as
     * MM-dd-yy, and monthly entries as "MMMM yyyy".
     */
    private var availableDatesArray: ArrayList<String> = arrayListOf()

    private var maxDate: Calendar? = null
    private var minDate: Calendar? = null

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        // Builds the header, the price and the date buttons, and wires the three click handlers;
        // nothing is selected until the user picks dates.
        val view = inflater.inflate(R.layout.buy_subscription_info, container, false)

        colorHeader(view, mSite.brandColorOrBlack)
        val headerView = view.findViewById<LinearLayout>(R.id.header)
        val siteNameTextView = headerView.findViewById<TextView>(R.id.siteName)
        siteNameTextView.text = mSite.name
        val pageTitleTextView = headerView.findViewById<TextView>(R.id.pageTitle)
        pageTitleTextView.text = selectedSubscription.name
        // A single-colour state list, so the add-to-cart drawable tint matches its brand-coloured
        // text in every state.
        val csl = ColorStateList.valueOf(mPrimaryColor)

        val subscriptionDescTextView = view.findViewById<TextView>(R.id.plan_info_description)
        subscriptionDescTextView.text = selectedSubscription.desc
        val subscriptionPriceAndTax = view.findViewById<TextView>(R.id.plan_info_price)
        // The plan price must be non-null here and is shown through the toUSD formatter.
        subscriptionPriceAndTax.text = selectedSubscription.price!!.toDouble().toUSD()
        val addToCart = view.findViewById<TextViewRichDrawable>(R.id.subscription_add_to_cart)
        addToCart.setTextColor(mPrimaryColor)
        addToCart.compoundDrawableTintList = csl
        startDateButton = view.findViewById(R.id.subscriptionStartButton)
        // MULTIPLY tints the button's existing background with the brand colour without replacing
        // the drawable.
        startDateButton.background.setColorFilter(mPrimaryColor, PorterDuff.Mode.MULTIPLY)
        startDateButton.text = getString(R.string.aboutYouChoose)

        (startDateButton).text = getString(R.string.aboutYouChoose)
        // This first call also fills availableDatesArray with start dates.
        var availStartDates = getSubscriptionStartDates()
        startDateButton.setOnClickListener {

            // Cleared before the picker opens, so the weekly listener writes to the start button
            // and start dates are parsed as yyyy-MM-dd.
            endDateSelected = false

            // A "Weekly" substring in the plan name selects the weekly flow here and in every
            // later branch.
            if (selectedSubscription.name.contains("Weekly")){

                // Recomputed because opening the end picker replaces availableDatesArray with end
                // dates.
                availStartDates = getSubscriptionStartDates()
                val sdf = SimpleDateFormat("yyyy-MM-dd", Locale.US)
                // The dialog bounds are the plan's own start and end dates; both strings must
                // parse as yyyy-MM-dd.
                val weeklyMinDate = Calendar.getInstance().also {
                    it.time = sdf.parse(selectedSubscription.subscription_start!!)
                }
                val weeklyMaxDate = Calendar.getInstance().also {
                    it.time = sdf.parse(selectedSubscription.subscription_end!!)
                }

                Log.d("SHOWING FOR START ", "TIME + END: " + weeklyMinDate.time + "    " + weeklyMaxDate.time)
                // The calendar opens on today's date; the bounds and selectable days decide what
                // can be picked.
                val tempCalendarCurrent = Calendar.getInstance()
                showDatePickerForWeekly(tempCalendarCurrent, weeklyMinDate, weeklyMaxDate)
            } else{
                // The list picker preselects the current mSubStart and sends its choice back to
                // onActivityResult as START_DATE.
                showDatePicker(START_DATE, mSubStart, availStartDates)
            }

            // A missing price is reported as 0.0 here, unlike the display above, which asserts
            // non-null.
            tracker.trackEvent(screenName, SUBSCRIPTION_START_OPENED,
                    bundleOf(
                            ITEM_ID to selectedSubscription.id,
                            ITEM_NAME to selectedSubscription.name,
                            PRICE to (selectedSubscription.price ?: 0.0).toDouble()
                    )
            )
        }

        endDateButton = view.findViewById(R.id.subscriptionEndButton)
        // Stays disabled until a start date is chosen, by the weekly listener or through
        // resetAndEnableEndButton.
        endDateButton.isEnabled = false
        (endDateButton).text = getString(R.string.aboutYouChoose)
        endDateButton.setOnClickListener {

            // Set before the picker opens, so the weekly listener writes to the end button and the
            // end list is parsed as MM-dd-yy.
            endDateSelected = true

            if (selectedSubscription.name.contains("Weekly")) {

                val sdf = SimpleDateFormat("yyyy-MM-dd", Locale.US)
                val weeklyMinDate = Calendar.getInstance().also {
                    it.time = sdf.parse(selectedSubscription.subscription_start!!)
                }
                val weeklyMaxDate = Calendar.getInstance().also {
                    it.time = sdf.parse(selectedSubscription.subscription_end!!)
                }
                // The weekly start is read back from the button as MM-dd-yy;
                // getSubscriptionEndDates parses it and opens the weekly dialog itself, so its
                // return value is not needed here.
                val currentStartDate = startDateButton.text.toString()
                getSubscriptionEndDates(currentStartDate)

            }else{
                // For monthly plans the end months are built from the "MMMM yyyy" label stored in
                // mSubStart.
                var availEndDates = getSubscriptionEndDates(mSubStart)
                showDatePicker(END_DATE, mSubEnd, availEndDates)
            }

            tracker.trackEvent(screenName, SUBSCRIPTION_END_OPENED,
                    bundleOf(
                            ITEM_ID to selectedSubscription.id,
                            ITEM_NAME to selectedSubscription.name,
                            PRICE to (selectedSubscription.price ?: 0.0).toDouble(),
                            Analytics.Params.START_DATE to mSubStart
                    )
            )
        }

        // Adding never happens directly: the terms prompt must succeed first.
        addToCart.setOnClickListener {
            promptSubscriptionTerms()
        }

        return view
    }

    /**
     * Runs on every return to this screen, so the screen view is tracked again and the cart badge
     * reflects changes made elsewhere.
     */
    override fun onResume() {
        super.onResume()
        tracker.trackScreen(screenName)
        (activity as Cart).updateCartBadge()
    }

    /**
     * pickerValue is both the picker's mode and its target request code, so the choice comes back
     * to onActivityResult as START_DATE or END_DATE.
     */
    private fun showDatePicker(pickerValue: Int, selected: String, dateValues: List<String>) {
        val dialog = SubscriptionDatePicker.newInstance(dateValues, selected, pickerValue)
        dialog.setTargetFragment(this, pickerValue)
        dialog.show(requireFragmentManager(), null)
    }


    /**
     * The dialog opens on currentDate, limited to minDate..maxDate and to the days in
     * availableDatesArray, so the array must be filled for the current button before this runs.
     */
    private fun showDatePickerForWeekly(currentDate: Calendar, minDate: Calendar, maxDate: Calendar){
    val year = currentDate[Calendar.YEAR]
    val month = currentDate[Calendar.MONTH]
    val dayOfMonth = currentDate[Calendar.DAY_OF_MONTH]

  // The listener formats the picked day as MM-dd-yy and writes it to the start or end button
  // depending on endDateSelected.
  dpd = DatePickerDialog.newInstance(
        DatePickerDialog.OnDateSetListener { view, year, monthOfYear, dayOfMonth ->
            // Update the selected date
            val selection: Calendar = Calendar.getInstance()
            // monthOfYear is zero-based like Calendar.MONTH, so it is set without adjustment; the
            // time of day is left at the current time.
            selection.set(Calendar.YEAR, year)
            selection.set(Calendar.MONTH, monthOfYear)
            selection.set(Calendar.DAY_OF_MONTH, dayOfMonth)
            selectedDate = selection
            var outputFormat = SimpleDateFormat("MM-dd-yy", Locale.US)
            if (endDateSelected){
                var stringValue: String = outputFormat.format(selectedDate.time)
                updateEndButtonText(stringValue)
            }
            else{
                // A new start enables the end button and clears any earlier end, so an end can
                // never remain from a previous start.
                var stringValue: String = outputFormat.format(selectedDate.time)
                updateStartButtonText(stringValue)
                endDateButton.isEnabled = true
                resetAndEnableEndButton()
            }
        }, year, month, dayOfMonth
)
    dpd.minDate = minDate
    dpd.maxDate = maxDate

    dpd.setAccentColor(mSite.brandColorOrBlack)
    var modifiedDates: ArrayList<Calendar> = ArrayList<Calendar>()

    // The parse format must match the list builder: getSubscriptionStartDates writes yyyy-MM-dd
    // and the weekly branch of getSubscriptionEndDates writes MM-dd-yy.
    val sdf = if (endDateSelected){
        SimpleDateFormat("MM-dd-yy", Locale.US)
    }
    else{
        SimpleDateFormat("yyyy-MM-dd", Locale.US)
    }

    Log.d("IN DIALOG ", "ENDDATESELECTED " + endDateSelected)
    for (i in availableDatesArray) {
        val parsedDate = sdf.parse(i)
        if (endDateSelected) {
            Log.d("NEW ", "DATE " + parsedDate + " from " + i)
        }
        val calendar = Calendar.getInstance().also {
            it.time = parsedDate
        }

        modifiedDates.add(calendar)
    }

    // Only these days can be selected within the min/max range.
    val datesToSet = modifiedDates.toTypedArray()
    dpd.setSelectableDays(datesToSet)
    dpd.show(requireFragmentManager(), "DatePickerDialog")
}

    /**
     * Clears mSubEnd, then posts enabling and re-tinting of the end button; the empty text then
     * makes updateEndButtonText show the placeholder again. Both posts run in order on the
     * handler's looper.
     */
    private fun resetAndEnableEndButton() {
        mSubEnd = ""
        mHandler.post {
            // The button is looked up through the current view, so nothing happens if the view has
            // already been destroyed.
            val button = view?.let {
                it.findViewById<Button>(R.id.subscriptionEndButton)?.apply {
                    isEnabled = true
                }
            }
            button?.apply {
                background?.setColorFilter(mPrimaryColor, PorterDuff.Mode.MULTIPLY)
                this.setTextColor(Color.WHITE)
            }
        }
        updateEndButtonText(mSubEnd)
    }

    /**
     * Posted so the change runs after pending button updates; empty text restores the placeholder,
     * and a real date also tints the end button to show that it can be used.
     */
    private fun updateStartButtonText(text: String) {
        mHandler.post {
            view?.let {
                it.findViewById<Button>(R.id.subscriptionStartButton)?.apply {
                    this.text = if (text.isEmpty()) getString(R.string.aboutYouChoose) else text
                }
            }
            if (text.length > 0) {
                endDateButton.apply {
                    background?.setColorFilter(mPrimaryColor, PorterDuff.Mode.MULTIPLY)
                    this.setTextColor(Color.WHITE)
                }
            }
        }
    }

    /**
     * An empty value restores the placeholder, which promptSubscriptionTerms treats as "no end
     * date".
     */
    private fun updateEndButtonText(text: String) {
        mHandler.post {
            view?.let {
                it.findViewById<Button>(R.id.subscriptionEndButton)?.apply {
                    this.text = if (text.isEmpty()) getString(R.string.aboutYouChoose) else text
                }
            }
        }
    }

    /**
     * Picker results need a data intent whose extras carry a "selected" string.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == START_DATE) {
            mSubStart = data!!.extras!!.get("selected") as String

            if (selectedSubscription.name.contains("Weekly")){
                // For weekly plans the button text replaces the returned value.
                mSubStart = startDateButton.text.toString()
            }
            // The end is reset before the start text is updated, so any change of start forces the
            // user to choose the end again.
            resetAndEnableEndButton()
            updateStartButtonText(mSubStart)

        } else if (requestCode == END_DATE) {
            mSubEnd = data!!.extras!!.get("selected") as String
            if (selectedSubscription.name.contains("Weekly")){
                mSubEnd = endDateButton.text.toString()
            }
            updateEndButtonText(mSubEnd)

        } else if (requestCode == mSubscriptionTermsRequestCode) {
            tracker.trackEvent(screenName, SUBSCRIPTION_TERMS_ACCEPTED,
                    bundleOf(
                            ITEM_ID to selectedSubscription.id,
                            ITEM_NAME to selectedSubscription.name,
                            PRICE to (selectedSubscription.price ?: 0.0).toDouble(),
                            Analytics.Params.START_DATE to mSubStart,
                            Analytics.Params.END_DATE to mSubEnd
                    )
            )

            addSubscriptionToCartAndProceed()
        }
    }

    /**
     * Opens the terms dialog only when the end picker has been opened and the end button shows a
     * date, not the placeholder. Choosing a new start resets the end text to the placeholder, so
     * this check fails again until a new end is picked. Otherwise an error dialog asks for the
     * dates.
     */
    private fun promptSubscriptionTerms() {
        if (endDateSelected && endDateButton.text.toString() != getString(R.string.aboutYouChoose)) {

            tracker.trackEvent(screenName, SUBSCRIPTION_TERMS_OPENED,
                    bundleOf(
                            ITEM_ID to selectedSubscription.id,
                            ITEM_NAME to selectedSubscription.name,
                            PRICE to (selectedSubscription.price ?: 0.0).toDouble(),
                            Analytics.Params.START_DATE to mSubStart,
                            Analytics.Params.END_DATE to mSubEnd
                    )
            )

            // The dialog's result returns to onActivityResult under mSubscriptionTermsRequestCode.
            val dialog = SubscriptionTermsDialogFragment.newInstance(mSubscriptionTermsRequestCode)
            dialog.setTargetFragment(this, mSubscriptionTermsRequestCode)
            dialog.show(requireFragmentManager(), null)
        } else {
            val builder = AlertDialog.Builder(requireActivity())
            builder.setTitle(R.string.error)
            builder.setMessage(R.string.subscription_dates_required)
            builder.setCancelable(true)
            builder.create().show()
        }
    }

    /**
     * Skipped if the fragment is no longer attached, because everything below uses the host
     * activity.
     */
    private fun addSubscriptionToCartAndProceed() {
        if (activity != null){
            // Tax applies only when the order form taxes meal plans, has a rate, and the plan is
            // marked taxable. With customer settings present, their who must exist and have
            // apply_tax null or true; without settings, tax applies. Rate 6 on a price of 200
            // gives 6 × 0.01 × 200 = 12.0.
            val taxRate = if (mOrderForm.orderFormSettings!!.tax_meal_plans == true &&
                    (mOrderForm.orderFormSettings!!.tax_rate != null && selectedSubscription.apply_tax == true )) {
                val customerSettings = (activity as Cart).customerSettings
                if (customerSettings != null){
                    val who = customerSettings.who
                    if (who != null && (who.apply_tax == null || who.apply_tax == true)) {
                        mOrderForm.orderFormSettings!!.tax_rate!! * .01 * selectedSubscription.price!!.toDouble()
                    } else 0.0
                } else{
                    mOrderForm.orderFormSettings!!.tax_rate!! * .01 * selectedSubscription.price!!.toDouble()
                }
            } else 0.0

            val subscriptionLength: String
            val rateAndTax: String
            if (selectedSubscription.name!!.contains("Weekly")) {
                // This label uses the tax computed above. For example, a rate of 8 on 12.50 gives
                // "+ $1.00
                // tax\nweekly".
                rateAndTax =
                    String.format(
                        "+ $%.2f tax\nweekly",
                        taxRate
                    )
                // The weekly dates are converted from the button format MM-dd-yy to yyyy-MM-dd,
                // and both buttons must hold parseable dates at this point.
                subscriptionLength = "weekly"

                val inputFormat = SimpleDateFormat("MM-dd-yy", Locale.US)
                val outputFormat = SimpleDateFormat("yyyy-MM-dd", Locale.US)
                var stringValue = startDateButton.text.toString()
                var dateValue = inputFormat.parse(stringValue)

                mSubStart = outputFormat.format(dateValue)

                stringValue = endDateButton.text.toString()
                dateValue = inputFormat.parse(stringValue)
                mSubEnd = outputFormat.format(dateValue)

            } else {
                // Monthly plans keep their "MMMM yyyy" button labels as start and end, and the
                // label carries no tax amount.
                rateAndTax = "monthly"
                mSubStart = startDateButton.text.toString()
                mSubEnd = endDateButton.text.toString()
                subscriptionLength = "monthly"
            }

            // The price is passed twice; rateAndTax and subscriptionLength carry the weekly or
            // monthly label built above.
            val inPlan = OutPlan.createSubscription(
                    selectedSubscription.name!!,
                    selectedSubscription.id,
                    selectedSubscription.desc!!,
                    selectedSubscription.price!!.toDouble(),
                    selectedSubscription.price!!.toDouble(),
                    rateAndTax,
                    "",
                    taxRate,
                    mSubStart,
                    mSubEnd,
                    subscriptionLength
            )

            // The cart is changed before the analytics event, so the cartItem extensions read the
            // item as it was added.
            val cart = (activity as Cart).cart
            cart.add(inPlan)
            tracker.trackEvent(
                    screenName, ADD_TO_CART,
                    bundleOf(
                            ITEM_TYPE to inPlan.cartItemType(),
                            ITEM_ID to inPlan.cartItemId(),
                            ITEM_NAME to inPlan.cartItemName(),
                            PRICE to inPlan.cartItemPrice(),
                            VALUE to inPlan.cartItemValue(),
                            ITEM_OPTIONAL to inPlan.cartItemDbInfo(),
                            Analytics.Params.START_DATE to inPlan.cartItemStart(),
                            Analytics.Params.END_DATE to inPlan.cartItemEnd(),
                            SECONDARY_ITEM_OPTIONAL to inPlan.cartItemCypPrices(),
                            TAX to inPlan.cartItemTax()
                    )
            )
            // Availability is recomputed from the updated cart.
            productAvailabilityService.updateBasedOnCart(cart)
            // After 250 ms the host shows the cart and clears the buy stack; the safe casts make
            // this a no-op once the activity is gone.
            mHandler.postDelayed({
                (activity as? Cart)?.showFeatureCart()
                (activity as? MainActivity)?.buyStack?.destroyAnyChildren()
            }, 250)
        }
    }

    /**
     * Builds the start options and keeps a copy in availableDatesArray. Weekly plans get
     * yyyy-MM-dd dates seven days apart from the first Monday on or after today. Other plans get
     * diffInMonths "MMMM yyyy" labels.
     */
    private fun getSubscriptionStartDates(): List<String> {
        val sdf = SimpleDateFormat("yyyy-MM-dd", Locale.US)
        val formatted = SimpleDateFormat("MMMM yyyy", Locale.US)
        var calendarStart = Calendar.getInstance().also {
            it.time = sdf.parse(selectedSubscription.subscription_start!!)
        }
        Log.d("SUBSCRIPT START ", "TIME: " + calendarStart.time)
        val currentDate = Calendar.getInstance()
        // Today plus one month, keeping the day of the month; used as the fallback first offered
        // month.
        val originalStartDate = Calendar.getInstance()
        originalStartDate.add(Calendar.MONTH, 1);
        calendarStart.add(Calendar.DAY_OF_MONTH, 7)
        // If the plan start plus 7 days falls in the current month or earlier, offered months
        // begin one month from now. The year is compared first, then the month.
        if (calendarStart.get(Calendar.YEAR) < currentDate.get(Calendar.YEAR) || (calendarStart.get(Calendar.YEAR) == currentDate.get(Calendar.YEAR) && calendarStart.get( Calendar.MONTH) <= currentDate.get(Calendar.MONTH))) {
            calendarStart = originalStartDate
        }

        val currentStartDate = Calendar.getInstance()
        // Today is kept if it is already a Monday; otherwise the loop moves forward one day at a
        // time, up to six days.
        while (currentStartDate.get( Calendar.DAY_OF_WEEK) != Calendar.MONDAY) {
            currentStartDate.add(Calendar.DAY_OF_MONTH, 1);
        }
        val calendarEnd = Calendar.getInstance().also {
            it.time = sdf.parse(selectedSubscription.subscription_end!!)
        }

        Log.d("SUBSCRIPT END ", "TIME: " + calendarEnd.time)
        // A parsed end falls at midnight, so going back 1 ms puts it on the previous day; an end
        // on the first of a month then counts in the month before.
        calendarEnd.add(Calendar.MILLISECOND, -1);
        // Both months are taken from their first days, so the count does not depend on the day of
        // the month. The plan's last month is not offered as a start: it would leave no end month.
        // For example, November to May gives November through April.
        val diffInMonths = Calendar.getInstance().also { it.time = formatted.parse(formatted.format(calendarStart.time)) }.monthsBetween(Calendar.getInstance().also { it.time = formatted.parse(formatted.format(calendarEnd.time)) }) + 1
        val availableStartDates = ArrayList<String>()
        if (selectedSubscription.name!!.contains("Weekly")) {
            // The number of weekly starts is whatever weeksBetween returns from the first Monday
            // to the adjusted plan end.
            val diffInWeeks: Int = currentStartDate.weeksBetween(calendarEnd)
            for (i in 0 until diffInWeeks) {
                val newStartDate: String = sdf.format(currentStartDate.time)
                Log.d("FORMAT ", ": " + newStartDate)
                availableStartDates.add(newStartDate)
                currentStartDate.add(Calendar.DAY_OF_MONTH, 7)
            }
        } else {
            for (i in 0 until diffInMonths) {
                val newStartDate: String = formatted.format(calendarStart.time)
                Log.d("FORMATTED ", ": " + newStartDate)
                availableStartDates.add(newStartDate)
                calendarStart.add(Calendar.MONTH, 1)
            }
        }
        // A copy is stored, so later clearing of availableDatesArray does not change the list
        // returned to callers.
        availableDatesArray = ArrayList(availableStartDates)
        return availableStartDates
    }

    /**
     * Builds end options after startDate and replaces availableDatesArray with them. startDate
     * must be "MMMM yyyy" for monthly plans and MM-dd-yy for weekly plans, matching what each
     * caller passes.
     */
    private fun getSubscriptionEndDates(startDate: String): List<String> {
        // Cleared first, so a failed parse below leaves no stale start dates for the weekly
        // dialog.
        availableDatesArray.clear()
        val sdf = SimpleDateFormat("yyyy-MM-dd", Locale.US)
        var formatted = SimpleDateFormat("MMMM yyyy", Locale.US )
        val calendarEnd = Calendar.getInstance().also {
            it.time = sdf.parse(selectedSubscription.subscription_end!!)
        }

        var endOfSubscription: String = formatted.format(calendarEnd.time)
        if (selectedSubscription.name!!.contains("Weekly")) {
            formatted = SimpleDateFormat("MM-dd-yy", Locale.US)
            // For weekly plans the output format changes to MM-dd-yy, and the end of the plan is
            // rendered as yyyy-MM-dd.
            endOfSubscription = sdf.format(calendarEnd.time)
        }

        val calendarStart = Calendar.getInstance()
        // A "MMMM yyyy" parse lands on the first day of that month, so month arithmetic starts
        // from a day-one date.
        calendarStart.time = formatted.parse(startDate)

        // An unshifted copy of the chosen start, later used as the lower bound of the weekly
        // dialog.
        var startDateMinus = Calendar.getInstance()
        startDateMinus.time = formatted.parse(startDate)

        // The earliest end is one week or one month after the start.
        if (selectedSubscription.name!!.contains("Weekly")){
            calendarStart.add(Calendar.DAY_OF_MONTH, 7)
        }
        else {
            calendarStart.add(Calendar.MONTH, 1)
        }

        val availableStartDates = ArrayList<String>()
        Log.d("SELECTED START ", "PLUSONE " + calendarStart.time)
        // When the earliest end label equals the plan's end label, that label is the only option.
        if (formatted.format(calendarStart.time) == endOfSubscription) {
            availableStartDates.add(endOfSubscription)
        } else {
            // The +2 offsets the month already added to the start and the inclusive last month,
            // counted from the first day of the plan's end month.
            val numberOfWeeksOrMonths = calendarStart.monthsBetween(Calendar.getInstance().also { it.time = SimpleDateFormat("MMMM yyyy", Locale.US).let { f -> f.parse(f.format(calendarEnd.time)) } }) + 2
            if (selectedSubscription.name!!.contains("Weekly")) {
                // Weekly end dates run from one week after the start, seven days apart, for as
                // many steps as weeksBetween returns up to the plan end.
                val diffInWeeks: Int = calendarStart.weeksBetween(calendarEnd)
                Log.d("DIFFERENCE ", ": " + diffInWeeks)
                for (i in 0 until diffInWeeks) {
                    val newEndDate: String = formatted.format(calendarStart.time)
                    availableStartDates.add(newEndDate)
                    Log.d("ADDED ", "END DATE " + newEndDate )
                    calendarStart.add(Calendar.DAY_OF_MONTH, 7)
                }

            } else {
                // Monthly end labels run one month apart from the month after the start.
                for (i in 0 until numberOfWeeksOrMonths) {
                    val newStartDate: String = formatted.format(calendarStart.time)
                    availableStartDates.add(newStartDate)
                    calendarStart.add(Calendar.MONTH, 1)
                }
            }
        }
        // Stored for the weekly dialog, which parses these entries as MM-dd-yy because
        // endDateSelected is true on this path.
        availableDatesArray = ArrayList(availableStartDates)
        // For weekly plans this method also opens the dialog, bounded from the chosen start to the
        // plan end.
        if (selectedSubscription.name!!.contains("Weekly")) {
            val tempCalendarCurrent = Calendar.getInstance()
            showDatePickerForWeekly(tempCalendarCurrent, startDateMinus, calendarEnd)
        }

        Log.d("ORIGINAL START ", "DATE: " + startDateMinus.time)
        Log.d("SUBSCRIPTION ", "END " + calendarEnd.time)

        return availableStartDates
    }


    companion object {
        /**
         * The argument key that newInstance writes and the selectedSubscription delegate reads.
         */
        private const val ARGUMENT_SELECTED_SUBSCRIPTION = "selected_subscription"
        /**
         * Used as the screen name for the screen view and for every event this fragment tracks.
         */
        private const val screenName = "Meal plan subscription info"

        // Request codes for the date pickers
        private const val START_DATE = 123
        /**
         * Sent as the picker's target request code and matched in onActivityResult.
         */
        private const val END_DATE = 789

        /**
         * The plan is passed as a Serializable argument, so it is restored with the fragment's
         * arguments.
         */
        fun newInstance(selectedSubscription: InMealPlan): SubscriptionInfoFragment {
            val args = Bundle().apply {
                putSerializable(ARGUMENT_SELECTED_SUBSCRIPTION, selectedSubscription)
            }
            val fragment = SubscriptionInfoFragment()
            fragment.arguments = args
            return fragment
        }
    }
}
