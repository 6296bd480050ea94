/*
 * Defines string constants, one per property, and each value except ORIGIN_VALUE is the snake_case
 * form of its property name. Nothing here uses them or depends on the order they are declared in.
 */
package com.talnovel.dineoncampus.analytics

/**
 * These are instance vals, not const or companion members, so code reads them through an instance
 * or an inheriting subclass.
 */
open class Params {
    val SESSION_ID = "session_id"
    val SCREEN = "screen"
    /**
     * Unlike its neighbours, this holds a literal value rather than a key matching its property
     * name.
     */
    val ORIGIN_VALUE = "Android"

    val SITE = "site"

    val CURRENT_DATE = "current_date"
    val USER_ID = "user_id"

    val CUSTOMER_TYPE = "customer_type"
    val CUSTOMER_YEAR = "customer_year"
    val CUSTOMER_LOCATION = "customer_location"
    val CUSTOMER_TERM = "customer_term"

    val ITEM_ID = "item_id"

    val ITEM_NAME = "item_name"

    val START_DATE = "start_date"
    val END_DATE = "end_date"

    val VALUE = "value"
    val PRICE = "price"
    val TAX = "tax"

    val ORIGIN = "origin"

    val ITEM_STATUS = "item_status"
    val ITEM_TYPE = "item_type"
    val ITEM_OLD_VALUE = "item_old_value"
    val ITEM_OPTIONAL = "item_optional"

    val SECONDARY_ITEM_NAME = "secondary_item_name"
    val SECONDARY_ITEM_ID = "secondary_item_id"
    val SECONDARY_ITEM_STATUS = "secondary_item_status"
    val SECONDARY_ITEM_OPTIONAL = "secondary_item_optional"

    val FORM_NAME = "form_name"
    val FORM_VALID = "form_valid"


    val API_RESPONSE = "api_response"
    val RESPONSE = "response"

    val SOURCE = "source"
    val FIELD_VALUE = "field_value"

    val FACEBOOK = "facebook"

    val SUBTOTAL = "subtotal"

    /**
     * Plural key names are still single strings, and this file does not set how lists are encoded.
     */
    val PLAN_IDS = "plan_ids"
    val SUBSCRIPTION_INFO = "subscription_info"
    val DB_AMOUNT = "db_amount"
    val RECURRING_INFO = "recurring_info"

    val CYP_IDS = "cyp_ids"
}
