/*
 * Exposes the fragment's dpd field as a bound mutable Kotlin property reference: get and set read
 * and write dpd on the receiving fragment, and name, owner and signature describe that property to
 * reflection.
 */
package com.talnovel.dineoncampus.locationlist

import com.wdullaer.materialdatetimepicker.date.DatePickerDialog
import kotlin.jvm.internal.MutablePropertyReference0
import kotlin.jvm.internal.Reflection
import kotlin.reflect.KDeclarationContainer

class DpdReference(fragment: LocationListFragment) : MutablePropertyReference0(fragment) {
    /**
     * Only a non-null DatePickerDialog can be stored; any other value, including null, fails the
     * cast.
     */
    override fun set(value: Any?) {
        (this.receiver as LocationListFragment).dpd = value as DatePickerDialog
    }

    override fun get(): Any? {
        return (this.receiver as LocationListFragment).dpd
    }

    override val name: String
        get() = "dpd"

    override fun getOwner(): KDeclarationContainer {
        return Reflection.getOrCreateKotlinClass(LocationListFragment::class.java)
    }

    override fun getSignature(): String {
        return "getDpd()Lcom/wdullaer/materialdatetimepicker/date/DatePickerDialog;"
    }
}
