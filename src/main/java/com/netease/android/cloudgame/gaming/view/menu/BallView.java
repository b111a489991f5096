package com.netease.android.cloudgame.gaming.view.menu;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.Nullable;

import app.event.EventBus2;
import app.event.EventBusHolder;

/**
 * The floating ball over the game. Dragging moves it; a tap posts a TapEvent asking for the menu.
 * A small red dot in its corner marks news.
 */
public class BallView extends View {
    /**
     * Posted on "on_ball_tap"; show is true when the menu should open.
     */
    public static final class TapEvent {
        public final boolean show;
        /** True for the user's own tap on the ball, which is reported as a click. */
        public final boolean reportClick;

        public TapEvent(boolean show) {
            this(show, false);
        }

        public TapEvent(boolean show, boolean reportClick) {
            this.show = show;
            this.reportClick = reportClick;
        }
    }

    /**
     * Asks the ball to hide (true) or show again (false).
     */
    public static final class HideBallEvent {
        public final boolean hide;

        public HideBallEvent(boolean hide) {
            this.hide = hide;
        }
    }

    /**
     * Adds the ball to a container, removes it again and forwards red dot and animation requests.
     */
    public static final class FloatingHandler {
        @Nullable
        public ViewGroup container;
        @Nullable
        public BallView ballView;
        private boolean redDot;

        public void show(ViewGroup container) {
            if (ballView != null && ballView.getParent() == container) {
                ballView.setVisibility(View.VISIBLE);
                return;
            }
            hide();
            this.container = container;
            ballView = new BallView(container.getContext());
            ballView.showRedDot = redDot;
            int size = (int) (48 * container.getResources().getDisplayMetrics().density);
            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(size, size, Gravity.START | Gravity.CENTER_VERTICAL);
            container.addView(ballView, lp);
        }

        public void hide() {
            if (ballView != null && ballView.getParent() instanceof ViewGroup) {
                ((ViewGroup) ballView.getParent()).removeView(ballView);
            }
            ballView = null;
        }

        public void setRedDot(boolean visible) {
            setRedDotVisible(visible);
        }

        public void setRedDotVisible(boolean visible) {
            redDot = visible;
            if (ballView != null) {
                ballView.showRedDot = visible;
                ballView.refreshRedDot(false);
            }
        }

        /**
         * Shakes the ball once to draw attention; a false flag does nothing.
         */
        public void playAnimation(boolean play) {
            if (play && ballView != null) {
                ObjectAnimator.ofFloat(ballView, View.ROTATION, 0f, -15f, 15f, -10f, 10f, 0f)
                    .setDuration(800L).start();
            }
        }
    }

    public boolean showRedDot;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float downX;
    private float downY;
    private boolean dragging;

    public BallView(Context context) {
        super(context);
    }

    /**
     * Redraws the dot from showRedDot; force also redraws when nothing changed.
     */
    public void refreshRedDot(boolean force) {
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float r = Math.min(getWidth(), getHeight()) / 2f;
        paint.setColor(Color.parseColor("#CC333333"));
        canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, r, paint);
        paint.setColor(Color.WHITE);
        canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, r / 3f, paint);
        if (showRedDot) {
            paint.setColor(Color.RED);
            canvas.drawCircle(getWidth() - r / 4f, r / 4f, r / 4f, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getRawX();
                downY = event.getRawY();
                dragging = false;
                return true;
            case MotionEvent.ACTION_MOVE:
                float dx = event.getRawX() - downX;
                float dy = event.getRawY() - downY;
                if (dragging || Math.abs(dx) > 10 || Math.abs(dy) > 10) {
                    dragging = true;
                    setTranslationX(getTranslationX() + dx);
                    setTranslationY(getTranslationY() + dy);
                    downX = event.getRawX();
                    downY = event.getRawY();
                }
                return true;
            case MotionEvent.ACTION_UP:
                if (!dragging) {
                    performClick();
                    ((EventBus2) EventBusHolder.bus).post(new TapEvent(true, true));
                }
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }
}
