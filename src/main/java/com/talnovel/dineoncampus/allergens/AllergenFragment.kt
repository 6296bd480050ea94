/*
 * Edits a signed-in user's allergen list, emergency contact and epinephrine flag, then sends them
 * to the REST API with updateAllergens. onResume loads the user from MainActivity into the fields
 * and into userSelectedAllergens. The allergen dialog and the custom-allergen field change that
 * list, and updateSelectedAllergenView writes the checked names into the allergens summary. Both
 * submit buttons build a PostUpdateAllergens from the list, the contact fields and
 * phoneMaskManager. Their callbacks save the returned customer and show a result dialog, and the
 * wallet callback also builds a LoyaltyWalletObject. mUser must be set by onResume before any
 * submit, and every analytics event carries the same three formatted state strings.
 */
package com.talnovel.dineoncampus.allergens

import android.app.Activity
import android.content.Context
import android.content.res.ColorStateList
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment

import com.github.jalrato.phonemask.PhoneMaskManager
import com.google.android.gms.wallet.LoyaltyWalletObject
import com.google.android.gms.wallet.wobs.TextModuleData
import com.google.android.material.textfield.TextInputEditText
import com.talnovel.dineoncampus.R
import com.talnovel.dineoncampus.analytics.Analytics
import com.talnovel.dineoncampus.analytics.trackingFormattedAllergen
import com.talnovel.dineoncampus.api.RestAPI
import com.talnovel.dineoncampus.login.AccountDialogFragment
import com.talnovel.dineoncampus.main.MainActivity
import com.talnovel.dineoncampus.models.AllergenUpdateResponse
import com.talnovel.dineoncampus.models.AuthenticatedUser
import com.talnovel.dineoncampus.models.PostUpdateAllergens
import com.talnovel.dineoncampus.models.Site
import com.talnovel.dineoncampus.util.bundleOf
import com.talnovel.dineoncampus.util.colorHeader
import com.talnovel.dineoncampus.util.inflateCheckBoxesIntoViewgroup
import com.tolstykh.textviewrichdrawable.TextViewRichDrawable

import kotlin.math.roundToInt

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * The host activity must be a MainActivity that also implements
 * AccountDialogFragment.LoginManager, because both casts are made without checks.
 */
class AllergenFragment : Fragment() {
    /**
     * Bound to the contact number field in onCreateView; submits read its phone value rather than
     * the field's text.
     */
    private val phoneMaskManager = PhoneMaskManager()

    /**
     * Assigned only in onResume. A submit or wallet build before then throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var mUser: AuthenticatedUser

    /**
     * Lazy so the activity is read on first use in onCreateView, once the fragment is attached.
     */
    private val mPrimaryColor: Int by lazy { mSite.brandColorOrBlack }
    private val docApi: RestAPI by lazy { RestAPI(getString(R.string.DOC_API)) }
    private val tracker: Analytics by lazy { (activity as MainActivity).tracker }
    private val mSite: Site by lazy { (activity as MainActivity).storedSite }
    /**
     * Read from the arguments written by newInstance and passed on to saveAuthenticatedUser; a
     * fragment created without newInstance has null arguments and throws here.
     */
    private val facebook: Boolean by lazy { arguments!!.getBoolean(FACEBOOK_USER) }

    /**
     * The no-argument Handler uses the looper of the thread that creates the fragment; every view
     * update and dialog show below is posted through it.
     */
    private val mHandler: Handler = Handler()

    companion object {
        private const val FACEBOOK_USER = "facebook_user"
        // Sent as FORM_NAME in the submit attempted, succeeded and failed events.
        private const val formName = "allergen management"

        // Google Wallet issuer id used as prefix for class and object ids
        private const val googleWalletIssuerId = "YOUR_WALLET_ISSUER_ID"

        const val screenName = "Allergen management"

        // The only path that sets the FACEBOOK_USER argument the lazy facebook field needs.
        fun newInstance(facebookUser: Boolean): AllergenFragment {
            val arguments = Bundle()
            arguments.putBoolean(FACEBOOK_USER, facebookUser)
            val fragment = AllergenFragment()
            fragment.arguments = arguments
            return fragment
        }
    }


