/*
 * Shows one location's menu for a chosen date and meal period, while subclasses fetch the data,
 * build the adapter and prepare categories through four abstract methods. Taps on the date and
 * period labels open pickers. A new choice clears the list, shows the loader and calls getMenu
 * with the chosen period's id. The Retrofit callback stores each response and status, and
 * handleResponse swaps in the day's periods, refills allData and keeps the period by name. The
 * stored status outlives the view, so onViewCreated replays a stored result or failure on a
 * rebuilt view, and screen updates are posted through mHandler.
 */
package com.talnovel.dineoncampus.menu

import android.app.AlertDialog
import android.content.Context
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.StateListDrawable
import android.os.Bundle
import android.os.Handler
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.View.GONE
import android.view.View.VISIBLE
import android.view.ViewGroup
import android.widget.CompoundButton
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.RadioGroup

import androidx.appcompat.view.menu.MenuBuilder
import androidx.appcompat.view.menu.MenuPopupHelper
import androidx.appcompat.widget.PopupMenu
import androidx.core.content.res.ResourcesCompat
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.talnovel.dineoncampus.R
import com.talnovel.dineoncampus.analytics.Analytics
import com.talnovel.dineoncampus.api.RestAPI
import com.talnovel.dineoncampus.locationhours.LocationHoursFragment
import com.talnovel.dineoncampus.main.Cart
import com.talnovel.dineoncampus.main.MainActivity
import com.talnovel.dineoncampus.models.Location
import com.talnovel.dineoncampus.models.MenuworksDailyPeriod
import com.talnovel.dineoncampus.models.MenuworksMenuResponse
import com.talnovel.dineoncampus.util.ResponseStatus
import com.talnovel.dineoncampus.util.bundleOf
import com.talnovel.dineoncampus.util.colorHeader
import com.talnovel.dineoncampus.util.formatCalendarForMenuDisplay
import com.talnovel.dineoncampus.util.getGoogleMapsDirectionIntent
import com.talnovel.dineoncampus.util.getMenuDefinitions
import com.talnovel.dineoncampus.util.anActivityCanReceiveIntent
import com.talnovel.dineoncampus.util.extensions.getMsDsYYDate
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog

import java.util.Calendar
import java.util.GregorianCalendar
import java.util.Locale
import java.util.TimeZone

import kotlinx.android.synthetic.main.menu_scene.view.*
import kotlinx.android.synthetic.main.radiogroup_dialog.view.*

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Resp must expose menu and periodsMenuworksResponse for handleResponse. Ada and VH type the
 * adapter that subclasses assign to mAdapter in setupAdapter.
 */
abstract class MenuFragment<Resp: MenuworksMenuResponse, MenuworksPeriod, MenuworksCategory, Ada: RecyclerView.Adapter<VH>, VH: RecyclerView.ViewHolder> : Fragment()
{
	companion object
	{
		// Shared by every instance through the companion object. It is lateinit, so any tracker
		// call made before a value is assigned throws UninitializedPropertyAccessException.
		lateinit var screenName: String
		const val ARGUMENT_LOCATION = "location"
		const val ARGUMENT_FILTER_ITEMS = "filter items"
	}

    abstract fun setupFiltersIfNecessary(v: View)
    /**
     * Takes the period id to request, or an empty string. The retry button calls it with the
     * default, and getMenuForSelectedDate passes an empty string when no period is selected.
     */
    abstract fun getMenu(forPeriod: String = "")
    abstract fun setupAdapter(v: View)
    abstract fun prepareToShowCategories()

	/**
	 * Assigned only when the date picker opens, which is why onPause checks isInitialized before
	 * touching it.
	 */
	lateinit var dpd: DatePickerDialog
    /**
     * Kept so handleResponse can run later from onViewCreated if the answer arrived while there
     * was no view.
     */
    private var mResponse: Response<Resp>? = null
    protected lateinit var mAdapter: Ada

    /**
     * Holds the periods of the loaded day and is replaced on each successful response. It is null
     * until then, and selectedPeriod indexes into it.
     */
    var menuPeriods: List<MenuworksDailyPeriod>? = null

	private lateinit var mLinearLayoutManager: LinearLayoutManager

