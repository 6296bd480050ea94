/*
 * Builds a new DocMapFragment with its no-argument constructor on each invocation.
 */
package com.talnovel.dineoncampus.main

import com.talnovel.dineoncampus.map.DocMapFragment

internal object MapStackFactory : () -> DocMapFragment {
    override fun invoke() = DocMapFragment()
}
