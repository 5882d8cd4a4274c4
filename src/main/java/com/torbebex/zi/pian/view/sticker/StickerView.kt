package com.torbebex.zi.pian.view.sticker

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View

/**
 * Draws its stickers over what lies beneath. Unlocked, the touched sticker is framed and follows
 * the finger; locked, nothing moves and no frame is drawn.
 */
class StickerView(context: Context, attrs: AttributeSet?) : View(context, attrs) {
    private val stickers = ArrayList<DrawableSticker>()
    private var current: DrawableSticker? = null
    private var locked = false
    private var lastX = 0f
    private var lastY = 0f
    private val framePaint = Paint().apply {
        style = Paint.Style.STROKE
        color = Color.WHITE
        strokeWidth = 2 * resources.displayMetrics.density
    }

    /** Adds the sticker in the middle, scaled to half the view's height at most. */
    fun addSticker(sticker: DrawableSticker) {
        val scale = minOf(1f, height / 2f / sticker.height, width / 2f / sticker.width)
        val w = sticker.width * scale
        val h = sticker.height * scale
        sticker.bounds.set((width - w) / 2, (height - h) / 2, (width + w) / 2, (height + h) / 2)
        stickers.add(sticker)
        current = sticker
        invalidate()
    }

    fun setLocked(locked: Boolean) {
        this.locked = locked
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        stickers.forEach { it.draw(canvas) }
        if (!locked) {
            current?.let { canvas.drawRect(it.bounds, framePaint) }
        }
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        if (locked) {
            return false
        }
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                current = stickers.lastOrNull { it.bounds.contains(event.x, event.y) } ?: return false
            }
            MotionEvent.ACTION_MOVE -> current?.bounds?.offset(event.x - lastX, event.y - lastY)
        }
        lastX = event.x
        lastY = event.y
        invalidate()
        return true
    }
}