    override fun onCreateView(inflater: LayoutInflater,
                              container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        val root = inflater.inflate(R.layout.edit_allergens, container, false)
        root.colorHeader(mPrimaryColor)

        val header = root.findViewById<LinearLayout>(R.id.header)
        val title = header.findViewById<TextView>(R.id.siteName)
        title.text = mSite.name
        val centerTitle = header.findViewById<TextView>(R.id.pageTitle)
        centerTitle.text = getString(R.string.my_profile)

        // The cart button is removed from layout entirely when the site has no mobile
        // transactions.
        if (!mSite.mobile_transactions) {
            root.findViewById<ConstraintLayout>(R.id.cartButton).visibility = View.GONE
        }

        val tint = ColorStateList.valueOf(mSite.brandColorOrBlack)
        (root.findViewById(R.id.updateAllergens) as TextViewRichDrawable).apply {
            setTextColor(mSite.brandColorOrBlack)
            compoundDrawableTintList = tint
        }

        // The mask formats input as the user types, and the manager keeps the entered phone value
        // for submit time.
        val emergencyContactNumber = root.findViewById<EditText>(R.id.emergencyContactNumber)
        phoneMaskManager.withMask("(###) ### - ####")
                .bindTo(emergencyContactNumber)

        // Validates the form before sending, and on success goes on to the wallet card.
        root.findViewById<ImageButton>(R.id.addToGooglePay).setOnClickListener {
            updateAllergensAndAddToGooglePay()
        }

        // Sends without validation; see postAllergenInformationUpdate.
        root.findViewById<TextViewRichDrawable>(R.id.updateAllergens).setOnClickListener {
            postAllergenInformationUpdate()
        }

        root.findViewById<Button>(R.id.addCustomAllergenButton).setOnClickListener {
            addCustomAllergen(root)
        }

        // Logs the current allergens, contact and epinephrine state before opening the picker.
        root.findViewById<TextView>(R.id.allergens).setOnClickListener {
            tracker.trackEvent(screenName, Analytics.Events.ALLERGENS_OPENED, bundleOf(
                    Analytics.Params.VALUE to formatAllergensForTracking(userSelectedAllergens),
                    Analytics.Params.ITEM_OPTIONAL to formatContactForTracking(),
                    Analytics.Params.SECONDARY_ITEM_OPTIONAL to formatEpinephrineForTracking()))
            showAllergenDialog(activity!!)
        }

        // Returning true marks Done as handled after the allergen is added; any other action
        // returns false and keeps default handling.
        root.findViewById<TextInputEditText>(R.id.customAllergenField).setOnEditorActionListener { _, actionId, _ ->
            when(actionId) {
                EditorInfo.IME_ACTION_DONE -> {
                    addCustomAllergen(root)
                    true
                }
                else -> false
            }
        }


        return root
    }

    /**
     * Refills every field on each resume, so edits not yet saved are replaced by the stored user.
     * Both !! assume a signed-in user with a non-null allergen list.
     */
    override fun onResume() {
        super.onResume()
        tracker.trackScreen(screenName)
        if (activity != null) {
            mUser = (activity as MainActivity).authenticatedUserIfSet!!
            view?.findViewById<TextView>(R.id.emergencyContactName)?.text = mUser.contact_name
            view?.findViewById<TextView>(R.id.emergencyContactNumber)?.text = mUser.contact_number
            view?.findViewById<CheckBox>(R.id.carryEpinephrine)?.isChecked = mUser.carries_epinephrine
            initAllergens(mUser.allergens!!)
        }
    }

    /**
     * Read from resources on first use, which is in onResume, so the fragment is attached by then.
     */
    private val defaultAllergens by lazy { resources.getStringArray(R.array.default_allergens) }

    /**
     * Ordered (name, checked) pairs: defaults first in array order, then custom names. Only
     * checked entries are shown, sent or tracked.
     */
    internal var userSelectedAllergens: MutableList<Pair<String, Boolean>> = mutableListOf()