    /**
     * The first read needs the fragment attached to a MainActivity or the cast fails. After that,
     * lazy keeps the first site for the fragment's lifetime.
     */
    protected val mSite by lazy { (activity as MainActivity).storedSite }
    val mPrimaryColor: Int by lazy { mSite.brandColorOrBlack }
    /**
     * arguments!! throws if the fragment was created without an arguments bundle holding a
     * Location.
     */
    protected val mLocation by lazy { arguments!!.getSerializable(ARGUMENT_LOCATION) as Location }
    protected val tracker by lazy { (activity as MainActivity).tracker }
    /**
     * Checked buttons get the site brand color and unchecked buttons get black, so the text shows
     * which period is selected.
     */
    private val mRadioButtonCheckChangedListener: ((CompoundButton, Boolean) -> Unit) by lazy { { cb, checked ->
        cb.setTextColor(if (checked) mSite.brandColorOrBlack else cb.context.getColor(android.R.color.black))
    } }
    protected val docApi by lazy { RestAPI(getString(R.string.DOC_API)) }
    /**
     * A Handler built with no looper binds to the looper of the thread constructing the fragment,
     * so every posted block runs on that thread.
     */
    protected val mHandler = Handler()
    /**
     * Holds at most one entry, the loaded menu's period. handleResponse clears and refills it, and
     * onPeriodSelected reads index 0.
     */
    protected val allData = ArrayList<com.talnovel.dineoncampus.models.MenuworksPeriod>()
    /**
     * Lives in the fragment rather than the view, so a rebuilt view can replay the last outcome.
     */
    private var mResponseStatus = ResponseStatus.NOT_RECEIVED
    /**
     * A value of -1 means no period. handleResponse sets it to 0 or to the index whose name
     * matches, and to -1 when the day has no menu.
     */
    protected var selectedPeriod = -1

    protected val platform: String by lazy {
        mSite.webtrition_version.toString()
    }

	override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View?
	{
		val v = inflater.inflate(R.layout.menu_scene, container, false)

		v.menuLauncher.visibility = View.VISIBLE
		v.menuLauncher.setOnClickListener {
			val context = it.context
			val popup = PopupMenu(context, it)
			popup.setOnMenuItemClickListener(onAdditionalOptionClicked)
			popup.inflate(R.menu.menu_additional_options)

			// Hours stay as the menu resource defines them unless the location shows hours.
			if (mLocation.show_hours)
			{
				popup.menu.findItem(R.id.mao_hours).isVisible = true
			}

            // The PopupMenu is built for its menu and listener, and MenuPopupHelper shows that
            // menu with icons forced on.
            MenuPopupHelper(this@MenuFragment.context!!, popup.menu as MenuBuilder, it).run {
                setForceShowIcon(true)
                show()
            }
		}
        v.siteName.text = mSite.name
        v.pageTitle.text = mLocation.name
        v.il_selectedDate.setOnClickListener { onDateClicked() }
		v.il_selectedPeriod.setOnClickListener { onPeriodClicked() }
		setupFiltersIfNecessary(v)

		// With no mobile transactions the cart is hidden, and onResume skips the badge update in
		// the same case.
		if (!mSite.mobile_transactions)
		{
			v.cartButton.visibility = GONE
		}

		colorHeader(v, mPrimaryColor)

		mLinearLayoutManager = LinearLayoutManager(v.context)
		v.il_menu.layoutManager = mLinearLayoutManager

		// Runs after il_menu has its layout manager, so the subclass only needs to attach its
		// adapter.
		setupAdapter(v)

		// Set the general disclaimer
		val menuDefinitions = getMenuDefinitions(context!!)
		// The check is true only when the definitions and the disclaimer are both non-null and
		// non-empty. A null at either level yields null, so the else branch hides the view.
		if (menuDefinitions?.menu_general_disclaimer?.equals("") == false)
		{
			v.il_menuGeneralDisclaimer.visibility = VISIBLE
			v.il_menuGeneralDisclaimer.text = menuDefinitions.menu_general_disclaimer!!
		}
		else
		{
			v.il_menuGeneralDisclaimer.visibility = GONE
		}
		return v
	}

    /**
     * Starts at the moment the fragment is constructed, in the default time zone.
     */
    protected var selectedDate: Calendar = GregorianCalendar(TimeZone.getDefault(), Locale.US)
    /**
     * Both bounds are computed once from the starting date and never move. From a start day D,
     * minDate is D-31 and maxDate is D-31+397, which is D+366.
     */
    private var minDate: Calendar = (selectedDate.clone() as GregorianCalendar).apply { add(Calendar.DAY_OF_MONTH, -31) }
    private var maxDate: Calendar = (minDate.clone() as GregorianCalendar).apply { add(Calendar.DAY_OF_MONTH, 397) }  // ~13 months later

