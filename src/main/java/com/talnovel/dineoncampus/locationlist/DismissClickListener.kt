/*
 * Dismisses the dialog that was clicked; one shared, stateless instance.
 */
package com.talnovel.dineoncampus.locationlist

import android.content.DialogInterface

internal object DismissClickListener : DialogInterface.OnClickListener {
    override fun onClick(di: DialogInterface?, id: Int) {
        di!!.dismiss()
    }
}
