/*
 * Calls Navigation.performLogin with a ShowFeatureProfileUserAction bound to the same Navigation.
 */
package com.talnovel.dineoncampus.main

internal class ShowFeatureProfileAction(private val navigation: Navigation) : () -> Unit {
    override fun invoke() {
        navigation.performLogin(ShowFeatureProfileUserAction(navigation))
    }
}
