/*
 * Builds a new PurchasesFragment with its no-argument constructor on each invocation.
 */
package com.talnovel.dineoncampus.main

import com.talnovel.dineoncampus.purchases.PurchasesFragment

internal object PurchasesStackFactory : () -> PurchasesFragment {
    override fun invoke() = PurchasesFragment()
}
