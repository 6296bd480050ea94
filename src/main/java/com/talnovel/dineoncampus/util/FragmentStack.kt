/*
 * Holds one tab's fragment back stack along with a lazily built root fragment and a selection
 * callback.
 */
package com.talnovel.dineoncampus.util

import androidx.fragment.app.Fragment
import java.util.Stack

class FragmentStack(
    val id: String,
    private val newRootFragment: () -> Fragment,
    private val whenSelected: () -> Unit
) {
    val data = Stack<Fragment>()
    private var cachedRootFragment: Fragment? = null

    /**
     * Built by newRootFragment on first access, then reused.
     */
    val rootFragment: Fragment
        get() {
            if (cachedRootFragment == null) {
                cachedRootFragment = newRootFragment()
            }
            return cachedRootFragment ?: throw NullPointerException()
        }

    fun onSelected() = whenSelected()

    /**
     * Reverses data into transferStack so that the bottom entry, kept as the root, comes off first
     * and is pushed back. Every other fragment gets onDestroy and onDetach. With [root, A, B],
     * data ends as [root], and an empty stack stays empty.
     */
    fun destroyAnyChildren() {
        val transferStack = Stack<Fragment>()
        while (!data.empty()) {
            transferStack.push(data.pop())
        }

        if (transferStack.empty()) {
            return
        }

        // don't destroy the root
        data.push(transferStack.pop())
        while (!transferStack.empty()) {
            transferStack.pop().apply {
                onDestroy()
                onDetach()
            }
        }
    }
}
