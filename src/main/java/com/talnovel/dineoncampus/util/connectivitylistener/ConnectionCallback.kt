/*
 * Receives whether a usable network connection was found.
 */
package com.talnovel.dineoncampus.util.connectivitylistener

interface ConnectionCallback {
    fun hasActiveConnection(hasActiveConnection: Boolean)
}
