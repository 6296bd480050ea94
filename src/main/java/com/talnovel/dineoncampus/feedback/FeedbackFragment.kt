/*
 * Presents a feedback form (name, email, location, customer type, residence, comments, optional
 * birthday and optional photo), validates it and uploads it as a multipart request. onCreateView
 * inflates and brands the layout and wires the click handlers, and onViewCreated fills the three
 * hint spinners, taking locations from the hosting activity's cache. A photo comes from the camera
 * or a content picker through startActivityForResult. Either way it ends as a file under the app's
 * images directory, with its path kept in localImagePath and a content URI in imageUri, and
 * onActivityResult shows the preview. submitFeedbackForm validates the fields and builds a
 * Feedback, onFeedbackFormSubmitted sends it, and mSubmitCallback posts its UI work to the main
 * thread. The host activity is cast with as to MainActivity, Cart and Cache, so it must be all
 * three.
 */
package com.talnovel.dineoncampus.feedback

import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.RippleDrawable
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.provider.MediaStore
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.webkit.MimeTypeMap
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.widget.AppCompatSpinner
import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.FileProvider
import androidx.fragment.app.Fragment

import com.google.android.material.textfield.TextInputEditText
import com.talnovel.dineoncampus.R
import com.talnovel.dineoncampus.analytics.Analytics
import com.talnovel.dineoncampus.api.RestAPI
import com.talnovel.dineoncampus.main.Cache
import com.talnovel.dineoncampus.main.Cart
import com.talnovel.dineoncampus.main.MainActivity
import com.talnovel.dineoncampus.models.Feedback
import com.talnovel.dineoncampus.models.Location
import com.talnovel.dineoncampus.models.SubmitFeedbackResponse
import com.talnovel.dineoncampus.util.alertUserThen
import com.talnovel.dineoncampus.util.bundleOf
import com.talnovel.dineoncampus.util.colorHeader
import com.talnovel.dineoncampus.util.getAllChildrenOf
import com.talnovel.dineoncampus.util.hideSoftKeyboard
import com.talnovel.dineoncampus.util.isAnEmailAddress
import com.talnovel.dineoncampus.util.notEmptyOrExtremelyLong
import com.talnovel.dineoncampus.util.notEmptyOrLong
import com.talnovel.dineoncampus.util.showADialog
import com.talnovel.dineoncampus.util.extensions.HintSpinnerAdapter
import com.talnovel.dineoncampus.util.extensions.getDateInDisplayFormat
import com.talnovel.dineoncampus.util.extensions.getMsDsYYDate
import com.talnovel.dineoncampus.util.extensions.initialize
import com.talnovel.dineoncampus.util.extensions.sanitize
import com.talnovel.dineoncampus.util.extensions.validateSelected
import com.talnovel.dineoncampus.util.extensions.validateTrimmedContentWith
import com.tsongkha.spinnerdatepicker.DatePickerDialog
import com.tsongkha.spinnerdatepicker.SpinnerDatePickerDialogBuilder

import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.TimeZone

