package com.talnovel.dineoncampus.locationlist

import com.talnovel.dineoncampus.api.ReservationsAPI

internal object ReservationApiProvider : Function0<ReservationsAPI> {
    public override fun  invoke(): ReservationsAPI {
        // Returns a new ReservationsAPI on every call; nothing is cached.
        return ReservationsAPI("https://api.reservations.example/v1/")
    }
}
