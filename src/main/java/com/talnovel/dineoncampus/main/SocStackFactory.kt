/*
 * Builds a new ShopFragment with its no-argument constructor on each invocation.
 */
package com.talnovel.dineoncampus.main

import com.talnovel.dineoncampus.shop.ShopFragment

internal object SocStackFactory : () -> ShopFragment {
    override fun invoke() = ShopFragment()
}
