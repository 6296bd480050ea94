package com.talnovel.dineoncampus.util.connectivitylistener

import android.content.Context
import android.os.AsyncTask

/**
 * This class checks in the background whether there is an active internet connection
 * and sends the result back to the caller using [ConnectionCallback]
 */
class Ping : AsyncTask<Context, Void, Boolean>() {

    private var connectionCallback: ConnectionCallback? = null

    override fun doInBackground(vararg ctxs: Context): Boolean {
        val utils = NoInternetUtils()
        // Only the first context is used, and the second check runs only if the first reports a
        // connection.
        return utils.isConnectedToInternet(ctxs[0]) && utils.hasActiveInternetConnection()
    }

    override fun onPostExecute(result: Boolean?) {
        super.onPostExecute(result)
        // Runs on the main thread; a null result counts as no connection.
        connectionCallback?.hasActiveConnection(result ?: false)
    }

    fun setConnectionCallback(connectionCallback: ConnectionCallback) {
        this.connectionCallback = connectionCallback
    }
}
