/*
 * Accepts a digit array as American Express when it has exactly 15 digits and starts with 34 or
 * 37.
 */
package com.talnovel.dineoncampus.util.cardValidation

class AmericanExpressValidator : CardValidatorInterface {
    override fun check(digits: IntArray): Boolean {
        if (digits.size != 15) {
            return false
        } else {
            // Joins the first two digits as text, so 3 and 7 give "37", which becomes 37.
            val prefixDigits: String = (digits[0].toString() + digits[1]).toString()
            val prefixVisa = prefixDigits.toInt()
            if (prefixVisa != 34 && prefixVisa != 37) {
                return false
            }
            return true
        }
    }
}