    override fun onViewCreated(view: View, savedInstanceState: Bundle?)
    {
        super.onViewCreated(view, savedInstanceState)

        // Labels are refilled every time the view is rebuilt, because the new views start blank.
        updateDateLabel()
        updatePeriodLabel()

        // Replays whatever arrived while the view was gone. NOT_RECEIVED means a request is still
        // pending, so only the loader shows.
        when (mResponseStatus)
        {
            ResponseStatus.RECEIVED -> handleResponse()
            ResponseStatus.FAILED -> handleFailure()
            ResponseStatus.NOT_RECEIVED -> {
                showMenu(false)
                hideMessage()
                showLoadingIndicator(true)
            }
            else -> {
                // pass
            }
        }
    }

    protected val responseCallback = object : Callback<Resp> {
        override fun onResponse(call: Call<Resp>, response: Response<Resp>)
        {
            // Handled on the fragment's thread, where onViewCreated replays it, so allData and the
            // periods are filled from one thread only.
            mHandler.post {
                // Status and response are set before the view check, so a missing view only delays
                // handling until onViewCreated.
                mResponseStatus = ResponseStatus.RECEIVED
                mResponse = response
                Log.d("MENU ", "RESPONSE " + response)

                if (view != null)
                {
                    handleResponse()
                }
            }
        }

        override fun onFailure(call: Call<Resp>, t: Throwable?)
        {
            // This runs on the callback's thread. handleFailure posts its view work to mHandler.
            t?.printStackTrace()
            mResponseStatus = ResponseStatus.FAILED

            if (view != null)
            {
                handleFailure()
            }
        }
    }

	/**
	 * Returns true for handled items and false otherwise.
	 */
	private val onAdditionalOptionClicked = PopupMenu.OnMenuItemClickListener { item ->
		when (item.itemId)
		{
			R.id.mao_hours -> {
                showLocationHoursFragment(mLocation)
                true
            }
			R.id.mao_map -> {
				tracker.trackEvent(screenName, Analytics.Events.DIRECTIONS_OPENED, bundleOf(
						Analytics.Params.ITEM_ID to mLocation.id,
						Analytics.Params.ITEM_NAME to mLocation.name,
						Analytics.Params.ITEM_TYPE to Location.getLocationType(mLocation)))

				// When the fragment is detached, the item is consumed without opening maps. The
				// directions event has already been tracked.
				val context = context ?: return@OnMenuItemClickListener true
				val directionsIntent = getGoogleMapsDirectionIntent(mLocation, mSite)
				// Directions open only if some installed activity can handle the intent; otherwise
				// the tap does nothing more.
				if (anActivityCanReceiveIntent(context, directionsIntent))
				{
                    startActivity(directionsIntent)
                }
				true
			}
			else -> false
		}
	}

	fun showNutritionDisclaimer(v: View)
	{
		// Tracks the open, then hands a new NutritionDisclaimerFragment to MainActivity.addChild.
		tracker.trackEvent(screenName, Analytics.Events.NUTRITION_DISCLAIMER_OPENED, bundleOf(
				Analytics.Params.ITEM_ID to mLocation.id,
				Analytics.Params.ITEM_NAME to mLocation.name,
				Analytics.Params.ITEM_TYPE to Location.getLocationType(mLocation)))

		(activity as MainActivity).addChild(NutritionDisclaimerFragment())
	}

	private fun showLocationHoursFragment(location: Location)
	{
        val fragment = LocationHoursFragment.newInstance(location)
        (activity as MainActivity).addChild(fragment)
    }

	protected fun showCategories()
	{
		// The adapter is notified whenever the view exists; otherwise the refresh is skipped.
		if (activity != null && view != null)
		{
			mAdapter.notifyDataSetChanged()
		}
	}

    private fun showMessage(message: String)
    {
        view?.msgNoContent?.text = message
        view?.msgNoContent?.visibility = VISIBLE
    }

    internal fun hideMessage()
    {
        view?.msgNoContent?.visibility = GONE
    }

	internal fun showLoadingIndicator(enable: Boolean)
    {
		// The guard keeps the MainActivity cast from running while the fragment is detached and
		// activity is null.
		if (isAdded)
		{
            (activity as MainActivity).showLoader(enable)
		}
	}

