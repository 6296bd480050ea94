/*
 * Drives the main screen's bottom bar and its end-side "more" drawer, and maps every selection to
 * one FragmentStack per feature. initializeNavbar picks one of eight bar layouts from the school's
 * mobile_transactions, reservations and shop_link flags, wires the drawer entries and opens the
 * locations tab. Most selections store a pending action in thingToDoNextTimeTheDrawerCloses and
 * call closeMoreMenu, which runs it at once if the drawer is shut or closes the drawer and lets
 * onDrawerClosed run it. tabStack keeps the visited stacks with the current one on top, each
 * stack's data holds its fragments, and softReplace swaps the fragment in the container. school
 * must be assigned before initializeNavbar, which in turn sets navBar before any stack block or
 * setCheckable uses it.
 */
package com.talnovel.dineoncampus.main

import android.content.Intent
import android.content.res.ColorStateList
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.os.Handler
import android.util.DisplayMetrics
import android.util.Log
import android.view.Gravity
import android.view.View
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.fragment.app.Fragment

import com.google.android.material.bottomnavigation.BottomNavigationView
import com.ittianyu.bottomnavigationviewex.BottomNavigationViewEx
import com.talnovel.dineoncampus.R
import com.talnovel.dineoncampus.aboutyou.AboutYouDialogFragment
import com.talnovel.dineoncampus.analytics.Analytics
import com.talnovel.dineoncampus.login.AccountDialogFragment
import com.talnovel.dineoncampus.models.AuthenticatedUser
import com.talnovel.dineoncampus.models.CustomerSetting
import com.talnovel.dineoncampus.models.Site
import com.talnovel.dineoncampus.schoolselection.SchoolSelectionActivity
import com.talnovel.dineoncampus.util.bundleOf
import com.talnovel.dineoncampus.util.FragmentStack
import com.tolstykh.textviewrichdrawable.TextViewRichDrawable

import java.util.Stack

/**
 * Every view except navBar is looked up through mContext by id at each use, so these methods only
 * work once the activity's layout is inflated.
 */
class Navigation(internal val mContext: MainActivity) {

  /**
   * Resolved on first use; the text and icon color of a drawer entry that is not highlighted.
   */
  private val moreMenuColor by lazy { mContext.resources.getColor(R.color.moreTextColor, mContext.theme) }
  /**
   * Lazy, so school must be set before first use; tints the checked tab, the highlighted drawer
   * entry, the drawer header and the loader.
   */
  private val primaryColor by lazy { school.brandColorOrBlack }
  private val mDrawerGravity = Gravity.END


  /**
   * The fragment softReplace last put into the container; null before the first replace, and
   * detached or removed by the next one.
   */
  var currentFragment: Fragment? = null

  /**
   * The nesting treats a null reservations as false, e.g. mobile_transactions true, reservations
   * null and shop_link true selects buy_navigation_shop_events; only the chosen view is made
   * visible here.
   */
  fun initializeNavbar(version: String) {
    navBar = if (school.mobile_transactions) {
      if (school.reservations != null && school.reservations!!) {
        if (school.shop_link) {
          mContext.findViewById(R.id.buy_navigation_shop_reservations)
        } else {
          // reservations is already known true on this branch, so this condition picks
          // buy_navigation.
          mContext.findViewById(if (school.reservations == null || school.reservations!!)  R.id.buy_navigation else R.id.buy_navigation_events)
        }
      } else {
        if (school.shop_link) {
          mContext.findViewById(R.id.buy_navigation_shop_events)
        } else {
          mContext.findViewById(R.id.buy_navigation_events)
        }
      }
    } else {
      if (school.reservations != null && school.reservations!!) {
        if (school.shop_link) {
          mContext.findViewById(R.id.feedback_navigation_shop)
        } else {
          // As in the buy branch, reservations is true here, so this picks feedback_navigation.
          mContext.findViewById(if (school.reservations == null || school.reservations!!)  R.id.feedback_navigation else R.id.feedback_navigation_events)
        }
      } else if (school.shop_link) {
        mContext.findViewById(R.id.feedback_navigation_events_shop)
      } else {
        mContext.findViewById(R.id.feedback_navigation_events)
      }
    }


    // show navbar and listen to navbar item clicks
    navBar.visibility = View.VISIBLE
    // Every tap goes through mBottomNavigationListener, which also decides whether the tapped item
    // gets checked.
    navBar.setOnNavigationItemSelectedListener(mBottomNavigationListener)
    navBar.enableItemShiftingMode(false)
    navBar.enableShiftingMode(false)
    navBar.enableAnimation(false)

    // ldpi, mdpi and hdpi get 8.5 for both label sizes, xhdpi and 280 dpi get 9.5; xxhdpi and
    // denser screens, and unknown codes, keep the layout's sizes.
    if (determineScreenDensityCode() == "ldpi" || determineScreenDensityCode() == "mdpi" || determineScreenDensityCode() == "hdpi") {
      @Suppress("MagicNumber")
      navBar.setSmallTextSize(8.5f)
      navBar.setLargeTextSize(8.5f)
    } else if (determineScreenDensityCode() == "xhdpi") {
      @Suppress("MagicNumber")
      navBar.setSmallTextSize(9.5f)
      navBar.setLargeTextSize(9.5f)
    }

    // The drawer is locked closed, so it opens only through showMore.
    val drawerLayout = mContext.findViewById<DrawerLayout>(R.id.drawerLayout)

    // disable swipe
    drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED)

