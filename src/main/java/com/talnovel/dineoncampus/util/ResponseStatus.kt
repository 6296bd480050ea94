/*
 * Three states for whether a response arrived or failed.
 */
package com.talnovel.dineoncampus.util

enum class ResponseStatus {
    NOT_RECEIVED,
    RECEIVED,
    FAILED
}
