package com.talnovel.dineoncampus.util.connectivitylistener

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager

/**
 * This class receives connectivity change intent to check if wifi is turned on or off, it
 * sends this information with [ConnectionListener]
 */
class WifiReceiver : BroadcastReceiver() {

    private var connectionListener: ConnectionListener? = null

    override fun onReceive(context: Context?, intent: Intent?) {
        val cm = context?.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager
        val info = cm?.activeNetworkInfo
        // Only the active network type decides: a mobile network or none calls onWifiTurnedOff.
        if (info != null && info.type == ConnectivityManager.TYPE_WIFI) {
            connectionListener?.onWifiTurnedOn()
        } else {
            connectionListener?.onWifiTurnedOff()
        }
    }

    fun setConnectionListener(connectionListener: ConnectionListener) {
        this.connectionListener = connectionListener
    }

}
