/*
 * Shares a saved card with other apps, and builds file names from the current time plus a random
 * number.
 */
package com.torbebex.zi.pian.util

import android.content.Context
import android.content.Intent
import androidx.core.content.FileProvider
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlin.random.Random

object FileUtils {

    /** Offers the file to other apps through the app's FileProvider. */
    fun shareFile(context: Context, path: String) {
        // getUriForFile needs a FileProvider with this authority whose configured paths cover the
        // file; otherwise it throws IllegalArgumentException.
        val uri = FileProvider.getUriForFile(context, context.packageName + ".fileprovider", File(path))
        val intent = Intent(Intent.ACTION_SEND)
            .setType("image/png")
            .putExtra(Intent.EXTRA_STREAM, uri)
            .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        context.startActivity(Intent.createChooser(intent, "分享名片"))
    }

    /**
     * Yields 18 digits: 14 for the time down to the second, then 4 random ones from 1000 to 9999.
     */
    fun getRandomFileName(): String =
        SimpleDateFormat("yyyyMMddHHmmss", Locale.US).format(Date()) + Random.nextInt(1000, 10000)
}
