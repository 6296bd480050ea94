/*
 * Supplies a new ReservationsAPI on each call, built from the R.string.DOC_API resource read
 * through the held context.
 */
package com.talnovel.dineoncampus.locationlist

import android.content.Context
import com.talnovel.dineoncampus.R
import com.talnovel.dineoncampus.api.ReservationsAPI

internal class ReservationApiProvider(private val context: Context) : Function0<ReservationsAPI> {
    public override fun  invoke(): ReservationsAPI {
        return ReservationsAPI(context.getString(R.string.DOC_API))
    }
}
