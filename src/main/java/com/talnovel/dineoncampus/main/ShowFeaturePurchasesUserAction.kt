/*
 * Takes an AuthenticatedUser without reading it, posts purchasesStack.onSelected to the UI thread,
 * then calls navigateTo on the calling thread.
 */
package com.talnovel.dineoncampus.main

import com.talnovel.dineoncampus.models.AuthenticatedUser

internal class ShowFeaturePurchasesUserAction(private val navigation: Navigation) : (AuthenticatedUser) -> Unit {
    override fun invoke(user: AuthenticatedUser) {
        navigation.mContext.runOnUiThread {
            navigation.purchasesStack.onSelected()
        }
        navigation.navigateTo(navigation.purchasesStack)
    }
}
