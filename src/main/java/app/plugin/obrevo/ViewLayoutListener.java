/*
 * Shared listener that copies a view's latest bounds into static DimensionUtils fields, turning
 * right and bottom into width and height. For example, left 10 and right 730 give a width of 720.
 */
package app.plugin.obrevo;

import android.view.View;

import gaming.mobile.util.DimensionUtils;

public final class ViewLayoutListener implements View.OnLayoutChangeListener {
    public static final ViewLayoutListener instance = new ViewLayoutListener();

    @Override
    public final void onLayoutChange(View view, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        DimensionUtils.left = left;
        DimensionUtils.top = top;
        DimensionUtils.width = right - left;
        DimensionUtils.height = bottom - top;
    }
}