    internal fun showMenu(enable: Boolean)
    {
		view?.il_menu?.visibility = if (enable) VISIBLE else GONE
    }

	private fun showDatePickerFor(date: Calendar, minDate: Calendar, maxDate: Calendar)
	{
		// The picker opens only while the fragment is resumed, because it needs the fragment
		// manager and onPause dismisses it.
		if (activity != null && isResumed)
		{
            val startDate = date
			val currentYear = startDate.get(Calendar.YEAR)
			val currentMonth = startDate.get(Calendar.MONTH)
			val currentDay = startDate.get(Calendar.DAY_OF_MONTH)

			dpd = DatePickerDialog.newInstance(DatePickerDialog.OnDateSetListener { _, year, month, day ->
                val newDate = Calendar.getInstance()
                newDate.set(year, month, day)
                tracker.trackEvent(screenName, Analytics.Events.DATE_SELECTED, bundleOf(
                        Analytics.Params.VALUE to newDate.getMsDsYYDate(),
                        Analytics.Params.ITEM_OLD_VALUE to startDate.getMsDsYYDate(),
                        Analytics.Params.ITEM_ID to mLocation.id,
                        Analytics.Params.ITEM_NAME to mLocation.name,
                        Analytics.Params.ITEM_TYPE to Location.getLocationType(mLocation)))

                // Picking the day already shown is tracked but triggers no reload.
                if (!(currentYear == year && currentMonth == month && currentDay == day))
                {
                    selectedDate = newDate
                    updateDateLabel()
                    getMenuForSelectedDate()
                }
			}, currentYear, currentMonth, currentDay).apply {
				// Limits picking to the minDate..maxDate window fixed at construction.
				this.minDate = minDate
				this.maxDate = maxDate
				accentColor = mPrimaryColor
				setOnDismissListener {
					tracker.trackEvent(screenName, Analytics.Events.DATE_DISMISSED, bundleOf(
							Analytics.Params.ITEM_ID to mLocation.id,
							Analytics.Params.ITEM_NAME to mLocation.name,
							Analytics.Params.ITEM_TYPE to Location.getLocationType(mLocation)))
				}
			}

			tracker.trackEvent(screenName, Analytics.Events.DATE_OPENED, bundleOf(
					Analytics.Params.VALUE to startDate.getMsDsYYDate(),
					Analytics.Params.ITEM_ID to mLocation.id,
					Analytics.Params.ITEM_NAME to mLocation.name,
					Analytics.Params.ITEM_TYPE to Location.getLocationType(mLocation)))

            dpd.show(requireFragmentManager(), null)
		}
    }

