/*
 * Turns a card number string into its digits, then picks a card type by trying the Visa,
 * MasterCard and American Express checks in that order, where the first match wins. Validity is
 * separate: valid() runs only the Luhn checksum. A number can therefore pass valid() while typed
 * INVALID_CARD, or have a type and still fail the checksum.
 */
package com.talnovel.dineoncampus.util.cardValidation

class CardValidator(private val cardNumber: String) {

    /**
     * Declared before type because getCardType reads digits during construction; swapping the two
     * would read digits before it is set.
     */
    private val digits: IntArray = parseDigits()
    private val type: String = getCardType()

    companion object {
        const val INVALID_CARD = "INVALID_CARD"
        const val MASTERCARD = "MasterCard"
        const val VISA = "Visa"
        const val AMERICAN_EXPRESS = "American Express"
    }

    fun cardType(): String {
        return type
    }

    fun valid(): Boolean {
        return LuhnValidator().check(digits)
    }

    private fun parseDigits(): IntArray {
        // Non-digit characters such as spaces or dashes are dropped, so "4111 1111" gives eight
        // digits.
        return cardNumber.filter { c -> Character.isDigit(c) }.map { chDigit -> chDigit.toString().toInt() }.toTypedArray().toIntArray()
    }

    private fun getCardType(): String {
        // Rejecting fewer than two digits matters because VisaValidator reads digits[0] without a
        // size check.
        if(digits.size <= 1 || digits.isEmpty()) return INVALID_CARD
        var type: String = INVALID_CARD
        when {
            VisaValidator().check(digits) -> {
                type = VISA
            }
            MasterCardValidator().check(digits) -> {
                type = MASTERCARD
            }
            AmericanExpressValidator().check(digits) -> {
                type = AMERICAN_EXPRESS
            }
        }
        return type
    }

}
