package com.talnovel.dineoncampus.main

import com.talnovel.dineoncampus.models.Location

/**
 * Exposes a list of locations that callers can read and replace.
 */
interface Cache {
    var locations: List<Location>
}
