/*
 * Builds a new ProfileFragment with its no-argument constructor on each invocation.
 */
package com.talnovel.dineoncampus.main

import com.talnovel.dineoncampus.profile.ProfileFragment

internal object ProfileStackFactory : () -> ProfileFragment {
    override fun invoke() = ProfileFragment()
}
