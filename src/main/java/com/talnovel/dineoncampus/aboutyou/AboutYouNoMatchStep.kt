/*
 * Shows an end screen of the about-you flow with either an error message or a no-match message,
 * plus a restart link. Everything comes from the parent fragment, which must implement
 * AboutYouDataManager. shouldDisplayError chooses the message, and tapping restart calls
 * clearAllSelectionsAndStartOver.
 */
package com.talnovel.dineoncampus.aboutyou

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.fragment.app.Fragment

import com.talnovel.dineoncampus.R

class AboutYouNoMatchStep : Fragment() {

    /**
     * The cast runs on first use, inside onCreateView, and throws if there is no parent fragment
     * or if the parent does not implement AboutYouDataManager.
     */
    private val dataManager: AboutYouDataManager by lazy {
        parentFragment as AboutYouDataManager
    }

    override fun onCreateView(
            inflater: LayoutInflater, container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        val root = inflater.inflate(R.layout.about_you_no_match_step, container, false)

        val message = root.findViewById<TextView>(R.id.about_you_no_match_message)

        // A true result from shouldDisplayError shows the error text; a false result shows the
        // no-match text.
        message.text = getString(
                if (dataManager.shouldDisplayError()) {
                    R.string.aboutYouErrorMessage
                } else {
                    R.string.aboutYouNoMatchMessage
                }
        )

        val restart = root.findViewById<TextView>(R.id.AboutYouRestart)
        // The restart link takes the site colour, so it matches the brand colour used by the step
        // screens.
        restart.setTextColor(dataManager.siteColor)
        restart.setOnClickListener { dataManager.clearAllSelectionsAndStartOver() }

        return root
    }

    companion object {

        const val screenName = "About you: no match"

        /**
         * Returns a new instance of this fragment.
         */
        fun newInstance(): AboutYouNoMatchStep {
            return AboutYouNoMatchStep()
        }
    }
}
