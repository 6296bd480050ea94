package com.google.android.gms.wallet

import android.app.Activity
import android.content.Intent
import android.content.IntentSender
import android.util.Log
import com.google.android.gms.common.api.ApiException
import com.google.android.gms.common.api.CommonStatusCodes
import com.google.android.gms.common.api.ResolvableApiException
import com.google.android.gms.common.api.Status
import com.google.android.gms.tasks.Task
import java.lang.reflect.InvocationTargetException

/**
 * Stand-in for Google Pay's wallet `AutoResolveHelper` (play-services-wallet), written from the
 * app's calls.
 *
 * Follows a wallet [Task] and hands its outcome to the activity's `onActivityResult` with the
 * caller's request code, as the wallet's own screens would: `Activity.RESULT_OK` with the result
 * written into the intent when the task succeeded, a resolution screen when the failure can be
 * resolved, and otherwise [RESULT_ERROR] with the failure's [Status] in the intent (read it with
 * [getStatusFromIntent]). With the stand-in [WalletObjectsClient] the outcome is always
 * [RESULT_ERROR] with a "not available" status.
 */
object AutoResolveHelper {

    /** Result code of a task that failed. */
    const val RESULT_ERROR = 1

    private const val EXTRA_STATUS = "com.google.android.gms.common.api.AutoResolveHelper.status"
    private const val TAG = "AutoResolveHelper"

    /** Waits for [task] and then delivers its outcome to [activity] under [requestCode]. */
    @JvmStatic
    fun <TResult : AutoResolvableResult> resolveTask(task: Task<TResult>, activity: Activity, requestCode: Int) {
        task.addOnCompleteListener(activity) { done ->
            if (done.isSuccessful) {
                val data = Intent()
                done.result?.putIntoIntent(data)
                deliver(activity, requestCode, Activity.RESULT_OK, data)
                return@addOnCompleteListener
            }
            val failure = done.exception
            if (failure is ResolvableApiException) {
                try {
                    failure.startResolutionForResult(activity, requestCode)
                    return@addOnCompleteListener
                } catch (e: IntentSender.SendIntentException) {
                    Log.w(TAG, "Could not start the resolution", e)
                }
            }
            val status = (failure as? ApiException)?.status
                ?: Status(CommonStatusCodes.INTERNAL_ERROR, failure?.message ?: "The wallet task failed")
            deliver(activity, requestCode, RESULT_ERROR, Intent().putExtra(EXTRA_STATUS, status))
        }
    }

    /** The [Status] of a failed task from the intent [resolveTask] delivered, or null. */
    @JvmStatic
    @Suppress("DEPRECATION")
    fun getStatusFromIntent(data: Intent?): Status? = data?.getParcelableExtra(EXTRA_STATUS)

    /** Calls the activity's `onActivityResult` (protected, hence reflection) with the outcome. */
    private fun deliver(activity: Activity, requestCode: Int, resultCode: Int, data: Intent) {
        if (activity.isFinishing || activity.isDestroyed) return
        try {
            Activity::class.java
                .getDeclaredMethod("onActivityResult", Int::class.javaPrimitiveType, Int::class.javaPrimitiveType, Intent::class.java)
                .apply { isAccessible = true }
                .invoke(activity, requestCode, resultCode, data)
        } catch (e: InvocationTargetException) {
            // The activity's own code failed: let that surface as it would without reflection.
            throw e.targetException
        } catch (e: ReflectiveOperationException) {
            Log.e(TAG, "Could not deliver the wallet result to ${activity.javaClass.name}", e)
        }
    }
}
