/*
 * Builds a new FeedbackFragment through newInstance each time it is invoked.
 */
package com.talnovel.dineoncampus.main

import com.talnovel.dineoncampus.feedback.FeedbackFragment

internal object FeedbackStackFactory : () -> FeedbackFragment {
    override fun invoke() = FeedbackFragment.newInstance()
}
