package com.talnovel.dineoncampus.splash

import android.app.ProgressDialog
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.os.Handler
import androidx.appcompat.app.AppCompatActivity
import com.talnovel.dineoncampus.R
import com.talnovel.dineoncampus.analytics.Analytics
import com.talnovel.dineoncampus.api.SiteSelectAPI
import com.talnovel.dineoncampus.api.SplashAPI
import com.talnovel.dineoncampus.main.MainActivity
import com.talnovel.dineoncampus.models.Site
import com.talnovel.dineoncampus.models.SiteDetailResponse
import com.talnovel.dineoncampus.models.SiteResponse
import com.talnovel.dineoncampus.schoolselection.SchoolSelectionActivity
import com.talnovel.dineoncampus.util.bundleOf
import com.talnovel.dineoncampus.util.checkIfSchoolSelectionForced
import com.talnovel.dineoncampus.util.deviceIsConnectedToInternet
import com.talnovel.dineoncampus.util.getAppVersionName
import com.talnovel.dineoncampus.util.getNotificationBasedOnId
import com.talnovel.dineoncampus.util.getSite
import com.talnovel.dineoncampus.util.requireUserToSelectSchoolUponNextLaunch
import com.talnovel.dineoncampus.util.showRefreshOrSettingsDialog
import com.talnovel.dineoncampus.util.storage.getUserOrNull
import com.talnovel.dineoncampus.util.storage.storeAllergenInterval
import com.talnovel.dineoncampus.util.storeSite
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Activity that displays upon startup to determine if the user has a selected site,
 * and if not, determines how to force show the school selection view
 *
 */
class SplashActivity : AppCompatActivity() {

    companion object {
        /**
         * Once the first check fails, polls run at attempts 0 to 4, one second apart, so the
         * dialog appears after about five seconds (4 + 1 polls × 1000 ms).
         */
        private const val NETWORK_REQUEST_LIMIT : Int = 4
        private const val NETWORK_REQUEST_DELAY_BEFORE_ATTEMPT : Long = 1000

        const val screenName = "Splash"
    }

    lateinit var analytics : Analytics

    // Uri reported with the intent launch analytics event.
    private var intentURI: String? = null
    private var storedSite: Site? = null
    private var requestedSite: Site? = null

    // Retrieve an instance of the DOC API to hit the site config endpoint with
    private val docApi by lazy { SplashAPI(this,applicationContext.getString(R.string.DOC_API)) }

    // Retrieve an instance of the Site Select API in order to retrieve site details
    private val api by lazy { SiteSelectAPI(applicationContext.getString(R.string.DOC_API)) }

    /**
     * Both outcomes count as intent launches, so the forced-selection flag is neither read nor
     * reset.
     */
    private val callback = object:Callback<SiteResponse>{
        override fun onFailure(call: Call<SiteResponse>, t: Throwable) {
            // Re-reads the site from storage rather than using storedSite.
            launchMainIfSiteElseSelection(getSite(this@SplashActivity), true)
        }

        override fun onResponse(
            call: Call<SiteResponse>,
            response: Response<SiteResponse>
        ) {

            // Only a response with a site replaces the stored site. Otherwise the previously
            // stored site, possibly null, decides the destination.
            if (response?.body()?.site != null) {
                requestedSite = response.body()?.site
                storeSite(applicationContext, requestedSite!!)
                launchMainIfSiteElseSelection(requestedSite!!, true)
            }else{
                // Looks like it was a bad site code - back out
                launchMainIfSiteElseSelection(storedSite, true)
            }

        }

    }


    private lateinit var progressDialog: ProgressDialog

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        analytics = Analytics(this)

