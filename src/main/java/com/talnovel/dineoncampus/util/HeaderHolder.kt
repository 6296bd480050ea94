/*
 * A contract for whatever sets the page title from a string resource ID.
 */
package com.talnovel.dineoncampus.util

interface HeaderHolder {
    fun setPageTitle(stringResource: Int)
}
