package com.google.android.gms.wallet

import android.content.Intent

/**
 * Stand-in for Google Pay's wallet `AutoResolvableResult` (play-services-wallet), written from the
 * app's calls: the result of a wallet task that [AutoResolveHelper] can hand to an activity.
 */
interface AutoResolvableResult {

    /** Writes the result into the [Intent] the activity receives. */
    fun putIntoIntent(intent: Intent)
}

/**
 * Stand-in for Google Pay's wallet `AutoResolvableVoidResult`: a result that carries nothing but
 * its success.
 */
class AutoResolvableVoidResult : AutoResolvableResult {

    override fun putIntoIntent(intent: Intent) {}
}
