/*
 * Each card check takes parsed digits and returns whether they match.
 */
package com.talnovel.dineoncampus.util.cardValidation

interface CardValidatorInterface {
    fun check(digits: IntArray): Boolean
}
