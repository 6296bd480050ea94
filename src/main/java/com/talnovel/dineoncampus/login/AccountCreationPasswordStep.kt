/*
 * Shows the password step of account creation, taking its site color, tracker and navigation from
 * the parent fragment through AccountDataManager. Back logs an event and returns to the previous
 * screen. Next checks both password fields, logs the attempt with its validity, and only on
 * success stores the password and asks the parent to create the account. On resume, the fields are
 * emptied when the parent's clearForms(3) returns true.
 */
package com.talnovel.dineoncampus.login

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import androidx.fragment.app.Fragment

import com.google.android.material.textfield.TextInputEditText
import com.talnovel.dineoncampus.R
import com.talnovel.dineoncampus.analytics.Analytics
import com.talnovel.dineoncampus.util.bundleOf
import com.talnovel.dineoncampus.util.extensions.validate

class AccountCreationPasswordStep : Fragment() {

    companion object {
        fun newInstance() : AccountCreationPasswordStep {
            return AccountCreationPasswordStep()
        }

        const val screenName = "Account creation password"
    }

    /**
     * The cast runs on first use, which is in onCreateView, and fails there if the parent fragment
     * is missing or doesn't implement AccountDataManager.
     */
    private val dataManager: AccountDataManager by lazy { parentFragment as AccountDataManager }
    /**
     * Resolved through dataManager, so it needs the same parent fragment.
     */
    private val tracker: Analytics by lazy { dataManager.parentTracker }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.account_creation_password_step, container, false)
        val siteColor = dataManager.getSiteColor()

        val back = view.findViewById<TextView>(R.id.AccountCreationPasswordBack)
        val next = view.findViewById<TextView>(R.id.AccountCreationPasswordNext)

        with(view.findViewById<LinearLayout>(R.id.AccountCreationPasswordNavigationContainer)) {
            visibility = View.VISIBLE
        }

        with(view.findViewById<View>(R.id.AccountCreationPasswordNavigationSpacer)) {
            visibility = View.VISIBLE
        }

        back.setTextColor(siteColor)
        back.setOnClickListener {
            tracker.trackEvent(screenName, Analytics.Events.ACCOUNT_CREATION_BACK_SELECTED, bundleOf(
                Analytics.Params.FORM_NAME to "password"
            ))

            dataManager.goBackScreen()
        }

        next.setTextColor(siteColor)
        next.setOnClickListener {
            attemptToProceed()
        }

        return view
    }

    override fun onResume() {
        super.onResume()

        // Asks the parent whether step 3 should be reset; when it answers true, both fields are
        // blanked.
        if (dataManager.clearForms(3)) {
            view?.findViewById<TextInputEditText>(R.id.AccountCreationFirstPassword)?.setText(null)
            view?.findViewById<TextInputEditText>(R.id.AccountCreationSecondPassword)?.setText(null)
        }
    }

    private fun attemptToProceed() {
        // Only reached from the Next listener set in onCreateView, so the view exists whenever
        // this runs.
        with(view!!) {
            val password = findViewById<TextInputEditText>(R.id.AccountCreationFirstPassword)!!
            val verifiedPassword = findViewById<TextInputEditText>(R.id.AccountCreationSecondPassword)!!

            password.validate(200, "Please enter a password", "Password must be longer than 8 characters")
            // This compares raw text, so two empty fields count as matching and only validate can
            // flag them.
            verifiedPassword.error = if (password.text.toString() == verifiedPassword.text.toString()) { null } else { "Passwords do not match" }

            // Both error properties must be null, so an error that validate left on the first
            // field blocks the save.
            val valid = password.error == null && verifiedPassword.error == null

            tracker.trackEvent(screenName, Analytics.Events.ACCOUNT_CREATION_STEP_ATTEMPTED, bundleOf(
                Analytics.Params.FORM_NAME to "password",
                Analytics.Params.FORM_VALID to valid
            ))

            if (valid) {
                // The password is saved before attemptAccountCreation so that the parent already
                // holds it when it creates the account.
                dataManager.savePassword(password.text.toString())
                dataManager.attemptAccountCreation()
            }
        }
    }
}
