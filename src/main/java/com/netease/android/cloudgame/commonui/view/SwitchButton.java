/*
 * A custom-drawn two-state switch. A tap flips the checked flag, which repaints the view and tells
 * an optional listener whether the change came from a tap or from code. The size of the track and
 * thumb is derived from the measured size.
 */
package com.netease.android.cloudgame.commonui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * A drawn on/off switch: a rounded track with a round thumb at the left (off) or right (on).
 */
public class SwitchButton extends View {
    public interface OnCheckedChangeListener {
        void onCheckedChanged(SwitchButton button, boolean isChecked, boolean fromUserClick);
    }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();
    private boolean checked;
    private OnCheckedChangeListener listener;

    public SwitchButton(Context context) {
        this(context, null);
    }

    public SwitchButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setClickable(true);
        // Taps pass true for fromUserClick, while the public setChecked passes false.
        setOnClickListener(v -> setChecked(!checked, true));
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        setChecked(checked, false);
    }

    public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
        this.listener = listener;
    }

    private void setChecked(boolean checked, boolean fromUserClick) {
        // Setting the same value does nothing, so the listener hears only real changes.
        if (this.checked == checked) {
            return;
        }
        this.checked = checked;
        invalidate();
        if (listener != null) {
            listener.onCheckedChanged(this, checked, fromUserClick);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float density = getResources().getDisplayMetrics().density;
        // Asks for 40 x 22 dp, and resolveSize keeps that unless the parent imposes an exact size
        // or a smaller limit. At density 3 this is 120 x 66 px, cut to 100 px wide under an
        // at-most limit of 100.
        setMeasuredDimension(resolveSize((int) (40 * density), widthMeasureSpec),
            resolveSize((int) (22 * density), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float h = getHeight();
        float w = getWidth();
        float radius = h / 2f;
        paint.setColor(checked ? Color.parseColor("#FF2AC47C") : Color.parseColor("#FF8A8A8A"));
        if (!isEnabled()) {
            // The lower alpha dims only the track, because setting the thumb colour below resets
            // the paint's alpha.
            paint.setAlpha(100);
        }
        rect.set(0, 0, w, h);
        canvas.drawRoundRect(rect, radius, radius, paint);
        paint.setColor(Color.WHITE);
        float cx = checked ? w - radius : radius;
        // The thumb sits one radius in from the left when off and from the right when on, and is
        // inset 2 dp from the track edge.
        canvas.drawCircle(cx, radius, radius - 2 * getResources().getDisplayMetrics().density, paint);
    }
}
