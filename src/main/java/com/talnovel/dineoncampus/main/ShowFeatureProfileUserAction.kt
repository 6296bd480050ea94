/*
 * Takes an AuthenticatedUser without reading it, posts profileStack.onSelected to the UI thread,
 * then calls navigateTo on the calling thread.
 */
package com.talnovel.dineoncampus.main

import com.talnovel.dineoncampus.models.AuthenticatedUser

internal class ShowFeatureProfileUserAction(private val navigation: Navigation) : (AuthenticatedUser) -> Unit {
    override fun invoke(user: AuthenticatedUser) {
        navigation.mContext.runOnUiThread {
            navigation.profileStack.onSelected()
        }
        navigation.navigateTo(navigation.profileStack)
    }
}
