/*
 * Shows a no-internet dialog when the connection is lost while the app is in the foreground. On
 * construction it registers a NetworkStatusReceiver and a WifiReceiver for connectivity
 * broadcasts. A reported loss starts a Ping, and the dialog shows only if Ping also finds no
 * connection and the app is still in the foreground; a reported connection dismisses it. The host
 * must call onResume and onPause to track foreground state, and onDestroy to unregister the
 * receivers.
 */
package com.talnovel.dineoncampus.util.connectivitylistener

import android.app.Dialog
import android.content.Context
import android.content.IntentFilter
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.net.ConnectivityManager
import android.os.Bundle
import androidx.appcompat.widget.AppCompatImageView
import com.talnovel.dineoncampus.R
import com.tolstykh.textviewrichdrawable.ButtonRichDrawable

class NoInternetDialog(context: Context) : Dialog(context), ConnectionListener,
    ConnectionCallback {

    private lateinit var wifiReceiver: WifiReceiver
    private lateinit var networkStatusReceiver: NetworkStatusReceiver
    /**
     * Stays false until onResume, so no dialog appears before the host reports that it is in the
     * foreground.
     */
    private var appInForeground: Boolean = false

    init {
        initReceivers(context)
    }

    private fun initReceivers(context: Context) {
        wifiReceiver = WifiReceiver()
        context.registerReceiver(wifiReceiver, IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION))
        networkStatusReceiver = NetworkStatusReceiver()
        context.registerReceiver(networkStatusReceiver, IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION))
        wifiReceiver.setConnectionListener(this)
        networkStatusReceiver.setConnectionCallback(this)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_no_internet)
        // Touching outside the dialog does not dismiss it; the close icon or the action button
        // must be used.
        setCanceledOnTouchOutside(false)
        initMainWindow()
        initListeners()
    }

    private fun initListeners() {
        val close = findViewById<AppCompatImageView>(R.id.close)
        close.setOnClickListener {
            dismiss()
        }
        val utils = NoInternetUtils()
        val btnAction = findViewById<ButtonRichDrawable>(R.id.noInternetActionButton)
        btnAction.setOnClickListener {
            // Open Settings
            if (utils.isAirplaneModeOn(context)) {
                // Airplane Mode is on, open settings
                utils.openAirplaneModeSettings(context)
            } else {
                // Open wifi settings
                utils.openWifiSettings(context)
            }
            dismiss()
        }
    }

    private fun initMainWindow() {
        window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
    }

    override fun onWifiTurnedOff() {

    }

    override fun onWifiTurnedOn() {
        // Once Wi-Fi is the active network, the Wi-Fi receiver is unregistered and later Wi-Fi
        // changes are no longer reported; onDestroy tolerates this.
        context.unregisterReceiver(wifiReceiver)
    }

    override fun hasActiveConnection(hasActiveConnection: Boolean) {
        // Ping double-checks a reported loss before anything is shown, while a reported
        // connection, or a loss while the app is in the background, dismisses the dialog.
        if (!hasActiveConnection && appInForeground) {
            showDialog()
        } else {
            dismiss()
        }
    }

    private fun showDialog() {
        val ping = Ping()
        ping.setConnectionCallback(object : ConnectionCallback{
            override fun hasActiveConnection(hasActiveConnection: Boolean) {
                // The foreground flag is read again when Ping finishes, because the app may have
                // gone to the background in the meantime.
                if (!hasActiveConnection && appInForeground) {
                    this@NoInternetDialog.show()
                }
            }

        })
        // AsyncTask runs the check off the main thread and delivers the result on the main thread
        // through onPostExecute.
        ping.execute(context)
    }

    fun onPause() {
        appInForeground = false
    }

    fun onResume() {
        appInForeground = true
    }

    fun onDestroy() {
        try {
            // Unregistering throws if it was already done, for example after onWifiTurnedOn; the
            // catch lets onDestroy still reach the second receiver.
            context.unregisterReceiver(wifiReceiver)
        } catch (e: RuntimeException) {
            // Do nothing, it has already been unregistered or never registered
        }
        try {
            context.unregisterReceiver(networkStatusReceiver)
        } catch (e: RuntimeException) {
            // Do nothing, it has already been unregistered or never registered
        }
    }

    /**
     * build only forwards to the constructor, which registers both receivers at once.
     */
    class Builder {
        fun build(context: Context): NoInternetDialog {
            return NoInternetDialog(context)
        }
    }
}
