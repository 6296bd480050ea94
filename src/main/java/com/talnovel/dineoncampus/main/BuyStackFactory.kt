/*
 * Builds a new ProductListFragment through newInstance each time it is invoked.
 */
package com.talnovel.dineoncampus.main

import com.talnovel.dineoncampus.buy.ProductListFragment

internal object BuyStackFactory : () -> ProductListFragment {
    override fun invoke() = ProductListFragment.newInstance()
}
