package com.talnovel.dineoncampus.util.connectivitylistener

import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.provider.Settings
import com.talnovel.dineoncampus.R
import java.net.HttpURLConnection
import java.net.URL

/**
 * Connection checks for the no-internet dialog: the device's network state, airplane mode, a
 * real request that proves the connection reaches the app's backend, and the settings screens
 * that fix it.
 */
class NoInternetUtils {
    /** The backend to reach, named by the context the network state was last read with. */
    private var backend: String? = null

    fun isAirplaneModeOn(context: Context): Boolean =
        Settings.Global.getInt(context.contentResolver, Settings.Global.AIRPLANE_MODE_ON, 0) != 0

    fun openAirplaneModeSettings(context: Context) =
        context.startActivity(Intent(Settings.ACTION_AIRPLANE_MODE_SETTINGS).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))

    fun openWifiSettings(context: Context) =
        context.startActivity(Intent(Settings.ACTION_WIFI_SETTINGS).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))

    @Suppress("DEPRECATION")
    fun isConnectedToInternet(context: Context): Boolean {
        backend = context.getString(R.string.DOC_API)
        return (context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager).activeNetworkInfo?.isConnected == true
    }

    /** True when the backend answers at all. */
    fun hasActiveInternetConnection(): Boolean = try {
        (URL(backend).openConnection() as HttpURLConnection).run {
            connectTimeout = 1500
            readTimeout = 1500
            responseCode > 0
        }
    } catch (e: Exception) {
        false
    }
}
