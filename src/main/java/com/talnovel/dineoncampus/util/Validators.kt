/*
 * Input checks that each return a Boolean, either by length limits or by whole-string regex
 * matches.
 */
package com.talnovel.dineoncampus.util

fun isNotEmpty(text: String) = text.trim().isNotEmpty()

/**
 * The bound is strict: 49 characters pass and 50 fail.
 */
fun notLong(text: String) = text.length < 50

fun shorterThanAHundredCharacters(text: String) = text.length < 100

fun notExtremelyLong(text: String) = text.length < 10_000

fun notEmptyOrLong(text: String) = notLong(text) && isNotEmpty(text)

fun notEmptyOrExtremelyLong(text: String) = notExtremelyLong(text) && isNotEmpty(text)

/**
 * Only checks for an @ with at least one character on each side.
 */
fun isAnEmailAddress(text: String) = Regex("^.+@.+$") matches text

fun isACreditCardNumber(text: String) = Regex("^\\d{15,16}\$") matches text

fun isACvv(text: String) = Regex("^\\d{3,4}\$") matches text

fun isZipCode(text: String) = Regex("^\\d{5}\$") matches text

fun isPhoneNumber(text: String) = Regex("^\\d{10}\$") matches text

/**
 * Checks format only, so "99/99" passes.
 */
fun isCreditCardExpirationDate(text: String) = Regex("^\\d{2}/\\d{2}\$") matches text
