// Stand-in for Anko's startActivity (org.jetbrains.anko; not served by any reachable registry).
package org.jetbrains.anko

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Parcelable
import java.io.Serializable

inline fun <reified T : Activity> Context.startActivity(vararg params: Pair<String, Any?>) {
    val i = Intent(this, T::class.java)
    for ((k, v) in params) {
        when (v) {
            null -> i.putExtra(k, null as Serializable?)
            is Int -> i.putExtra(k, v)
            is Long -> i.putExtra(k, v)
            is String -> i.putExtra(k, v)
            is Boolean -> i.putExtra(k, v)
            is Parcelable -> i.putExtra(k, v)
            is Serializable -> i.putExtra(k, v)
            else -> throw IllegalArgumentException("Extra $k: unsupported type")
        }
    }
    // Anko adds no flag here; this stub adds NEW_TASK whenever the receiver is not an Activity.
    if (this !is Activity) i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
    startActivity(i)
}
