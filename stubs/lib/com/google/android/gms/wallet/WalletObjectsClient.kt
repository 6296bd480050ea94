package com.google.android.gms.wallet

import android.content.Context
import com.google.android.gms.common.api.ApiException
import com.google.android.gms.common.api.CommonStatusCodes
import com.google.android.gms.common.api.Status
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks

/**
 * Stand-in for Google Pay's wallet `WalletObjectsClient` (play-services-wallet), written from the
 * app's calls.
 *
 * The wallet service cannot be reached from this build, so every request fails: the returned
 * [Task] has completed with an [ApiException] whose status is
 * [CommonStatusCodes.API_NOT_CONNECTED] ("not available"). It never reports a saved pass.
 * [AutoResolveHelper.resolveTask] turns that into an error result for the activity.
 *
 * @property context where the client was made.
 * @property options the options it was made with.
 */
class WalletObjectsClient internal constructor(
    val context: Context,
    val options: Wallet.WalletOptions
) {

    /**
     * Asks to save the pass in [request]. The task fails: with [CommonStatusCodes.DEVELOPER_ERROR]
     * when the request holds no pass, otherwise because the wallet is not available.
     */
    fun createWalletObjects(request: CreateWalletObjectsRequest): Task<AutoResolvableVoidResult> {
        val status = if (request.loyaltyWalletObject == null) Status(CommonStatusCodes.DEVELOPER_ERROR, NOTHING_TO_SAVE)
        else Status(CommonStatusCodes.API_NOT_CONNECTED, NOT_AVAILABLE)
        return Tasks.forException(ApiException(status))
    }

    companion object {
        /** Message of the status every request fails with. */
        const val NOT_AVAILABLE = "Google Pay's wallet is not available in this build"

        /** Message of the status a request without a pass fails with. */
        const val NOTHING_TO_SAVE = "The request holds no wallet object to save"
    }
}
