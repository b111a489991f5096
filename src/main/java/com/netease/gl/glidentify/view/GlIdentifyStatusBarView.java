/*
 * A spacer as tall as the status bar, whose background is the tint colour.
 */
package com.netease.gl.glidentify.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * A view as tall as the status bar that tints the area behind it.
 */
public class GlIdentifyStatusBarView extends View {

    public GlIdentifyStatusBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setStatusBarColor(int color) {
        setBackgroundColor(color);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Height comes from the system's status_bar_height dimension and ignores the height spec,
        // so layout heights have no effect. When the resource is missing the view measures 0 tall,
        // while its width takes the spec's size.
        int id = getResources().getIdentifier("status_bar_height", "dimen", "android");
        int height = id > 0 ? getResources().getDimensionPixelSize(id) : 0;
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), height);
    }
}
