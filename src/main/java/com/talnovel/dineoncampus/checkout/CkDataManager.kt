/*
 * Declares the store behind the checkout steps. Each step reads its block through a getter, writes
 * entered values with a save method and resets them with a clear method, and submit sends the
 * collected order. Parent and student entries serve the parent flow and nonparent entries serve
 * the other flow. setAuthenticatedUser takes the isParent flag so a signed-in user can be applied
 * to the right set, and trackerInstance gives the steps the analytics instance.
 */
package com.talnovel.dineoncampus.checkout

import com.talnovel.dineoncampus.analytics.Analytics
import com.talnovel.dineoncampus.models.AuthenticatedUser

interface CkDataManager {
    val trackerInstance : Analytics
    fun getParentInfo() : CkPersonalInfoStep.ParentInfoBlock
    fun getStudentInfo() : CkPersonalInfoStep.NonparentUserOrStudentInfoBlock
    fun getNonparentUserInfo() : CkPersonalInfoStep.NonparentUserOrStudentInfoBlock
    fun getUserAddress() : CkAddressStep.AddressBlock
    fun getStudentAddress() : CkAddressStep.AddressBlock
    val paymentType : CkPaymentTypeStep.PaymentTypeBlock
    fun getCreditCardInfo() : CkCreditCardStep.CreditCardInfoBlock
    /**
     * Payment types the payment step can offer; savePaymentType accepts a null promo code.
     */
    val validPaymentTypes: List<String>

    fun saveParentInfo(firstName : String, lastName : String, email : String, phone: String)

    fun saveStudentInfo(firstName : String, lastName : String, studentID : String?, email : String, phone: String)

    fun saveNonparentUserInfo(firstName : String, lastName : String, studentID : String?, email : String, phone: String)

    fun saveUserAddress(address : String, city : String, state : String, zip : String)

    fun saveStudentAddress(address : String, city : String, state : String, zip : String)

    fun savePaymentType(promocode : String?, paymentType: String)

    fun saveCreditCardInfo(cardFirstName : String, cardLastName : String,
                           cardType : String, cardNumber : String, expiration : String, cvv : String)

    fun setAuthenticatedUser(user: AuthenticatedUser, isParent: Boolean)

    fun clearUserInfo()

    fun clearStudentInfo()

    fun clearUserAddress()

    fun clearStudentAddress()

    fun clearPaymentType()

    fun clearCreditCardInfo()

    fun submit()
}