    // track menu "screen" view
    drawerLayout.addDrawerListener(object: DrawerLayout.SimpleDrawerListener() {
      // Tracks the drawer as its own screen under moreScreenName.
      override fun onDrawerOpened(drawerView: View) {
        mContext.analytics.trackScreen(moreScreenName)
        super.onDrawerOpened(drawerView)
      }
      override fun onDrawerClosed(drawerView: View) {
        // Reverts screen tracking to the screen that was current before the drawer opened.
        mContext.analytics.trackScreen(mContext.analytics.previousScreen)

        // go to the appropriate Fragment now that the menu is closed
        thingToDoNextTimeTheDrawerCloses()

        // start waiting for the next drawer close
        thingToDoNextTimeTheDrawerCloses = {}
      }
    })

    // Each listener below only calls a show method; whether an entry can be seen is set here, in
    // showMore or by the layout.
    mContext.findViewById<TextViewRichDrawable>(R.id.moreMap).setOnClickListener {
      showFeatureMaps()
    }

    Log.d("SCHOOL SHOW", "STAFF ${school.showStaff}")
    // The staff entry is shown and wired only when the school enables it; otherwise it is hidden
    // for the whole session.
    if (school.showStaff) {
      mContext.findViewById<TextViewRichDrawable>(R.id.moreStaff).setOnClickListener {
        showFeatureStaff()
      }
      mContext.findViewById<TextViewRichDrawable>(R.id.moreStaff).visibility = View.VISIBLE
    } else {
      mContext.findViewById<TextViewRichDrawable>(R.id.moreStaff).visibility = View.GONE
    }

    // Wired always, but showMore hides it for a signed-out user when the school uses mobile
    // transactions.
    mContext.findViewById<TextViewRichDrawable>(R.id.morePurchases).setOnClickListener {
      showFeaturePurchases()
    }

    // Events sits in the drawer when reservations is true or shop_link is set, matching
    // eventsStack, which highlights this entry in those cases and checks bar item 3 otherwise.
    if (school.reservations != null && school.reservations!! || school.shop_link) {
      mContext.findViewById<TextViewRichDrawable>(R.id.moreEvents).visibility = View.VISIBLE
      mContext.findViewById<TextViewRichDrawable>(R.id.moreEvents).setOnClickListener {
        showFeatureEvents()
      }
    } else {
      mContext.findViewById<TextViewRichDrawable>(R.id.moreEvents).visibility = View.GONE
    }

    // Specials sits in the drawer only when reservations is true and shop_link is set, the same
    // case in which specialsStack highlights moreSpecials instead of a bar item.
    if (school.reservations != null && school.reservations!!) {
      if (school.shop_link) {
        mContext.findViewById<TextViewRichDrawable>(R.id.moreSpecials).visibility = View.VISIBLE
        mContext.findViewById<TextViewRichDrawable>(R.id.moreSpecials).setOnClickListener {
          showFeatureSpecials()
        }
      } else {
        mContext.findViewById<TextViewRichDrawable>(R.id.moreSpecials).visibility = View.GONE
      }
    } else {
      mContext.findViewById<TextViewRichDrawable>(R.id.moreSpecials).visibility = View.GONE
    }

    // Tapping the header opens the profile, which goes through performLogin first.
    mContext.findViewById<LinearLayout>(R.id.drawerHeader).setOnClickListener {
      showFeatureProfile()
    }

    mContext.findViewById<TextViewRichDrawable>(R.id.moreSms).setOnClickListener {
      showFeatureSms()
    }

    mContext.findViewById<TextViewRichDrawable>(R.id.moreFeedback).setOnClickListener {
      showFeatureFeedback()
    }

    mContext.findViewById<TextViewRichDrawable>(R.id.moreMusic).setOnClickListener {
      showFeatureMusic()
    }

    mContext.findViewById<TextViewRichDrawable>(R.id.moreSearch).setOnClickListener {
      showSearch()
    }

    mContext.findViewById<TextView>(R.id.moreTerms).setOnClickListener {
      showFeatureTerms()
    }

    // The label is hidden for a version of two characters or fewer, e.g. "" or "1".
    mContext.findViewById<TextView>(R.id.version).text = "Version $version"
    mContext.findViewById<TextView>(R.id.version).visibility = if (version.length > 2) View.VISIBLE else View.GONE