    /**
     * Builds a custom dialog with one checkbox per list entry and copies the checked states back
     * into the list when it closes.
     */
    private fun showAllergenDialog(activity: Activity) {
        val dialogBox = layoutInflater.inflate(R.layout.allergen_dialog, null)
        val titleBar = dialogBox.findViewById<LinearLayout>(R.id.d_header)
        val title = dialogBox.findViewById<TextView>(R.id.d_title)
        val allergenContainer = dialogBox.findViewById<LinearLayout>(R.id.allergenContainer)
        val backButton = dialogBox.findViewById<ImageButton>(R.id.d_btnExit)

        titleBar.background = ColorDrawable(mSite.brandColorOrBlack)
        title.text = getString(R.string.allergens)
        // The dismiss listener below casts every child of this container to CheckBox, so it may
        // hold only checkboxes.
        allergenContainer.inflateCheckBoxesIntoViewgroup(
                userSelectedAllergens,
                mSite.brandColorOrBlack,
                resources
        )


        val alertDialog = AlertDialog.Builder(activity).create()
        backButton.setOnClickListener {
            alertDialog.dismiss()
        }
        alertDialog.setView(dialogBox)
        val screenDimensions = (activity as MainActivity).getScreenDimensions()
        // Sizes the window to 95% of screen width and 80% of height; for a 1080x1920 screen,
        // 1026x1536.
        alertDialog.window?.setLayout((0.95 * screenDimensions.x).roundToInt(), (0.8 * screenDimensions.y).roundToInt())
        // Runs on every dismissal, whether from the back button or outside, so the selection is
        // always applied. Names are collected from the checkbox labels, not from the list.
        alertDialog.setOnDismissListener {
            val selectedAllergens = mutableListOf<String>()
            alertDialog.findViewById<LinearLayout>(R.id.allergenContainer)!!.apply {
                (0..(childCount-1)).forEach { i ->
                    val checkbox = getChildAt(i) as CheckBox
                    if (checkbox.isChecked)
                        selectedAllergens += checkbox.text.toString()
                }
            }
            // Matches by label text, so labels must equal the list names.
            updateAllergensUponSelection(selectedAllergens)
        }
        alertDialog.show()
    }

    /**
     * The event is logged before the add, so VALUE holds the list as it was. Blank or
     * whitespace-only input is logged but not added, and the field is cleared either way. There is
     * no duplicate check, so entering an existing name adds a second checked pair.
     */
    private fun addCustomAllergen(view: View) {
        val field = view.findViewById<TextInputEditText>(R.id.customAllergenField)
        val text = field.text.toString()
        val trimmedText = text.trim()
        tracker.trackEvent(screenName, Analytics.Events.CUSTOM_ALLERGEN_ADDED, bundleOf(
                Analytics.Params.FIELD_VALUE to trimmedText,
                Analytics.Params.VALUE to formatAllergensForTracking(userSelectedAllergens),
                Analytics.Params.ITEM_OPTIONAL to formatContactForTracking(),
                Analytics.Params.SECONDARY_ITEM_OPTIONAL to formatEpinephrineForTracking()))

        if (trimmedText.isNotEmpty()) {
            userSelectedAllergens.add(Pair(trimmedText, true))
            updateSelectedAllergenView()
        }
        field.apply {
            // The cast picks the CharSequence overload of setText, which the bare null would leave
            // ambiguous.
            setText(null as CharSequence?)
            clearFocus()
        }
        hideSoftKeyboard()
    }

    /**
     * Clearing first keeps repeated resumes from stacking entries. Example: defaults [Milk, Eggs]
     * and user [Eggs, Kiwi] give [(Milk,false), (Eggs,true), (Kiwi,true)].
     */
    private fun initAllergens(userAllergens: List<String>) {
        userSelectedAllergens.clear()
        val customAllergens = userAllergens.filter { !defaultAllergens.contains(it) }
        defaultAllergens.forEach { userSelectedAllergens.add(Pair(it, userAllergens.contains(it))) }
        customAllergens.forEach { userSelectedAllergens.add(Pair(it, true)) }
        updateSelectedAllergenView()
    }

