package com.talnovel.dineoncampus.util.connectivitylistener

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkInfo

/**
 * This class receives connectivity change action intent,
 * checks if the device is connected to the network,
 * and returns a boolean result using [ConnectionCallback]
 */
class NetworkStatusReceiver : BroadcastReceiver() {

    private var connectionCallback: ConnectionCallback? = null

    override fun onReceive(context: Context?, intent: Intent?) {
        val cm = context?.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager
        val activeNetwork: NetworkInfo? = cm?.activeNetworkInfo
        // A null context, service or active network all count as no connection.
        val hasConnection = activeNetwork?.isConnected == true
        if (hasConnection) {
            // Nothing is reported until setConnectionCallback has been called.
            connectionCallback?.hasActiveConnection(true)
        } else {
            connectionCallback?.hasActiveConnection(false)
        }
    }

    fun setConnectionCallback(connectionCallback: ConnectionCallback) {
        this.connectionCallback = connectionCallback
    }
}
