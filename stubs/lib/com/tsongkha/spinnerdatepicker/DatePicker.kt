package com.tsongkha.spinnerdatepicker

import android.content.Context
import android.view.ContextThemeWrapper
import android.view.Gravity
import android.widget.LinearLayout
import android.widget.NumberPicker
import java.text.DateFormatSymbols
import java.util.Calendar
import java.util.GregorianCalendar

/**
 * Stand-in for the spinnerdatepicker library's `DatePicker`, written from the app's calls.
 *
 * Three spinners ([NumberPicker]s) for day, month and year, laid out in the locale's date order.
 * The date stays within [minDate, maxDate]: the spinners offer only the months and days inside
 * that range, and a day that does not exist in the chosen month (31 April, 29 February in a common
 * year) moves to the month's last day. Months are zero-based, as in [Calendar].
 *
 * @param spinnerTheme theme (style resource) the spinners are made with; 0 for the context's own.
 */
class DatePicker(context: Context, spinnerTheme: Int = 0) : LinearLayout(context) {

    /** Hears each change of the date. */
    fun interface OnDateChangedListener {
        fun onDateChanged(view: DatePicker, year: Int, monthOfYear: Int, dayOfMonth: Int)
    }

    private val spinnerContext: Context = if (spinnerTheme != 0) ContextThemeWrapper(context, spinnerTheme) else context
    private val daySpinner = NumberPicker(spinnerContext)
    private val monthSpinner = NumberPicker(spinnerContext)
    private val yearSpinner = NumberPicker(spinnerContext)
    private val monthNames: Array<String> = DateFormatSymbols.getInstance().shortMonths.copyOf(12).map { it ?: "" }.toTypedArray()

    private val current: Calendar = GregorianCalendar()
    private val minDate: Calendar = GregorianCalendar(1900, Calendar.JANUARY, 1)
    private val maxDate: Calendar = GregorianCalendar(2100, Calendar.DECEMBER, 31)
    private var listener: OnDateChangedListener? = null

    /** Year shown. */
    val year: Int
        get() = current.get(Calendar.YEAR)

    /** Month shown (0-11). */
    val month: Int
        get() = current.get(Calendar.MONTH)

    /** Day of the month shown. */
    val dayOfMonth: Int
        get() = current.get(Calendar.DAY_OF_MONTH)