	private fun showMealPeriodPicker(periodNames: List<String>, currentlySelectedIndex: Int)
	{
		if (activity != null && isResumed)
        {
			val v = layoutInflater.inflate(R.layout.radiogroup_dialog, null)
            v.d_title.text = getString(R.string.periods)
            v.d_header.background = ColorDrawable(mSite.brandColorOrBlack)
            val selectedIconResource = ResourcesCompat.getDrawable(resources, R.drawable.ic_done_black_24dp, null)!!.apply { setTint(mSite.brandColorOrBlack) }
            val noIconResource = ResourcesCompat.getDrawable(resources, R.drawable.empty_drawable, null)
            val dialog = AlertDialog.Builder(activity as Context).create()

            // For an empty list the range is 0..-1, so no buttons are added.
            for (i in 0..(periodNames.size - 1))
            {
                val radioButton = RadioButton(context).apply {
                    layoutParams = RadioGroup.LayoutParams(RadioGroup.LayoutParams.MATCH_PARENT, RadioGroup.LayoutParams.WRAP_CONTENT, 1F)
                    text = periodNames[i]
                    textSize = 16f
					// The listener is attached before the current index is checked. The i !=
					// currentlySelectedIndex test stops that initial check from selecting a period
					// and closing the dialog.
					setOnCheckedChangeListener { cb, checked ->
						mRadioButtonCheckChangedListener(cb, checked)

						if (checked && i != currentlySelectedIndex)
						{
							onPeriodSelected(i)
							dialog.dismiss()
						}
					}
                    // The checked state is listed first so it matches before the empty catch-all
                    // state, which shows the blank drawable.
                    buttonDrawable = StateListDrawable().apply {
                        addState(intArrayOf(android.R.attr.state_checked), selectedIconResource)
                        addState(intArrayOf(), noIconResource)
                    }
                    setPadding(50, 35, 20, 35)
                }
				v.rgd_radioGroup.addView(radioButton)
            }

			// The check is skipped when the index is -1 or past the last button.
			if (currentlySelectedIndex >= 0 && currentlySelectedIndex < v.rgd_radioGroup.childCount)
            {
                (v.rgd_radioGroup.getChildAt(currentlySelectedIndex) as RadioButton).isChecked = true
            }

			v.d_btnExit.setOnClickListener { dialog.dismiss() }
            dialog.setView(v)
            val screenDimensions = (activity as MainActivity).getScreenDimensions()
            // The size is set before the dialog is shown. For example, a 1080x1920 screen gives a
            // 1030x1420 window.
            dialog.window?.setLayout(screenDimensions.x - 50, screenDimensions.y - 500)
			dialog.setOnDismissListener {
				tracker.trackEvent(screenName, Analytics.Events.PERIOD_DISMISSED, bundleOf(
						Analytics.Params.ITEM_ID to mLocation.id,
						Analytics.Params.ITEM_NAME to mLocation.name,
                        Analytics.Params.ITEM_TYPE to Location.getLocationType(mLocation)))
			}

			// PERIOD_OPENED is tracked only when there are periods to name.
			if (menuPeriods?.size ?: 0 > 0)
            {
                tracker.trackEvent(screenName, Analytics.Events.PERIOD_OPENED, bundleOf(
                        Analytics.Params.VALUE to menuPeriods!![currentlySelectedIndex].name,
						Analytics.Params.ITEM_ID to mLocation.id,
						Analytics.Params.ITEM_NAME to mLocation.name,
						Analytics.Params.ITEM_TYPE to Location.getLocationType(mLocation)))
			}
			dialog.show()
		}
	}

	private fun onDateClicked()
	{
		showDatePickerFor(selectedDate, minDate, maxDate)
	}

	private fun onPeriodClicked()
	{
        // Covers no selection, null periods and an empty list. In each case a snackbar appears
        // instead of the picker.
        if (selectedPeriod == -1 || menuPeriods?.size == null || menuPeriods!!.size == 0)
        {
            (activity as? MainActivity)?.longSnackBar("There is no menu information for the selected day.")
        }
        else
        {
            // Names are mapped in order, so a dialog index equals the matching menuPeriods index.
            showMealPeriodPicker(menuPeriods!!.map { it.name }, selectedPeriod)
        }
	}

	private fun onPeriodSelected(periodIndex: Int)
	{
		menuPeriods!!.forEach { Log.d("MENU ", "PERIOD ID: " + it.id + " NAME " + it.name) }
		// The event fires before the equality check, so re-picking the same period is still
		// tracked.
		tracker.trackEvent(screenName, Analytics.Events.PERIOD_CHANGED, bundleOf(
				Analytics.Params.VALUE to menuPeriods!![periodIndex].name,
                Analytics.Params.ITEM_ID to mLocation.id,
                Analytics.Params.ITEM_NAME to mLocation.name,
                Analytics.Params.ITEM_TYPE to Location.getLocationType(mLocation),
                Analytics.Params.ITEM_OLD_VALUE to menuPeriods!![selectedPeriod].name))

		if (periodIndex == selectedPeriod) return

		selectedPeriod = periodIndex
		updatePeriodLabel()

		// The !! throws if the loaded period has null categories.
		allData[0].categoriesMenuworksPeriod!!.let {
			when
			{
				// isEmpty() != false holds when menuPeriods is null or empty.
				menuPeriods?.isEmpty() != false -> {
					showMenu(false)
					showMessage("We were unable to find menus for ${mLocation.name} on ${selectedDate.getMsDsYYDate()}.")
				}
				else -> {
					showMenu(false)
					hideMessage()
					showLoadingIndicator(true)
					// Loads the chosen period by its id. A date change asks for the same period
					// id; a date without it answers its first period.
					getMenu(menuPeriods!![selectedPeriod].id)
				}
			}
		}
	}