        // Not cancelable, so the user cannot dismiss it while site details load.
        progressDialog = ProgressDialog(this, R.style.SiteSelectProgressDialog).apply {
            setMessage(getString(R.string.loading_school))
            isIndeterminate = true
            setCancelable(false)
        }
    }

    /**
     * Depending on the application launch context (companion app via intent, school launch via
     * widget, or open on default launcher), open the main activity with the applicable site.
     */
    override fun onResume() {
        super.onResume()

        analytics.trackScreen(screenName)

        // Refreshed on every resume, since school selection may have changed it.
        storedSite = getSite(this)

        // Runs on every resume, including returns to this activity with the same intent.
        recordNotificationLaunch(this)

        // If launching to a specific site, fetch all required site data, and then attempt
        // to display the main activity
        specificSiteAppLaunch()?.let {
            // A network fetch happens only when the requested site differs from the stored one. A
            // matching id launches straight from storage.
            if(storedSite?.id != it){
                // Only need to retrieve school id and name
                showLoading(true)
                api.getSchoolDetail(it, object: Callback<SiteDetailResponse> {
                    override fun onResponse(
                        call: Call<SiteDetailResponse>,
                        response: Response<SiteDetailResponse>
                    ) {
                        showLoading(false)
                        // A response without a site goes on as a failure does.
                        val body = response.body()
                        if (body?.site == null) {
                            launchMainIfSiteElseSelection(storedSite, true)
                            return
                        }
                        storeAllergenInterval(this@SplashActivity, body.allergen_notification_interval)
                        cleanAndLaunch(body.site!!)
                    }

                    override fun onFailure(call: Call<SiteDetailResponse>, t: Throwable) {
                        showLoading(false)
                        launchMainIfSiteElseSelection(storedSite, true)
                    }
                })

            }
            else launchMainIfSiteElseSelection(storedSite)
        }?:run{
            // No special site launch was provided - fall back on stored site
            launchMainIfSiteElseSelection(storedSite)
        }
    }

    /**
     * Starts MainActivity directly, so the forced-selection flag is not checked and "cachedData"
     * is not forwarded.
     */
    private fun cleanAndLaunch(site:Site){
        // Notify listeners that a site was selected
        sendBroadcast(Intent(getString(R.string.broadcastSiteSelected)))

        // Store the chosen school and open the main activity
        storeSite(applicationContext, site)
        val overviewIntent = Intent(applicationContext, MainActivity::class.java)
        overviewIntent.putExtra("sessionId", analytics.sessionToken)
        startActivity(overviewIntent)
        finish()

    }

    private fun specificSiteAppLaunch(): String? {
        intent?.data?.let {data ->
            val resolvedUri = data.toString()

            // The site code is the third segment of the uri split on '/'
            val splitResolvedUri = resolvedUri.split("/")

            return if(splitResolvedUri.size > 2){
                splitResolvedUri[2]
            } else{
                null
            }
        }
        return null
    }

    /**
     * * Helper function for retrieving if user has manually entered the school selection view,
     * if school is forced upon next launch from a change in preference, or if  app is launching
     * for the first time.
     *
     * @return Boolean, whether or not the school selection activity of app must be displayed.
     */
    private fun retrieveAndResetForceSchoolSelectionFlag() : Boolean{
        // The flag is cleared even when it was true, so a forced selection is shown on one launch
        // only.
        return checkIfSchoolSelectionForced(applicationContext).also {
            // The flag is read once, so it is reset right after retrieval
            requireUserToSelectSchoolUponNextLaunch(applicationContext, false)
        }
    }

    /**
     * Check to see if weekly menu data should be fetched for the main activity, or if
     * the user must go through school selection.
     */
    private fun launchMainIfSiteElseSelection(site : Site?, fromIntentLaunch: Boolean = false) {
        val destinationActivityClass : Class<*>

        // Intent launches skip the forced-selection flag, so the flag survives until the next
        // normal launch.
        if(fromIntentLaunch){
            // Uses requestedSite rather than site, so a failed lookup logs "null|null".
            analytics.trackEvent(
                screenName,
                Analytics.Events.APP_LAUNCH_VIA_INTENT,
                bundleOf(
                    Analytics.Params.FIELD_VALUE to intentURI,
                    Analytics.Params.VALUE to
                        "${requestedSite?.id}|${requestedSite?.name}"
                )
            )
            destinationActivityClass = if(site != null)
                MainActivity::class.java
            else
                SchoolSelectionActivity::class.java
        }else{
            // By default, go to the location stored in preferences unless overriden.
            // If no site exists in preferences, display school selection
            destinationActivityClass = if(retrieveAndResetForceSchoolSelectionFlag())
                SchoolSelectionActivity::class.java
            else
                if(site != null)
                    MainActivity::class.java
                else
                    SchoolSelectionActivity::class.java
        }

        val intent = Intent(applicationContext, destinationActivityClass).apply{
            putExtra("sessionId", analytics.sessionToken)

            // On an intent launch, the cached data is forwarded only when the requested site is
            // the stored one. Otherwise it would belong to a different site.
            if(this@SplashActivity.intent.hasExtra("cachedData")){
                // Validate request for a non-default site with the cached data, otherwise
                // discard
                if(fromIntentLaunch){
                    if(intentRequestedStoredSite()){
                        putExtra("cachedData", this@SplashActivity.intent.extras?.getBundle("cachedData"))
                    }
                }else{
                    putExtra("cachedData", this@SplashActivity.intent.extras?.getBundle("cachedData"))
                }

            }
        }

        runOnUiThread{
            showLoading(false)
        }
        startActivity(intent)
        finish()
        // Called after startActivity and finish so the fade animation applies to this transition.
        overridePendingTransition(R.animator.fade_out, R.animator.fade_in)
    }

    /**
     * This is false until the site lookup callback has set requestedSite.
     */
    private fun intentRequestedStoredSite(): Boolean {
        return if(requestedSite != null){
            storedSite?.id == requestedSite!!.id
        }else false
    }

    /**
     * If there is indication that user has launched app from a notification, track the relevant
     * analytics.
     */
    private fun recordNotificationLaunch(applicationContext: Context) {
        if(intent.hasExtra("viaNotification") && intent.getBooleanExtra("viaNotification", false)){
            if(intent.hasExtra("geofence_id")){
                // The geofence id is used as the key of the stored notification.
                intent.getStringExtra("geofence_id")!!.let{
                    // Use the id to get the notification in question
                    getNotificationBasedOnId(applicationContext, it)?.let{
                        // Declare all of the required fields for the route
                        it.apply {
                            val site_id: String = site_id
                            val notification_id: String = notification_id
                            val token: String = token
                            val notification_type: String = notification_type
                            val message: String = message
                            val platform: String = "android"
                            val lat: Double = lat
                            val lon: Double = lon
                            val appVersion: String = getAppVersionName(applicationContext)
                            val osVersion: String = Build.VERSION.RELEASE
                            val event: String = "click"
                            // An empty id is sent when no user is stored.
                            val user_id: String = getUserOrNull(applicationContext)?.user?.id ?: ""

                            // The launch does not wait for this post, and its result is ignored.
                            docApi.postNotificationEvent(
                                site_id,
                                notification_id,
                                token,
                                notification_type,
                                message,
                                platform,
                                lat,
                                lon,
                                appVersion,
                                osVersion,
                                event,
                                user_id
                            ).whenComplete {
                                // No extra logic required

                            }
                        }
                    }
                }
            }
        }
    }



    private fun showLoading(show: Boolean) {

    }

    // Whether the no-network dialog has already been shown
    internal var networkDialogDisplayed = false

    /**
     * Keeps track of api calls necessary once the user selects connection on network dialog.
     */
    internal val queuedApiCalls = mutableListOf<() -> Unit>()

    /**
     * Attempts to asynchronously execute a network call that is placed in a queue.
     * If the device does not have a network connection, display a dialog and continuously poll
     * to see if connection exists. If it does, resubmit api call.
     *
     * @param call An Unit function with a network call, so we can do it once we determine we
     * have an internet connection
     */
    fun doIfInternetConnected(call: () -> Unit){

        fun nestedDelayCall(loopCount : Int? = null){
            val attempt = loopCount ?: 0

            // Handler() binds to the looper of the calling thread, which is why the first poll is
            // started through runOnUiThread below.
            Handler().postDelayed({
                if(deviceIsConnectedToInternet(this@SplashActivity)){

                    // Before calling the API call with network available, we must queue any remaining api
                    // function calls from before
                    queuedApiCalls.forEach {
                        it()
                    }

                    call()

                }else{
                    // Device is not connected to internet, check N times before
                    if(attempt < NETWORK_REQUEST_LIMIT){
                        nestedDelayCall(attempt + 1)
                    }else{
                        // Only one dialog is shown; later offline calls are queued, and the
                        // dialog's retry re-enters doIfInternetConnected with the call that opened
                        // it.
                        if(networkDialogDisplayed){
                            queuedApiCalls.add(call)
                        }else{
                            networkDialogDisplayed = true
                            showRefreshOrSettingsDialog({
                                doIfInternetConnected(call)
                            }, this@SplashActivity)
                        }
                    }
                }
            }, NETWORK_REQUEST_DELAY_BEFORE_ATTEMPT)
        }


        if(deviceIsConnectedToInternet(this)){
            call()
        }else{
            // Starts polling on the main thread so the Handler posts to the main looper.
            runOnUiThread {
                nestedDelayCall()
            }
        }

    }

}
