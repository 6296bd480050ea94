/*
 * Shows a site's staff in a two-column grid, with a bio dialog and dial and email actions for each
 * member. The staff request starts in onAttach, and retry starts it again. Its Retrofit callback
 * stores a status and the response, and onViewCreated replays that status, so a result that
 * arrives before or after the view exists is still shown. handleResponse copies the staff into
 * mStaff, which the adapter shares, sorts it and posts showContent. A failure posts a retry prompt
 * that sends the request again. One click listener serves grid cells and bio buttons and takes a
 * staff index from a view tag.
 */
package com.talnovel.dineoncampus.staff

import android.content.Context
import android.content.Intent
import android.content.res.ColorStateList
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.makeramen.roundedimageview.RoundedImageView
import com.talnovel.dineoncampus.R
import com.talnovel.dineoncampus.analytics.Analytics
import com.talnovel.dineoncampus.api.RestAPI
import com.talnovel.dineoncampus.main.Cart
import com.talnovel.dineoncampus.main.MainActivity
import com.talnovel.dineoncampus.models.Site
import com.talnovel.dineoncampus.models.StaffListResponse
import com.talnovel.dineoncampus.models.StaffMember
import com.talnovel.dineoncampus.util.ResponseStatus
import com.talnovel.dineoncampus.util.bundleOf
import com.talnovel.dineoncampus.util.colorHeader
import com.talnovel.dineoncampus.util.isAnEmailAddress
import com.squareup.picasso.Picasso

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class StaffListFragment : Fragment() {
	/**
	 * Last staff response, kept so onViewCreated can process it when the view is created after the
	 * callback.
	 */
	private var mResponse: Response<StaffListResponse>? = null

	/**
	 * Maps a click to a staff index through an Int view tag. Email and dial buttons read the tag
	 * of their grandparent, and showBio sets that tag on the popup root. item_container carries
	 * the tag itself. A missing or non-Int tag makes the cast throw.
	 */
	private val mStaffMemberClickedListener = View.OnClickListener { view: View ->
		val parent: View
		val position: Int
		when(view.id) {
			R.id.bio_emailButton,
			R.id.bio_emailIcon,
			R.id.emailButton,
			R.id.emailIcon -> {
				parent = view.parent.parent as View
				position = parent.tag as Int
				trackEvent(Analytics.Events.STAFF_EMAIL_LAUNCH, mStaff[position])
				onEmailButtonClicked(position)
			}
			R.id.bio_dialButton,
			R.id.bio_dialIcon,
			R.id.dialButton,
			R.id.dialIcon -> {
				parent = view.parent.parent as View // the button's grandparent carries the position tag
				position = parent.tag as Int
				trackEvent(Analytics.Events.STAFF_PHONE_LAUNCH, mStaff[position])
				onDialButtonClicked(position)
			}
			R.id.item_container -> {
				position = view.tag as Int
				onStaffMemberClicked(position)
			}
		}
	}

	/**
	 * Lazy, so the site is read on first use. That must happen while the host activity is
	 * attached.
	 */
	private val mPrimaryColor: Int by lazy {
		mSite.brandColorOrBlack
	}
	private val mPrimaryColorStateList: ColorStateList by lazy {
		ColorStateList.valueOf(mPrimaryColor)
	}
	private val mStaff = arrayListOf<StaffMember>()

	/**
	 * The host must be a MainActivity. Before attach, activity is null and the cast throws.
	 */
	private val mSite:Site by lazy { (activity as MainActivity).storedSite }
	private val tracker:Analytics by lazy { (activity as MainActivity).tracker }
	private val docApi:RestAPI by lazy { RestAPI(getString(R.string.DOC_API)) }
	/**
	 * The no-argument Handler binds to the looper of the thread that builds the fragment, and
	 * every post below runs there.
	 */
	private val mHandler = Handler()
	/**
	 * onViewCreated reads this to choose between loader, content and retry prompt.
	 */
	private var mResponseStatus: ResponseStatus = ResponseStatus.NOT_RECEIVED

	/**
	 * The adapter holds the same mStaff instance. handleResponse edits that list in place, so
	 * notifyDataSetChanged is all the adapter needs.
	 */
	private val staffAdapter:StaffRecyclerAdapter by lazy {
		StaffRecyclerAdapter(mStaff, mStaffMemberClickedListener, mPrimaryColorStateList)
	}

	private fun trackEvent(event:String, staff:StaffMember) {
		tracker.trackEvent(
			"Staff",
			event,
			bundleOf(
				Analytics.Params.ITEM_NAME to staff.fullName(),
				Analytics.Params.ITEM_ID to staff.id,
				Analytics.Params.ITEM_OPTIONAL to "${staff.email}|${staff.phone}"
			)
		)
	}

	override fun onAttach(context: Context) {
		super.onAttach(context)
		// Sent before any view exists. The callback therefore records its result instead of
		// touching views directly.
		docApi.getStaff(mSite.id, staffListCallback)
	}

	override fun onCreateView(
		inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
	): View {
		val rootLayout = inflater.inflate(R.layout.list_scene, container, false)
		val header = rootLayout.findViewById<LinearLayout>(R.id.header)

		// A transparent brand color leaves the header with its layout colors.
		if (mPrimaryColor != Color.TRANSPARENT)
			colorHeader(rootLayout, mPrimaryColor)

		val pageHeader = header.findViewById<TextView>(R.id.siteName)
		pageHeader.text=mSite.name

		// hide the cart button if the site does not have mobile transactions
		if (mSite.mobile_transactions == false) {
			val cartBar=header.findViewById<ConstraintLayout>(R.id.cartButton)
			cartBar.visibility=View.GONE
		}

		// set the adapter for the recycler view
		val list=rootLayout.findViewById<RecyclerView>(R.id.list)
		// Two grid columns.
		val rvlm=GridLayoutManager(rootLayout.context, 2)
		list.layoutManager=rvlm
		list.adapter=staffAdapter

		return rootLayout
	}

	override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
		super.onViewCreated(view, savedInstanceState)

		val pageTitle = view.findViewById<TextView?>(R.id.pageTitle)
		pageTitle?.text = StaffListFragment.pageTitle

		// Replays the stored outcome. When nothing has arrived yet, the list and message stay
		// hidden behind the loader until the callback runs.
		when (mResponseStatus) {
			ResponseStatus.RECEIVED -> this.handleResponse()
			ResponseStatus.FAILED -> handleFailure()
			ResponseStatus.NOT_RECEIVED -> {
				showList(false)
				hideMessage()
				showLoadingIndicator(true)
			}
		}
	}

	override fun onResume() {
		super.onResume()
		tracker.trackScreen(StaffListFragment.screenName)
		// When the site has mobile transactions, the host must also implement Cart or this cast
		// throws.
		if (mSite.mobile_transactions)
			(activity as Cart).updateCartBadge()
	}

	/**
	 * Asks the shared utility, using the application context, whether any installed activity can
	 * handle the intent. It throws if the fragment is detached.
	 */
	private fun anActivityCanReceiveIntent(intent: Intent): Boolean {
		// NOTE: get a non-null context reference
		val activity = this.activity ?: throw NullPointerException()
		return com.talnovel.dineoncampus.util.anActivityCanReceiveIntent(
			context = activity.applicationContext,
			intent = intent)
	}

	private fun showList(enable: Boolean) {
		view?.findViewById<RecyclerView>(R.id.list)?.apply {
			visibility = if (enable) View.VISIBLE else View.GONE
		}
	}

	private fun showLoadingIndicator(enable: Boolean) {
		(activity as MainActivity).showLoader(enable)
	}

	/**
	 * Reuses the same msgNoContent view that hideMessage hides.
	 */
	private fun showMessage(messageResource:Int) {
		view?.findViewById<TextView>(R.id.msgNoContent)?.setText(messageResource)
		view?.findViewById<TextView>(R.id.msgNoContent)?.visibility = View.VISIBLE
	}
	private fun hideMessage() {
		view?.findViewById<TextView>(R.id.msgNoContent)?.visibility = View.GONE
	}

	/**
	 * Builds the bio popup for mStaff[position]. Picasso shows no_staff_image while loading and on
	 * error. The popup's tag is set to position so the shared listener can find the member. An
	 * empty bio hides the whole scroll view. Opened and closed events are tracked around the
	 * dialog's lifetime.
	 */
	private fun showBio(
		fullName:String, jobTitle:String, portraitFileName:String?, bio:String, position:Int
	) {
		// Returns without a dialog when detached. This is what lets activity!! below find a value.
		activity ?: return
		val popup = layoutInflater.inflate(R.layout.staff_bio, null)
		val staffMember = mStaff[position]
		val creator = Picasso.get()
			.load(portraitFileName)
			.placeholder(R.drawable.no_staff_image)
			.error(R.drawable.no_staff_image)
		with(creator) { into(popup.findViewById<RoundedImageView>(R.id.bio_portrait)) }
		popup.tag = position

		val nameText = popup.findViewById<AppCompatTextView>(R.id.bio_name)
		nameText.text = fullName
		val jobTitleText = popup.findViewById<TextView>(R.id.bio_job)
		jobTitleText.text = jobTitle

		if (bio.isEmpty()) {
			val scrollView = popup.findViewById<ScrollView>(R.id.bio_scrollview)
			scrollView.visibility = View.GONE

		} else {
			val bioText = popup.findViewById<TextView>(R.id.bio_bio)
			bioText.text = bio
		}

		popup.findViewById<ImageButton>(R.id.bio_dialButton)
			.setOnClickListener(mStaffMemberClickedListener)
		popup.findViewById<ImageButton>(R.id.bio_dialIcon)
			.setOnClickListener(mStaffMemberClickedListener)
		popup.findViewById<ImageButton>(R.id.bio_emailButton)
			.setOnClickListener(mStaffMemberClickedListener)
		popup.findViewById<ImageButton>(R.id.bio_emailIcon)
			.setOnClickListener(mStaffMemberClickedListener)
		popup.findViewById<ImageButton>(R.id.bio_emailButton).contentDescription = "Email ${staffMember.fullName()}"
		popup.findViewById<ImageButton>(R.id.bio_dialIcon).backgroundTintList = mPrimaryColorStateList
		popup.findViewById<ImageButton>(R.id.bio_emailIcon).backgroundTintList = mPrimaryColorStateList
		popup.findViewById<ImageButton>(R.id.bio_dialButton).contentDescription = "Call ${staffMember.fullName()}"

		val dialog = AlertDialog.Builder(activity!!).setView(popup).create()
		dialog.window?.setBackgroundDrawableResource(R.color.white)

		trackEvent(Analytics.Events.STAFF_DETAIL_OPENED, staffMember)

		dialog.setOnDismissListener {
			trackEvent(Analytics.Events.STAFF_DETAIL_CLOSED, staffMember)
		}
		dialog.show()
	}

	/**
	 * Despite its name, view is an index into mStaff. A null bio becomes an empty string, which
	 * hides the bio area.
	 */
	private fun onStaffMemberClicked(view: Int) {
		showBio(
			fullName = mStaff[view].truncatedFullName(),
			jobTitle = mStaff[view].title,
			portraitFileName = mStaff[view].portraitFileURL(getString(R.string.STAFF_FILES)),
			bio = mStaff[view].bio ?: "",
			position = view
		)
	}

	private fun onDialButtonClicked(position: Int) {
		// Only digit-only strings pass. "5551234567" dials, while "555-123-4567" or "+15551234567"
		// get the no-phone snack bar.
		val phoneNumberFormat = Regex("""^\d+$""") // no spaces, symbols, or parentheses
		// Null or empty is rejected first, so the !! on the next line has a value.
		val canDial = if (mStaff[position].phone.isNullOrEmpty()) false
		else mStaff[position].phone!!.matches(phoneNumberFormat)
		if (!canDial) {
			val main = (activity as? MainActivity)
			main?.longSnackBar("Sorry, this staff member has no phone number.")
		}
		else {
			// ACTION_DIAL opens the dialer with the number filled in and does not place the call.
			val dialIntent = Intent(Intent.ACTION_DIAL, Uri.parse("tel:${mStaff[position].phone}"))
			if (anActivityCanReceiveIntent(dialIntent))
				startActivity(dialIntent)
			else {
				val main = (activity as? MainActivity)
				main?.longSnackBar("You have no phone apps installed and enabled.")
			}
		}
	}

	private fun onEmailButtonClicked(position: Int) {
		val email = mStaff[position].email
		val canEmail = isAnEmailAddress(email)
		if (!canEmail) {
			val main = (activity as? MainActivity)
			main?.longSnackBar("Sorry, this staff member has no email address.")
		}
		else {
			// fromParts encodes the address into the mailto URI, and SENDTO limits the choice to
			// email apps.
			val emailIntent = Intent(Intent.ACTION_SENDTO, Uri.fromParts(
				"mailto",
				email,
				null))
			if (anActivityCanReceiveIntent(emailIntent))
				startActivity(emailIntent)
			else {
				val main = (activity as? MainActivity)
				main?.longSnackBar("You have no email apps installed and enabled.")
			}
		}
	}

	/**
	 * A null body, a null staff list or a non-successful HTTP status all take the failure path.
	 * Otherwise mStaff is replaced, sorted by sort_order (ties keep server order), and the UI
	 * update is posted.
	 */
	private fun handleResponse() {
		val staff = mResponse?.body()?.staff
		if (staff == null || mResponse?.isSuccessful != true)
			handleFailure()
		else {
			mStaff.clear()
			mStaff.addAll(staff)
			if (mStaff.size > 1) // sort the staff by their sort_order
				mStaff.sortBy { it.sort_order }

			mHandler.post {
				showContent()
				showLoadingIndicator(false)
			}
		}
	}

	/**
	 * Shared by the first request and every retry.
	 */
	private val staffListCallback = object : Callback<StaffListResponse> {
		override
		fun onResponse(
			call: Call<StaffListResponse>,
			response: Response<StaffListResponse>) {
			// Handled on the fragment's thread, where onViewCreated replays it, so mStaff is filled
			// from one thread only.
			mHandler.post {
				mResponseStatus = ResponseStatus.RECEIVED
				mResponse = response
				// With no view, nothing is drawn now. onViewCreated replays RECEIVED later.
				if (view != null)
					handleResponse()
			}
		}

		override
		fun onFailure(call: Call<StaffListResponse>, t: Throwable) {
			t.printStackTrace()
			// Unlike onResponse, the status is set on the callback's thread. handleFailure posts
			// its own UI work.
			mResponseStatus = ResponseStatus.FAILED
			if (view != null) {
				handleFailure()
			}
		}
	}


	/**
	 * Hides the message, list and loader, then shows the retry prompt, all on the handler's
	 * thread.
	 */
	private fun handleFailure() {
		mHandler.post{
			hideMessage()
			showList(false)
			showLoadingIndicator(enable = false)
			showRetryPrompt(true)
		}
	}
	private fun showRetryPrompt(display:Boolean) {
		view?.findViewById<View>(R.id.contentFailedWrapper)?.visibility =
			if (display) View.VISIBLE else View.GONE
		if (display) {
			// Tapping the prompt puts back the loader and sends the same request with the same
			// callback, whose result goes through the normal paths.
			view?.findViewById<View>(R.id.contentFailedWrapper)?.setOnClickListener {
				hideMessage()
				showLoadingIndicator(true)
				showRetryPrompt(false)
				docApi.getStaff(mSite.id, staffListCallback)
			}
		}
	}

	/**
	 * An empty but successful list shows the no_staff message instead of the retry prompt.
	 */
	private fun showContent() {
		if (mStaff.isNotEmpty()) {
			with(requireActivity()) {
				runOnUiThread {
					staffAdapter.notifyDataSetChanged()
				}
			}
			hideMessage()
			showList(true)
		} else {
			showList(false)
			showMessage(R.string.no_staff)
		}
	}

	companion object {
		/**
		 * Written into the pageTitle view when the layout has one. screenName is the name reported
		 * to screen tracking in onResume.
		 */
		private const val pageTitle = "Staff"
		const val screenName = "Staff"
		fun newInstance() = StaffListFragment()
	}
}
