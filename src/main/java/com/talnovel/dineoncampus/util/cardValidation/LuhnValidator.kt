/*
 * Luhn checksum over the digit array, which passes when the weighted digit sum is a multiple of
 * ten.
 */
package com.talnovel.dineoncampus.util.cardValidation

class LuhnValidator : CardValidatorInterface {
    override fun check(digits: IntArray): Boolean {
        var sum = 0

        val length = digits.size
        var last = length - 1
        // Every second digit counted from the rightmost one is doubled
        var parity = length % 2

        for (i in last downTo 0) {
            val digit = digits[i]

            if (i % 2 == parity) {
                val _digit = digit * 2
                // A doubled result above 9 loses 9, the same as adding its two digits: 7 doubles
                // to 14, which counts as 5.
                sum += if (_digit > 9) _digit - 9 else _digit
            } else {
                sum += digit
            }
        }

        return sum % 10 == 0
    }
}
