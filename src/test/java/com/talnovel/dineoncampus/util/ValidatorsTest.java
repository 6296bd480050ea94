/*
 * Checks CardValidator's Luhn check and card-type detection, along with the field predicates from
 * ValidatorsKt. Most checks pair an accepted input with a near miss that must be rejected.
 */
package com.talnovel.dineoncampus.util;

import static com.talnovel.dineoncampus.util.ValidatorsKt.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.talnovel.dineoncampus.util.cardValidation.CardValidator;
import org.junit.Test;

/** The card rules (Luhn and the card types) and the field checks the forms rest on. */
public class ValidatorsTest {

    @Test
    public void luhnAcceptsAGoodNumberOfEitherParityAndCatchesOneWrongDigit() {
        // Spaces between digit groups are accepted here; the 16-digit and 15-digit numbers
        // exercise even and odd lengths.
        assertTrue(new CardValidator("4111 1111 1111 1111").valid());
        assertTrue(new CardValidator("378282246310005").valid());
        // Changing only the last digit by one breaks the checksum.
        assertFalse(new CardValidator("4111111111111112").valid());
        assertFalse(new CardValidator("378282246310006").valid());
    }

    @Test
    public void cardTypesFollowPrefixAndLength() {
        assertEquals(CardValidator.VISA, new CardValidator("4012888888881881").cardType());
        assertEquals(CardValidator.VISA, new CardValidator("4222222222222").cardType());
        // A Visa prefix with 14 digits is invalid; the tests accept 13 and 16 digits.
        assertEquals(CardValidator.INVALID_CARD, new CardValidator("41111111111111").cardType());
        assertEquals(CardValidator.MASTERCARD, new CardValidator("5555555555554444").cardType());
        // The 2221 range counts as Mastercard alongside 55; 56 and 2721 prefixes are rejected.
        assertEquals(CardValidator.MASTERCARD, new CardValidator("2221000000000009").cardType());
        assertEquals(CardValidator.INVALID_CARD, new CardValidator("5655555555554444").cardType());
        assertEquals(CardValidator.INVALID_CARD, new CardValidator("2721000000000009").cardType());
        assertEquals(CardValidator.AMERICAN_EXPRESS, new CardValidator("340000000000009").cardType());
        // Prefix 34 is American Express, but 35 is not.
        assertEquals(CardValidator.INVALID_CARD, new CardValidator("350000000000009").cardType());
        assertEquals(CardValidator.INVALID_CARD, new CardValidator("4").cardType());
    }

    @Test
    public void fieldChecksAcceptGoodInputAndCatchBadInput() {
        assertTrue(notEmptyOrLong("Ada") && !notEmptyOrLong("   ") && !notEmptyOrLong("x".repeat(50)));
        assertTrue(isAnEmailAddress("ada@example.edu") && !isAnEmailAddress("ada.example.edu"));
        // Unlike CardValidator, isACreditCardNumber rejects spaces, so form input must be bare
        // digits.
        assertTrue(isACreditCardNumber("4111111111111111") && !isACreditCardNumber("4111 1111 1111 1111"));
        assertTrue(isACvv("123") && isACvv("1234") && !isACvv("12"));
        assertTrue(isZipCode("55057") && !isZipCode("5505"));
        assertTrue(isPhoneNumber("5075550100") && !isPhoneNumber("507-555-0100"));
        // The month must have two digits: 9/27 fails.
        assertTrue(isCreditCardExpirationDate("09/27") && !isCreditCardExpirationDate("9/27"));
        assertTrue(notEmptyOrExtremelyLong("Great food") && !notEmptyOrExtremelyLong(""));
    }
}
