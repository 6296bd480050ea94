/*
 * Shows a dialog that lets the user pick one date string from a list and hands it to the fragment
 * that opened it. newInstance stores the dates, the preselected value and an integer type in the
 * arguments bundle, which lazy properties read back on first use. On submit the chosen string is
 * passed to the target fragment's onActivityResult, so a target fragment must be set first.
 */
package unnamed

import android.content.Intent
import android.graphics.Color
import android.graphics.PorterDuff
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.NumberPicker
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import com.talnovel.dineoncampus.R
import com.talnovel.dineoncampus.main.MainActivity
import java.io.Serializable

class SubscriptionDatePicker : DialogFragment() {
    companion object {
        private const val OPTIONS = "options"
        private const val SELECTED = "selected"
        private const val DATE_TYPE = "date_type"

        /**
         * The type is not read here; it is returned unchanged as the result code on submit.
         */
        fun newInstance(dates: List<String>, value: String, type: Int) : SubscriptionDatePicker {
            val fragment = SubscriptionDatePicker()

            val args = Bundle()
            args.putInt(DATE_TYPE, type)
            args.putString(SELECTED, value)
            args.putSerializable(OPTIONS, dates as Serializable)

            fragment.arguments = args

            return fragment
        }
    }

    /**
     * These read the bundle written by newInstance, so the fragment has to be built through it;
     * the non-null assertion throws otherwise.
     */
    private val dates: List<String> by lazy { arguments!!.getSerializable(OPTIONS) as List<String> }
    private val selectedDate: String? by lazy { arguments!!.getString(SELECTED) }
    private val dateType: Int by lazy { arguments!!.getInt(DATE_TYPE) }

    /**
     * The host activity must be MainActivity or this cast fails.
     */
    private val mSite by lazy { (activity as MainActivity).storedSite }
    private val mPrimaryColor by lazy { mSite.brandColorOrBlack }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.buy_subscription_date_picker, container, false)

        initializeNumberPicker(view)
        initializeSubmitListener(view)

        return view
    }

    // Sets up the NumberPicker
    private fun initializeNumberPicker(view: View) {
        // Set up the number picker
        val picker: NumberPicker = view.findViewById(R.id.subscriptionDatePicker)
        // Picker values are indices into dates: with three dates, values 0, 1 and 2 show them in
        // order.
        picker.minValue = 0
        picker.maxValue = dates.size - 1
        picker.wrapSelectorWheel = false
        picker.displayedValues = dates.toTypedArray()

        // Attempt to select the selectedDate
        selectedDate?.let { i ->
            if (i.isNotEmpty())
                // indexOf gives -1 for a date that is not in the list.
                picker.value = dates.indexOf(i)
        }
    }

    // Sets up the submit button
    private fun initializeSubmitListener(view: View) {
        val submit = view.findViewById<TextView>(R.id.subscriptionDateSubmit)
        submit.setTextColor(Color.WHITE)
        // MULTIPLY tints the button's drawable with the brand colour.
        submit.background.setColorFilter(mPrimaryColor, PorterDuff.Mode.MULTIPLY)

        submit.setOnClickListener {
            // Creates a dummy intent which supplies the selected date to the target fragment
            val picker = view.findViewById<NumberPicker>(R.id.subscriptionDatePicker)
            val displayedValues = picker.displayedValues
            // The value indexes the same array set in initializeNumberPicker, so value 1 yields
            // the second date.
            val selectedDate = displayedValues[picker.value]

            val resultData = Intent()
            resultData.putExtra(SELECTED, selectedDate)
            // The target's request code is sent back, with dateType as the result code and the
            // date under the SELECTED key.
            targetFragment!!.onActivityResult(targetRequestCode, dateType, resultData)

            // Close the dialog
            dialog!!.dismiss()
        }
    }
}
