/*
 * Holds the customer, student and card details for an order, and is converted to JSON by a
 * Moshi-generated adapter because the class is marked for code generation. Its properties are
 * mutable and have defaults, so an instance can be built empty and then filled in. The companion's
 * create fills every property from its arguments in one call. Serializable allows an instance to
 * go through Java serialization. getFormattedPhone is a separate helper that reshapes a phone
 * string for display.
 */
package com.talnovel.dineoncampus.models

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import java.io.Serializable

@JsonClass(generateAdapter = true)
open class OutCustomer : Serializable{
  /**
   * The contact, address and payment-type fields default to an empty string and are never null.
   * The promo code, student ID, student fields and card fields default to null.
   */
  @Json(name = "userFirstName")var userFirstName = ""
  @Json(name = "userLastName")var userLastName = ""
  @Json(name = "userEmail")var userEmail = ""
  @Json(name = "userPhone")var userPhone = ""
  @Json(name = "userAddress")var userAddress = ""
  @Json(name = "userCity")var userCity = ""
  @Json(name = "userState")var userState = ""
  @Json(name = "userZip")var userZip = ""

  @Json(name = "userPaymentType")var userPaymentType = ""

  @Json(name = "userPromocode")var userPromocode :String?= null

  @Json(name = "userStudentID")var userStudentID :String? = null


  /**
   * The student_* fields and is_parent use snake_case keys, unlike the user* fields, so the JSON
   * mixes the two naming styles.
   */
  @Json(name = "student_first_name")var student_first_name :String?= null
  @Json(name = "student_last_name")var student_last_name :String?= null
  @Json(name = "student_email")var student_email :String?= null
  @Json(name = "student_phone")var student_phone :String?= null
  @Json(name = "student_address")var student_address :String?= null
  @Json(name = "student_city")var student_city :String?= null
  @Json(name = "student_state")var student_state :String?= null
  @Json(name = "student_zip_code")var student_zip_code :String?= null
  @Json(name = "is_parent")var is_parent :Boolean?= null

  @Json(name = "userCardFirstName")var userCardFirstName :String?= null
  @Json(name = "userCardLastName")var userCardLastName :String?= null
  @Json(name = "userCardType")var userCardType :String?= null
  @Json(name = "userCardNumber")var userCardNumber :String?= null
  @Json(name = "userExpiration")var userExpiration :String?= null
  @Json(name = "userCvv")var userCvv :String?= null
  companion object {
    /**
     * Copies each argument into the matching property. userStudentID is nullable but has no
     * default, so it must be passed explicitly, even as null. Optional arguments default to null,
     * the same as the property defaults, so leaving them out gives the same result as never
     * setting them.
     */
    fun create(userFirstName: String, userLastName: String, userStudentID :String?, userEmail: String,
               userPhone: String, userAddress: String, userCity: String, userState: String, userZip: String, userPromocode :String? = null, userPaymentType :String,student_first_name :String?= null,
               student_last_name :String?= null,
               student_email :String?= null,
               student_phone :String?= null,
               student_address :String?= null,
               student_city :String?= null,
               student_state :String?= null,
               student_zip_code :String?= null,
               is_parent :Boolean?= null,userCardFirstName: String?= null, userCardLastName:String?= null, userCardType:String?= null, userCardNumber:String?= null, userExpiration:String?= null, userCvv:String?= null): OutCustomer {
      val `item` = OutCustomer()
      `item`.userFirstName = userFirstName
      `item`.userLastName = userLastName
      `item`.userStudentID = userStudentID
      `item`.userEmail = userEmail
      `item`.userPhone = userPhone
      `item`.userCity = userCity
      `item`.userAddress = userAddress
      `item`.userState = userState
      `item`.userZip = userZip
      `item`.userPromocode = userPromocode
      `item`.userPaymentType = userPaymentType

      `item`.student_first_name  = student_first_name
      `item`.student_last_name  = student_last_name
      `item`.student_email  = student_email
      `item`.student_phone  = student_phone
      `item`.student_address  = student_address
      `item`.student_city  = student_city
      `item`.student_state  = student_state
      `item`.student_zip_code  = student_zip_code
      `item`.is_parent  = is_parent

      `item`.userCardFirstName = userCardFirstName
      `item`.userCardLastName = userCardLastName
      `item`.userCardType = userCardType
      `item`.userCardNumber = userCardNumber
      `item`.userExpiration = userExpiration
      `item`.userCvv = userCvv

      return `item`
    }
    /**
     * Builds "(XXX) XXX-XXXX" from the first ten characters. For example, "1234567890" gives
     * "(123) 456-7890", and "12345678901" gives the same result because the eleventh character is
     * dropped. Characters are not checked, so letters or dashes are placed as they are.
     */
    fun getFormattedPhone(number: String): String? {
      try {
        return ("(" + number.subSequence(0, 3) + ") "
            + number.subSequence(3, 6) + "-"
            + number.subSequence(6, 10))
      } catch (ex: Exception) {
        // A string shorter than ten characters makes subSequence throw IndexOutOfBoundsException,
        // which is caught here and turned into null.
        return null
      }
    }
  }

}
