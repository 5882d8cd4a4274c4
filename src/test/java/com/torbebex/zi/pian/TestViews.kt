package com.torbebex.zi.pian

import android.app.Activity
import android.view.View
import android.widget.TextView
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper

/** Clicks the view that shows exactly [text] in the newest dialog. */
fun clickDialogText(text: String) = clickText(ShadowDialog.getLatestDialog().window!!.decorView, text)

fun clickText(root: View, text: String) {
    val found = ArrayList<View>()
    root.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT)
    found.first { (it as? TextView)?.text?.toString() == text }.performClick()
    ShadowLooper.idleMainLooper()
}

/** The class name of the activity that [activity] started last, or null. */
fun startedClass(activity: Activity): String? = shadowOf(activity).nextStartedActivity?.component?.className
