package com.tsongkha.spinnerdatepicker

import android.content.Context
import java.util.Calendar
import java.util.GregorianCalendar

/**
 * Stand-in for the spinnerdatepicker library's `SpinnerDatePickerDialogBuilder`, written from the
 * app's calls.
 *
 * Collects the settings of a spinner [DatePickerDialog] (context, callback, spinner theme, default,
 * earliest and latest date; months zero-based) and [build]s it. It can be kept and built again:
 * each [build] makes a new dialog from the current settings. Unset, the default date is today, the
 * earliest 1 January 1900 and the latest 31 December 2100; the default date is kept within the
 * range.
 */
class SpinnerDatePickerDialogBuilder {

    private var context: Context? = null
    private var callback: DatePickerDialog.OnDateSetListener? = null
    private var spinnerTheme = 0
    private var defaultDate: Calendar = GregorianCalendar()
    private var minDate: Calendar = GregorianCalendar(1900, Calendar.JANUARY, 1)
    private var maxDate: Calendar = GregorianCalendar(2100, Calendar.DECEMBER, 31)

    /** Context the dialog is shown in (required before [build]). */
    fun context(context: Context?): SpinnerDatePickerDialogBuilder = apply { this.context = context }

    /** Receives the date chosen with OK. */
    fun callback(callback: DatePickerDialog.OnDateSetListener?): SpinnerDatePickerDialogBuilder =
        apply { this.callback = callback }

    /** Theme (style resource) the spinners are made with; 0 for the context's own. */
    fun spinnerTheme(spinnerTheme: Int): SpinnerDatePickerDialogBuilder = apply { this.spinnerTheme = spinnerTheme }

    /** Date the dialog opens on. */
    fun defaultDate(year: Int, monthIndexedFromZero: Int, day: Int): SpinnerDatePickerDialogBuilder =
        apply { defaultDate = GregorianCalendar(year, monthIndexedFromZero, day) }

    /** Earliest date offered. */
    fun minDate(year: Int, monthIndexedFromZero: Int, day: Int): SpinnerDatePickerDialogBuilder =
        apply { minDate = GregorianCalendar(year, monthIndexedFromZero, day) }

    /** Latest date offered. */
    fun maxDate(year: Int, monthIndexedFromZero: Int, day: Int): SpinnerDatePickerDialogBuilder =
        apply { maxDate = GregorianCalendar(year, monthIndexedFromZero, day) }

    /** Makes the dialog; throws if no context was given or the earliest date is after the latest. */
    fun build(): DatePickerDialog {
        val context = context ?: throw IllegalArgumentException("SpinnerDatePickerDialogBuilder needs a context")
        require(!minDate.after(maxDate)) { "minDate is after maxDate" }
        return DatePickerDialog(
            context, spinnerTheme, callback,
            defaultDate.clone() as Calendar, minDate.clone() as Calendar, maxDate.clone() as Calendar
        )
    }
}
