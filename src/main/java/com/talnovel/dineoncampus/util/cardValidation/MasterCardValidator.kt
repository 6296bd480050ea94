/*
 * Accepts a 16-digit array as MasterCard when its two-digit prefix is 51 to 55 or its four-digit
 * prefix is 2221 to 2720.
 */
package com.talnovel.dineoncampus.util.cardValidation

class MasterCardValidator : CardValidatorInterface {
    override fun check(digits: IntArray): Boolean {
        if (digits.size != 16) {
            return false
        } else {
            var prefixDigits: String = (digits[0].toString() + digits[1]).toString()
            var prefixVisa = prefixDigits.toInt()
            if (51 <= prefixVisa && 55 >= prefixVisa) {
                return true
            }

            // Extends the two-digit number with the third and fourth digits, so 22 followed by 2
            // and 5 gives 2225, which falls inside the second range.
            prefixDigits = (prefixVisa.toString() + digits[2] + digits[3]).toString()
            prefixVisa = prefixDigits.toInt()
            if (2221 <= prefixVisa && 2720 >= prefixVisa) {
                return true
            } else {
                return false
            }
        }
    }
}
