package com.netease.android.cloudgame.widget

import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.drawable.Drawable
import android.text.style.ImageSpan

/**
 * Image span with space before and after the image; offsetY moves the image down (negative: up)
 * from the baseline-aligned position.
 */
class MarginImageSpan(
    drawable: Drawable,
    private val marginLeft: Int,
    private val marginRight: Int,
    private val offsetY: Int
) : ImageSpan(drawable, ALIGN_BASELINE) {

    override fun getSize(paint: Paint, text: CharSequence?, start: Int, end: Int, fm: Paint.FontMetricsInt?): Int {
        return marginLeft + super.getSize(paint, text, start, end, fm) + marginRight
    }

    override fun draw(canvas: Canvas, text: CharSequence?, start: Int, end: Int, x: Float, top: Int, y: Int, bottom: Int, paint: Paint) {
        super.draw(canvas, text, start, end, x + marginLeft, top + offsetY, y + offsetY, bottom + offsetY, paint)
    }
}
