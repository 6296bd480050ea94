/*
 * Builds a new RockbotChooseLocationFragment with its no-argument constructor on each invocation.
 */
package com.talnovel.dineoncampus.main

import com.talnovel.dineoncampus.rockbot.RockbotChooseLocationFragment

internal object NowPlayingStackFactory : () -> RockbotChooseLocationFragment {
    override fun invoke() = RockbotChooseLocationFragment()
}
