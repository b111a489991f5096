/*
 * Measures and places children in rows that wrap at the available width. onMeasure walks the
 * visible children to find the widest row and the summed row heights, and onLayout repeats the
 * same walk with the measured sizes to place them; GONE children are skipped in both passes.
 */
package app.ui.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;

/**
 * Lays its children out left to right, wrapping to a new row when a child no longer fits.
 * childSpacing is the gap between children in a row and between rows.
 */
public class FlowLayout extends ViewGroup {
    private int childSpacing;

    public FlowLayout(Context context) {
        this(context, null);
    }

    public FlowLayout(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public void setChildSpacing(int spacing) {
        childSpacing = spacing;
        requestLayout();
    }

    public int getChildSpacing() {
        return childSpacing;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int maxWidth = MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();
        // With an UNSPECIFIED width there is no limit, so measuring keeps every child on one row.
        boolean bounded = MeasureSpec.getMode(widthMeasureSpec) != MeasureSpec.UNSPECIFIED;
        int x = 0;
        int rowHeight = 0;
        int height = 0;
        int widest = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            measureChild(child, widthMeasureSpec, heightMeasureSpec);
            int w = child.getMeasuredWidth();
            int h = child.getMeasuredHeight();
            // x > 0 keeps a child wider than the row from leaving an empty row before it; it gets
            // a row of its own. Example: maxWidth 100, spacing 10, widths 40, 40, 40: the second
            // ends at 90, the third would end at 140, so it wraps.
            if (bounded && x > 0 && x + w > maxWidth) {
                height += rowHeight + childSpacing;
                x = 0;
                rowHeight = 0;
            }
            x += w + childSpacing;
            // Subtracting childSpacing drops the trailing gap the previous line just added.
            widest = Math.max(widest, x - childSpacing);
            rowHeight = Math.max(rowHeight, h);
        }
        height += rowHeight;
        setMeasuredDimension(
            resolveSize(widest + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
            resolveSize(height + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int maxRight = r - l - getPaddingRight();
        int x = getPaddingLeft();
        int y = getPaddingTop();
        int rowHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            int w = child.getMeasuredWidth();
            int h = child.getMeasuredHeight();
            // Wraps against the real right edge taken from the laid-out bounds, by the same rule
            // as onMeasure.
            if (x > getPaddingLeft() && x + w > maxRight) {
                x = getPaddingLeft();
                y += rowHeight + childSpacing;
                rowHeight = 0;
            }
            child.layout(x, y, x + w, y + h);
            x += w + childSpacing;
            rowHeight = Math.max(rowHeight, h);
        }
    }
}
