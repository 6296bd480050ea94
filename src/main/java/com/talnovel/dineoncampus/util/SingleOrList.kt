/*
 * A Moshi qualifier for List fields accepting one bare value.
 */
package com.talnovel.dineoncampus.util

import com.squareup.moshi.JsonQualifier

@Target(AnnotationTarget.FIELD)
@JsonQualifier
annotation class SingleOrList
