/*
 * Serializable record of the user file: user, facebook flag, epoch-millisecond expiry.
 */
package com.talnovel.dineoncampus.util.storage

import com.talnovel.dineoncampus.models.AuthenticatedUser
import java.io.Serializable

data class UserStorageToken(val user: AuthenticatedUser, val facebook: Boolean, val expiry: Long) : Serializable
