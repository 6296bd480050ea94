/*
 * Hosts the app's main screen for the school chosen at launch. It owns the fragment navigation,
 * the menu (order form) fetched from the server, the signed-in user and the shopping cart, and
 * hands them to fragments through the Cart, Cache, about-you and login interfaces. On creation it
 * reads a session id. If the activity is being recreated from saved state, it restarts through the
 * splash screen; otherwise it restores a cached menu and cart or starts a fresh order form
 * request. Start-up also reattaches the stored user, registers the push token and checks for a
 * newer app version. Cart totals and promo adjustments are computed on demand from orderForm and
 * cart, so the menu must be loaded before they are read.
 */
package com.talnovel.dineoncampus.main

import android.app.Activity
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Point
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.PersistableBundle
import android.util.Log
import android.view.View
import android.view.WindowManager
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.fragment.app.Fragment
import com.facebook.login.LoginManager
import com.google.android.gms.location.GeofencingClient
import com.google.android.gms.location.LocationServices
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.wallet.AutoResolveHelper
import com.google.android.gms.wallet.CreateWalletObjectsRequest
import com.google.android.gms.wallet.LoyaltyWalletObject
import com.google.android.gms.wallet.Wallet
import com.google.android.material.snackbar.Snackbar
import com.google.firebase.iid.FirebaseInstanceId
import com.google.firebase.iid.InstanceIdResult
import com.talnovel.dineoncampus.R
import com.talnovel.dineoncampus.aboutyou.AboutYouDialogFragment
import com.talnovel.dineoncampus.analytics.Analytics
import com.talnovel.dineoncampus.api.RestAPI
import com.talnovel.dineoncampus.buy.ProductListFragment
import com.talnovel.dineoncampus.cart.CartFragment
import com.talnovel.dineoncampus.login.AccountDialogFragment
import com.talnovel.dineoncampus.models.AuthenticatedUser
import com.talnovel.dineoncampus.models.CustomerSetting
import com.talnovel.dineoncampus.models.Location
import com.talnovel.dineoncampus.models.LoginAuthenticateResponse
import com.talnovel.dineoncampus.models.OrderFormResponse
import com.talnovel.dineoncampus.models.OutPlan
import com.talnovel.dineoncampus.models.OutPostIdSet
import com.talnovel.dineoncampus.models.PromoCode
import com.talnovel.dineoncampus.models.Site
import com.talnovel.dineoncampus.models.TokenResponse
import com.talnovel.dineoncampus.splash.SplashActivity
import com.talnovel.dineoncampus.util.AvailableProducts
import com.talnovel.dineoncampus.util.FragmentStack
import com.talnovel.dineoncampus.util.bundleOf
import com.talnovel.dineoncampus.util.calculateDbTax
import com.talnovel.dineoncampus.util.calculateDBPriceAndSavings
import com.talnovel.dineoncampus.util.getAppVersionName
import com.talnovel.dineoncampus.util.getSite
import com.talnovel.dineoncampus.util.isSemanticFirstGreaterThanSecond
import com.talnovel.dineoncampus.util.requireUserToSelectSchoolUponNextLaunch
import com.talnovel.dineoncampus.util.storeMaxFutureReservations
import com.talnovel.dineoncampus.util.storeSite
import com.talnovel.dineoncampus.util.connectivitylistener.NoInternetDialog
import com.talnovel.dineoncampus.util.geofencing.setUpGeofences
import com.talnovel.dineoncampus.util.storage.deleteStoredUser
import com.talnovel.dineoncampus.util.storage.getUserOrNull
import com.talnovel.dineoncampus.util.storage.storeUserWithExpiry
import com.shopify.promises.Promise
import net.danlew.android.joda.JodaTimeAndroid
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Implements Cart and Cache so fragments can read and change the cart, order form and customer
 * settings held here. One instance serves one school and finishes itself when another school is
 * selected.
 */
class MainActivity : AppCompatActivity(), Cart, Cache, AboutYouDialogFragment.AboutYouListener, AccountDialogFragment.LoginManager {

    /* What does main Activity own? */
    private val navigation = Navigation(this)           // main's stack of fragments (i.e. app features)
    /**
     * Evaluated on first use. That read goes through storedSite, which also starts a menu-label
     * fetch and a site-detail refresh. It throws if no site has been stored.
     */
    private val school by lazy { storedSite }      // currently selected school, retrieved from stored preferences
    /**
     * Created lazily because applicationContext is only usable once the activity is attached,
     * which happens after field initialization.
     */
    private val docApi by lazy { RestAPI(applicationContext.getString(R.string.DOC_API)) }
    private var mLocations = listOf<Location>()         // list of locations for selected school
    /**
     * The same FragmentStack instance navigation holds, so changes made through either reference
     * are seen by both.
     */
    internal val buyStack = navigation.buyStack          // stack of fragments used in the Buy feature

