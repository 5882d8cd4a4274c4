/*
 * Keeps a drawable inside a movable rectangle. StickerView sets and offsets bounds, then calls
 * draw.
 */
package com.torbebex.zi.pian.view.sticker

import android.graphics.Canvas
import android.graphics.RectF
import android.graphics.drawable.Drawable

/** A picture on a StickerView, drawn into its bounds. */
class DrawableSticker(private val drawable: Drawable) {
    val bounds = RectF()
    /**
     * coerceAtLeast(1) turns an intrinsic size of -1 or 0 into 1, so the scale divisions in
     * StickerView stay finite.
     */
    val width: Int get() = drawable.intrinsicWidth.coerceAtLeast(1)
    val height: Int get() = drawable.intrinsicHeight.coerceAtLeast(1)

    fun draw(canvas: Canvas) {
        drawable.setBounds(bounds.left.toInt(), bounds.top.toInt(), bounds.right.toInt(), bounds.bottom.toInt())
        drawable.draw(canvas)
    }
}