import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class FeedbackFragment : Fragment() {

    companion object {
        /**
         * Request code for the camera intent; onActivityResult compares against it to pick the
         * camera branch.
         */
        private const val CAMERA_PHOTO_ATTACHMENT_FOR_FORM = 10000
        /**
         * Request code for the content picker; it must differ from the camera code so the two
         * results stay apart.
         */
        private const val GALLERY_PHOTO_ATTACHMENT_FOR_FORM = 10001
        /**
         * Used as the page title, as the screen name passed to trackScreen, and as the screen
         * argument of every event tracked here.
         */
        const val screenName = "Feedback"

        fun newInstance() = FeedbackFragment()
    }

    /**
     * Content URI of the current photo. The camera path sets it before launching the camera app,
     * so it is non-null even if the capture is cancelled. The gallery path sets it after copying
     * the file, and a successful submit clears it. onFeedbackFormSubmitted dereferences it with !!
     * whenever the preview card is not GONE.
     */
    internal var imageUri: Uri? = null
    /**
     * Absolute path of the file last made by createImageFile; the upload reads its bytes from this
     * path, not from imageUri.
     */
    internal var localImagePath: String? = null
    /**
     * Lazy because activity is null while the fragment is being constructed; first access must
     * happen after attachment.
     */
    private val site by lazy { (activity as MainActivity).storedSite }

    /**
     * Brand color of the stored site; onCreateView skips all header and button tinting when it is
     * 0.
     */
    private val mPrimaryColor by lazy { site.brandColorOrBlack }
    /**
     * Starts as the construction time moved back 18 years in init, then each picked date is
     * written into it, so the picker reopens on the last chosen date.
     */
    private val mDefaultBirthdayCalendar = Calendar.getInstance()
    private val mMinimumBirthdayCalendar = Calendar.getInstance()
    /**
     * Left at the construction time, so the picker cannot go past the moment the fragment was
     * created.
     */
    private val mMaximumBirthdayCalendar = Calendar.getInstance()

    /**
     * Labels shown in the customer type spinner; the selected label is sent trimmed but otherwise
     * as shown.
     */
    private val customerTypes = arrayListOf("Freshman", "Sophomore",
            "Junior", "Senior", "Graduate",
            "Faculty", "Staff", "Other",
            "Not Applicable"
    )
    private val residenceTypes = arrayListOf("On Campus", "Off Campus")

    internal val tracker by lazy { (activity as MainActivity).tracker }
    /**
     * Client for the feedback endpoint, with its base address read from a string resource on first
     * use.
     */
    private val docApi by lazy { RestAPI(getString(R.string.DOC_API)) }
    /**
     * Bound to the main looper; the submit callback posts every UI change through it.
     */
    internal val mHandler = Handler(Looper.getMainLooper())
    /**
     * Either "camera" or "library" once a photo is attached, empty before that. It is reported on
     * PHOTO_ATTACHED and PHOTO_REMOVED and is not reset when the photo is removed.
     */
    private var photoSource = ""

    init {
        // Only the year changes. A fragment created on 5 March of year Y defaults the picker to 5
        // March of year Y - 18.
        mDefaultBirthdayCalendar.set(Calendar.YEAR, mDefaultBirthdayCalendar.get(Calendar.YEAR) - 18)

        // The lower bound for the picker is 1 January 1900; the time of day is left at the
        // construction time.
        mMinimumBirthdayCalendar.set(1900, Calendar.JANUARY, 1)
        mMinimumBirthdayCalendar.timeZone = TimeZone.getDefault()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.feedback_form_scene, container, false)
        // Registered before the click listeners. The touch listener returns false, so buttons and
        // the birthday field still receive their clicks after the keyboard hides.
        setSoftKeyboardHidingListeners(view as ViewGroup)

        view.findViewById<TextView>(R.id.form_birthday).setOnClickListener(::chooseBirthday)
        view.findViewById<Button>(R.id.form_attachedPhotoDeleteButton).setOnClickListener(::formRemoveAttachedPhoto)
        view.findViewById<Button>(R.id.form_attachPhotoButton).setOnClickListener(::formOnAttachPhotoClicked)
        view.findViewById<Button>(R.id.form_submitButton).setOnClickListener(::submitFeedbackForm)

        // Tinting happens only for a non-zero brand color; otherwise the layout's own colors stay.
        if (mPrimaryColor != 0) {
            view.colorHeader(mPrimaryColor)

            val submitButton = view.findViewById<Button>(R.id.form_submitButton)

            // The casts require the button background to be a RippleDrawable that has a
            // GradientDrawable layer with the id border; any other background throws
            // ClassCastException here.
            val buttonRipple = submitButton.background as RippleDrawable
            val buttonShape = buttonRipple.findDrawableByLayerId(R.id.border) as GradientDrawable
            // Outline stroke of 5 pixels in the brand color; the attach-photo button below gets
            // the same treatment.
            buttonShape.setStroke(5, mPrimaryColor)

            view.findViewById<Button>(R.id.form_submitButton).setTextColor(mPrimaryColor)

            val uploadPhotoButton = view.findViewById<Button>(R.id.form_attachPhotoButton)

            val ripple2 = uploadPhotoButton.background as RippleDrawable
            val buttonShape2 = ripple2.findDrawableByLayerId(R.id.border) as GradientDrawable
            buttonShape2.setStroke(5, mPrimaryColor)

            view.findViewById<Button>(R.id.form_attachPhotoButton).setTextColor(mPrimaryColor)
        }

        val siteNameTV = view.findViewById<TextView>(R.id.siteName)
        siteNameTV.text = site.name

        // The cart button is hidden when the site has no mobile transactions; onResume tests the
        // same flag before touching the cart badge.
        if (!site.mobile_transactions) { view.findViewById<ConstraintLayout>(R.id.cartButton).visibility = View.GONE }

        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // If the cache has no locations, an empty list is used, so the location spinner holds only
        // its hint.
        val locations = getLocations()?.map { it.name }?.toList() ?: listOf()

        view.findViewById<TextView>(R.id.pageTitle)?.text = screenName

        setupSpinners(
                locationList = ArrayList<String>(locations),
                customerTypeList = customerTypes,
                residenceTypeList = residenceTypes
        )
    }

    override fun onResume() {
        super.onResume()

        tracker.trackScreen(screenName)

        // Refreshes the cart badge through the Cart interface each time the screen returns, only
        // for sites with mobile transactions.
        if (site.mobile_transactions) { (activity as Cart).updateCartBadge() }
    }

    private fun setupSpinners(locationList: ArrayList<String>,
                              customerTypeList: ArrayList<String>,
                              residenceTypeList: ArrayList<String>) {
        // Returns early when detached or before the view exists, since each step below needs both
        // the view and the context.
        if (activity == null || view == null) { return }

        val mLocationSpinner = view!!.findViewById<AppCompatSpinner>(R.id.locationSpinner)
        val mCustomerTypeSpinner = view!!.findViewById<AppCompatSpinner>(R.id.customerTypeSpinner)
        val mResidenceSpinner = view!!.findViewById<AppCompatSpinner>(R.id.residenceSpinner)

        // Each adapter gets the same hint string that initialize receives below; validateSelected
        // later decides whether a real item was chosen.
        val locationAdapter = HintSpinnerAdapter(context!!, getString(R.string.location), locationList)
        val customerTypeAdapter = HintSpinnerAdapter(context!!, getString(R.string.customer_type), customerTypeList)
        val residenceAdapter = HintSpinnerAdapter(context!!, getString(R.string.residence), residenceTypeList)

        mLocationSpinner.adapter = locationAdapter
        mCustomerTypeSpinner.adapter = customerTypeAdapter
        mResidenceSpinner.adapter = residenceAdapter

        mLocationSpinner.initialize(getString(R.string.location))
        mCustomerTypeSpinner.initialize(getString(R.string.customer_type))
        mResidenceSpinner.initialize(getString(R.string.residence))
    }

    /**
     * Gives every non-text view under parent a touch listener that dismisses the soft keyboard.
     */
    private fun setSoftKeyboardHidingListeners(parent: ViewGroup) {
        // Triggered whenever user clicks off the keyboard
        fun listener(view: View, motionEvent: MotionEvent): Boolean {
            // Hides the keyboard and moves focus to the WebAddEditViewFocus view, so the text
            // field that had focus loses it.
            hideSoftKeyboard(activity!!)
            activity!!.findViewById<View>(R.id.WebAddEditViewFocus).requestFocus()
            return false
        }

        // getAllChildrenOf walks the hierarchy; EditTexts are skipped so that touching a field
        // still opens the keyboard.
        for (child in parent.getAllChildrenOf()) {
            if (child !is EditText) {
                // Touching any view other than a text field hides the keyboard
                child.setOnTouchListener(::listener)
            }
        }
    }

    /**
     * One shared callback for every submission. Each branch hides the loader so the screen is not
     * left blocked.
     */
    private val mSubmitCallback = object : Callback<SubmitFeedbackResponse> {
        override fun onResponse(call: Call<SubmitFeedbackResponse>?,
                                response: Response<SubmitFeedbackResponse>?) {
            val data = response?.body()

            // Success needs a body, an HTTP success code and status "success". Anything else takes
            // the failure branch with API_RESPONSE true, which tells a server-side rejection apart
            // from the network failure in onFailure.
            if (data != null && response!!.isSuccessful && data.status == "success") {
                // Send event to let us know if the API call was successful
                tracker.trackEvent(screenName, Analytics.Events.SUBMIT_SUCCEEDED, bundleOf(
                        Analytics.Params.FORM_NAME to "feedback",
                        Analytics.Params.API_RESPONSE to true
                ))

                // Photo state is cleared and the card is set GONE without animation, so a later
                // submission reports photoAttached false.
                mHandler.post {
                    // Resets photo URL and path before showing form submission status as successful
                    imageUri = null
                    localImagePath = null
                    hideAttachedPhoto(false)

                    showLoader(false)
                    // showAlert does nothing unless the fragment is resumed, in which case
                    // goToEatTab is not called either.
                    showAlert("Success", data.msg, ::goToEatTab)
                }
            } else {
                // Send event to let us know that the API did not work directly
                tracker.trackEvent(screenName, Analytics.Events.SUBMIT_FAILED, bundleOf(
                        Analytics.Params.FORM_NAME to "feedback",
                        Analytics.Params.API_RESPONSE to true
                ))

                mHandler.post {
                    showLoader(false)
                    (activity as? MainActivity)?.snackBar(
                            "There was an error with your feedback message. Please try again."
                    )
                }
            }
        }

        // Runs when the request could not complete or its response could not be read; API_RESPONSE
        // false marks that no usable reply arrived.
        override fun onFailure(call: Call<SubmitFeedbackResponse>?, t: Throwable?) {
            t?.printStackTrace()

            tracker.trackEvent(screenName, Analytics.Events.SUBMIT_FAILED, bundleOf(
                    Analytics.Params.FORM_NAME to "feedback",
                    Analytics.Params.API_RESPONSE to false
            ))

            mHandler.post {
                showLoader(false)
                (activity as? MainActivity)?.snackBar(
                        "There was an error with your feedback message. Please try again."
                )
            }
        }
    }

    private fun chooseBirthday(birthdayView: View) {
        // Triggered when date has been picked
        val callback = DatePickerDialog.OnDateSetListener { _, year, monthOfYear, dayOfMonth ->
            mDefaultBirthdayCalendar[year, monthOfYear] = dayOfMonth

            // Changes the birthday looks
            activity!!.findViewById<TextView>(R.id.form_birthdayLabel).visibility = View.VISIBLE
            // The birthday text switches to black once a date is chosen.
            activity!!.findViewById<TextView>(R.id.form_birthday).setTextColor(Color.BLACK)
            (birthdayView as TextView).text = mDefaultBirthdayCalendar.getDateInDisplayFormat()
            // Stores the same Calendar instance as a tag; submitFeedbackForm treats the birthday
            // as given only when this tag is set.
            birthdayView.setTag(R.id.birthday_calendar, mDefaultBirthdayCalendar)
            // Clears any error so the birthday view no longer fails the error check in
            // submitFeedbackForm.
            birthdayView.error = null
        }

        // Shows birthday picker and sets values based on default date
        val datePicker = SpinnerDatePickerDialogBuilder()
                .context(context)
                .callback(callback)
                .spinnerTheme(R.style.NumberPickerStyle)
                .defaultDate(mDefaultBirthdayCalendar[Calendar.YEAR],
                        mDefaultBirthdayCalendar[Calendar.MONTH],
                        mDefaultBirthdayCalendar[Calendar.DAY_OF_MONTH])
                .minDate(mMinimumBirthdayCalendar[Calendar.YEAR],
                        mMinimumBirthdayCalendar[Calendar.MONTH],
                        mMinimumBirthdayCalendar[Calendar.DAY_OF_MONTH])
                .maxDate(mMaximumBirthdayCalendar[Calendar.YEAR],
                        mMaximumBirthdayCalendar[Calendar.MONTH],
                        mMaximumBirthdayCalendar[Calendar.DAY_OF_MONTH])
                .build()

        // The picker opens on mDefaultBirthdayCalendar and limits choices to between the minimum
        // and maximum calendars.
        datePicker.show()
    }

    // Lets the user choose between the camera and the gallery
    private fun formOnAttachPhotoClicked(view: View) {
        // The camera is the first option and the gallery the second; each runs its own handler
        // when chosen.
        showADialog("Use Image From", "Camera", "Gallery",
                {onUseCameraClicked()}, {onUseGalleryClicked()}, activity!!, true)
    }

    /**
     * Shows the preview card with the given image and caption, and relabels the attach button.
     */
    private fun attachPhotoToForm(imageUri: Uri, imageName: String) {
        // A missing card throws instead of failing silently, because every later step needs it.
        val attachedPhotoView = activity!!.findViewById<CardView>(R.id.form_attachedPhoto) ?:
            throw RuntimeException("form_attachedPhoto does not exist, so it cannot be interacted with.")

        // Writes the newly uploaded photo to the screen
        val imageImageView = attachedPhotoView.findViewById<ImageView>(R.id.form_attachedPhotoIV)
        val uploadedFilenameTextView = attachedPhotoView.findViewById<TextView>(R.id.form_attachedPhotoTitle)

        imageImageView.setImageURI(imageUri)
        // The camera path passes an empty name, so camera previews have a blank caption.
        uploadedFilenameTextView.text = imageName

        // Makes photo fade in
        attachedPhotoView.alpha = 0f
        attachedPhotoView.visibility = View.VISIBLE

        // Fades the card in from alpha 0 over 500 ms.
        attachedPhotoView.animate().alpha(1f)
                .setDuration(500)

        // Changes the attach button text
        view?.findViewById<Button>(R.id.form_attachPhotoButton)?.setText(R.string.change_photo)
    }

    // Hides the attached photo, optionally fading it out first
    private fun hideAttachedPhoto(animate: Boolean) {
        // With animate true the card fades out over 500 ms and becomes GONE only when the fade
        // ends; until then submission still sees it as visible.
        if (animate) {
            view?.findViewById<CardView>(R.id.form_attachedPhoto)?.animate()?.alpha(0f)?.setDuration(500)
                    ?.withEndAction { view?.findViewById<CardView>(R.id.form_attachedPhoto)?.visibility = View.GONE }
        } else {
            view?.findViewById<CardView>(R.id.form_attachedPhoto)?.visibility = View.GONE
        }

        // Resets the button label right away, whether or not the card is still fading out.
        view?.findViewById<Button>(R.id.form_attachPhotoButton)?.setText(R.string.upload_photo)
    }

    // Processes what happens after user selects picture or camera
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // The camera writes straight to imageUri and may return no data
        if (resultCode == Activity.RESULT_OK && (data != null || requestCode == CAMERA_PHOTO_ATTACHMENT_FOR_FORM)) {
            // Camera result: the photo was already written to the file behind imageUri, so only
            // the preview and tracking remain.
            if (requestCode == CAMERA_PHOTO_ATTACHMENT_FOR_FORM) {
                if (imageUri != null) {
                    photoSource = "camera"
                    tracker.trackEvent(screenName, Analytics.Events.PHOTO_ATTACHED, bundleOf(
                            Analytics.Params.SOURCE to photoSource
                    ))

                    attachPhotoToForm(imageUri!!, "")
                } else {
                    (activity as? MainActivity)?.longSnackBar(
                            "Error: Photo was not successfully saved. Please try again."
                    )
                }
            } else if (requestCode == GALLERY_PHOTO_ATTACHMENT_FOR_FORM) {
                // Gallery result: the picked content is copied into the app's own file before
                // being attached.
                if (data != null && data.data != null) {
                    // Create the File where the photo should go
                    val inputStream = activity!!.applicationContext.contentResolver.openInputStream(data.data!!)!!
                    // Passing the picked URI makes the temp file's suffix carry the original name
                    // and extension; this call also overwrites localImagePath.
                    val photoFile = createImageFile(data.data) ?: run {
                        inputStream.close()
                        (activity as? MainActivity)?.longSnackBar("Error: Please try again.")
                        return
                    }

                    val fileOutputStream = FileOutputStream(photoFile)

                    // use closes both streams even if the copy throws.
                    inputStream.use { input -> fileOutputStream.use { output -> input.copyTo(output) } }

                    // The URI built for the private copy becomes imageUri, while the preview below
                    // still shows the picked URI.
                    val tempImageUri = FileProvider.getUriForFile(
                            activity!!.applicationContext, "com.talnovel.fileprovider", photoFile
                    )

                    imageUri = tempImageUri

                    photoSource = "library"
                    tracker.trackEvent(screenName, Analytics.Events.PHOTO_ATTACHED, bundleOf(
                            Analytics.Params.SOURCE to photoSource
                    ))

                    // The caption is the URI's last segment plus the extension for its type, for
                    // example "photo.png" for an image/png item whose URI ends in photo.
                    attachPhotoToForm(data.data!!, getFilenameWithExtension(data.data!!))
                } else {
                    (activity as? MainActivity)?.longSnackBar(
                            "Error: Photo was not successfully attached. Please try again."
                    )
                }
            }
        } else {
            // The camera target already replaced the stored photo path, so the old preview is gone.
            if (requestCode == CAMERA_PHOTO_ATTACHMENT_FOR_FORM) { hideAttachedPhoto(false) }
            (activity as? MainActivity)?.longSnackBar(R.string.generic_error)
        }
    }

    /**
     * Returns without effect once detached; otherwise it delegates to the activity's loader.
     */
    internal fun showLoader(enable: Boolean) {
        if (activity == null) { return }

        (activity as MainActivity).showLoader(enable)
    }

    /**
     * Removes the photo only after the user confirms. imageUri and localImagePath are left as they
     * are, and submission decides from the card's visibility alone.
     */
    fun formRemoveAttachedPhoto(v: View) {
        doIfSure {
            tracker.trackEvent(screenName, Analytics.Events.PHOTO_REMOVED, bundleOf(
                    Analytics.Params.SOURCE to photoSource
            ))

            hideAttachedPhoto(true)
        }
    }

    // Get all the form data and submit it if valid
    private fun submitFeedbackForm(v: View) {
        val givenNameET = activity!!.findViewById<TextInputEditText>(R.id.form_givenName)
        val familyNameET = activity!!.findViewById<EditText>(R.id.form_familyName)
        val emailAddressET = activity!!.findViewById<EditText>(R.id.form_emailAddress)
        val locationSpinner = activity!!.findViewById<AppCompatSpinner>(R.id.locationSpinner)
        val customerTypeSpinner = activity!!.findViewById<AppCompatSpinner>(R.id.customerTypeSpinner)
        val residenceSpinner = activity!!.findViewById<AppCompatSpinner>(R.id.residenceSpinner)
        val commentsET = activity!!.findViewById<EditText>(R.id.form_comments)
        val birthdayTV = activity!!.findViewById<TextView>(R.id.form_birthday)

        // Validity is read back from each view's error field further down, not from the return
        // values of these calls.
        givenNameET.validateTrimmedContentWith(
                { notEmptyOrLong(it) }, "Please enter your first name")
        familyNameET.validateTrimmedContentWith(
                { notEmptyOrLong(it) }, "Please enter your last name")
        emailAddressET.validateTrimmedContentWith(
                { isAnEmailAddress(it) }, "Please enter your email address")

        // The spinner checks return booleans, which are folded into formValid separately from the
        // error checks.
        val locationEnabled = locationSpinner.validateSelected(
                "Please select your location")
        val customerTypeEnabled = customerTypeSpinner.validateSelected(
                "Please select your customer type")
        val residenceEnabled = residenceSpinner.validateSelected(
                "Please select your residence type")

        commentsET.validateTrimmedContentWith({notEmptyOrExtremelyLong(it)},
                "Please enter your comments")

        // formValid ends false if any text view has an error or any spinner check failed.
        var formValid = true

        // Checks if each editText has an error or not
        val allEditTextViews = arrayOf(givenNameET, familyNameET, emailAddressET, commentsET, birthdayTV)

        // birthdayTV is checked too; its error is cleared whenever a date is picked.
        for (view in allEditTextViews.toSet()) {
            if (view.error != null && formValid)
                formValid = false
        }

        // If spinner selection is not valid, make valid = false
        if (!locationEnabled && formValid)
            formValid = false

        if (!customerTypeEnabled && formValid)
            formValid = false

        if (!residenceEnabled && formValid)
            formValid = false

        // The attempt is tracked before branching, with FORM_VALID recording the outcome.
        tracker.trackEvent(screenName, Analytics.Events.SUBMIT_ATTEMPTED, bundleOf(
                Analytics.Params.FORM_NAME to "feedback",
                Analytics.Params.FORM_VALID to formValid
        ))

        if (!formValid) {
            (activity as? MainActivity)?.longSnackBar(
                    "One or more fields do not contain valid input."
            )
        } else {
            // The birthday is sent only if one was picked, in the format produced by
            // getMsDsYYDate.
            val birthday: String? =
                    if (birthdayTV.getTag(R.id.birthday_calendar) != null) {
                        (birthdayTV.getTag(R.id.birthday_calendar) as Calendar).getMsDsYYDate()
                    } else { null }

            // Creates a form using a Data class for the fragment
            val feedbackForm = Feedback(
                    givenName = givenNameET.text.toString().trim().sanitize(),
                    familyName = familyNameET.text.toString().trim().sanitize(),
                    emailAddress = emailAddressET.text.toString().trim(),
                    location = locationSpinner.selectedItem.toString().trim().sanitize(),
                    customerType = customerTypeSpinner.selectedItem.toString().trim(),
                    residence = residenceSpinner.selectedItem.toString().trim(),
                    comments = commentsET.text.toString().trim(),
                    birthday = birthday,
                    contactMe = view!!.findViewById<CheckBox>(R.id.form_contactYouCheckBox)
                            .isChecked.toString(),
                    receiveOffers = view!!.findViewById<CheckBox>(R.id.form_receiveOffersCheckBox)
                            .isChecked.toString(),
                    photoAttached = view!!.findViewById<CardView>(R.id.form_attachedPhoto)
                            .visibility != View.GONE
            )

            onFeedbackFormSubmitted(feedbackForm)
        }
    }

    private fun getLocations(): List<Location>? {
        // Locations come from the activity through the Cache interface; this cast fails if the
        // activity does not implement it.
        return (activity as Cache).locations
    }

    internal fun goToEatTab() {
        (activity as? MainActivity)?.showFeatureLocationList()
    }

    /**
     * Alerts are skipped when detached or not resumed, so onDismissed does not run in that case.
     */
    internal fun showAlert(title: String, message: String, onDismissed: () -> Unit) {
        if (activity == null || !isResumed) { return }

        alertUserThen(title, message, onDismissed, context!!)
    }

    private fun onFeedbackFormSubmitted(form: Feedback) {
        var imageFile: MultipartBody.Part? = null

        // The file part is named "the_file" and uses the name derived from imageUri, but its bytes
        // come from the file at localImagePath.
        if (form.photoAttached) {
            val imageUri = imageUri!!
            val imageName = getFilenameWithExtension(imageUri)

            // Get mimetype as returned by a content resolver
            val mimeType = getMimeType(imageUri)

            // formData holds image to be submitted through feedback
            val formData = MultipartBody.Part.createFormData("the_file", imageName,
                    RequestBody.create(MediaType.parse(mimeType), File(localImagePath)))

            imageFile = formData
        }

        // If birthday was provided, then convert that to RequestBody
        val birthday: RequestBody? =
                if (form.birthday != null)
                    // With no birthday the value stays null and goes to submitFeedback as null.
                    RequestBody.create(MediaType.parse("text/plain"), form.birthday)
                else
                    null

        // The loader is shown just before the call; every branch of mSubmitCallback hides it
        // again.
        showLoader(true)

        // Each text field is wrapped as a text/plain part; the site id comes from the stored site.
        docApi.submitFeedback(
                siteId = RequestBody.create(MediaType.parse("text/plain"), site.id),
                firstName = RequestBody.create(MediaType.parse("text/plain"), form.givenName),
                lastName = RequestBody.create(MediaType.parse("text/plain"), form.familyName),
                emailAddress = RequestBody.create(MediaType.parse("text/plain"), form.emailAddress),
                location = RequestBody.create(MediaType.parse("text/plain"), form.location),
                customerType = RequestBody.create(MediaType.parse("text/plain"), form.customerType),
                customerResidence = RequestBody.create(MediaType.parse("text/plain"), form.residence),
                birthday = birthday,
                beContacted = RequestBody.create(MediaType.parse("text/plain"), form.contactMe),
                receiveOffers = RequestBody.create(MediaType.parse("text/plain"), form.receiveOffers),
                comments = RequestBody.create(MediaType.parse("text/plain"), form.comments),
                photo = imageFile,
                callback = mSubmitCallback
        )
    }

    // Make user take a photo directly
    private fun onUseCameraClicked() {
        // Checks whether the device reports a camera; if not, the user is told and nothing is
        // launched.
        if (activity!!.packageManager.hasSystemFeature(PackageManager.FEATURE_CAMERA)) {
            // Temporary file that the photo will be stored in
            val photoFile: File? = createImageFile()

            // If file can be created, pass that file to the camera app
            photoFile?.also {
                val takePictureIntent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)

                val photoURI = FileProvider.getUriForFile(
                        activity!!.applicationContext,
                        "com.talnovel.fileprovider",
                        photoFile
                )

                // imageUri is set before the camera app starts, because the camera writes straight
                // into this file and may return no data.
                imageUri = photoURI
                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI)

                // The result comes back in onActivityResult under the camera request code.
                startActivityForResult(takePictureIntent, CAMERA_PHOTO_ATTACHMENT_FOR_FORM)
            } ?: (activity as MainActivity).longSnackBar(
                    "There was a problem obtaining the storage space needed to save a photo."
            )
        } else {
            (activity as MainActivity).longSnackBar("You don't have a camera enabled.")
        }
    }

    // Opens up user phone to let them pick photo
    private fun onUseGalleryClicked() {
        // Opens any app that can return an openable image; the result arrives under the gallery
        // request code.
        val photoPickerIntent = Intent(Intent.ACTION_GET_CONTENT)
        photoPickerIntent.type = "image/*"
        photoPickerIntent.addCategory(Intent.CATEGORY_OPENABLE)

        startActivityForResult(photoPickerIntent, GALLERY_PHOTO_ATTACHMENT_FOR_FORM)
    }

    /**
     * Creates an empty file in the images folder under the app's files directory and records its
     * path in localImagePath. It returns null on IOException, and callers then show an error
     * snackbar.
     */
    private fun createImageFile(originalUri: Uri? = null): File? {
        return try {
            // Create an image file name
            val timeStamp = SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(Date())
            val storageDir = File(activity!!.filesDir, "images")
            // The result of mkdir is ignored; an existing folder is simply reused.
            storageDir.mkdir()

            // With a source URI the suffix is its whole derived name: an image/png item ending in
            // photo gives a file named like "<timestamp>_<digits>photo.png". Without one, for the
            // camera, it is ".jpg".
            val desiredSuffix = if (originalUri != null) getFilenameWithExtension(originalUri) else ".jpg"

            // Specify the desired suffix here
            File.createTempFile(timeStamp + "_", desiredSuffix, storageDir).apply {
                // Marks the temporary file for deletion when the VM exits
                this.deleteOnExit()
                // Side effect: every successful call replaces localImagePath, including calls made
                // for the gallery copy.
                localImagePath = this.absolutePath
            }
        } catch (ex: IOException) {
            null
        }
    }

    // Gets filename with extension as represented by URI
    private fun getFilenameWithExtension(uri: Uri): String {
        // Builds the name from the URI's last path segment plus the extension mapped from the
        // content resolver's type.
        val cR = activity!!.applicationContext.contentResolver
        val mime = MimeTypeMap.getSingleton()
        val extension = mime.getExtensionFromMimeType(cR.getType(uri))

        return "${uri.lastPathSegment}.$extension"
    }

    // Asks the user to confirm before running the action
    // Doesn't do anything if the user declines
    private fun doIfSure(action: () -> Unit) {
        // Both choices close the dialog; only the first runs the action, and the second runs an
        // empty lambda.
        showADialog("Are you sure?", "Yes", "No",
                action, {}, activity!!, true)
    }

    /**
     * Returns the content resolver's type for the URI, or an empty string when the type is
     * unknown.
     */
    private fun getMimeType(image: Uri): String =
            activity!!.applicationContext.contentResolver.getType(image) ?: ""
}