    init {
        orientation = HORIZONTAL
        gravity = Gravity.CENTER
        for (field in dateFieldOrder(context)) {
            val spinner = when (field) {
                'd' -> daySpinner
                'M' -> monthSpinner
                else -> yearSpinner
            }
            addView(spinner, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT).apply {
                val margin = (8 * resources.displayMetrics.density).toInt()
                setMargins(margin, 0, margin, 0)
            })
        }
        daySpinner.setOnValueChangedListener { _, _, newValue -> onFieldChanged(Calendar.DAY_OF_MONTH, newValue) }
        monthSpinner.setOnValueChangedListener { _, _, newValue -> onFieldChanged(Calendar.MONTH, newValue) }
        yearSpinner.setOnValueChangedListener { _, _, newValue -> onFieldChanged(Calendar.YEAR, newValue) }
        updateSpinners()
    }

    /** Shows [year]/[monthOfYear]/[dayOfMonth] (kept within the range) and reports later changes to [listener]. */
    fun init(year: Int, monthOfYear: Int, dayOfMonth: Int, listener: OnDateChangedListener?) {
        this.listener = listener
        setDate(year, monthOfYear, dayOfMonth)
        updateSpinners()
    }

    /** Shows [year]/[monthOfYear]/[dayOfMonth] (kept within the range) and reports the change. */
    fun updateDate(year: Int, monthOfYear: Int, dayOfMonth: Int) {
        setDate(year, monthOfYear, dayOfMonth)
        updateSpinners()
        notifyChanged()
    }

    /** Earliest date offered ([Calendar.getTimeInMillis] of it). */
    fun setMinDate(minDateMillis: Long) {
        minDate.timeInMillis = minDateMillis
        if (maxDate.before(minDate)) maxDate.timeInMillis = minDateMillis
        setDate(year, month, dayOfMonth)
        updateSpinners()
    }

    /** Latest date offered ([Calendar.getTimeInMillis] of it). */
    fun setMaxDate(maxDateMillis: Long) {
        maxDate.timeInMillis = maxDateMillis
        if (minDate.after(maxDate)) minDate.timeInMillis = maxDateMillis
        setDate(year, month, dayOfMonth)
        updateSpinners()
    }

    private fun onFieldChanged(field: Int, value: Int) {
        when (field) {
            Calendar.DAY_OF_MONTH -> setDate(year, month, value)
            Calendar.MONTH -> setDate(year, value, dayOfMonth)
            else -> setDate(value, month, dayOfMonth)
        }
        updateSpinners()
        notifyChanged()
    }

    private fun notifyChanged() {
        listener?.onDateChanged(this, year, month, dayOfMonth)
    }

    /** Sets the date, moving the day to the month's last one if needed and the date into the range. */
    private fun setDate(year: Int, monthOfYear: Int, dayOfMonth: Int) {
        current.clear()
        current.set(year, monthOfYear, 1)
        current.set(Calendar.DAY_OF_MONTH, minOf(dayOfMonth, current.getActualMaximum(Calendar.DAY_OF_MONTH)).coerceAtLeast(1))
        when {
            key(current) < key(minDate) -> current.set(minDate.get(Calendar.YEAR), minDate.get(Calendar.MONTH), minDate.get(Calendar.DAY_OF_MONTH))
            key(current) > key(maxDate) -> current.set(maxDate.get(Calendar.YEAR), maxDate.get(Calendar.MONTH), maxDate.get(Calendar.DAY_OF_MONTH))
        }
    }

    /** Puts on each spinner the values allowed around the current date, and the current value. */
    private fun updateSpinners() {
        val minYear = minDate.get(Calendar.YEAR)
        val maxYear = maxDate.get(Calendar.YEAR)
        yearSpinner.setRange(minYear, maxYear, null, year)
        yearSpinner.wrapSelectorWheel = false

        val firstMonth = if (year == minYear) minDate.get(Calendar.MONTH) else Calendar.JANUARY
        val lastMonth = if (year == maxYear) maxDate.get(Calendar.MONTH) else Calendar.DECEMBER
        monthSpinner.setRange(firstMonth, lastMonth, monthNames.copyOfRange(firstMonth, lastMonth + 1), month)
        monthSpinner.wrapSelectorWheel = firstMonth == Calendar.JANUARY && lastMonth == Calendar.DECEMBER

        val monthLength = current.getActualMaximum(Calendar.DAY_OF_MONTH)
        val firstDay = if (year == minYear && month == minDate.get(Calendar.MONTH)) minDate.get(Calendar.DAY_OF_MONTH) else 1
        val lastDay = if (year == maxYear && month == maxDate.get(Calendar.MONTH)) maxDate.get(Calendar.DAY_OF_MONTH) else monthLength
        daySpinner.setRange(firstDay, lastDay, null, dayOfMonth)
        daySpinner.wrapSelectorWheel = firstDay == 1 && lastDay == monthLength
    }

    private fun NumberPicker.setRange(min: Int, max: Int, labels: Array<String>?, value: Int) {
        displayedValues = null
        if (min > maxValue) {
            maxValue = max
            minValue = min
        } else {
            minValue = min
            maxValue = max
        }
        displayedValues = labels
        this.value = value
    }

    private companion object {
        /** Orders dates by day: yyyymmdd as a number. */
        fun key(calendar: Calendar): Int =
            calendar.get(Calendar.YEAR) * 10000 + calendar.get(Calendar.MONTH) * 100 + calendar.get(Calendar.DAY_OF_MONTH)

        /** 'd', 'M' and 'y' in the order the locale writes dates. */
        fun dateFieldOrder(context: Context): CharArray {
            val order = try {
                android.text.format.DateFormat.getDateFormatOrder(context)
            } catch (e: RuntimeException) {
                null
            }
            return if (order != null && order.size == 3 && order.toSet() == setOf('d', 'M', 'y')) order
            else charArrayOf('M', 'd', 'y')
        }
    }
}
