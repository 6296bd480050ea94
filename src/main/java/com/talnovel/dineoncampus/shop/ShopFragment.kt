/*
 * Opens the shop app for the current site through a custom URI scheme and falls back to the shop
 * app's Play Store page when no app handles that URI. The fragment's own view is only a host: it
 * shows the main activity's loader while the external app launches. When the fragment pauses, it
 * hides the loader and returns the activity to its feature list.
 */
package com.talnovel.dineoncampus.shop

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment

import com.talnovel.dineoncampus.R
import com.talnovel.dineoncampus.main.MainActivity
import com.talnovel.dineoncampus.models.Site

class ShopFragment : Fragment() {
    /**
     * Lazily reads the site from the hosting activity, so the first access needs the fragment
     * attached to a MainActivity.
     */
    private val site: Site by lazy { (activity as MainActivity).storedSite }

    private val mPrimaryColor: Int by lazy { site.brandColorOrBlack }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val v = inflater.inflate(R.layout.shop_scene, container, false)
        showLoader(true)

        val siteId = (activity as MainActivity).storedSite.id
        val packageName = String.format("shoponcampus://%s", siteId)
        val packageUri = Uri.parse(packageName)

        val shopOnCampusIntent = Intent(Intent.ACTION_VIEW, packageUri)

        try {
            // The intent is started from the application context, not an activity, so it needs
            // NEW_TASK.
            shopOnCampusIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            requireActivity().applicationContext.startActivity(shopOnCampusIntent)
        } catch (ex: ActivityNotFoundException) {
            // Shop app is not installed; open its Play Store page instead
            val marketIntent = Intent(Intent.ACTION_VIEW)
            marketIntent.data = Uri.parse("https://play.google.com/store/apps/details?id=com.talnovel.shoponcampus")
            // Limiting the intent to the Play Store package opens the page in the store app rather
            // than a browser.
            marketIntent.setPackage("com.android.vending")
            startActivity(marketIntent)
        }

        return v
    }

    private fun showLoader(enable: Boolean) {
        // Without an activity, for example once detached, there is no loader to toggle.
        if (activity == null) {
            return
        }

        (activity as MainActivity).showLoader(enable)
    }

    /**
     * Launching the external app pauses this fragment, which clears the loader and sends the user
     * back to the feature list.
     */
    override fun onPause() {
        super.onPause()

        showLoader(false)
        (activity as MainActivity).showFeatureLocationList()
    }

    companion object {
        const val screenName = "Shop"

        fun newInstance(): ShopFragment {
            return ShopFragment()
        }
    }
}
