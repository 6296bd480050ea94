/*
 * Builds a new TextUsFragment with its no-argument constructor on each invocation.
 */
package com.talnovel.dineoncampus.main

import com.talnovel.dineoncampus.textus.TextUsFragment

internal object SmsStackFactory : () -> TextUsFragment {
    override fun invoke() = TextUsFragment()
}
