package com.tsongkha.spinnerdatepicker

import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import android.os.Bundle
import java.text.DateFormat
import java.util.Calendar
import java.util.GregorianCalendar

/**
 * Stand-in for the spinnerdatepicker library's `DatePickerDialog`, written from the app's calls;
 * made by [SpinnerDatePickerDialogBuilder].
 *
 * A dialog holding a [DatePicker] (day, month and year spinners) limited to [minDate, maxDate] and
 * starting on the default date. OK hands the chosen date to the [OnDateSetListener] (months
 * zero-based) and closes; Cancel closes without calling it. The title shows the chosen date.
 */
class DatePickerDialog internal constructor(
    context: Context,
    spinnerTheme: Int,
    private val callback: OnDateSetListener?,
    defaultDate: Calendar,
    minDate: Calendar,
    maxDate: Calendar
) : AlertDialog(context), DialogInterface.OnClickListener, DatePicker.OnDateChangedListener {

    /** Receives the date chosen with OK. */
    fun interface OnDateSetListener {
        fun onDateSet(view: DatePicker, year: Int, monthOfYear: Int, dayOfMonth: Int)
    }

    /** The spinners. */
    val datePicker: DatePicker = DatePicker(context, spinnerTheme)

    init {
        datePicker.setMinDate(minDate.timeInMillis)
        datePicker.setMaxDate(maxDate.timeInMillis)
        datePicker.init(
            defaultDate.get(Calendar.YEAR), defaultDate.get(Calendar.MONTH), defaultDate.get(Calendar.DAY_OF_MONTH), this
        )
        setView(datePicker)
        setButton(BUTTON_POSITIVE, context.getText(android.R.string.ok), this)
        setButton(BUTTON_NEGATIVE, context.getText(android.R.string.cancel), this)
        updateTitle()
    }

    override fun onClick(dialog: DialogInterface, which: Int) {
        if (which == BUTTON_POSITIVE) {
            // Commits a value being typed into a spinner.
            datePicker.clearFocus()
            callback?.onDateSet(datePicker, datePicker.year, datePicker.month, datePicker.dayOfMonth)
        }
    }

    override fun onDateChanged(view: DatePicker, year: Int, monthOfYear: Int, dayOfMonth: Int) {
        updateTitle()
    }

    private fun updateTitle() {
        val date = GregorianCalendar(datePicker.year, datePicker.month, datePicker.dayOfMonth)
        setTitle(DateFormat.getDateInstance(DateFormat.LONG).format(date.time))
    }

    override fun onSaveInstanceState(): Bundle {
        return super.onSaveInstanceState().apply {
            putInt(KEY_YEAR, datePicker.year)
            putInt(KEY_MONTH, datePicker.month)
            putInt(KEY_DAY, datePicker.dayOfMonth)
        }
    }

    override fun onRestoreInstanceState(savedInstanceState: Bundle) {
        super.onRestoreInstanceState(savedInstanceState)
        if (savedInstanceState.containsKey(KEY_YEAR)) {
            datePicker.updateDate(
                savedInstanceState.getInt(KEY_YEAR), savedInstanceState.getInt(KEY_MONTH), savedInstanceState.getInt(KEY_DAY)
            )
        }
    }

    private companion object {
        const val KEY_YEAR = "spinnerdatepicker:year"
        const val KEY_MONTH = "spinnerdatepicker:month"
        const val KEY_DAY = "spinnerdatepicker:day"
    }
}
