/*
 * Shows one question of the about-you flow as a radio list of customer parameters. The list and
 * title are chosen by the step-type argument ("who", "term", "year" or "where") from the parent's
 * order form. onCreateView builds the buttons and restores any saved choice, and onResume checks
 * that choice again by matching button text. Picking a new option saves it through the parent and
 * proceeds after 250 ms. Re-checking the restored choice waits for Next instead. The check
 * listener, the Next button and onResume share mBlockNavigation and previouslySelectedParameter.
 */
package com.talnovel.dineoncampus.aboutyou

import android.graphics.drawable.StateListDrawable
import android.os.Bundle
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView

import androidx.core.content.res.ResourcesCompat
import androidx.fragment.app.Fragment

import com.talnovel.dineoncampus.R
import com.talnovel.dineoncampus.analytics.Analytics
import com.talnovel.dineoncampus.models.CustomerParameter
import com.talnovel.dineoncampus.util.bundleOf

class AboutYouStep : Fragment() {

    private val dataManager: AboutYouDataManager by lazy {
        parentFragment as AboutYouDataManager
    }

    /**
     * The value comes from the arguments set by newInstance. It is null if the fragment was
     * created any other way, and the later !! uses then throw.
     */
    private val stepType by lazy {
        arguments?.getString(ARGUMENT_STEP_TYPE)
    }

    /**
     * Assigned in onCreateView before the buttons are built from it; an unknown step type leaves
     * it empty, so no buttons appear.
     */
    lateinit private var customerParameters: List<CustomerParameter>

    /**
     * Set to true when a saved choice exists. While it is true, checking the saved parameter does
     * not auto-advance. No code here sets it back to false.
     */
    var mBlockNavigation = false
    var mSiteBrandColor: Int? = null
    var previouslySelectedParameter: CustomerParameter? = null
    /**
     * Schedules the delayed auto-proceed. Clearing its queue before each post means a quick run of
     * taps proceeds only once.
     */
    val mHandler = Handler()

    override fun onResume() {
        super.onResume()
        // The saved choice is read again on every resume, so returning to this step re-checks the
        // option the user picked earlier.
        previouslySelectedParameter = dataManager.getSavedParameter(stepType!!)
        if (previouslySelectedParameter != null) {
            val rootView = view
            val radioGroup = rootView?.findViewById<RadioGroup>(R.id.about_you_step_radio_group)

            mSiteBrandColor = dataManager.siteColor
            if (radioGroup != null) {
                val childCount = radioGroup.childCount
                if (childCount > 0) {
                    // The range includes childCount, so the last index is past the end; getChildAt
                    // returns null there and the null check skips it.
                    for (i in 0..childCount) {
                        val radioButton = radioGroup.getChildAt(i) as RadioButton?
                        if (radioButton != null) {
                            val text = radioButton.getText()
                            // The flag is set before setChecked so that the listener it fires does
                            // not auto-proceed when the button's parameter equals the saved one.
                            if (text == previouslySelectedParameter!!.name) {
                                mBlockNavigation = true
                                radioButton.setChecked(true)
                            }
                        }
                    }
                }
            }

            // With a saved choice, Next is shown so the user can continue by hand.
            view?.findViewById<TextView>(R.id.AboutYouNext)?.visibility = View.VISIBLE

        }

    }

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        val root = inflater.inflate(R.layout.about_you_step, container, false)
        val title = root.findViewById<TextView>(R.id.about_you_step_title)

        val orderform = dataManager.orderform
        val settings = orderform.orderFormSettings
        mSiteBrandColor = dataManager.siteColor
        val back = root.findViewById<TextView>(R.id.AboutYouBack)
        val next = root.findViewById<TextView>(R.id.AboutYouNext)
        val radioGroup = root.findViewById<RadioGroup>(R.id.about_you_step_radio_group)

        next.setOnClickListener {
            saveSelectionAndProceed()
        }

        // mSiteBrandColor was just assigned from siteColor above, so these !! calls do not fail.
        next.setTextColor(mSiteBrandColor!!)
        back.setTextColor(mSiteBrandColor!!)

        // When a saved choice exists, blocking navigation keeps the setChecked call during the
        // button loop below from advancing at once.
        previouslySelectedParameter = dataManager.getSavedParameter(stepType!!)
        if (previouslySelectedParameter != null) {
            mBlockNavigation = true
        }

        customerParameters = emptyList()