    /**
     * Joins checked names with ", ", for example "Eggs, Kiwi". The post defers the view write to
     * the handler's thread, and the null-safe calls skip it if the view is gone by then. The label
     * is hidden when nothing is checked.
     */
    private fun updateSelectedAllergenView() {
        val allergens = mutableListOf<String>()
        userSelectedAllergens.forEach { allergen ->
            if (allergen.second)
                allergens += allergen.first
        }
        val userAllergens = allergens.joinToString(", ")
        mHandler.post {
            view?.findViewById<TextView>(R.id.allergens)?.text = userAllergens
            view?.findViewById<TextView>(R.id.allergenLabel)?.visibility =
                    if (userAllergens.isNotEmpty()) View.VISIBLE else View.GONE
        }
    }

    /**
     * Rewrites every checked flag from the dialog's names. Unchecked custom allergens stay in the
     * list as false rather than being removed. Entries that share a name all take the same state.
     * Example: list [(Milk,true), (Kiwi,true)] with selection [Kiwi] becomes [(Milk,false),
     * (Kiwi,true)].
     */
    private fun updateAllergensUponSelection(selectedAllergens: List<String>) {
        val indices = mutableListOf<Int>()
        userSelectedAllergens.forEachIndexed { index, pair ->
            if (pair.first in selectedAllergens)
                indices += index
        }
        userSelectedAllergens.indices.forEach {
            userSelectedAllergens[it] = Pair(userSelectedAllergens[it].first, indices.contains(it))
        }
        updateSelectedAllergenView()
    }