    // Activity UI variables and state
    internal val screenDimensions = Point()
    /**
     * Set only after a site-detail refresh succeeds, so a failed refresh is tried again the next
     * time storedSite is read.
     */
    private var updatedStoredSite = false
    /**
     * True while the update dialog is showing; onStart skips the version check while it is set.
     */
    private var updateDialogOnScreen = false
    /**
     * Set after a successful version answer so later onStart calls skip the request; an error
     * leaves it false, so the next onStart asks again.
     */
    private var fetchedLatestVersion = false
    /**
     * Mirrors the loader's visibility so onBackPressed can ignore back presses while a load is
     * running.
     */
    private var loaderIsVisible = false
    // BroadcastReceiver for receiving signal from client selecting different school
    private val broadCastReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        // Finishing here drops everything tied to the old school (menu, cart, locations) instead
        // of trying to swap it in place.
        override fun onReceive(context: Context, intent: Intent) {
            // When intent is received, finish MainActivity (with older school)
            finish()
        }
    }
    // Allergen card tracking values
    private var trackingAllergens: String = ""
    /**
     * Together with trackingAllergens above, these hold the values given to
     * addLoyaltyToGoogleWallet until the wallet flow returns to onActivityResult, where they are
     * sent with the analytics event.
     */
    private var trackingContact: String = ""
    private var trackingEpinephrine: String = ""
    // Authenticated User
    var mAuthenticatedUser: AuthenticatedUser? = null
    /**
     * Whether the current user signed in through Facebook; restored with the stored user and reset
     * on logout.
     */
    private var mAuthenticatedUserFacebook = false
    // Tracking Information
    lateinit var analytics: Analytics

    // No Internet Handling
    private lateinit var noInternetDialog: NoInternetDialog

    var oneLocationHasPhoneNumber = false

    var oneLocationHasRockbotId = false

    /* Getters/Setters for OrderForm Items */
    override lateinit var orderformPromise: Promise<OrderFormResponse, Throwable>   // async preparation of menu
    /**
     * Assigned either from the cached bundle or when the start-up orderformPromise succeeds; until
     * then reading it throws UninitializedPropertyAccessException, which onSaveInstanceState
     * catches. The cart totals read it directly.
     */
    override lateinit var orderForm: OrderFormResponse                              // menu itself
    override var customerSettings: CustomerSetting? = null                          // user-dependent offerings
    override var postIds: OutPostIdSet? = null
    /**
     * Read by finalCart; while null the cart is returned with its own prices.
     */
    override var promo: PromoCode? = null

    /* Getters/Setters for services that are dependent upon (order form + customer settings + cart) */
    override var productAvailabilityService: AvailableProducts? = null

    /**
     * One-shot hook: saveAuthenticatedUser runs it after a login and then resets it to a no-op, so
     * a waiting caller is notified once.
     */
    var currentUserAuthenticatedCallback: ((AuthenticatedUser) -> Unit) = { }

    fun getNavigation(): Navigation {
        return this.navigation
    }

    fun getBuyStack(): FragmentStack {
        return buyStack
    }

    fun getScreenDimensions(): Point {
        return this.screenDimensions
    }

    fun setLocationPhoneNumber(value: Boolean) {
        oneLocationHasPhoneNumber = value
    }

    fun setLocationRockbot(value: Boolean) {
        oneLocationHasRockbotId = value
    }

    /* Authenticated User Methods */
    val authenticatedUserIfSet: AuthenticatedUser? get() {
        return this.mAuthenticatedUser
    }

    fun getAuthenticatedUserFacebookStatus(): Boolean {
        return this.mAuthenticatedUserFacebook
    }

    /**
     * Clears the user from memory, navigation and device storage and resets the drawer label. The
     * label change goes through runOnUiThread, so this may be called from any thread.
     */
    fun logoutAuthenticatedUser() {
        val drawerAuthenticatedUserText = findViewById<TextView>(R.id.drawerLoginText)
        this.runOnUiThread {
            drawerAuthenticatedUserText.text = getString(R.string.more_login)
        }
        mAuthenticatedUser = null
        mAuthenticatedUserFacebook = false
        navigation.logout()
        val context = applicationContext
        deleteStoredUser(context)
    }

    /* Native Purchase Methods */
    val tracker: Analytics get() {
        return analytics
    }

    /**
     * Replaces the shared promise with a new order form request for the current school. Unlike the
     * start-up request, no listener here copies the result into orderForm, so callers read the
     * result from the returned promise.
     */
    fun resetOrderFormPromise(): Promise<OrderFormResponse, Throwable> {
        orderformPromise = docApi.getOrderform(school.id)
        return orderformPromise
    }

    /**
     * Builds the availability service only once; later calls keep the first instance even when
     * given a newer order form.
     */
    fun initProductAvailabilityService(orderFormResponse: OrderFormResponse) {
        if (productAvailabilityService == null) {
            productAvailabilityService = AvailableProducts(school, orderFormResponse)
        }
    }

    // Life Cycle Functions
    override fun onCreate(inBundle: Bundle?) {
        super.onCreate(inBundle)
        // Prefers the session id the splash screen put in the launch intent and falls back to the
        // one written by onSaveInstanceState.
        val sessionToken = if (intent.hasExtra("sessionId")) {
            intent?.extras?.getString("sessionId") // from Splash Screen
        } else {
            inBundle?.getString("sessionId") // from app crash/re-open (onSaveInstancedState)
        }

        noInternetDialog = NoInternetDialog.Builder().build(this)
        // Analytics is created before the state-loss check because restartApp and every lifecycle
        // method log through it. Passing school here is its first read, which triggers the
        // storedSite lookup.
        analytics = Analytics(this, sessionToken, school, docApi)
        analytics.crashLog("mainActivity", "onCreate")

        // Handle save state loss
        if (inBundle != null && inBundle.getBoolean(getString(R.string.isSavedState), false)) {
            analytics.crashLog("mainActivity", "onCreate", "restart application due to state loss")
            // If state is lost restart application
            restartApp(inBundle)
            // Returning here skips the layout, receiver registration and data loading. onDestroy
            // still runs later and tolerates the receiver never having been registered.
            return
        }

        navigation.school = school
        JodaTimeAndroid.init(this)
        setContentView(R.layout.activity_main)
        // Registered exported so the site-selected broadcast can reach this instance; it is
        // removed in onDestroy.
        this.registerReceiver(
            broadCastReceiver,
            IntentFilter(getString(R.string.broadcastSiteSelected)),
            RECEIVER_EXPORTED
        )
        // Fills order form, customer settings and cart from the restart bundle when one is
        // present, otherwise starts the order form request.
        handleStateLossCachedData()

        // If possible, reattach auth user so it is available ASAP. It will eventually be overwritten by user doc
        val context = applicationContext
        // Attaches the stored user at once so the drawer and login-dependent screens have it. The
        // server copy then replaces it when it arrives; on failure the stored copy stays.
        getUserOrNull(context)?.let {
            saveAuthenticatedUser(it.user, it.facebook)
            // Fetch the updated user document
            docApi.getUserDocument(it.user.id, object : Callback<LoginAuthenticateResponse> {
                override fun onFailure(call: Call<LoginAuthenticateResponse>, t: Throwable) { }
                override fun onResponse(call: Call<LoginAuthenticateResponse>, response: Response<LoginAuthenticateResponse>) {
                    response.body()?.customer?.run {
                        // Reuses the Facebook flag already set from the stored user.
                        saveAuthenticatedUser(this, mAuthenticatedUserFacebook)
                    }
                }
            })
        }
        // init global necessities
        initNotificationChannel()
        initDeviceToken()

        val APP_VERSION_NAME = getAppVersionName(this)
        navigation.initializeNavbar(APP_VERSION_NAME)
        // Fills screenDimensions in place with the display size in pixels; fragments read it
        // through getScreenDimensions.
        windowManager.defaultDisplay.getSize(screenDimensions)
        // Must be set before initializeGeofenceNotifications is called, since that method reads
        // this lateinit client.
        geofencingClient = LocationServices.getGeofencingClient(this)
    }

    override fun onStart() {
        super.onStart()
        analytics.crashLog("mainActivity", "onStart")
        // Tells navigation the activity is visible; onStop clears it.
        navigation.activityIsActive = true

        if (!this.updateDialogOnScreen) {
            val APP_VERSION_NAME = getAppVersionName(this)
            if (!fetchedLatestVersion) {
                docApi.getLatestAppVersion().whenComplete {
                    if (it is Promise.Result.Success) {
                        // store max future reservations when provided
                        val max_future_reservations = it.value.max_future_reservations
                        if (max_future_reservations != null) {
                            storeMaxFutureReservations(this, max_future_reservations)
                        }

                        // get version info from backend api
                        val latestVersion = it.value.version!!.version
                        // Only a result of 1 counts as an available update; any other result
                        // leaves the user unprompted.
                        val update = latestVersion.isSemanticFirstGreaterThanSecond(APP_VERSION_NAME)
                        if (update == 1) {
                            this.analytics.trackEvent(this.analytics.currentScreen, Analytics.Events.PROMPTED_APP_UPDATE, bundleOf(
                                Analytics.Params.ITEM_OPTIONAL to "current_version: $APP_VERSION_NAME",
                                Analytics.Params.SECONDARY_ITEM_OPTIONAL to "latest_version: $latestVersion"
                            ))
                            // Only the optional setting leads to a dialog here, and that dialog
                            // offers a Not now button.
                            if (it.value.android_updates != "required") {
                                if (it.value.android_updates == "optional") {
                                    displayUpdateDialog(latestVersion, false)
                                }
                            }
                        }
                        // Set after any successful answer, whether or not a dialog was shown, so
                        // later starts skip the request.
                        fetchedLatestVersion = true
                    }
                }
            }
        }
    }

    override fun onPause() {
        super.onPause()
        // Forwarded along with onResume and onDestroy so the connectivity dialog follows the
        // activity's lifecycle.
        noInternetDialog.onPause()
    }

    override fun onResume() {
        super.onResume()
        noInternetDialog.onResume()
    }

    override fun onStop() {
        super.onStop()
        navigation.activityIsActive = false
        analytics.crashLog("mainActivity", "onStop")
    }

    override fun onDestroy() {
        super.onDestroy()
        // Wrapped because onCreate may return through restartApp before registering, and
        // unregistering an unknown receiver throws IllegalArgumentException.
        try {
            unregisterReceiver(this.broadCastReceiver)
        } catch (e: RuntimeException) {
            // already unregistered
        }

        // No Internet Handling
        noInternetDialog.onDestroy()
        // Log out of Facebook
        LoginManager.getInstance().logOut()

        analytics.crashLog("mainActivity", "onDestroy")
    }

    /**
     * Values go into a temporary bundle first so the same bundle can be logged and then copied
     * into outState. The isSavedState flag and the timestamp are what onCreate and restartApp read
     * back.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        val tmpBundle = Bundle()
        tmpBundle.putBoolean(getString(R.string.isSavedState), true)
        tmpBundle.putLong(getString(R.string.savedTime), System.currentTimeMillis())
        tmpBundle.putSerializable(getString(R.string.savedCustomerSettings), customerSettings)
        tmpBundle.putSerializable(getString(R.string.savedPostIds), postIds)
        // The cart is an ArrayList, which is Serializable; handleStateLossCachedData reads it back
        // as a list of OutPlan.
        tmpBundle.putSerializable(getString(R.string.savedCart), cart)
        tmpBundle.putString("sessionId", analytics.sessionToken)

        // orderForm may not be initialized yet
        try {
            // Left out while the start-up order form request is still pending, since reading the
            // lateinit property would throw.
            tmpBundle.putSerializable(getString(R.string.savedOrderform), orderForm)
        } catch (e: kotlin.UninitializedPropertyAccessException) { } // if API request is pending

        analytics.crashLog("mainActivity", "onSaveInstanceState", null, tmpBundle)
        outState.putAll(tmpBundle)
    }

    override fun onBackPressed() {
        // Back is ignored while the loader is up, matching the touches the loader's window flag
        // already blocks.
        if (loaderIsVisible) {
            return
        }
        navigation.onBackPressed()
    }

    // Handle savedInstanceState loss
    private fun restartApp(savedInstanceState: Bundle) {
        // Relaunches through the splash screen and finishes this activity, optionally passing the
        // saved bundle along as cached data.
        val intent = Intent(applicationContext, SplashActivity::class.java)
        // Pass savedInstanceState cached data to reduce loading
        val cachedDataTime = savedInstanceState.getLong(getString(R.string.savedTime))
        val cachedTimeDifference = System.currentTimeMillis() - cachedDataTime
        // Only saved data younger than 7,200,000 ms is passed on. A state saved 30 minutes earlier
        // (1,800,000 ms) is reused; one saved 3 hours earlier (10,800,000 ms) is dropped, and
        // everything is loaded fresh.
        val cachedData = if (cachedTimeDifference < 7200000) { // 2 hours
            intent.putExtra(getString(R.string.cachedData), savedInstanceState)
            true
        } else { false }

        analytics.crashLog("mainActivity", "restartApp", null, bundleOf("cachedData" to cachedData))
        startActivity(intent)
        finish()
    }
    // Load cached data into use upon savedInstanceState is lost after API heavy load
    private fun handleStateLossCachedData() {
        // Check if data is passed from restartApp
        var loadDataFromApi = true
        // Looks for the cachedData bundle that restartApp attaches to the splash intent.
        val hasCachedData = intent.hasExtra(getString(R.string.cachedData))
        analytics.crashLog("mainActivity", "handleStateLossCachedData", null, bundleOf("cachedData" to hasCachedData))
        if (hasCachedData) {
            val cachedData = intent?.extras?.getBundle(getString(R.string.cachedData))
            // Customer settings decide the path: without them the cached bundle is ignored and
            // everything comes from the API.
            val savedCS = cachedData?.getSerializable(getString(R.string.savedCustomerSettings)) as CustomerSetting?
            if (savedCS != null) {
                loadDataFromApi = false
                customerSettings = savedCS
                orderForm = cachedData!!.getSerializable(getString(R.string.savedOrderform)) as OrderFormResponse
                // The cached order form is wrapped in an already completed promise, so code
                // waiting on orderformPromise runs at once.
                orderformPromise = Promise.ofSuccess(orderForm)
                postIds = cachedData.getSerializable(getString(R.string.savedPostIds)) as OutPostIdSet?
                productAvailabilityService = AvailableProducts(school, orderForm)

                // Availability is narrowed first by the customer settings and then, below, by the
                // restored cart contents.
                productAvailabilityService!!.updateBasedOnCustomerSetting(customerSettings!!)
                // add items to the cart
                val savedCart = cachedData.getSerializable(getString(R.string.savedCart)) as List<OutPlan>?
                savedCart?.let { tmpSavedCart ->
                    if (tmpSavedCart.size > 0) {
                        for (item in tmpSavedCart) {
                            cart.add(item)
                        }
                    }
                    // Runs even for an empty saved cart, so the service reflects the current cart.
                    productAvailabilityService!!.updateBasedOnCart(cart)
                }
            }
        }

        // Fresh path: on success both orderForm and the availability service are set; a failed
        // request leaves orderForm uninitialized.
        if (loadDataFromApi) {
            orderformPromise = docApi.getOrderform(school.id)
            orderformPromise.whenComplete {
                if (it is Promise.Result.Success) {
                    this.orderForm = it.value
                    initProductAvailabilityService(it.value)
                }
            }
        }
    }

    private fun initNotificationChannel() {
        // Notification channels exist only from API 26. Creating a channel whose id already exists
        // adds no duplicate, so repeating this on every launch creates it only once.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val channelId = getString(R.string.default_notification_channel_id)
            val channelName = getString(R.string.default_notification_channel_name)
            val notificationManager = getSystemService(NotificationManager::class.java)!!
            notificationManager.createNotificationChannel(
                NotificationChannel(
                    channelId,
                    channelName,
                    NotificationManager.IMPORTANCE_HIGH
                )
            )
        }
    }

    private fun initDeviceToken() {
        val firebaseInstanceID = FirebaseInstanceId.getInstance()
        // Asynchronous; the token is handled only when the task succeeded and returned a non-null
        // token.
        firebaseInstanceID.getInstanceId().addOnCompleteListener(OnCompleteListener<InstanceIdResult?> { task ->
            if (task.isSuccessful && task.result != null && task.result!!.getToken() != null) {
                this.handleToken(task.result!!.getToken())
            }
        })
    }

    // device token can change at any time so we have to always store it
    var deviceToken: String? = null
    /**
     * Keeps the token in deviceToken for geofence setup, then posts it to the server with the
     * school id, the OS release and the app version. isSuccess is set only from the response
     * callback, when the server reports "success".
     */
    private fun handleToken(token: String) {
        deviceToken = token
        // store device token on remote server
        val deviceName = android.os.Build.VERSION.RELEASE
        val appVersionName = getAppVersionName(applicationContext)
        var isSuccess = false
        // retry 3 times on failure
        for (i in 1..3) {
            if (!isSuccess) {
                docApi.postToken(deviceToken!!, school.id, deviceName, appVersionName,
                    object : Callback<TokenResponse> {
                        override fun onFailure(call: Call<TokenResponse>, t: Throwable) {}
                        override fun onResponse(
                            call: Call<TokenResponse>,
                            response: Response<TokenResponse>
                        ) {
                            val responseBody = response.body()
                            if (responseBody != null && responseBody.status == "success") {
                                isSuccess = true
                            }
                        }
                    })
            }
        }
    }

    /**
     * The dialog is not cancelable, so it closes only through its buttons. A required dialog has
     * no Not now button, leaving Update as its only button.
     */
    private fun displayUpdateDialog(latestVersion: String, required: Boolean) {
        val builder = AlertDialog.Builder(this)
        // Different displays for required/optional
        if (required) { builder.setTitle(R.string.update_required) }
        else { builder.setTitle(R.string.update_available) }
        // Set up dialog message
        val msg = getString(R.string.update_message, latestVersion)
        builder.setMessage(msg)
        builder.setCancelable(false)
        // Set up buttons
        builder.setPositiveButton("Update") { d, _ ->
            val intent = Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.store_uri)))
            // Opens the store page with request code 88, which onActivityResult uses to recheck
            // the version when the user comes back.
            startActivityForResult(intent, 88)
            d.dismiss()
            updateDialogOnScreen = false
        }
        if (!required) {
            builder.setNegativeButton("Not now") { d, _ ->
                d.dismiss()
                updateDialogOnScreen = false
            }
        }
        // Show dialog
        this.runOnUiThread{
            builder.create().show()
            updateDialogOnScreen = true
        }
    }

    /* Site Methods */
    // At minimum, source site from cached memory. Attempt to update this asynchronously
    val storedSite: Site get() {
        val context = this
        // Throws if no site has been stored.
        val school = getSite(context)!!
        // Update menu labels
        docApi.getMenuLabels(context, school.id)
        // Refresh stored site details
        if (!updatedStoredSite) {
            docApi.getSiteDetail(context, school.id).whenComplete {
                val applicationContext = applicationContext // returns non-null context
                when (it) {
                    is Promise.Result.Success -> {
                        storeSite(applicationContext, it.value)
                        updatedStoredSite = true
                    }
                    is Promise.Result.Error -> {
                        // A failed refresh marks the stored choice as unusable, so the next launch
                        // asks the user to pick a school again.
                        requireUserToSelectSchoolUponNextLaunch(applicationContext, true)
                    }
                }
            }
        }
        return school
    }

    // ************** VIEW Handler ************** //
    fun showFeatureCart(view: View) {
        showFeatureCart()
    }

    fun addChild(fragment: Fragment) {
        navigation.addChild(fragment)
    }

    fun showFeatureLocationList() {
        navigation.showFeatureLocationList()
    }

    fun showFeatureBuy() {
        navigation.showFeatureBuy(customerSettings)
    }

    fun showFeaturePurchases() {
        navigation.showFeaturePurchases()
    }

    fun navigateBack() {
        navigation.navigateBack()
    }

    /* ************ Fragment/UI Dependencies ************* */
    fun showLoader(enable: Boolean) {
        // Does nothing if the layout has no loader view. While shown, FLAG_NOT_TOUCHABLE makes the
        // window ignore all touches and loaderIsVisible blocks back presses; hiding clears both.
        // Each change is announced for accessibility.
        val loader = findViewById<ProgressBar>(R.id.loader)
        val loaderBackground = findViewById<View>(R.id.loaderBackground)
        loader?.let {
            if (enable) {
                this.window.setFlags(
                    WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                    WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
                )
                it.visibility = View.VISIBLE
                loaderBackground.visibility = View.VISIBLE
                loaderIsVisible = true
                loader.announceForAccessibility(getText(R.string.loading))
            } else {
                this.window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE)
                loader.visibility = View.GONE
                loaderBackground.visibility = View.GONE
                loaderIsVisible = false
                loader.announceForAccessibility(getText(R.string.finishedLoading))
            }
        }
    }

    /**
     * Returns null when the snackbar container is not in the current layout, otherwise Unit after
     * showing the message; the two longSnackBar overloads below work the same way.
     */
    fun snackBar(msg: String): Unit? {
        return findViewById<CoordinatorLayout>(R.id.place_snackbar)?.run {
            Snackbar.make(this, msg, Snackbar.LENGTH_SHORT).show()
        }
    }

    fun longSnackBar(msg: String): Unit? {
        return findViewById<CoordinatorLayout>(R.id.place_snackbar)?.run {
            Snackbar.make(this, msg, Snackbar.LENGTH_LONG).show()
        }
    }

    fun longSnackBar(msgId: Int): Unit? {
        return findViewById<CoordinatorLayout>(R.id.place_snackbar)?.run {
            Snackbar.make(this, msgId, Snackbar.LENGTH_LONG).show()
        }
    }

    /* ************** Geofence Notification Dependencies ***********/
    private lateinit var geofencingClient: GeofencingClient
    fun initializeGeofenceNotifications(siteLocations: List<Location>) {
        // Remove building without coordinate to avoid nullpointer exceptions
        val tmpSiteLocations = siteLocations.filter {
            it.address?.lat != null && it.address?.lon != null
        }
        // Allergen alerts are included only when the school offers allergen cards and the
        // signed-in user has them turned on; with no user this is false.
        val useAllergenAlerts = (school.allergen_card && (mAuthenticatedUser?.allergen_alerts == true))
        setUpGeofences(
            applicationContext, geofencingClient, tmpSiteLocations,
            docApi, school.id, useAllergenAlerts, deviceToken.toString()
        )
    }

    /**
     * Keeps the allergen card values for the analytics event sent when the wallet flow returns.
     * resolveTask then shows the save dialog and delivers its outcome to onActivityResult with
     * request code SAVE_TO_ANDROID.
     */
    fun addLoyaltyToGoogleWallet(loyalty: LoyaltyWalletObject, allergens: String, contact: String, epinephrine: String) {
        trackingAllergens = allergens
        trackingContact = contact
        trackingEpinephrine = epinephrine
        // Create Wallet Objects
        val saveRequest = CreateWalletObjectsRequest.newBuilder().setLoyaltyWalletObject(loyalty).setCreateMode(0).build()
        val walletOptions = Wallet.WalletOptions.Builder()
            .setTheme(Wallet.WalletConstants.THEME_LIGHT).setEnvironment(Wallet.WalletConstants.ENVIRONMENT_PRODUCTION).build()
        val walletTask = Wallet.getWalletObjectsClient(this, walletOptions).createWalletObjects(saveRequest)
        // Present User with dialog to add Loyalty card to google wallet
        AutoResolveHelper.resolveTask(walletTask, this, SAVE_TO_ANDROID)
    }

    // Returning after completing Google Wallet Flow
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Two request codes are handled here: SAVE_TO_ANDROID from the wallet flow and 88 from the
        // store page opened by the update dialog.
        if (requestCode == SAVE_TO_ANDROID) {
            if (resultCode == Activity.RESULT_OK) {
                analytics.trackEvent("Allergen management", Analytics.Events.ALLERGEN_CARD_WALLET_ADDED, bundleOf(
                    Analytics.Params.VALUE to trackingAllergens,
                    Analytics.Params.ITEM_OPTIONAL to trackingContact,
                    Analytics.Params.SECONDARY_ITEM_OPTIONAL to trackingEpinephrine
                ))
                allergenCardResponseDialog(true)
            } else if (resultCode == Activity.RESULT_CANCELED) {
                analytics.trackEvent("Allergen management", Analytics.Events.ALLERGEN_CARD_WALLET_FAILED, bundleOf(
                    Analytics.Params.ITEM_STATUS to "canceled",
                    Analytics.Params.VALUE to trackingAllergens,
                    Analytics.Params.ITEM_OPTIONAL to trackingContact,
                    Analytics.Params.SECONDARY_ITEM_OPTIONAL to trackingEpinephrine
                ))
                // Save was cancelled
            } else {
                analytics.trackEvent("Allergen management", Analytics.Events.ALLERGEN_CARD_WALLET_FAILED, bundleOf(
                    Analytics.Params.ITEM_STATUS to "error",
                    Analytics.Params.VALUE to trackingAllergens,
                    Analytics.Params.ITEM_OPTIONAL to trackingContact,
                    Analytics.Params.SECONDARY_ITEM_OPTIONAL to trackingEpinephrine
                ))
                // Save was Unsuccessful
                allergenCardResponseDialog(false)
            }
        }
        else if (requestCode == 88) {
            // Re-request API and re-start non-required dialog
            fetchedLatestVersion = false
            // Repeats the onStart version check so that, if the user came back without updating,
            // the optional dialog can appear again.
            val APP_VERSION_NAME = getAppVersionName(this)
            if (!fetchedLatestVersion) {
                docApi.getLatestAppVersion().whenComplete {
                    if (it is Promise.Result.Success) {
                        // get version info from backend api
                        val latestVersion = it.value.version!!.version
                        val update = latestVersion.isSemanticFirstGreaterThanSecond(APP_VERSION_NAME)
                        if (update == 1) {
                            this.analytics.trackEvent(this.analytics.currentScreen, Analytics.Events.PROMPTED_APP_UPDATE, bundleOf(
                                Analytics.Params.ITEM_OPTIONAL to "current_version: $APP_VERSION_NAME",
                                Analytics.Params.SECONDARY_ITEM_OPTIONAL to "latest_version: $latestVersion"
                            ))
                            if (it.value.android_updates != "required" && it.value.android_updates == "optional") {
                                displayUpdateDialog(latestVersion, false)
                            }
                        }
                        fetchedLatestVersion = true
                    }
                }
            }
        }
    }

    // Get response to onActivityResult
    private fun allergenCardResponseDialog(resultOk: Boolean) {
        val builder = AlertDialog.Builder(this)
        // Success and failure differ only in title, message and button text.
        val title = if (resultOk) { R.string.allergen_card_created } else { R.string.allergen_card_failed }
        val alertTitle = if (resultOk) { R.string.cap_success } else { R.string.error }
        val button = if (resultOk) { R.string.ok } else { R.string.dismiss }
        builder.setTitle(alertTitle)
        builder.setMessage(title)
        builder.setPositiveButton(button) { d, _ -> d.dismiss() }
        this.runOnUiThread{
            builder.show()
        }
    }

    /* Location list */
    override var locations: List<Location>
    get() {
        if (mLocations.isNotEmpty()) { return mLocations } else { return listOf() }
    }

    set(value) {
        this.mLocations = value
    }

    /* Customer Settings Methods */
    override fun onCustomerSettingsUpdated() {
        // If the product list is showing, it refreshes its options in place; from any other screen
        // the Buy feature is opened with the new settings.
        val currentFragment = navigation.currentFragment
        if (currentFragment is ProductListFragment) {
            Log.d("UPDATE ", "OPTIONS ")
            currentFragment.updateOptions()
        } else {
            navigation.showFeatureBuy(customerSettings)
        }
    }

    override fun performLogin(onSuccessCallback: (AuthenticatedUser) -> Unit) {
        navigation.performLogin(onSuccessCallback)
    }

    /**
     * Called at launch with the stored user, again when the server copy arrives, and after a fresh
     * login; each call updates the drawer, analytics and the copy stored on the device.
     */
    override fun saveAuthenticatedUser(authenticatedUser: AuthenticatedUser, authenticatedWithFb: Boolean) {
        // Update UI/Drawer
        val drawerAuthenticatedUserText = findViewById<TextView>(R.id.drawerLoginText)
        val fullName = "${authenticatedUser.first_name} ${authenticatedUser.last_name}"
        this.runOnUiThread {
            drawerAuthenticatedUserText.text = fullName
            // post waits until the text has been laid out, so lineCount reflects the full name. If
            // the name wraps, first and last name are put on separate lines.
            drawerAuthenticatedUserText.post {
                if (drawerAuthenticatedUserText.lineCount > 1) {
                    drawerAuthenticatedUserText.text = "${authenticatedUser.first_name}\n${authenticatedUser.last_name}"
                }
            }
        }
        // Store authenticated user
        mAuthenticatedUser = authenticatedUser
        mAuthenticatedUserFacebook = authenticatedWithFb
        tracker.recordUserLogin(authenticatedUser)
        // The hook is cleared right after running so the next login does not call it again.
        currentUserAuthenticatedCallback(authenticatedUser)
        currentUserAuthenticatedCallback = { }

        // Store user on device
        storeUserWithExpiry(applicationContext, authenticatedUser, authenticatedWithFb)
    }


    // Cart methods, from Cart interface
    override val cart = ArrayList<OutPlan>()

    /**
     * The badge hides at zero. The content description uses the singular for exactly one entry,
     * e.g. "Cart, 1 item" or "Cart, 3 items".
     */
    override fun updateCartBadge() {
        val cartContainer = findViewById<ConstraintLayout>(R.id.place_feature_cart)
        val badge = findViewById<TextView>(R.id.cbCount)
        val cartIsEmpty = cart.size == 0
        val cartCount = cart.size
        if (cartIsEmpty) {
            badge.visibility = View.INVISIBLE
        } else {
            badge.text = cartCount.toString()
            badge.visibility = View.VISIBLE
        }

        val itemName = if (cartCount == 1) "item" else "items"
        cartContainer.contentDescription = "Cart, $cartCount $itemName"
    }

    override fun showFeatureCart() {
        navigation.showFeatureCart()
    }

    /**
     * True if any cart entry has exactly the given plan type string.
     */
    override fun contains(mealPlanType: String): Boolean {
        for (p: OutPlan in cart) {
            if (p.planType == mealPlanType) {
                return true
            }
        }

        return false
    }

    override val allowedPaymentTypes: Set<String> get() {
        // Needs productAvailabilityService, which exists only once the order form has loaded or
        // been restored.
        return productAvailabilityService!!.getAvailablePaymentTypes(cart)
    }

    /**
     * Sums over a copy of the cart. Each Declining Balance entry adds the first value from
     * calculateDBPriceAndSavings instead of its own displayPrice; other entries add their
     * displayPrice. E.g. a meal plan at 300.0 plus one Declining Balance entry whose computed
     * price is 200.0 gives 500.0. An empty cart gives 0.0 without touching orderForm.
     */
    override val cartSubtotal: Double get() {
        val tmpCart = cart.clone() as ArrayList<OutPlan>
        var total = 0.0
        if (tmpCart.size > 0) {
            val mealSavingsPair = calculateDBPriceAndSavings(orderForm, tmpCart)
            tmpCart.forEach {
                val itemPrice = if (it.planType == "Declining Balance") {
                    mealSavingsPair!!.first
                } else {
                    it.displayPrice
                }
                total += itemPrice
            }
        }
        return total
    }

    /**
     * Same pattern as cartSubtotal: Declining Balance entries take the tax calculateDbTax derives
     * from the computed balance price, other entries their own tax. dbTax is only dereferenced
     * when such an entry exists.
     */
    override val cartTax: Double get() {
        val tmpCart = cart.clone() as ArrayList<OutPlan>
        var tax = 0.0
        if (tmpCart.size > 0) {
            val mealSavingsPair = calculateDBPriceAndSavings(orderForm, tmpCart)
            val dbTax = mealSavingsPair?.let { calculateDbTax(orderForm, it.first) }
            tmpCart.forEach {
                val itemTax = if (it.planType == "Declining Balance") {
                    dbTax!!
                } else {
                    it.tax
                }
                tax += itemTax
            }
        }
        return tax
    }

    // Applies an valid bonus or discount to a cart item.
    override val finalCart: List<OutPlan> get() {
        // Works on a copy, so the stored cart keeps its original prices. Only the first Meal Plan
        // entry that is not a subscription is adjusted.
        val finalCart = cart.clone() as ArrayList<OutPlan>
        val currentPromo = promo
        if (currentPromo != null) {
            for (index in 0 until finalCart.size) {
                val item = finalCart[index]
                // tax_rate is a percentage, so 7 becomes 0.07. If meal plans are untaxed, or this
                // item is (its plan or the customer type is not taxed, so it carries no tax), the
                // rate is 0.0. tax_meal_plans must be non-null.
                val tmpTaxRate = if (orderForm.orderFormSettings?.tax_meal_plans!! && item.tax > 0) { orderForm.orderFormSettings?.tax_rate!!.toDouble() / 100 } else { 0.0 }
                if (item.planType == "Meal Plan" && item.subscription != true) {
                    // Apply discount or bonus to the first qualifying meal plan
                    val finalSavings: String
                    val itemTax: Double
                    val itemFinalPrice: Double
                    when (currentPromo.type) {
                        "discount" -> {
                            when (currentPromo.adjustment) {
                                "fixed" -> {
                                    itemFinalPrice = item.displayPrice - currentPromo.value
                                    finalSavings = Cart.toFixedSavings(currentPromo.value, "discount")
                                }
                                "percent" -> {
                                    itemFinalPrice = item.displayPrice * (1 - currentPromo.value / 100)
                                    finalSavings = Cart.toPercentSavings(currentPromo.value, "discount")
                                }
                                else -> throw IllegalStateException("Invalid value for promo.adjustment")
                            }
                            itemTax = tmpTaxRate * itemFinalPrice
                        }
                        "bonus" -> {
                            // A bonus leaves price and tax unchanged; only the savings label
                            // records it.
                            itemTax = item.tax
                            itemFinalPrice = item.displayPrice
                            finalSavings = when (currentPromo.adjustment) {
                                "fixed" -> Cart.toFixedSavings(currentPromo.value, "bonus")
                                "percent" -> Cart.toPercentSavings(currentPromo.value, "bonus")
                                else -> {
                                    IllegalStateException("Invalid value for promo.adjustment")
                                    ""
                                }
                            }
                        }
                        else -> throw IllegalStateException("Invalid value for promo.type")
                    }

                    // Replace current cart item with new cost/price
                    val updatedFinalItem = OutPlan.createMealPlan(
                        item.mealPlanName!!,
                        item.mealPlanID!!,
                        item.mealPlanDesc!!,
                        item.mealPlanPrice!!,
                        itemFinalPrice,
                        finalSavings,
                        currentPromo.id,
                        itemTax
                    )

                    // Swaps the adjusted plan, which carries the promo id, new price and tax, into
                    // the same position. break then stops the loop, so a promo changes one entry
                    // at most.
                    finalCart[index] = updatedFinalItem
                    break
                }
            }
        }
        return finalCart
    }

    /**
     * Does nothing on an empty cart. Otherwise it empties the cart, refreshes availability,
     * updates the cart screen if it is showing and refreshes the badge.
     */
    override fun clear() {
        if (cart.isNotEmpty()) {
            cart.clear()
            productAvailabilityService!!.updateBasedOnCart(cart)

            val currentFragment = navigation.currentFragment
            if (currentFragment is CartFragment) {
                currentFragment.update()
            }

            updateCartBadge()
        }
    }

    companion object {
        /**
         * Request code given to AutoResolveHelper and matched in onActivityResult.
         */
        private const val SAVE_TO_ANDROID: Int = 4115
    }
}
