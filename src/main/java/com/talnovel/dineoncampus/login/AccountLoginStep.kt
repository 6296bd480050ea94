package com.talnovel.dineoncampus.login

import android.content.Context
import android.content.Intent
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.RippleDrawable
import android.os.Bundle
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment

import com.facebook.CallbackManager
import com.facebook.FacebookCallback
import com.facebook.FacebookException
import com.facebook.GraphRequest
import com.facebook.GraphResponse
import com.facebook.login.LoginManager
import com.facebook.login.LoginResult
import com.facebook.login.widget.LoginButton
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import com.talnovel.dineoncampus.R
import com.talnovel.dineoncampus.analytics.Analytics
import com.talnovel.dineoncampus.api.RestAPI
import com.talnovel.dineoncampus.main.MainActivity
import com.talnovel.dineoncampus.models.FbLoginAuthenticateResponse
import com.talnovel.dineoncampus.models.LoginAuthenticateResponse
import com.talnovel.dineoncampus.models.ResetPasswordResponse
import com.talnovel.dineoncampus.util.bundleOf
import com.talnovel.dineoncampus.util.isAnEmailAddress
import com.talnovel.dineoncampus.util.extensions.validate

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class AccountLoginStep : Fragment() {
	
	private val docApi by lazy { RestAPI(getString(R.string.DOC_API)) }
	private var mAuthenticateResponse: Response<LoginAuthenticateResponse>? = null
	private var mFbAuthenticateResponse: Response<FbLoginAuthenticateResponse>? = null
	private var mResetPasswordResponse: Response<ResetPasswordResponse>? = null
	private var mHandler: Handler = Handler()
	private val dataManager by lazy { this.parentFragment as AccountDataManager }
	private var passwordReset = false
	private val facebookCallbackManager = CallbackManager.Factory.create()
	private var facebookEmail: String = ""
	
	private val tracker: Analytics by lazy { dataManager.parentTracker }
	
	override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
		// Manages Facebook "Callbacks" which is incredibly obtuse.
		facebookCallbackManager.onActivityResult(requestCode, resultCode, data)
		super.onActivityResult(requestCode, resultCode, data)
	}
	
	//mandatory override for a view representing Login Screen
	override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
		
		val layout = inflater.inflate(R.layout.account_login_step, container, false)
		LoginManager.getInstance().logOut() // ends any Facebook session that is still active
		
		val color = dataManager.getSiteColor()
		
		//create values and functions for each element on Login screen
		
		//email entry field
		val emailEntry = layout.findViewById<TextInputEditText>(R.id.login_email)
		//password entry field
		val passwordEntry = layout.findViewById<TextInputEditText>(R.id.login_password)
		//password field layout and "Forgot Password?" element
		val passwordEntryLayout = layout.findViewById<TextInputLayout>(R.id.login_password_layout)
		val forgotPassword = layout.findViewById<TextView>(R.id.forgot_password)
		val returnToLogin = layout.findViewById<TextView>(R.id.login_return_to_login)
		//customize forgot password and return to login links
		forgotPassword.setTextColor(color)
		returnToLogin.setTextColor(color)	
		//"Create Account" text at the bottom of elements
		val createAccount = layout.findViewById<TextView>(R.id.create_account)
		//customize Create Account color to the site color
		createAccount.setTextColor(color)

		//Submit
		val submitButton = layout.findViewById<Button>(R.id.login_submit)
		//In XML, the button state colors are saved in a Drawable object.
		// To allow us to change the border color, write the borders layer
		// as a drawable and access it. This allows us to customize it to 
		// each new campus
		val backgroundSubmit = submitButton.getBackground() as RippleDrawable
		val borders = backgroundSubmit.findDrawableByLayerId(R.id.border) as GradientDrawable
		borders.setStroke(5, color)
		submitButton.setTextColor(color)
		
		//what occurs on default state of login screen when Submit is pressed
		
		layout.findViewById<Button>(R.id.login_submit).setOnClickListener {
			
			if (passwordReset) { //if user clicked forgot password link
				requestPasswordReset(emailEntry)
			} else {//user clicked handed login for DoC account = user/password instead of Facebook
				// Checks each entry box, and if both are good,
				// starts authentication through the DoC API.
				
				dataManager.hideSoftKeyboard()
				
				mHandler.post {

					val emailInput: String = emailEntry.text.toString()
					var valid = false

					emailEntry.validate(100, "An email address is required")
					
					passwordEntry.validate(200, "A password is required")
					
					if (passwordEntry.error == null && emailEntry.error == null) {
						valid = true
						// soft keyboard hides on use 
						hideSoftKeyboard()
						dataManager.displayLoading(true)
						
						// Calls DoC API to authenticate.
						docApi.authenticateUser(emailEntry.text.toString(),
							passwordEntry.text.toString(),
							(activity as MainActivity).deviceToken.toString(),
							authenticateCallback)
					}
					
					tracker.trackEvent(screenName, Analytics.Events.SUBMIT_ATTEMPTED,
						bundleOf(Analytics.Params.FORM_NAME to "login",
							Analytics.Params.FIELD_VALUE to emailInput,
							Analytics.Params.FACEBOOK to false,
							Analytics.Params.FORM_VALID to valid))
				}
			}
		}
		
		forgotPassword.setOnClickListener {
			
			//initiated forgot password
			passwordReset = true
			dataManager.toggleResetPassword(passwordReset)
			//hide the password field from the user
			passwordEntryLayout.visibility = View.GONE
			// Changes Submit button to "Send New Password"
			submitButton.text = getString(R.string.send_new_password)
			// makes "Forgot Password" link invisible
			forgotPassword.visibility = View.GONE
			// makes "Return to Login" link visible
			returnToLogin.visibility = View.VISIBLE
			
		}
		
		
		returnToLogin.setOnClickListener {
			
			passwordReset = false
			dataManager.toggleResetPassword(passwordReset)
			

			passwordEntryLayout.visibility = View.VISIBLE
			// Changes Submit button back to "Submit"
			submitButton.text = getString(R.string.submit)
			forgotPassword.visibility = View.VISIBLE
			returnToLogin.visibility = View.GONE

		}


		createAccount.setOnClickListener {
			
			tracker.trackEvent(screenName, Analytics.Events.ACCOUNT_CREATION_INITIATED)
			// Advances to the next screen through the data manager.
			dataManager.goForwardScreen()
			
		}
		
		val facebookButton: LoginButton = (layout.findViewById<LoginButton>(R.id.fb_login_button))
		facebookButton.setPermissions(listOf(FBEMAILSTRING, FBPROFILESTRING))
		facebookButton.fragment = this
		
		layout.findViewById<Button>(R.id.facebook_button).setOnClickListener {
			
			tracker.trackEvent(screenName, Analytics.Events.FACEBOOK_INITIATED)
			// Simulates a click on the Facebook login button.
			this@AccountLoginStep.requireActivity().runOnUiThread {
				dataManager.displayLoading(true)
			} 
			facebookButton.performClick() 
		}

		//facebook login button interface. This is a FacebookCallback
		//rather than a View.OnClickListener, handling onSuccess, onError, onCancel
		facebookButton.registerCallback(facebookCallbackManager, 
			object : FacebookCallback<LoginResult> {
			override fun onSuccess(loginResult: LoginResult) {
						
				//If Facebook can't give us the email, name and facebook ID,
				// the user is not signed in to the campus site.
				
				val request: GraphRequest = GraphRequest.newMeRequest(loginResult.accessToken) {
					_, _ ->
				}
				//The "fields:" descriptor indicates what stuff we need FB to give us about the
				//user, DON'T FETCH ANY DATA WE DON'T PLAN TO USE!
				request.parameters = bundleOf("fields" to "id,first_name,last_name,email")
				request.callback = object : GraphRequest.Callback {
					override fun onCompleted(response: GraphResponse) {
						
						if (response.getJSONObject()?.has("id") == true &&
							response.getJSONObject().has("email") &&
							response.getJSONObject().has("first_name") &&
							response.getJSONObject().has("last_name")) {

								facebookEmail = response.getJSONObject().get("email").toString()
								tracker.trackEvent(screenName, Analytics.Events.SUBMIT_ATTEMPTED,
									bundleOf(Analytics.Params.FORM_NAME to "login",
										Analytics.Params.FIELD_VALUE to
											response.getJSONObject().get("email").toString(),
										Analytics.Params.FACEBOOK to true,
										Analytics.Params.FORM_VALID to true))

								docApi.authenticateFbUser(
									response.getJSONObject().get("id").toString(),//fb_id
									response.getJSONObject().get("email").toString(),//email
									response.getJSONObject().get("first_name").toString(),
									response.getJSONObject().get("last_name").toString(),
									(this@AccountLoginStep.activity as MainActivity).deviceToken.toString(),
									authenticateFbCallback)
						} else {
									//JSON Obj to Fb didn't pass all of the required inputs
									this@AccountLoginStep.requireActivity().runOnUiThread {
										// kill the loading screen 
										dataManager.displayLoading(false) 
									}
									displayAlert(getString(R.string.generic_error))
									tracker.trackEvent(screenName, Analytics.Events.SUBMIT_ATTEMPTED,
										bundleOf(Analytics.Params.FORM_NAME to "login",
											Analytics.Params.FIELD_VALUE to "",
											Analytics.Params.FACEBOOK to true,
											Analytics.Params.FORM_VALID to false))
						}
					}
				}
				
				request.executeAsync()
				
			}
			override fun onCancel() {
				tracker.trackEvent(screenName, Analytics.Events.FACEBOOK_CANCELLED)
				this@AccountLoginStep.requireActivity().runOnUiThread {
					dataManager.displayLoading(false) // kill the loading screen 
				}
			}
			override fun onError(exception: FacebookException) {
				exception.printStackTrace()
				tracker.trackEvent(screenName, Analytics.Events.FACEBOOK_ERROR,
					bundleOf(Analytics.Params.RESPONSE to exception.message.toString()))
				this@AccountLoginStep.requireActivity().runOnUiThread {
					dataManager.displayLoading(false) // kill the loading screen 
				}
				displayAlert(getString(R.string.generic_error))
			}
		})
		return layout
		
	}
	
	private val authenticateCallback = object : Callback<LoginAuthenticateResponse> {
		
		override fun onResponse(call: Call<LoginAuthenticateResponse>?,
									  response: Response<LoginAuthenticateResponse>?) {
			mAuthenticateResponse = response
			handleAuthenticationResponse()
		}
		
		override fun onFailure(call: Call<LoginAuthenticateResponse>?, t: Throwable?) {
			t?.printStackTrace()
			mHandler.post {
				dataManager.displayLoading(false) // kill the loading screen 
				val email = view?.findViewById<TextInputEditText>(R.id.login_email)
				tracker.trackEvent(screenName, Analytics.Events.SUBMIT_FAILED,
					bundleOf(Analytics.Params.FORM_NAME to "login",
						Analytics.Params.FIELD_VALUE to email?.text.toString(),
						Analytics.Params.FACEBOOK to false,
						Analytics.Params.API_RESPONSE to false))
				(parentFragment as? AccountDialogFragment)?.longSnackBar(R.string.generic_error)
			}
		}
	}
	
	// Handles the DoC response to a Facebook authentication request
	private val authenticateFbCallback = object : Callback<FbLoginAuthenticateResponse> {
		
		override fun onResponse(call: Call<FbLoginAuthenticateResponse>?,
									  response: Response<FbLoginAuthenticateResponse>?) {
			
			mFbAuthenticateResponse = response
			handleFbAuthenticationResponse()
			
		}
		
		override fun onFailure(call: Call<FbLoginAuthenticateResponse>?, t: Throwable?) {
			t?.printStackTrace()
			tracker.trackEvent(screenName, Analytics.Events.SUBMIT_FAILED,
				bundleOf(Analytics.Params.FORM_NAME to "login",
					Analytics.Params.FIELD_VALUE to "",
					Analytics.Params.FACEBOOK to true,
					Analytics.Params.API_RESPONSE to false))
			mHandler.post {
				dataManager.displayLoading(false) // kill the loading screen 
				(parentFragment as? AccountDialogFragment)?.longSnackBar(R.string.generic_error)
			}
		}
	}
	
	// Handles the DoC response to a password reset request
	private val resetPasswordCallback = object : Callback<ResetPasswordResponse> {
		
		override fun onResponse(call: Call<ResetPasswordResponse>?, response: Response<ResetPasswordResponse>?) {
			mResetPasswordResponse = response
			handleResetPasswordResponse()
		}
		
		override fun onFailure(call: Call<ResetPasswordResponse>?, t: Throwable?) {

			t?.printStackTrace()
			mHandler.post {
				dataManager.displayLoading(false)
				val email = view?.findViewById<TextInputEditText>(R.id.login_email)
				tracker.trackEvent(screenName, Analytics.Events.SUBMIT_FAILED,
					bundleOf(Analytics.Params.FORM_NAME to "reset_password",
						Analytics.Params.FIELD_VALUE to email?.text.toString(),
						Analytics.Params.FACEBOOK to false,
						Analytics.Params.API_RESPONSE to false))
				(parentFragment as? AccountDialogFragment)?.longSnackBar(R.string.generic_error)
			}
			
		}
	}
	
	private fun requestPasswordReset(emailEntry: TextInputEditText) {
		
		tracker.trackEvent(screenName, Analytics.Events.SUBMIT_ATTEMPTED,
			bundleOf(Analytics.Params.FORM_NAME to "reset_password",
				Analytics.Params.FIELD_VALUE to emailEntry.text.toString(),
				Analytics.Params.FORM_VALID to !emailEntry.text.isNullOrEmpty()))
		
		dataManager.hideSoftKeyboard()
		
		if (emailEntry.text == null || emailEntry.text!!.isEmpty() ||
			!isAnEmailAddress(emailEntry.text.toString())) {
			emailEntry.error = "An email address is required"
		} else {
			emailEntry.error = null
			
			requireActivity().runOnUiThread {
				dataManager.displayLoading(true)
			}
			
			docApi.requestPasswordReset(emailEntry.text.toString(), resetPasswordCallback)
		}
	}
	
	private fun handleAuthenticationResponse() {
		
		val responseBody = mAuthenticateResponse?.body()
		val user = responseBody?.customer
		val failMessage = responseBody?.msg?.toString() ?: getString(R.string.failed_login)
		
		requireActivity().runOnUiThread {
			dataManager.displayLoading(false)
		}
		
		if (user != null && mAuthenticateResponse?.isSuccessful() == true) {
			
			dataManager.setAuthenticatedUserAndNavigate(user, false)
			
			tracker.trackEvent(screenName, Analytics.Events.SUBMIT_SUCCEEDED,
				bundleOf(Analytics.Params.FORM_NAME to "login",
					Analytics.Params.USER_ID to user.id,
					Analytics.Params.FACEBOOK to false,
					Analytics.Params.API_RESPONSE to true))
			
		} else {
			displayAlert(failMessage)
			
			mHandler.post {
				val email = view?.findViewById<TextInputEditText>(R.id.login_email)
				tracker.trackEvent(screenName, Analytics.Events.SUBMIT_FAILED,
					bundleOf(Analytics.Params.FORM_NAME to "login",
						Analytics.Params.FIELD_VALUE to email?.text.toString(),
						Analytics.Params.FACEBOOK to false,
						Analytics.Params.API_RESPONSE to true))
			}
			
		}
	}
	
	private fun handleFbAuthenticationResponse() {
		
		val user = mFbAuthenticateResponse?.body()?.customer
		
		requireActivity().runOnUiThread {
			dataManager.displayLoading(false)
		}
		
		if (user != null && mFbAuthenticateResponse?.isSuccessful() == true) {
			LoginManager.getInstance().logOut()
			
			dataManager.setAuthenticatedUserAndNavigate(user, true)
			
			tracker.trackEvent(screenName, Analytics.Events.SUBMIT_SUCCEEDED,
				bundleOf(Analytics.Params.FORM_NAME to "login",
					Analytics.Params.USER_ID to user.id,
					Analytics.Params.FACEBOOK to true,
					Analytics.Params.API_RESPONSE to true))
			
		} else {
			displayAlert(getString(R.string.generic_error))
			tracker.trackEvent(screenName, Analytics.Events.SUBMIT_FAILED,
				bundleOf(Analytics.Params.FORM_NAME to "login",
					Analytics.Params.FIELD_VALUE to facebookEmail,
					Analytics.Params.FACEBOOK to true,
					Analytics.Params.API_RESPONSE to true))
		}
	}
	
	private fun handleResetPasswordResponse() {
		
		val msg = mResetPasswordResponse?.body()?.msg ?: getString(R.string.generic_error)
		
		requireActivity().runOnUiThread {
			dataManager.displayLoading(false)
			
			val emailEntry = view?.findViewById<TextInputEditText>(R.id.login_email)
			
			if (mResetPasswordResponse?.body()?.status == "success" && mResetPasswordResponse?.isSuccessful() == true) {
				
				// AlertDialog with "Success" as title, redirect to login yes
				displayAlert(msg, "Success",true)
				
				tracker.trackEvent(screenName, Analytics.Events.SUBMIT_SUCCEEDED,
					bundleOf(Analytics.Params.FORM_NAME to "reset_password",
						Analytics.Params.FIELD_VALUE to emailEntry?.text.toString(),
						Analytics.Params.API_RESPONSE to true))
				
			} else {
				
				// AlertDialog with "Error" as title and redirect to login no 
				displayAlert(msg, "Error",false)
				
				tracker.trackEvent(screenName, Analytics.Events.SUBMIT_FAILED,
					bundleOf(Analytics.Params.FORM_NAME to "reset_password",
						Analytics.Params.FIELD_VALUE to emailEntry?.text.toString(),
						Analytics.Params.FACEBOOK to false,
						Analytics.Params.API_RESPONSE to true))
				
			}
		}
	}
	
	// Shows a dialog box with the given message. Two optional arguments:
	// (1) the title of the dialog (the invalid entry title when null) and
	// (2) whether the user is redirected to the login screen.
	// Both are false/null by default
	private fun displayAlert(message: String, title:String? = null, returnToLogin:Boolean = false) {
		
		// Display a customized AlertDialog with either the default title or variable title passed
		// to this function to describe the outcome
		val builder = AlertDialog.Builder(activity!!)
		if (title == null) {
			builder.setTitle(R.string.invalid_entry)
		} else {
			builder.setTitle(title)
		}
		builder.setMessage(message)
		builder.setCancelable(true)
		
		mHandler.post {
			builder.create().show()
		}
		
		//return to the login screen after the dialog is shown
		if (returnToLogin) {
			mHandler.post {
				view?.findViewById<TextView>(R.id.login_return_to_login)?.performClick()
			}
		}
	}

	//hides the soft keyboard
	private fun hideSoftKeyboard() {
		val inputMethodManager = context!!.getSystemService(
			Context.INPUT_METHOD_SERVICE) as InputMethodManager
		inputMethodManager.hideSoftInputFromWindow(view?.applicationWindowToken, 0)
	}
	
	companion object {
		
		const val FBEMAILSTRING = "email"
		const val FBPROFILESTRING = "public_profile"
		const val screenName = "Login"
		
		fun newInstance(): AccountLoginStep {
			return AccountLoginStep()
		}
		
	}
	
}