    /**
     * Used by the wallet path. A response with a body saves the customer and builds the card, and
     * no dialog is shown. A null body, as Retrofit gives for unsuccessful responses, shows an
     * error dialog. API_RESPONSE is true because the server did answer.
     */
    private val allergenUpdateCallbackGooglePay = object: Callback<AllergenUpdateResponse> {
        override fun onResponse(call: Call<AllergenUpdateResponse>, response: Response<AllergenUpdateResponse>) {
            val activity = activity ?: return
            val dlgBuilder = AlertDialog.Builder(activity)
            var showDialog = true
            if (response.body() != null) {
                (activity as AccountDialogFragment.LoginManager).saveAuthenticatedUser(response.body()!!.customer!!, facebook)
                tracker.trackEvent(screenName, Analytics.Events.SUBMIT_SUCCEEDED, bundleOf(
                        Analytics.Params.FORM_NAME to formName,
                        Analytics.Params.API_RESPONSE to true,
                        Analytics.Params.VALUE to formatAllergensForTracking(userSelectedAllergens),
                        Analytics.Params.ITEM_OPTIONAL to formatContactForTracking(),
                        Analytics.Params.SECONDARY_ITEM_OPTIONAL to formatEpinephrineForTracking()))
                mHandler.post {
                    // The fragment's view can be destroyed before this posted block runs.
                    val view = view ?: return@post
                    val nameHeader = "${mUser.first_name} ${mUser.last_name}"
                    val emergencyContactName = view.findViewById<TextInputEditText>(R.id.emergencyContactName).text.toString()
                    val emergencyContactPhone = view.findViewById<TextInputEditText>(R.id.emergencyContactNumber).text.toString()
                    val emergencyContact = "$emergencyContactName $emergencyContactPhone"
                    val carryEpinephrine = view.findViewById<CheckBox>(R.id.carryEpinephrine).isChecked
                    val epinephrineTempStr = if (carryEpinephrine) "I carry Epinephrine" else "I do not carry Epinephrine"
                    val emergencyContactStr = "Emergency Contact"
                    val emergencyContactModule = TextModuleData(emergencyContactStr, emergencyContact)
                    val carryEpinephrineTempStr = "Please note:"
                    val carryEpinephrineModule = TextModuleData(carryEpinephrineTempStr, epinephrineTempStr)
                    // This is the comma-joined summary from updateSelectedAllergenView, not the
                    // raw list.
                    val allergens = view.findViewById<TextView>(R.id.allergens).text.toString()
                    val allergensModule = TextModuleData("Allergens", allergens)

                    // Each user gets one object id under the issuer, for example issuer
                    // ".LoyaltyObjectID" 42.
                    val loyaltyObjectId = "${googleWalletIssuerId}.LoyaltyObjectID${mUser.id}"

                    val infoModuleData = mutableListOf(emergencyContactModule, carryEpinephrineModule, allergensModule)
                    val customerLoyaltyWalletObject = LoyaltyWalletObject.newBuilder()
                            .setClassId("${googleWalletIssuerId}.allergen_card")
                            .setId(loyaltyObjectId)
                            .setState(1)
                            .setAccountName(nameHeader)
                            .setIssuerName("Dine On Campus")
                            .setProgramName("Allergen Card")
                            .addTextModulesData(infoModuleData)
                            .build()
                    (activity as MainActivity).addLoyaltyToGoogleWallet(
                            customerLoyaltyWalletObject,
                            formatAllergensForTracking(userSelectedAllergens),
                            formatContactForTracking(),
                            formatEpinephrineForTracking())
                }
                showDialog = false
            } else {
                dlgBuilder.setTitle("Error")
                dlgBuilder.setMessage(R.string.generic_error)
                tracker.trackEvent(screenName, Analytics.Events.SUBMIT_FAILED, bundleOf(
                        Analytics.Params.FORM_NAME to formName,
                        Analytics.Params.API_RESPONSE to true,
                        Analytics.Params.VALUE to formatAllergensForTracking(userSelectedAllergens),
                        Analytics.Params.ITEM_OPTIONAL to formatContactForTracking(),
                        Analytics.Params.SECONDARY_ITEM_OPTIONAL to formatEpinephrineForTracking()))
            }
            dlgBuilder.setPositiveButton(R.string.dismiss) { d, _ -> d.dismiss()}
            // Hidden before the dialog is posted, whether the request succeeded or not.
            showLoader(false)

            if (showDialog) {
                mHandler.post {
                    dlgBuilder.create().show()
                }
            }
        }

        // Called when no HTTP response arrived or it could not be converted. The loader is hidden
        // before the activity check, and showLoader itself returns early when the activity is
        // gone. API_RESPONSE is false here.
        override fun onFailure(call: Call<AllergenUpdateResponse>, t: Throwable?) {
            showLoader(false)
            t?.printStackTrace()
            val activity = activity ?: return
            val dlgBuilder = AlertDialog.Builder(activity)
            dlgBuilder.setTitle("Error")
            dlgBuilder.setMessage(R.string.generic_error)
            dlgBuilder.setPositiveButton(R.string.dismiss) { d, _ -> d.dismiss()}
            tracker.trackEvent(screenName, Analytics.Events.SUBMIT_FAILED, bundleOf(
                Analytics.Params.FORM_NAME to formName,
                Analytics.Params.API_RESPONSE to false,
                Analytics.Params.VALUE to formatAllergensForTracking(userSelectedAllergens),
                Analytics.Params.ITEM_OPTIONAL to formatContactForTracking(),
                Analytics.Params.SECONDARY_ITEM_OPTIONAL to formatEpinephrineForTracking()))

            mHandler.post {
                dlgBuilder.create().show()
            }
        }
    }

