/*
 * Calls Navigation.performLogin with a ShowFeaturePurchasesUserAction bound to the same
 * Navigation.
 */
package com.talnovel.dineoncampus.main

internal class ShowFeaturePurchasesAction(private val navigation: Navigation) : () -> Unit {
    override fun invoke() {
        navigation.performLogin(ShowFeaturePurchasesUserAction(navigation))
    }
}
