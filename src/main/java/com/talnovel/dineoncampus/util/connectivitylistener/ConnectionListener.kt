/*
 * Called by WifiReceiver when the active network is Wi-Fi, or when it is not.
 */
package com.talnovel.dineoncampus.util.connectivitylistener

interface ConnectionListener {
    fun onWifiTurnedOff()
    fun onWifiTurnedOn()
}