    /**
     * Checks that the allergens, contact name and contact phone are not empty. Each empty field
     * gets an error and each filled one has its error cleared. Both events are logged on every tap
     * with FORM_VALID, and the request is sent only when all three fields pass.
     */
    private fun updateAllergensAndAddToGooglePay() {
        val allergens = view!!.findViewById<TextView>(R.id.allergens)
        val emergencyContactName = view!!.findViewById<TextInputEditText>(R.id.emergencyContactName)
        val emergencyContactPhone = view!!.findViewById<TextInputEditText>(R.id.emergencyContactNumber)
        val carryEpinephrine = view!!.findViewById<CheckBox>(R.id.carryEpinephrine)

        // The summary is empty exactly when no entry is checked, because it is the join of checked
        // names.
        allergens.error = if (allergens.text.isEmpty()) {
            "At least one allergen is required to create an allergen card."
        } else null
        emergencyContactName.error = if (emergencyContactName.text?.isEmpty() == true) {
            "An emergency contact name is required to create an allergen card."
        } else null
        emergencyContactPhone.error = if (emergencyContactPhone.text?.isEmpty() == true) {
            "An emergency contact phone number is required to create an allergen card."
        } else null

        val formValid = (allergens.error == null && emergencyContactName.error == null && emergencyContactPhone.error == null)
        tracker.trackEvent(screenName, Analytics.Events.ALLERGEN_CARD_WALLET_ATTEMPTED, bundleOf(
                Analytics.Params.FORM_VALID to formValid,
                Analytics.Params.VALUE to formatAllergensForTracking(userSelectedAllergens),
                Analytics.Params.ITEM_OPTIONAL to formatContactForTracking(),
                Analytics.Params.SECONDARY_ITEM_OPTIONAL to formatEpinephrineForTracking()))
        tracker.trackEvent(screenName, Analytics.Events.SUBMIT_ATTEMPTED, bundleOf(
                Analytics.Params.FORM_NAME to formName,
                Analytics.Params.FORM_VALID to formValid,
                Analytics.Params.VALUE to formatAllergensForTracking(userSelectedAllergens),
                Analytics.Params.ITEM_OPTIONAL to formatContactForTracking(),
                Analytics.Params.SECONDARY_ITEM_OPTIONAL to formatEpinephrineForTracking()))

        if (formValid) {
            showLoader(true)
            val selectedAllergens = mutableListOf<String>()
            userSelectedAllergens.forEach {
                if (it.second)
                    selectedAllergens += it.first
            }
            // The phone sent is the mask manager's value with its first character dropped.
            val allergenData = PostUpdateAllergens(
                    mUser.id, mSite.id, selectedAllergens,
                    emergencyContactName.text.toString(),
                    phoneMaskManager.phone.substring(1),
                    carryEpinephrine.isChecked)

            docApi.updateAllergens(allergenData, allergenUpdateCallbackGooglePay)

        }
    }

    /**
     * Concatenates trackingFormattedAllergen of each checked name with no separator between them,
     * and returns an empty string when none are checked.
     */
    internal fun formatAllergensForTracking(allergens: List<Pair<String, Boolean>>): String {
        var allergenTrackingStr = ""
        allergens.forEach {
            if (it.second) {
                allergenTrackingStr += trackingFormattedAllergen(it.first)
            }
        }

        return allergenTrackingStr
    }

    /**
     * With no view, both parts render as "null", giving "null null".
     */
    internal fun formatContactForTracking(): String {
        val emergencyContactName = view?.findViewById<TextInputEditText>(R.id.emergencyContactName)
        val emergencyContactPhone = view?.findViewById<TextInputEditText>(R.id.emergencyContactNumber)
        return "${emergencyContactName?.text} ${emergencyContactPhone?.text}"
    }

    /**
     * Gives "epinephrine: true", "epinephrine: false", or "epinephrine: null" when the view is
     * gone.
     */
    internal fun formatEpinephrineForTracking(): String {
        val carryEpinephrine = view?.findViewById<CheckBox>(R.id.carryEpinephrine)
        return "epinephrine: " + carryEpinephrine?.isChecked.toString()
    }

    /**
     * Sends whatever is on screen without validation, so FORM_VALID is always logged as true.
     * Missing views send an empty name and false. An empty phone sends an empty string, and
     * otherwise the first character is dropped as in the wallet path.
     */
    private fun postAllergenInformationUpdate() {
        val emergencyContactName = view?.findViewById<TextInputEditText>(R.id.emergencyContactName)
        val carryEpinephrine = view?.findViewById<CheckBox>(R.id.carryEpinephrine)
        val selectedAllergens = mutableListOf<String>()
        userSelectedAllergens.forEach {
            if (it.second)
                selectedAllergens += it.first
        }
        val newAllergens = PostUpdateAllergens(
                mUser.id, mSite.id, selectedAllergens,
                emergencyContactName?.text?.toString() ?: "",
                if (phoneMaskManager.phone.isNotEmpty()) phoneMaskManager.phone.substring(1) else "",
                carryEpinephrine?.isChecked ?: false)
        showLoader(true)
        tracker.trackEvent(screenName, Analytics.Events.SUBMIT_ATTEMPTED, bundleOf(
                Analytics.Params.FORM_NAME to formName,
                Analytics.Params.FORM_VALID to true,
                Analytics.Params.VALUE to formatAllergensForTracking(userSelectedAllergens),
                Analytics.Params.ITEM_OPTIONAL to formatContactForTracking(),
                Analytics.Params.SECONDARY_ITEM_OPTIONAL to formatEpinephrineForTracking()))

        docApi.updateAllergens(newAllergens, allergenUpdateCallback)
    }

