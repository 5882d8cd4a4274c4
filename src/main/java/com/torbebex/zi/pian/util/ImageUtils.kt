package com.torbebex.zi.pian.util

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import com.torbebex.zi.pian.App
import java.io.File
import java.io.FileOutputStream

object ImageUtils {

    fun deletePicture(context: Context, path: String) {
        File(path).delete()
        MediaUtils.refreshSystemMedia(context, path)
    }

    /** Draws the view as it is laid out. */
    fun getViewBitmap(view: View): Bitmap {
        val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        return bitmap
    }

    /** Saves the bitmap as a PNG in the app's picture folder and returns its path. */
    fun saveBitmapPNG(context: Context, bitmap: Bitmap): String {
        val file = File(App.getContext().imgPath, "card_" + FileUtils.getRandomFileName() + ".png")
        FileOutputStream(file).use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        MediaUtils.refreshSystemMedia(context, file.path)
        return file.path
    }
}