	protected fun getMenuForSelectedDate()
	{
        // Clears the screen and shows the loader before the request.
        showMenu(false)
        hideMessage()
        showLoadingIndicator(true)
        // The status is reset so a view rebuilt before the answer shows the loader instead of
        // stale results.
        mResponseStatus = ResponseStatus.NOT_RECEIVED
        view?.findViewById<LinearLayout>(R.id.il_errorRetry)?.visibility = GONE
        // getOrNull turns -1 or an out-of-range index into null, so the request goes out with an
        // empty period id.
        getMenu(menuPeriods?.getOrNull(selectedPeriod)?.id ?: "")
    }

	internal fun updateDateLabel()
	{
		view?.il_selectedDate?.text = selectedDate.formatCalendarForMenuDisplay()
	}

	private fun updatePeriodLabel()
	{
		view?.il_selectedPeriod?.text = getCurrentPeriodName()
	}

	private fun getCurrentPeriodName(): String
    {
        // Returns "N/A" for -1, for null periods and for an index past the end of the list.
        return if (selectedPeriod == -1 || menuPeriods == null || selectedPeriod >= (menuPeriods!!.size)) "N/A" else if (selectedPeriod != -1) menuPeriods!![selectedPeriod].name else "N/A"
    }

    private fun handleResponse()
    {
        val response = mResponse?.body()

		Log.d("RESPONSE ", "BODY " + mResponse?.body())
        // A null body or a non-2xx response both take the failure path.
        if (response == null || !mResponse!!.isSuccessful)
        {
			handleFailure()
        }
		else
		{
			val menu = response.menu
			// Read before the new day's periods replace the old ones and selectedPeriod is reset
			// to 0, so the loop below can keep the period by name. If no name matches, the index
			// stays 0. If several match, the last one wins.
			val selectedPeriodName = getCurrentPeriodName()
			menuPeriods = response.periodsMenuworksResponse
			allData.clear()

			if (menu?.periodsMenuworksMenu != null)
			{
				allData.add(menu.periodsMenuworksMenu!!)
				// Example: the old label is "Lunch" and the new day is [Breakfast, Lunch, Dinner],
				// so the index becomes 1. With [Brunch, Dinner] it stays 0.
				selectedPeriod = 0

				menuPeriods?.let {
                    for (periodIndex in 0..(it.size - 1))
                    {
                        if (it[periodIndex].name == selectedPeriodName) selectedPeriod = periodIndex
                    }
                }

				when
				{
					allData[0].categoriesMenuworksPeriod!!.isEmpty() -> {
						mHandler.post {
							updatePeriodLabel()
							showMenu(false)
                            showMessage("We were unable to find menus for ${mLocation.name} on ${selectedDate.getMsDsYYDate()}.")
							showLoadingIndicator(false)
						}
					}
					else -> {
						// Called right away, not posted, so the adapter's data is ready before the
						// posted showCategories notifies it.
						prepareToShowCategories()
						mHandler.post {
							updatePeriodLabel()
							showCategories()
                            hideMessage()
							showMenu(true)
							showLoadingIndicator(false)
						}
					}
				}
			}
			else
			{
				// With no menu the index is reset, so the period label shows "N/A" and the period
				// picker shows a snackbar instead.
				selectedPeriod = -1

                mHandler.post {
                    showMenu(false)
                    showLoadingIndicator(false)
                    updatePeriodLabel()
                    showMessage("We were unable to find menus for ${mLocation.name} on ${selectedDate.getMsDsYYDate()}.")
                }
			}
        }
    }

    private fun handleFailure()
    {
        mHandler.post {
            hideMessage()
            showMenu(false)
            showLoadingIndicator(false)
            view?.findViewById<LinearLayout>(R.id.il_errorRetry)?.visibility = VISIBLE
            // Retry hides itself, shows the loader and requests with no period id.
            view?.findViewById<LinearLayout>(R.id.il_errorRetry)?.setOnClickListener {
                showLoadingIndicator(true)
                it.visibility = GONE
                getMenu()
            }
        }
    }

	override fun onResume()
	{
		super.onResume()
		// Tracked on every resume. The cast assumes the host activity implements Cart when the
		// site has mobile transactions.
		tracker.trackScreen(screenName)
		if (mSite.mobile_transactions) {
            (activity as Cart).updateCartBadge()
        }
	}

	override fun onPause()
    {
        super.onPause()

		// The picker is closed on pause. The isInitialized check covers the case where it was
		// never opened.
		if (this::dpd.isInitialized && dpd.isVisible) {
            dpd.dismiss()
        }
	}
}