    /**
     * Used by the plain update button; it shows a dialog in every outcome. On success the dialog
     * shows the server's msg and the returned customer is saved.
     */
    private val allergenUpdateCallback = object: Callback<AllergenUpdateResponse> {
        override fun onResponse(call: Call<AllergenUpdateResponse>, response: Response<AllergenUpdateResponse>) {
            val activity = activity ?: return
            val dlgBuilder = AlertDialog.Builder(activity)
            if (response.body() != null) {
                dlgBuilder.setTitle("Success")
                dlgBuilder.setMessage(response.body()!!.msg)
                (activity as AccountDialogFragment.LoginManager).saveAuthenticatedUser(response.body()!!.customer!!, facebook)
                tracker.trackEvent(screenName, Analytics.Events.SUBMIT_SUCCEEDED, bundleOf(
                        Analytics.Params.FORM_NAME to formName,
                        Analytics.Params.API_RESPONSE to true,
                        Analytics.Params.VALUE to formatAllergensForTracking(userSelectedAllergens),
                        Analytics.Params.ITEM_OPTIONAL to formatContactForTracking(),
                        Analytics.Params.SECONDARY_ITEM_OPTIONAL to formatEpinephrineForTracking()))
            } else {
                dlgBuilder.setTitle("Error")
                dlgBuilder.setMessage(R.string.generic_error)
                tracker.trackEvent(screenName, Analytics.Events.SUBMIT_FAILED, bundleOf(
                        Analytics.Params.FORM_NAME to formName,
                        Analytics.Params.API_RESPONSE to true,
                        Analytics.Params.VALUE to formatAllergensForTracking(userSelectedAllergens),
                        Analytics.Params.ITEM_OPTIONAL to formatContactForTracking(),
                        Analytics.Params.SECONDARY_ITEM_OPTIONAL to formatEpinephrineForTracking()))

            }
            dlgBuilder.setPositiveButton(R.string.dismiss) { d, _ -> d.dismiss()}
            showLoader(false)
            mHandler.post {
                dlgBuilder.create().show()
            }
        }

        // Same failure handling as the wallet callback: hide the loader, log with API_RESPONSE
        // false, and post an error dialog if still attached.
        override fun onFailure(call: Call<AllergenUpdateResponse>, t: Throwable?) {
            showLoader(false)
            t?.printStackTrace()
            val activity = activity ?: return
            val dlgBuilder = AlertDialog.Builder(activity)
            dlgBuilder.setTitle("Error")
            dlgBuilder.setMessage(R.string.generic_error)
            dlgBuilder.setPositiveButton(R.string.dismiss) { d, _ -> d.dismiss()}
            tracker.trackEvent(screenName, Analytics.Events.SUBMIT_FAILED, bundleOf(
                    Analytics.Params.FORM_NAME to formName,
                    Analytics.Params.API_RESPONSE to false,
                    Analytics.Params.VALUE to formatAllergensForTracking(userSelectedAllergens),
                    Analytics.Params.ITEM_OPTIONAL to formatContactForTracking(),
                    Analytics.Params.SECONDARY_ITEM_OPTIONAL to formatEpinephrineForTracking()))

            mHandler.post {
                dlgBuilder.create().show()
            }
        }
    }

    /**
     * Hides the keyboard opened by the custom-allergen field; a null window token hides nothing.
     * context!! requires the fragment to be attached.
     */
    private fun hideSoftKeyboard() {
        val imm = context!!.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.hideSoftInputFromWindow(view?.applicationWindowToken, 0)
    }

    /**
     * The activity is checked when this is called, but the cast runs later inside the posted
     * block.
     */
    internal fun showLoader(current: Boolean) {
        if (activity == null)
            return
        mHandler.post {
            (activity as MainActivity).showLoader(current)
        }
    }
}
