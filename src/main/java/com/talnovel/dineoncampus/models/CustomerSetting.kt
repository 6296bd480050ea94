/*
 * Groups four optional CustomerParameter values under who, year, where and term.
 */
package com.talnovel.dineoncampus.models

import java.io.Serializable

data class CustomerSetting(
    val who: CustomerParameter?,
    val year: CustomerParameter?,
    val where: CustomerParameter?,
    val term: CustomerParameter?
    ) : Serializable
