/*
 * Lets the user pick a school from a list fetched from the server, then fetches that school's
 * details, stores them and opens MainActivity. onCreate shows the loader and requests the list
 * through siteListCallback; picking an entry in the autocomplete field sets selectedSite and calls
 * getSiteDetail, whose success path ends in cleanAndLaunch. A failed list load shows
 * listFailedView and a failed detail load shows siteFailedView; tapping either panel shows the
 * loader again and repeats the same request. While the loader is up, showLoader makes the window
 * ignore touches, so every response path hides it again.
 */
package com.talnovel.dineoncampus.schoolselection

import android.content.Context
import android.content.Intent
import android.content.res.ColorStateList
import android.net.Uri
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.MotionEvent
import android.view.View
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import android.widget.AdapterView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.VideoView

import androidx.appcompat.app.AppCompatActivity

import com.talnovel.dineoncampus.R
import com.talnovel.dineoncampus.analytics.Analytics
import com.talnovel.dineoncampus.api.SiteSelectAPI
import com.talnovel.dineoncampus.main.MainActivity
import com.talnovel.dineoncampus.models.Site
import com.talnovel.dineoncampus.models.SiteDetailResponse
import com.talnovel.dineoncampus.models.SiteListResponse
import com.talnovel.dineoncampus.models.SiteWithNoAddress
import com.talnovel.dineoncampus.util.bundleOf
import com.talnovel.dineoncampus.util.getSite
import com.talnovel.dineoncampus.util.storeSite
import com.talnovel.dineoncampus.util.SiteSelectAutoCompleteTextView
import com.talnovel.dineoncampus.util.SiteSelectAutoCompleteTextViewAdapter
import com.talnovel.dineoncampus.util.connectivitylistener.NoInternetDialog
import com.talnovel.dineoncampus.util.extensions.announceText
import com.talnovel.dineoncampus.util.extensions.runBlockOnUiThread
import com.talnovel.dineoncampus.util.storage.storeAllergenInterval

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class SchoolSelectionActivity : AppCompatActivity() {

    private lateinit var noInternetDialog: NoInternetDialog
    /**
     * Holds the field's text as it stood just before the latest edit, so when a pick replaces the
     * text it still has what the user had typed; it is logged as FIELD_VALUE with the selection.
     */
    private var lastACTVText: String = ""
    private var noMatchMessage: TextView? = null

    /**
     * Set only by the item click listener and read by showSiteRetry and its retry handler, so
     * those must not run before a site has been picked.
     */
    internal lateinit var selectedSite: SiteWithNoAddress

    lateinit var siteAdapter: SiteSelectAutoCompleteTextViewAdapter

    private val siteListCallback = object: Callback<SiteListResponse> {
        override fun onResponse(call: Call<SiteListResponse>, response: Response<SiteListResponse>) {
            // A missing body or a missing sites list goes to handleFailure before the status is
            // checked; a body with sites but a non-success status takes the else branch.
            response.body()?.sites?.let { sites ->
                if (response.isSuccessful) {
                    // Clearing first makes a retried load replace the list instead of appending a
                    // second copy.
                    siteAdapter.clear()
                    siteAdapter.addAll(sites)
                    siteAdapter.notifyDataSetChanged()
                    showLoader(false, false)
                } else {
                    handleFailure()
                }
            } ?: handleFailure()

        }
        override fun onFailure(call: Call<SiteListResponse>, t: Throwable) {
            t.printStackTrace()
            handleFailure()
        }
    }

    private lateinit var listFailedView: LinearLayout
    private lateinit var siteFailedView: LinearLayout

    /**
     * Built on first use, which is the list request in onCreate, with its base address taken from
     * the DOC_API string resource.
     */
    val api: SiteSelectAPI by lazy {
        SiteSelectAPI(applicationContext.getString(R.string.DOC_API))
    }

    var analytics: Analytics? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The session id comes from the launching intent's extras and is null when none was
        // passed.
        analytics = Analytics(this, intent?.extras?.getString("sessionId"), getSite(this))
        noInternetDialog = NoInternetDialog.Builder().build(this)

        val videoPath = "android.resource://" + packageName + "/" + R.raw.site_select

        setContentView(R.layout.site_select)
        listFailedView = findViewById(R.id.listFailed)
        siteFailedView = findViewById(R.id.siteFailed)
        noMatchMessage = findViewById(R.id.noMatchMessage)

        val leafGreen = ColorStateList.valueOf(getColor(R.color.logoLeafGreen))
        findViewById<ProgressBar>(R.id.loader).indeterminateTintList = leafGreen

        // The loader stays up, blocking touches, until siteListCallback answers.
        showLoader(true, false)


        val schoolSelectVideoView = findViewById<VideoView>(R.id.siteSelectVideo)
        schoolSelectVideoView.setVideoURI(Uri.parse(videoPath))
        schoolSelectVideoView.start()
        // Restarting on completion makes the background video loop for as long as the screen is
        // shown.
        schoolSelectVideoView.setOnCompletionListener {
            schoolSelectVideoView.start()
        }

        siteAdapter = SiteSelectAutoCompleteTextViewAdapter(this, ArrayList<SiteWithNoAddress>())
        // The answer fills siteAdapter on the callback thread, so the list is asked for only once
        // the adapter exists.
        api.getSchools(siteListCallback)

        val textView = findViewById<SiteSelectAutoCompleteTextView>(R.id.schoolACTV)
        textView.setAdapter(siteAdapter)
        textView.addTextChangedListener(object : TextWatcher{
            override fun afterTextChanged(p0: Editable?) {
            }

            override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int)
            {
                lastACTVText = p0?.toString() ?: ""
            }

            override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
                // Any edit hides the site error panel, so a stale error for an earlier pick
                // disappears once the user types.
                siteFailedView.visibility = View.GONE
            }
        })

        // selectedSite must be set before getSiteDetail runs, because a later retry reads it
        // rather than this position.
        textView.onItemClickListener = AdapterView.OnItemClickListener { parent, _, position, _ ->
            selectedSite = parent.getItemAtPosition(position) as SiteWithNoAddress
            analytics?.trackEvent(screenName, Analytics.Events.SITE_SELECTED, bundleOf(Analytics.Params.ITEM_ID to selectedSite.id, Analytics.Params.ITEM_NAME to selectedSite.name, Analytics.Params.FIELD_VALUE to lastACTVText))
            showLoader(true, true)
            getSiteDetail(selectedSite)
        }

        val container = findViewById<LinearLayout>(R.id.noMatchMessageContainer)
        textView.noMatchMessage = container
        textView.retrySelector = listFailedView

        // Touching the no-match message hides the keyboard; returning false leaves the touch
        // unconsumed so other handling of it still happens.
        container.setOnTouchListener { v, event ->
            if (event.action == MotionEvent.ACTION_DOWN || event.action == MotionEvent.ACTION_UP) {
                val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                imm.hideSoftInputFromWindow(v.applicationWindowToken, 0)
            }
            return@setOnTouchListener false
        }
        // FLAG_SECURE blocks screenshots and hides the window's content in the recent-apps view.
        window.setFlags(WindowManager.LayoutParams.FLAG_SECURE,
            WindowManager.LayoutParams.FLAG_SECURE)
    }

    /**
     * active and site pick one of four announcement strings, e.g. active=true, site=false gives
     * loadingSites and active=false, site=true gives finishedLoadingSite. The view changes run on
     * the UI thread because network callbacks call this too; FLAG_NOT_TOUCHABLE blocks all input
     * while loading, so each path that shows the loader needs a matching call with active=false.
     */
    internal fun showLoader(active: Boolean, site: Boolean) {
        val progressBar = findViewById<ProgressBar>(R.id.loader)
        val loaderBG = findViewById<View>(R.id.loaderBackground)
        val announcement = if (active) if (site) R.string.loadingSite else R.string.loadingSites else if (site) R.string.finishedLoadingSite else R.string.finishedLoadingSites
        runBlockOnUiThread {
            progressBar.visibility = if (active) View.VISIBLE else View.GONE
            loaderBG.visibility = if (active) View.VISIBLE else View.GONE
            progressBar.announceForAccessibility(getText(announcement))
            if (active) {
                window.setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, WindowManager.LayoutParams
                    .FLAG_NOT_TOUCHABLE)
            } else {
                window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE)
            }
        }
    }

    /**
     * The selection broadcast is sent before the site is stored; MainActivity receives the
     * analytics session token, and finish removes this screen so Back does not return to it.
     */
    private fun cleanAndLaunch(site: Site) {
        sendBroadcast(Intent(getString(R.string.broadcastSiteSelected)))

        storeSite(applicationContext, site)

        val intent = Intent(applicationContext, MainActivity::class.java)
        intent.putExtra("sessionId", analytics?.sessionToken)
        startActivity(intent)
        finish()
    }

    override fun onPause() {
        super.onPause()
        noInternetDialog.onPause()
    }

    override fun onResume() {
        super.onResume()
        noInternetDialog.onResume()

        analytics?.trackScreen(screenName)
        val schoolSelectVideoView = findViewById<VideoView>(R.id.siteSelectVideo)

        // The video is restarted on resume if it is not playing.
        if (!schoolSelectVideoView!!.isPlaying) {
            schoolSelectVideoView.start()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Hiding the loader here also clears the no-touch window flag.
        showLoader(false, true)
        noInternetDialog.onDestroy()
    }

    internal fun getSiteDetail(site: SiteWithNoAddress) {
        api.getSchoolDetail(site.id, object : Callback<SiteDetailResponse> {
            override fun onResponse(call: Call<SiteDetailResponse>, response: Response<SiteDetailResponse>) {
                // The loader is hidden first so every outcome below leaves the window touchable.
                showLoader(false, true)
                val body = response.body()
                // An error response carries no site; offer a retry instead
                if (body == null || body.site == null) {
                    showSiteRetry(true)
                    return
                }
                // body.site was checked for null just above.
                Log.d("BODY SITE", ": ${body.site!!}")
                // The allergen interval is stored before cleanAndLaunch stores the site and leaves
                // this screen.
                storeAllergenInterval(this@SchoolSelectionActivity, body.allergen_notification_interval)
                cleanAndLaunch(body.site!!)
            }

            override fun onFailure(call: Call<SiteDetailResponse>, t: Throwable) {
                Log.d("RESPONSE ", "SITE DETAIL ${t.localizedMessage}")
                showLoader(false, true)
                showSiteRetry(true)
            }
        })
    }

    internal fun handleFailure() {
        showLoader(false, false)
        showRetry(true)
    }

    /**
     * Runs on the UI thread because it is called from network callbacks. The message names
     * selectedSite even when hiding; the retry handler shows the loader, hides this panel and
     * repeats the detail request for the same site.
     */
    internal fun showSiteRetry(display: Boolean): Unit = runOnUiThread {
        val errorMessage = "An error occurred loading ${selectedSite.name}."
        siteFailedView.findViewById<TextView>(R.id.contentFailedMessage).text = errorMessage
        if (display) {
            siteFailedView.findViewById<TextView>(R.id.contentFailedMessage).announceText()
            siteFailedView.setOnClickListener {
                showLoader(true, true)
                showSiteRetry(false)
                getSiteDetail(selectedSite)
            }
        }
        siteFailedView.visibility = if (display) View.VISIBLE else View.GONE
    }

    /**
     * The retry handler repeats the list request through the shared siteListCallback, so its
     * success path clears the adapter and refills it.
     */
    internal fun showRetry(display: Boolean): Unit = runOnUiThread {
        listFailedView.visibility = if (display) View.VISIBLE else View.GONE
        if (display) {
            listFailedView.findViewById<TextView>(R.id.contentFailedMessage).announceText()
            listFailedView.setOnClickListener {
                showLoader(true, false)
                showRetry(false)
                api.getSchools(siteListCallback)
            }
        }
    }

    companion object {
        /**
         * Used as the screen name for both trackScreen and the site-selected event.
         */
        const val screenName = "Pick a school"
    }
}
