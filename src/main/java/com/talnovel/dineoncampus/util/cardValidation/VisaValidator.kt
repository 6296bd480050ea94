/*
 * Accepts digits as Visa when the first is 4 and the count is 13, 16 or 19.
 */
package com.talnovel.dineoncampus.util.cardValidation

class VisaValidator : CardValidatorInterface {
    override fun check(digits: IntArray): Boolean {
        // Reads digits[0] unchecked, so callers must pass a non-empty array.
        if (digits[0] != 4) {
            return false
        } else {
            val length = digits.size
            if ((length == 13 || length == 16)  || length == 19) {
                return true
            }
            return false
        }
    }
}
