/*
 * A base Epoxy holder that binds ButterKnife-annotated views onto each holder's item view.
 */
package com.talnovel.dineoncampus.util

import android.view.View
import butterknife.ButterKnife
import com.airbnb.epoxy.EpoxyHolder

abstract class BaseEpoxyHolder : EpoxyHolder() {
    override fun bindView(itemView: View) {
        ButterKnife.bind(this, itemView)
    }
}
