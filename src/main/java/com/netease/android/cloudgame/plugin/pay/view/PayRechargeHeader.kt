/*
 * A flow layout: children run left to right and a new row starts when the next child would pass
 * the content width. Margins count toward each child's size, which is why only MarginLayoutParams
 * are accepted. onMeasure sizes the rows and records their count for getRowsCount. onLayout places
 * children by the same rule against the final width.
 */
package com.netease.android.cloudgame.plugin.pay.view

import android.content.Context
import android.util.AttributeSet
import android.view.ViewGroup

/** Lays its children out left to right, wrapping to a new row when one is full. */
class PayRechargeHeader @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    ViewGroup(context, attrs) {

    /**
     * Updated on each measure pass, and 0 when every child is GONE.
     */
    private var rows = 0

    fun getRowsCount(): Int = rows

    override fun generateLayoutParams(attrs: AttributeSet?): LayoutParams = MarginLayoutParams(context, attrs)

    override fun generateDefaultLayoutParams(): LayoutParams =
        MarginLayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT)

    override fun checkLayoutParams(p: LayoutParams?): Boolean = p is MarginLayoutParams

    override fun generateLayoutParams(p: LayoutParams?): LayoutParams = MarginLayoutParams(p)

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val maxWidth = MeasureSpec.getSize(widthMeasureSpec) - paddingLeft - paddingRight
        // In UNSPECIFIED mode the width has no limit, so measuring never wraps.
        val unbounded = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED
        var lineWidth = 0
        var lineHeight = 0
        var width = 0
        var height = 0
        var rowCount = 0
        for (i in 0 until childCount) {
            val child = getChildAt(i)
            if (child.visibility == GONE) continue
            // Each child is measured against the full width spec, with no width used up.
            measureChildWithMargins(child, widthMeasureSpec, 0, heightMeasureSpec, 0)
            val lp = child.layoutParams as MarginLayoutParams
            val w = child.measuredWidth + lp.leftMargin + lp.rightMargin
            val h = child.measuredHeight + lp.topMargin + lp.bottomMargin
            // Example: with a content width of 300 and children 120 wide, the third child makes
            // 360 > 300 and starts row 2, giving rows = 2 and width = 240. The row's height is
            // added when the next row begins.
            if (rowCount == 0 || (!unbounded && lineWidth + w > maxWidth)) {
                height += lineHeight
                lineWidth = w
                lineHeight = h
                rowCount++
            } else {
                lineWidth += w
                lineHeight = maxOf(lineHeight, h)
            }
            width = maxOf(width, lineWidth)
        }
        // The last row's height is only added here, after the loop.
        height += lineHeight
        rows = rowCount
        setMeasuredDimension(
            resolveSize(width + paddingLeft + paddingRight, widthMeasureSpec),
            resolveSize(height + paddingTop + paddingBottom, heightMeasureSpec)
        )
    }

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        // x starts at paddingLeft, so x + w > maxRight matches lineWidth + w > maxWidth in
        // onMeasure.
        val maxRight = r - l - paddingRight
        var x = paddingLeft
        var y = paddingTop
        var lineHeight = 0
        for (i in 0 until childCount) {
            val child = getChildAt(i)
            if (child.visibility == GONE) continue
            val lp = child.layoutParams as MarginLayoutParams
            val w = child.measuredWidth + lp.leftMargin + lp.rightMargin
            val h = child.measuredHeight + lp.topMargin + lp.bottomMargin
            // x > paddingLeft keeps a child wider than the row on its current empty row instead of
            // leaving an empty row above it.
            if (x > paddingLeft && x + w > maxRight) {
                x = paddingLeft
                y += lineHeight
                lineHeight = 0
            }
            // The child is placed inside its margins at its measured size.
            child.layout(x + lp.leftMargin, y + lp.topMargin,
                x + lp.leftMargin + child.measuredWidth, y + lp.topMargin + child.measuredHeight)
            x += w
            lineHeight = maxOf(lineHeight, h)
        }
    }
}
