/*
 * Builds a centred column of a spinner over a white text line on a semi-transparent black cover;
 * callers change only the text, through setLoadingText.
 */
package com.netease.android.cloudgame.view.loading

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.Gravity
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView

/**
 * Full-screen loading cover: a spinner and a line of text on a dimmed background.
 */
class LoadingView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs) {
    private val textView = TextView(context)

    init {
        // The colour is ARGB: alpha 0x99 of 0xFF over black, so the screen below stays faintly
        // visible.
        setBackgroundColor(0x99000000.toInt())
        val box = LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            gravity = Gravity.CENTER_HORIZONTAL
            addView(ProgressBar(context), LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT)
            // The text colour is set before the view joins the column, so it applies from the
            // first layout.
            textView.setTextColor(Color.WHITE)
            addView(textView, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT)
        }
        // Only the column is centred; the cover itself sizes to whatever layout params its parent
        // gives.
        addView(box, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER))
    }

    fun setLoadingText(text: CharSequence?) {
        // A null text leaves the line empty under the spinner.
        textView.text = text
    }
}
