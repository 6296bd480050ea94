/*
 * Lets a checkout step clear the errors it currently shows.
 */
package com.talnovel.dineoncampus.checkout

interface CkStep {
    fun clearErrors()
}