    // colors
    val states = arrayOf(intArrayOf(android.R.attr.state_checked), intArrayOf(-android.R.attr.state_checked))
    // Checked items use primaryColor, unchecked items dark gray; the two state sets are each
    // other's negation, so every item matches exactly one.
    val colors = intArrayOf(primaryColor, ContextCompat.getColor(mContext, R.color.darkGray))
    val colorStateList = ColorStateList(states, colors)
    navBar.itemIconTintList = colorStateList
    navBar.itemTextColor = colorStateList
    val headerTextColor = ColorStateList.valueOf(primaryColor)
    val loader = mContext.findViewById<ProgressBar>(R.id.loader)
    // The loader spinner takes the brand color too.
    loader.setIndeterminateTintList(headerTextColor)

    // Opens the locations tab as the start screen; the drawer is closed here, so closeMoreMenu
    // runs the navigation at once.
    showFeatureLocationList()
  }

  /**
   * Maps densityDpi to a bucket name; 280 counts as xhdpi, 360, 400 and 420 as xxhdpi, 560 as
   * xxxhdpi, and any other value such as 440 gives "Unknown code 440", which no check in
   * initializeNavbar matches.
   */
  private fun determineScreenDensityCode(): String {
    val res = mContext.resources
    return when (res.displayMetrics.densityDpi) {
      DisplayMetrics.DENSITY_LOW -> "ldpi"
      DisplayMetrics.DENSITY_MEDIUM -> "mdpi"
      DisplayMetrics.DENSITY_HIGH -> "hdpi"
      DisplayMetrics.DENSITY_280, DisplayMetrics.DENSITY_XHIGH -> "xhdpi"
      DisplayMetrics.DENSITY_360, DisplayMetrics.DENSITY_400, DisplayMetrics.DENSITY_420, DisplayMetrics.DENSITY_XXHIGH -> "xxhdpi"
      DisplayMetrics.DENSITY_560, DisplayMetrics.DENSITY_XXXHIGH -> "xxxhdpi"
      else -> "Unknown code " + res.displayMetrics.densityDpi
    }
  }

  ///** More menu functions **///

  @Suppress("NestedBlockDepth")
  private fun highlightMoreMenuOption(value: Boolean) {
    // Acts only on previouslyHighlightedMoreOption and does nothing while it is null; stack blocks
    // call it with false to clear the old entry, reassign the field and call it with true for the
    // new one.
    if (previouslyHighlightedMoreOption != null) {
      previouslyHighlightedMoreOption!!.let { moreOption ->
        val color = if (value) {
          moreOption.isSelected = true
          primaryColor
        } else {
          moreOption.isSelected = false
          moreMenuColor
        }
        moreOption.setTextColor(color)
        moreOption.compoundDrawables.forEach {
          // compoundDrawables has one slot per side, and empty slots are null, hence the safe
          // call; SRC_IN repaints each icon entirely in the chosen color.
          it?.colorFilter = PorterDuffColorFilter(color, PorterDuff.Mode.SRC_IN)
        }
      }
    }
  }

  ///** Bottom navigation related functions **///

  private fun setCheckable(checkable: Boolean, mContext: MainActivity) {
    // navBar is read now, but the loop may run later on the UI thread; the mContext parameter
    // shadows the property of the same name.
    val currentNavBar = navBar

    // When a drawer screen is current, every bottom item is made uncheckable so that no tab looks
    // selected. The shown bar is changed on the UI thread, also when a login answer selects the
    // screen.
    mContext.runOnUiThread {
      for (i in 0 until currentNavBar.menu.size()) {
        currentNavBar.menu.getItem(i).isCheckable = checkable
      }
    }
  }

  /**
   * Logs NAVIGATION_SELECTED against the current screen with the chosen screen as VALUE;
   * moreStatus is given only for the More toggle, as "open" or "close".
   */
  private fun trackNavigationSelection(screen: String, moreStatus: String? = null) {
    val bundle = Bundle()
    bundle.putString(Analytics.Params.VALUE, screen)
    if (moreStatus != null) {
      bundle.putString(Analytics.Params.ITEM_OPTIONAL, "more_drawer_status: $moreStatus")
    }
    mContext.analytics.trackEvent(mContext.analytics.currentScreen, Analytics.Events.NAVIGATION_SELECTED, bundle)
  }

  // Actions that occur when a scene is selected //

  fun showFeatureCart() {
    // Unlike the other show methods, this one navigates at once and neither sets the pending
    // action nor closes the drawer.
    trackNavigationSelection("Cart")

    cartStack.onSelected()
    navigateTo(cartStack)
  }

  fun showFeatureLocationList() {
    trackNavigationSelection("Locations")

    // onSelected is called before the drawer closes, so the stack is selected while the close
    // animation is still running.
    eatStack.onSelected()

    thingToDoNextTimeTheDrawerCloses = { navigateTo(eatStack) }

    closeMoreMenu()
  }

  /**
   * Called from the bar with the activity's customerSettings; with null settings no stack is
   * selected and the pending action only opens the about-you dialog, so the current screen stays.
   */
  fun showFeatureBuy(settings: CustomerSetting?) {
    trackNavigationSelection("Buy")
    if (settings != null) { buyStack.onSelected() }

    thingToDoNextTimeTheDrawerCloses =
      // Without customer settings show an about you dialog, otherwise switch scenes.
      when(settings) {
        null -> {
          {
            Log.d("NEW DIALOG ", "FRAGMENT")
            AboutYouDialogFragment.newInstance().show(mContext.supportFragmentManager, null)
          }
        }
        else -> { { navigateTo(buyStack) } }
      }


    closeMoreMenu()
  }

  private fun showFeatureFeedback() {
    trackNavigationSelection("Feedback")
    feedbackStack.onSelected()

    thingToDoNextTimeTheDrawerCloses = { navigateTo(feedbackStack) }

    closeMoreMenu()
  }

  private fun showFeatureSpecials() {
    trackNavigationSelection("Specials")
    specialsStack.onSelected()

    thingToDoNextTimeTheDrawerCloses = { navigateTo(specialsStack) }

    closeMoreMenu()
  }

  private fun showFeatureEvents() {
    trackNavigationSelection("Events")
    eventsStack.onSelected()

    thingToDoNextTimeTheDrawerCloses = { navigateTo(eventsStack) }

    closeMoreMenu()
  }

  private fun showFeatureMaps() {
    trackNavigationSelection("Map")
    mapStack.onSelected()

    thingToDoNextTimeTheDrawerCloses = { navigateTo(mapStack) }

    closeMoreMenu()
  }

  private fun showFeatureStaff() {
    trackNavigationSelection("Staff")
    staffStack.onSelected()

    thingToDoNextTimeTheDrawerCloses = { navigateTo(staffStack) }

    closeMoreMenu()
  }

  /**
   * onSelected and navigateTo sit inside the performLogin callback, which runs at once for a
   * signed-in user and otherwise is stored on the activity for the account dialog; without that
   * callback running, neither the highlight nor the screen changes.
   */
  fun showFeaturePurchases() {
    trackNavigationSelection("Purchases")

    thingToDoNextTimeTheDrawerCloses = {
      performLogin {
        purchasesStack.onSelected()
        navigateTo(purchasesStack)
      }
    }

    closeMoreMenu()
  }

  fun showFeatureReservations() {
    trackNavigationSelection("Reservations")

    reservationsStack.onSelected()

    thingToDoNextTimeTheDrawerCloses = { navigateTo(reservationsStack) }

    closeMoreMenu()
  }

  fun showFeatureShop() {
    trackNavigationSelection("Shop")

    socStack.onSelected()

    thingToDoNextTimeTheDrawerCloses = { navigateTo(socStack) }

    closeMoreMenu()
  }

  /**
   * Same login-gated flow as purchases, for the profile stack.
   */
  private fun showFeatureProfile() {
    trackNavigationSelection("Profile")

    thingToDoNextTimeTheDrawerCloses = {
      performLogin {
        profileStack.onSelected()
        navigateTo(profileStack)
      }
    }

    closeMoreMenu()
  }

  private fun showFeatureSms() {
    trackNavigationSelection("TextUs")

    smsStack.onSelected()

    thingToDoNextTimeTheDrawerCloses = { navigateTo(smsStack) }

    closeMoreMenu()
  }

  private fun showFeatureMusic() {
    trackNavigationSelection("NowPlaying")

    nowPlayingStack.onSelected()

    thingToDoNextTimeTheDrawerCloses = { navigateTo(nowPlayingStack) }

    closeMoreMenu()
  }

  /**
   * Opens SchoolSelectionActivity on top, passing the analytics session token as "sessionId"; no
   * stack is selected, so the highlight stays as it was.
   */
  private fun showSearch() {
    trackNavigationSelection("SiteSearch")
    thingToDoNextTimeTheDrawerCloses = {
      val intent = Intent(mContext.applicationContext, SchoolSelectionActivity::class.java)
      intent.putExtra("sessionId", mContext.analytics.sessionToken)
      mContext.startActivity(intent)
    }
    closeMoreMenu()
  }

  private fun showFeatureTerms() {
    trackNavigationSelection("Terms")

    termsOfUseStack.onSelected()

    thingToDoNextTimeTheDrawerCloses = { navigateTo(termsOfUseStack) }

    closeMoreMenu()
  }
  ///** Bottom Navigation **///

  private val mBottomNavigationListener = BottomNavigationView.OnNavigationItemSelectedListener { item ->
    when (item.itemId) {
      // Both bar layout families map here; a feature reachable from either family routes to the
      // same show method, and unlisted ids do nothing.
      R.id.buy_navigation_eat -> showFeatureLocationList()
      R.id.buy_navigation_buy -> showFeatureBuy(mContext.customerSettings)
      R.id.buy_navigation_events -> showFeatureEvents()
      R.id.buy_navigation_specials -> showFeatureSpecials()
      R.id.buy_navigation_reservations -> showFeatureReservations()
      R.id.buy_navigation_more -> showMore()
      R.id.buy_navigation_shop_reservations_shop -> showFeatureShop()
      R.id.feedback_navigation_eat -> showFeatureLocationList()
      R.id.feedback_navigation_feedback -> showFeatureFeedback()
      R.id.feedback_navigation_events -> showFeatureEvents()
      R.id.feedback_navigation_specials -> showFeatureSpecials()
      R.id.feedback_navigation_reservations -> showFeatureReservations()
      R.id.feedback_navigation_more -> showMore()
      R.id.feedback_navigation_shop_reservations_shop -> showFeatureShop()
    }
    // Returning false keeps BottomNavigationView from checking the tapped item itself; checking is
    // done by each stack's block through navBar.menu.getItem(i), so tapping More leaves the
    // current tab checked.
    false
  }

  /**
   * Toggles the drawer: a tap while it is open closes it and runs any pending action; a tap while
   * it is closed refreshes the header color and entry visibility, then opens it.
   */
  private fun showMore() {
    val drawer = mContext.findViewById<DrawerLayout>(R.id.drawerLayout)
    mContext.findViewById<View>(R.id.drawerHeader).background = ColorDrawable(primaryColor)
    if (drawer.isDrawerOpen(mDrawerGravity)) {
      trackNavigationSelection("More", "close")
      closeMoreMenu()
    } else {
      trackNavigationSelection("More", "open")

      // show the feedback menu item if this school uses mobile transactions
      if (school.mobile_transactions) {
        // With mobile transactions, feedback is a drawer entry; without them it is on the bar, and
        // this code leaves the drawer entry's visibility as the layout set it.
        mContext.findViewById<TextViewRichDrawable>(R.id.moreFeedback).visibility = View.VISIBLE

        // hide the purchases button if you're not logged in
        mContext.findViewById<TextViewRichDrawable>(R.id.morePurchases).visibility = if (mContext.mAuthenticatedUser != null) View.VISIBLE else View.GONE
      }
      // SMS and music entries are only ever made visible here, never hidden, so once shown they
      // stay shown.
      if (school.sms && mContext.oneLocationHasPhoneNumber) {
        mContext.findViewById<TextViewRichDrawable>(R.id.moreSms).visibility = View.VISIBLE
      }

      if (school.rockbot && mContext.oneLocationHasRockbotId) {
        mContext.findViewById<TextViewRichDrawable>(R.id.moreMusic).visibility = View.VISIBLE
      }

      drawer.openDrawer(mDrawerGravity, true)
    }
  }

  /**
   * Every caller assigns thingToDoNextTimeTheDrawerCloses just before calling this, so the action
   * runs exactly once on either path and is then reset to an empty lambda.
   */
  private fun closeMoreMenu() {
    // start the process of closing the more menu
    val drawer = mContext.findViewById<DrawerLayout>(R.id.drawerLayout)
    if (drawer.isDrawerOpen(mDrawerGravity)) {

      // close after a short delay; the drawer listener runs the pending action once it is closed
      Handler().postDelayed({
          // The close starts 250 ms after the tap; the pending action then runs from
          // onDrawerClosed after the close animation ends.
          drawer.closeDrawer(mDrawerGravity, true)
      }, 250)

    } else {

      // the menu wasn't open, so run the pending action right away
      thingToDoNextTimeTheDrawerCloses()

      // reset the thingToDoNextTimeTheDrawerCloses
      thingToDoNextTimeTheDrawerCloses = {}

    }
  }

  ///** More menu position and individual Fragment related variables and logic **///

  private var previouslyHighlightedMoreOption: TextViewRichDrawable? = null

  // Fragment stacks, one per tab
  val eatStack = FragmentStack("eat", EatStackFactory) {
    // Each stack block below follows one pattern: set whether bar items can be checked, clear the
    // old drawer highlight, then check a bar item or highlight a drawer entry; the item index
    // refers to whichever bar layout was chosen.
    setCheckable(true, mContext)
    highlightMoreMenuOption(false)
    navBar.menu.getItem(0).isChecked = true
  }

  /**
   * Checks bar item 1.
   */
  val buyStack = FragmentStack("buy", BuyStackFactory) {
    setCheckable(true, mContext)
    highlightMoreMenuOption(false)
    navBar.menu.getItem(1).isChecked = true
  }

  private val specialsStack = FragmentStack("specials", SpecialsStackFactory) {
    setCheckable(true, mContext)
    highlightMoreMenuOption(false)

    // Four cases: reservations and shop highlight the drawer entry; reservations without shop
    // check item 2; shop without reservations checks item 3; neither checks item 2.
    if (school.reservations != null && school.reservations!!) {
      // has reservations and shop
      if (school.shop_link) {
        previouslyHighlightedMoreOption = mContext.findViewById<TextViewRichDrawable>(R.id.moreSpecials)
        highlightMoreMenuOption(true)

        // has reservations and no shop
      } else {
        navBar.menu.getItem(2).isChecked = true
      }

      // no reservations but yes shop
    } else if (school.shop_link) {
      navBar.menu.getItem(3).isChecked = true
      // no reservations or shop
    } else {
      navBar.menu.getItem(2).isChecked = true
    }
  }

  private val eventsStack = FragmentStack("events", EventsStackFactory) {
    setCheckable(true, mContext)
    highlightMoreMenuOption(false)

    // Highlights the drawer entry when reservations is true or shop_link is set; otherwise checks
    // bar item 3, matching the drawer visibility set in initializeNavbar.
    if (school.reservations != null && school.reservations!!) {
      previouslyHighlightedMoreOption = mContext.findViewById<TextViewRichDrawable>(R.id.moreEvents)
      highlightMoreMenuOption(true)
    } else {
      if (school.shop_link) {
        previouslyHighlightedMoreOption = mContext.findViewById<TextViewRichDrawable>(R.id.moreEvents)
        highlightMoreMenuOption(true)
      } else {
        navBar.menu.getItem(3).isChecked = true
      }
    }
  }


  private val reservationsStack = FragmentStack("reservations", ReservationsStackFactory) {
    setCheckable(true, mContext)
    highlightMoreMenuOption(false)
    // Checks item 3 only when reservations is true; otherwise no item is checked by this block.
    if (school.reservations != null && school.reservations!!) {
      navBar.menu.getItem(3).isChecked = true
    }
  }

  /**
   * Checks bar item 2.
   */
  private val socStack = FragmentStack("shop", SocStackFactory) {
    setCheckable(true, mContext)
    highlightMoreMenuOption(false)
    navBar.menu.getItem(2).isChecked = true
  }

  private val mapStack = FragmentStack("map", MapStackFactory) {

    // Drawer-only screens make every bar item uncheckable so no tab looks selected.
    setCheckable(false, mContext)
    highlightMoreMenuOption(false)

    previouslyHighlightedMoreOption = mContext.findViewById<TextViewRichDrawable>(R.id.moreMap)
    highlightMoreMenuOption(true)
  }

  private val staffStack = FragmentStack("staff", StaffStackFactory) {

    setCheckable(false, mContext)
    highlightMoreMenuOption(false)

    previouslyHighlightedMoreOption = mContext.findViewById<TextViewRichDrawable>(R.id.moreStaff)
    highlightMoreMenuOption(true)
  }

  private val feedbackStack = FragmentStack("feedback", FeedbackStackFactory) {

    highlightMoreMenuOption(false)

    // Feedback is a drawer entry under mobile transactions and bar item 1 otherwise.
    if (school.mobile_transactions) {

      setCheckable(false, mContext)

      previouslyHighlightedMoreOption = mContext.findViewById<TextViewRichDrawable>(R.id.moreFeedback)
      highlightMoreMenuOption(true)

    } else {
      setCheckable(true, mContext)
      navBar.menu.getItem(1).isChecked = true
    }

  }

  private val smsStack = FragmentStack("sms", SmsStackFactory) {

    setCheckable(false, mContext)
    highlightMoreMenuOption(false)

    previouslyHighlightedMoreOption = mContext.findViewById<TextViewRichDrawable>(R.id.moreSms)
    highlightMoreMenuOption(true)
  }

  internal val profileStack = FragmentStack("profile", ProfileStackFactory) {

    setCheckable(false, mContext)
    highlightMoreMenuOption(false)

    // Highlights moreProfile, although the drawer header is the view wired to open the profile.
    previouslyHighlightedMoreOption = mContext.findViewById<TextViewRichDrawable>(R.id.moreProfile)
    highlightMoreMenuOption(true)
  }

  internal val purchasesStack = FragmentStack("purchases", PurchasesStackFactory) {

    setCheckable(false, mContext)
    highlightMoreMenuOption(false)

    previouslyHighlightedMoreOption = mContext.findViewById<TextViewRichDrawable>(R.id.morePurchases)
    highlightMoreMenuOption(true)
  }

  private val nowPlayingStack = FragmentStack("nowplaying", NowPlayingStackFactory) {

    highlightMoreMenuOption(false)
    setCheckable(false, mContext)

    previouslyHighlightedMoreOption = mContext.findViewById<TextViewRichDrawable>(R.id.moreMusic)
    highlightMoreMenuOption(true)
  }

  private val termsOfUseStack = FragmentStack("termsofuse", TermsOfUseStackFactory) {

    setCheckable(false, mContext)
    highlightMoreMenuOption(false)

    previouslyHighlightedMoreOption = mContext.findViewById<TextViewRichDrawable>(R.id.moreTerms)
    highlightMoreMenuOption(true)
  }

  /**
   * The cart has neither a bar item nor a drawer entry, so only the bar is made uncheckable and
   * the old highlight cleared.
   */
  private val cartStack = FragmentStack("cart", CartStackFactory) {

    setCheckable(false, mContext)
    highlightMoreMenuOption(false)
  }


  /**
   * With the drawer open, back only closes it; the pending action at that point is normally the
   * empty lambda left by the last close.
   */
  fun onBackPressed() {
    val drawer = mContext.findViewById<DrawerLayout>(R.id.drawerLayout)

    if (drawer.isDrawerOpen(mDrawerGravity)) {
      closeMoreMenu()
    } else {
      navigateBack()
    }
  }

  /**
   * Requires a non-empty tabStack; the child goes on the current tab's data and is added to the
   * container, while the parent is detached so back can attach it again.
   */
  fun addChild(fragment: Fragment) {
    tabStack.peek().data.push(fragment)
    softReplace(fragment, keepOld = true, stateLossAllowed = false, animate = true)
  }

  /**
   * Throws if the target is among the stacks to remove. Example: tabStack [eat, profile,
   * purchases, buy], top last, with logout: changeTabsTo gives [profile, purchases, buy, eat],
   * then the removal pass leaves [buy, eat].
   */
  private fun goToThenRemove(stackToGoTo: FragmentStack, vararg stacksToRemove: FragmentStack) {
    if (stacksToRemove.contains(stackToGoTo)) {
      throw IllegalStateException("Bad arguments.")
    }

    stackToGoTo.onSelected()
    thingToDoNextTimeTheDrawerCloses = {
      changeTabsTo(stackToGoTo)

      // Reflow temp stack into the tab stack, deleting stacks we're removing
      val tempStack = Stack<FragmentStack>()
      while (tabStack.isNotEmpty()) {
        val tab = tabStack.pop()
        if (stacksToRemove.contains(tab)) {
          // A removed stack has its children destroyed and at most one fragment popped from its
          // data, so a later changeTabsTo finds it gone from tabStack and rebuilds it.
          tab.destroyAnyChildren()
          if (tab.data.isNotEmpty()) {
            tab.data.pop()
          }
        } else {
          tempStack.push(tab)
        }
      }

      while (tempStack.isNotEmpty()) {
        tabStack.push(tempStack.pop())
      }
    }

    closeMoreMenu()
  }

  fun navigateBack() {
    mContext.analytics.trackEvent(mContext.analytics.currentScreen, Analytics.Events.BACK_PRESSED, bundleOf(
      Analytics.Params.ITEM_OPTIONAL to "current_screen: ${mContext.analytics.currentScreen}",
      Analytics.Params.SECONDARY_ITEM_OPTIONAL to "previous_screen: ${mContext.analytics.previousScreen}"
    ))
    // With no tab at all, back sends the user to the home screen and leaves this activity as it
    // is.
    if (tabStack.empty()) {
      val intent = Intent(Intent.ACTION_MAIN)
      intent.addCategory(Intent.CATEGORY_HOME)
      intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
      mContext.startActivity(intent)
      return
    }

    val fsp = tabStack.peek()
    // The current fragment is popped first; whether anything is left decides between going back
    // within the tab and leaving it.
    val current = fsp.data.pop()
    if (!fsp.data.empty()) {
      val previous = fsp.data.peek()
      // Going back within a tab removes the child for good and attaches the fragment under it with
      // a backwards slide.
      softReplace(previous, keepOld = false, stateLossAllowed = true, animate = true, goingBackwards = true)
    } else {
      // The emptied tab is dropped and the previous tab is selected again, showing its top
      // fragment, which need not be its root.
      tabStack.pop() //pop this
      if (!tabStack.empty()) {
        tabStack.peek().onSelected()
        val lastRoot = tabStack.peek().data.peek()
        softReplace(lastRoot, keepOld = true, stateLossAllowed = true)
      } else {
        //Let him keep it since we stay here.
        fsp.data.push(current)
        tabStack.push(fsp)

        //Punt back home.
        val intent = Intent(Intent.ACTION_MAIN)
        intent.addCategory(Intent.CATEGORY_HOME)
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        mContext.startActivity(intent)
      }
    }
  }

  /**
   * Visited stacks in order of use, the current one on top; a stack appears at most once, because
   * changeTabsTo lifts an existing entry instead of pushing a copy.
   */
  private val tabStack = Stack<FragmentStack>()
  /**
   * Stacks whose root fragment has been added to the fragment manager once; later rebuilds attach
   * the root instead of adding it again.
   */
  private val tabsWhoseRootFragmentsExist = mutableSetOf<FragmentStack>()

  /**
   * Selecting the tab already on top pops it to its root: the root is attached with a backwards
   * slide and the children destroyed; at the root nothing happens. The top tab's data must not be
   * empty.
   */
  internal fun navigateTo(tab: FragmentStack) {
    if (!tabStack.empty() && tabStack.peek() == tab) {
      if (tab.data.peek() != tab.rootFragment) {
        softReplace(tab.rootFragment, keepOld = true, stateLossAllowed = true, animate = true, goingBackwards = true)
        tab.destroyAnyChildren()
      }

      return
    }

    changeTabsTo(tab)
  }

  /**
   * Searches tabStack for a stack with the same id, buffering the tabs above it, puts them back in
   * order and pushes the found stack on top; a found tab shows its top fragment again, an absent
   * one starts from its root.
   */
  fun changeTabsTo(tab: FragmentStack) {
    System.out.println("change tabs to " + tab.id)

    //Walk ListOfTabs to find correct one to restore to current view
    val temp = Stack<FragmentStack>()
    var searchTab: FragmentStack? = null

    while (!tabStack.empty()) {
      val potentialTab = tabStack.pop()
      if (potentialTab.id == tab.id) {
        System.out.println("searchTab id: " + potentialTab.id + ", tab id: " + tab.id)
        searchTab = potentialTab
        break
      } else {
        //Toss non-search tab into buffer to reflow
        temp.push(potentialTab)
      }
    }

    //Put the other tabs back
    while (!temp.empty()) {
      tabStack.push(temp.pop())
    }

    if (searchTab != null) {
      softReplace(searchTab.data.peek(), keepOld = true, stateLossAllowed = true)
    } else {
      //build from scratch
      System.out.println("creating a tab")
      tab.data.push(tab.rootFragment)
      // The flag passed as stateLossAllowed selects attach over add in softReplace, so a root
      // known to the fragment manager is reattached and a new one is added once.
      if (tabsWhoseRootFragmentsExist.contains(tab)) {
        softReplace(tab.data.peek(), keepOld = true, stateLossAllowed = true)
      } else {
        softReplace(tab.data.peek(), keepOld = true, stateLossAllowed = false)
        tabsWhoseRootFragmentsExist.add(tab)
      }
    }
    //Stick it on top.
    tabStack.push(searchTab ?: tab)
  }

  /**
   * Assigned only in initializeNavbar; the stack blocks, setCheckable and the listener all need it
   * set.
   */
  private lateinit var navBar: BottomNavigationViewEx
  /**
   * Read by initializeNavbar, showMore, the stack blocks and the lazy primaryColor, so it must be
   * assigned first.
   */
  lateinit var school: Site

  /**
   * While false, softReplace commits with commitAllowingStateLoss instead of commit.
   */
  var activityIsActive = false

  /**
   * keepOld detaches the current fragment, keeping it in the manager for later attach, or removes
   * it; stateLossAllowed true attaches a replacement already added once, false adds it to
   * fragmentContainer; forward moves slide in from the right, backward ones from the left.
   */
  private fun softReplace(replacement: Fragment, keepOld: Boolean, stateLossAllowed: Boolean, animate: Boolean = false, goingBackwards: Boolean = false) {

    val ft = mContext.supportFragmentManager.beginTransaction()

    if (animate) {
      if (goingBackwards) {
        ft.setCustomAnimations(R.anim.slide_in_left,  // enter
          R.anim.slide_out_right) // exit
      } else {
        ft.setCustomAnimations(R.anim.slide_in_right,  // enter
          R.anim.slide_out_left) // exit
      }
    }

    if (currentFragment != null) {
      if (keepOld) {
        ft.detach(currentFragment!!)
      } else {
        ft.remove(currentFragment!!)
      }
    }
    if (stateLossAllowed) {
      ft.attach(replacement)
    } else {
      ft.add(R.id.fragmentContainer, replacement)
    }
    // commit fails after the activity's state is saved, so an inactive activity commits allowing
    // state loss.
    if (activityIsActive) {
      ft.commit()
    } else {
      ft.commitAllowingStateLoss()
    }
    currentFragment = replacement
  }

  // This is set on the thing we want to do when the drawer closes
  private var thingToDoNextTimeTheDrawerCloses: () -> Unit = {}

  /**
   * A signed-out user gets a "Login" event, the callback is stored on the activity and the account
   * dialog is shown; a signed-in user's callback runs at once with the current user.
   */
  fun performLogin(onSuccessCallback: (AuthenticatedUser) -> Unit) {
    if (mContext.mAuthenticatedUser == null) {
      trackNavigationSelection("Login")
      mContext.currentUserAuthenticatedCallback = onSuccessCallback
      val dialog = AccountDialogFragment.newInstance(null)
      dialog.show(mContext.supportFragmentManager, null)
    } else {
      onSuccessCallback(mContext.mAuthenticatedUser!!)
    }
  }

  /**
   * Returns to the locations tab and drops the profile and purchases stacks, so back navigation
   * cannot return to signed-in screens.
   */
  fun logout() {
    goToThenRemove(
        eatStack,
        profileStack,
        purchasesStack
    )
  }

  companion object {
    /**
     * Screen name tracked while the drawer is open.
     */
    private const val moreScreenName = "More"
  }
}
