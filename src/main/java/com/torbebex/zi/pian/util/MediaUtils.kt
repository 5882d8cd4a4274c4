/*
 * Lists the device's pictures, audios or videos from the media store, and tells the store about
 * changed files. Each public loader calls load with its content URI and a flag, 0, 1 or 2, that
 * becomes MediaModel's flag. load queries on a new thread and hands the finished list to the
 * callback on the main thread. Callers may touch views in the callback, but the result never
 * arrives synchronously.
 */
package com.torbebex.zi.pian.util

import android.content.Context
import android.media.MediaScannerConnection
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.provider.MediaStore
import com.torbebex.zi.pian.entity.MediaModel
import java.util.Locale

object MediaUtils {

    interface LoadMediaCallback {
        fun callback(datas: ArrayList<MediaModel>)
    }

    fun loadPictures(context: Context, callback: LoadMediaCallback) =
        load(context, MediaStore.Images.Media.EXTERNAL_CONTENT_URI, 0, callback)

    fun loadAudios(context: Context, callback: LoadMediaCallback) =
        load(context, MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, 1, callback)

    fun loadVideos(context: Context, callback: LoadMediaCallback) =
        load(context, MediaStore.Video.Media.EXTERNAL_CONTENT_URI, 2, callback)

    /** Reads the media store off the main thread, newest first, and calls back on the main thread. */
    @Suppress("DEPRECATION")
    private fun load(context: Context, uri: Uri, flag: Int, callback: LoadMediaCallback) {
        // Only audio and video ask for the duration column, so it sits at index 2 for them alone.
        val projection = if (flag == 0) {
            arrayOf(MediaStore.MediaColumns.DATA, MediaStore.MediaColumns.DISPLAY_NAME)
        } else {
            arrayOf(MediaStore.MediaColumns.DATA, MediaStore.MediaColumns.DISPLAY_NAME, MediaStore.MediaColumns.DURATION)
        }
        Thread {
            val list = ArrayList<MediaModel>()
            context.contentResolver.query(uri, projection, null, null, MediaStore.MediaColumns.DATE_ADDED + " DESC")?.use {
                while (it.moveToNext()) {
                    // The duration column holds milliseconds. For example, 125000 ms gives 125 s,
                    // shown as 02:05.
                    val seconds = if (flag == 0) 0 else it.getLong(2) / 1000
                    val duration = if (flag == 0) "" else String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60)
                    list.add(MediaModel(it.getString(0), it.getString(1), flag, duration))
                }
            }
            // An empty list is still delivered when the query finds no rows or returns null.
            Handler(Looper.getMainLooper()).post { callback.callback(list) }
        }.start()
    }

    /** Tells the media store about a new or deleted file. */
    fun refreshSystemMedia(context: Context, path: String) {
        MediaScannerConnection.scanFile(context, arrayOf(path), null, null)
    }
}
