package com.talnovel.dineoncampus.util

import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.content.res.ColorStateList
import android.content.res.Resources
import android.os.Build
import android.os.VibrationEffect
import android.os.Vibrator
import android.provider.Settings
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.CheckBox
import androidx.core.widget.CompoundButtonCompat
import com.talnovel.dineoncampus.R
import com.talnovel.dineoncampus.models.FilterItem

/** Paints a screen's header (the view with id header) in the site's colour. */
fun colorHeader(v: View, bgColor: Int) {
    v.findViewById<View>(R.id.header)?.setBackgroundColor(bgColor)
}

@JvmName("colorHeaderOf")
fun View.colorHeader(bgColor: Int) = colorHeader(this, bgColor)

/** Every view below this group, at any depth. */
fun ViewGroup.getAllChildrenOf(): List<View> = (0 until childCount).map { getChildAt(it) }.flatMap {
    listOf(it) + ((it as? ViewGroup)?.getAllChildrenOf() ?: emptyList())
}

fun hideSoftKeyboard(activity: Activity) {
    val view = activity.currentFocus ?: return
    (activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager)
        .hideSoftInputFromWindow(view.windowToken, 0)
}

private fun ViewGroup.addCheckBox(label: String, checked: Boolean, color: Int) {
    addView(CheckBox(context).apply {
        text = label
        isChecked = checked
        CompoundButtonCompat.setButtonTintList(this, ColorStateList.valueOf(color))
    })
}

/** One check box a (label, checked) pair, in list order, tinted in the given colour. */
fun ViewGroup.inflateCheckBoxesIntoViewgroup(items: List<Pair<String, Boolean>>, color: Int, resources: Resources) {
    removeAllViews()
    items.forEach { (label, checked) -> addCheckBox(label, checked, color) }
}

/** One check box a filter, named after it and checked as the pair says, in list order. */
fun ViewGroup.inflateFilterCheckBoxesIntoViewgroup(filters: List<Pair<FilterItem, Boolean>>, color: Int, resources: Resources) {
    removeAllViews()
    filters.forEach { (filter, checked) -> addCheckBox(filter.name, checked, color) }
}

/** A two-button question; each button runs its action. */
fun showADialog(message: String, positive: String, negative: String, onPositive: () -> Unit, onNegative: () -> Unit,
                context: Context, cancelable: Boolean) {
    AlertDialog.Builder(context)
        .setMessage(message)
        .setPositiveButton(positive) { _, _ -> onPositive() }
        .setNegativeButton(negative) { _, _ -> onNegative() }
        .setCancelable(cancelable)
        .show()
}

/** A message with one button; [onDismissed] runs however the dialog goes away. */
fun alertUserThen(title: String, message: String, onDismissed: () -> Unit, context: Context) {
    AlertDialog.Builder(context)
        .setTitle(title)
        .setMessage(message)
        .setPositiveButton(android.R.string.ok, null)
        .setOnDismissListener { onDismissed() }
        .show()
}

/** Offers to try again ([onRefresh]) or to open the device's network settings. */
fun showRefreshOrSettingsDialog(onRefresh: () -> Unit, context: Context) {
    AlertDialog.Builder(context)
        .setTitle(R.string.no_internet_title)
        .setMessage(R.string.no_internet_message)
        .setPositiveButton("Refresh") { _, _ -> onRefresh() }
        .setNegativeButton(R.string.no_internet_action) { _, _ -> context.startActivity(Intent(Settings.ACTION_WIRELESS_SETTINGS)) }
        .setCancelable(false)
        .show()
}

@Suppress("DEPRECATION")
fun vibrate(context: Context, milliseconds: Long) {
    val vibrator = context.getSystemService(Context.VIBRATOR_SERVICE) as Vibrator
    if (Build.VERSION.SDK_INT >= 26) vibrator.vibrate(VibrationEffect.createOneShot(milliseconds, VibrationEffect.DEFAULT_AMPLITUDE))
    else vibrator.vibrate(milliseconds)
}
