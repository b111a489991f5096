/*
 * Hides the soft keyboard when a touch begins outside the EditText that has focus. On each
 * ACTION_DOWN it finds the hosting activity through GamingUtil and builds the focused EditText's
 * box from its window location, width and height. If the touch point falls outside that box, it
 * asks InputMethodManager to hide input for that view's window.
 */
package com.netease.android.cloudgame.gaming.view

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import androidx.constraintlayout.widget.ConstraintLayout
import gaming.util.GamingUtil

class HideKeyBoardConstraintLayout(
    val ctx: Context,
    val attrs: AttributeSet?,
) : ConstraintLayout(ctx, attrs, -1, -1) {
    val defStyleAttr: Int = -1
    val defStyleRes: Int = -1

    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        val activity = GamingUtil.getActivity(ctx)
        if (activity != null) {
            if (ev.action == MotionEvent.ACTION_DOWN) {
                val view = activity.currentFocus
                val isTouchOutOfView: Boolean = if (view != null && view is EditText) {
                    val location = intArrayOf(0, 0)
                    view.getLocationInWindow(location)
                    val left = location[0]
                    val top = location[1]
                    val bottom = top + view.height
                    val right = left + view.width
                    // The test is strict, so an edge counts as outside: with left 100 and width
                    // 200, an x of 100 or 300 hides the keyboard, while 150 keeps it.
                    !(ev.x > left && ev.x < right && ev.y > top && ev.y < bottom)
                } else {
                    // With no focus, or focus on something other than an EditText, the keyboard is
                    // left alone.
                    false
                }
                if (isTouchOutOfView) {
                    val token = view?.windowToken
                    if (token != null) {
                        val inputMethodManager =
                            activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                        inputMethodManager.hideSoftInputFromWindow(
                            token,
                            InputMethodManager.HIDE_NOT_ALWAYS
                        )
                    }
                }
            }
            // The event is passed on every time, so children still receive the touch that closed
            // the keyboard.
            return super.dispatchTouchEvent(ev)
        }
        return super.dispatchTouchEvent(ev)
    }
}
