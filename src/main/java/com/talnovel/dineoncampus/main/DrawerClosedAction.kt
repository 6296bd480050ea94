/*
 * A no-argument action that does nothing when invoked and returns Unit.
 */
package com.talnovel.dineoncampus.main

internal object DrawerClosedAction : () -> Unit {
    override fun invoke() = Unit
}