        // Each known type picks its own list and label, and both are force-unwrapped, so a missing
        // list or settings object throws. "who" is the only type that leaves Back hidden, and
        // "term" relabels Next as submit.
        stepType?.let {
            when (it) {
                "who" -> {
                    customerParameters = orderform.customerTypes!!
                    title.text = settings!!.who_label
                }
                "term" -> {
                    customerParameters = orderform.customerTerms!!
                    title.text = settings!!.term_label
                    back.visibility = View.VISIBLE
                    back.setOnClickListener {
                        dataManager.back()
                    }
                    next.text = getString(R.string.submit)
                }
                "year" -> {
                    customerParameters = orderform.customerYears!!
                    title.text = settings!!.year_label
                    back.visibility = View.VISIBLE
                    back.setOnClickListener {
                        dataManager.back()
                    }
                }
                "where" -> {
                    customerParameters = orderform.customerLocations!!
                    title.text = settings!!.where_label
                    back.visibility = View.VISIBLE
                    back.setOnClickListener {
                        dataManager.back()
                    }
                }
            }
        }

        // A single tinted check icon is shared by every button's state drawable.
        val checkedDrawable = ResourcesCompat.getDrawable(resources, R.drawable.ic_done_black_24dp, null)!!.apply {
            setTint(mSiteBrandColor!!)
        }
        val uncheckedDrawable = ResourcesCompat.getDrawable(resources, R.drawable.empty_drawable, null)

        customerParameters.map { parameter ->
            val radioButton = RadioButton(context).apply {
                layoutParams = RadioGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        1f
                )
                text = parameter.name

                textSize = 20.0f

                val buttonDrawable = StateListDrawable()
                // StateListDrawable uses the first state that matches. The checked entry must come
                // before the empty state set, which matches every state.
                buttonDrawable.addState(intArrayOf(android.R.attr.state_checked), checkedDrawable)
                buttonDrawable.addState(intArrayOf(), uncheckedDrawable)


                setButtonDrawable(buttonDrawable)
                setPadding(50,30,20,30)
            }

            // Checking a new option stores it, cancels any pending proceed and posts
            // saveSelectionAndProceed 250 ms later. For example, tapping A and then B within 250
            // ms saves only B. Unchecking an option turns its text back to black.
            radioButton.setOnCheckedChangeListener { button, checked ->
                if (checked) {
                    button.setTextColor(mSiteBrandColor!!)

                    // Re-checking the restored choice while navigation is blocked does nothing;
                    // the assignment leaves the flag unchanged.
                    if (previouslySelectedParameter == parameter && mBlockNavigation) {
                        mBlockNavigation = true
                    } else {
                        previouslySelectedParameter = parameter
                        val runnable = Runnable {saveSelectionAndProceed()}
                        mHandler.removeCallbacksAndMessages(null)
                        mHandler.postDelayed(runnable,250)
                    }
                } else {
                    button.setTextColor(resources.getColor(R.color.black, activity?.theme))
                }
            }

            radioGroup.addView(radioButton)

            // The listener is already attached, so this check runs it. With a saved choice,
            // mBlockNavigation is already true, so the check does not advance.
            if (parameter == previouslySelectedParameter) {
                radioButton.setChecked(true)
            }
        }


        return root
    }

    /**
     * Called by Next and by the delayed runnable. A selection is required, because the !! on
     * previouslySelectedParameter throws when none exists. It saves the choice, asks the parent to
     * proceed, and then logs the choice's name, id and step type.
     */
    fun saveSelectionAndProceed() {
        dataManager.saveParameter(stepType!!, previouslySelectedParameter!!)
        dataManager.proceed()

        dataManager.trackerInstance.trackEvent(
                screenname(),
                Analytics.Events.CUSTOMER_PARAMETER_SELECTED,
                bundleOf(
                        Analytics.Params.ITEM_NAME to previouslySelectedParameter!!.name,
                        Analytics.Params.ITEM_ID to previouslySelectedParameter!!.id,
                        Analytics.Params.ITEM_TYPE to stepType
                )
        )

        // If the view has already been destroyed after proceeding, the ?. calls skip this step.
        view?.findViewById<TextView>(R.id.AboutYouNext)?.visibility = View.VISIBLE

    }

    /**
     * For example, a "year" step is tracked as "About you: year".
     */
    private fun screenname() = "About you: $stepType"

    companion object {
        /**
         * The bundle key under which newInstance stores the step type that the lazy stepType
         * reads.
         */
        const val ARGUMENT_STEP_TYPE = "step_type"

        /**
         * Returns a new instance of this fragment for the given step type.
         */
        fun newInstance(stepType: String): AboutYouStep {
            val args = Bundle()
            args.putString(ARGUMENT_STEP_TYPE, stepType)

            return AboutYouStep().apply {
                arguments = args
            }
        }
    }
}
