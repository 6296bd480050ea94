/*
 * Builds a new CartFragment through newInstance each time it is invoked.
 */
package com.talnovel.dineoncampus.main

import com.talnovel.dineoncampus.cart.CartFragment

internal object CartStackFactory : () -> CartFragment {
    override fun invoke() = CartFragment.newInstance()
}
