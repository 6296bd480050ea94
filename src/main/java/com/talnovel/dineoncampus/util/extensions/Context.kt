package com.talnovel.dineoncampus.util.extensions

import android.content.Context
import android.os.Handler
import android.os.Looper

/**
 * Run a block of code of a [Context] on the UI thread.
 */
fun Context.runBlockOnUiThread(f: Context.() -> Unit) {
    // On the main thread f runs before this returns. From any other thread it is posted, and this
    // returns at once.
    if (Looper.getMainLooper() == Looper.myLooper()) {
        f()
    } else {
        Handler(Looper.getMainLooper()).post {
            f()
        }
    }
}
