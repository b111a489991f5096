/*
 * Turns touches on one on-screen key view into press, release and relative-move input for the item
 * in keyMappingItem, sending each through DimensionUtils.dispatcher together with the runtime
 * context found from the label. setMappingItem picks one of three modes from that item. In toggle
 * (lock) mode each down flips pressed, and updateState presses or releases to match. In mouse-move
 * mode drags become deltas, and in plain mode the key is held while the finger is down. In toggle
 * mode scheduleLockRepeat presses again every 500 ms while pressed stays true and the label is
 * attached.
 */
package com.netease.android.cloudgame.pc.virtualview;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.annotation.UiThread;
import androidx.core.view.ViewCompat;

import com.netease.android.cloudgame.gaming.net.KeyMappingItem;

import app.gaming.netstats.GamingContext;
import gaming.mobile.util.DimensionUtils;

import gaming.util.GamingUtil;

public final class LockMoveNormalTouchTool {
    public final View touchView;
    public final TextView label;
    public final TextView subLabel;
    /**
     * In mouse-move mode these hold the previous touch position; each move sends the difference
     * and then overwrites them.
     */
    public float lastX = 0;
    public float lastY = 0;
    /**
     * The toggled state in lock mode: handleTouch flips it under synchronized, and the repeat
     * runnable reads it later on the label's UI thread.
     */
    public volatile boolean pressed = false;
    /**
     * Set only by setMappingItem together with mouseMoveEnabled; handleTouch checks lockEnabled
     * first, so it wins if both are true.
     */
    public boolean lockEnabled = false;
    public boolean mouseMoveEnabled = false;
    public final @Nullable
    GamingContext controller;

    public LockMoveNormalTouchTool(View view, TextView textView, TextView textView1) {
        Status status = Status.UNKNOWN;
        this.touchView = view;
        this.label = textView;
        this.subLabel = textView1;
        Context context = label.getContext();
        // With no context the controller stays null; dispatcher calls then receive null, and the
        // mouse-move path skips setInputConnected.
        controller = (context == null ? null : GamingUtil.getRuntime(context));
    }

    /**
     * Created once on the first scheduleLockRepeat and then reused, so removeCallbacks can find
     * and cancel a pending repeat.
     */
    @Nullable
    public Runnable lockRunnable;

    /**
     * Callers change pressed first; this copies it onto the view, label and sub-label, plays the
     * press effect, then presses (true) or releases (false) the key.
     */
    public final void updateState() {
        touchView.setPressed(pressed);
        DimensionUtils.applyPressedState(label, pressed, false);
        DimensionUtils.setSubLabelState(subLabel, pressed);
        DimensionUtils.playPressEffect(touchView);
        // The first press goes through the same path as every later repeat.
        if(pressed){scheduleLockRepeat();
        }else{
            DimensionUtils.dispatcher.release(keyMappingItem, controller);
        }}

    /** Presses the mapped key and, while a lock key stays pressed, repeats every 500 ms. */
    @UiThread
    public final void scheduleLockRepeat(){
        // Each call, including each one fired by lockRunnable, sends a fresh press of the mapped
        // key.
        DimensionUtils.dispatcher.press(keyMappingItem, controller);
        if(lockRunnable==null){
            // The runnable re-checks the state when it fires because it may change during the 500
            // ms wait; a second tap at 300 ms sets pressed false, so the pending run returns
            // without pressing.
            lockRunnable=()->{
                if(!pressed){
                    return;
                }
                if(keyMappingItem==null || controller==null){
                    return;
                }
                scheduleLockRepeat();
            };
        }
        // No repeat is posted for a detached label, so the loop stops once the view leaves the
        // window.
        if (!ViewCompat.isAttachedToWindow(label)) {
            return;
        }
        if (lockRunnable == null) {
            return;
        }
        if (!pressed) {
            return;
        }
        if(keyMappingItem!=null && keyMappingItem.isLock()) {
            // Removing before posting leaves at most one pending repeat, even if this runs twice
            // in a row.
            label.removeCallbacks(lockRunnable);
            label.postDelayed(lockRunnable, 500);
        }
    }
    public final boolean handleTouch(View v, MotionEvent event) {
        // getAction is not masked, so actions carrying a pointer index match no case here and fall
        // through to return false.
        if(lockEnabled){
            int action = event.getAction();
            switch (action) {
                case MotionEvent.ACTION_DOWN: {
                    synchronized (this){
                        pressed = !pressed;
                    }
                    updateState();
                }
                // falls through: every handled action is consumed
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_MOVE:
                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_OUTSIDE:
                    return true;
            }
        }else if(mouseMoveEnabled){
            // Mouse-move mode: down presses the key and stores the start point, each move sends
            // the change since the last event, and up, cancel or outside releases.
            float x = event.getX();
            float y = event.getY();
            int action = event.getAction();
            switch (action) {
                case MotionEvent.ACTION_DOWN:
                    lastX = x;
                    lastY = y;
                    v.setPressed(true);
                    DimensionUtils.applyPressedState(label, true, false);
                    DimensionUtils.setSubLabelState(subLabel, true);
                    DimensionUtils.playPressEffect(v);
                    DimensionUtils.dispatcher.press(keyMappingItem, controller);
                    if (controller != null) {
                        controller.setInputConnected(true);
                    }
                    return true;
                case MotionEvent.ACTION_MOVE: {
                    // Example: x going from 100 to 112 gives diffX 12 before pixel conversion, and
                    // lastX becomes 112, so the next move is measured from there.
                    double diffX = x - lastX;
                    double diffY = y - lastY;
                    lastX = x;
                    lastY = y;
                    DimensionUtils.dispatcher.sendMove(controller, 102, 0, DimensionUtils.toPixelX(diffX), DimensionUtils.toPixelY(diffY));
                    return true;
                }
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_OUTSIDE:
                    v.setPressed(false);
                    DimensionUtils.applyPressedState(label, false, false);
                    DimensionUtils.setSubLabelState(subLabel, false);
                    DimensionUtils.dispatcher.release(keyMappingItem, controller);
                    return true;
            }
        }else{
            // Plain mode: the key is held from down until up, cancel or outside, and moves are
            // consumed without effect.
            int action = event.getAction();
            switch (action) {
                case MotionEvent.ACTION_DOWN:
                    v.setPressed(true);
                    DimensionUtils.applyPressedState(label, true, false);
                    DimensionUtils.setSubLabelState(subLabel, true);
                    DimensionUtils.playPressEffect(v);
                    DimensionUtils.dispatcher.press(keyMappingItem, controller);
                    return true;
                case MotionEvent.ACTION_MOVE:
                    return true;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_OUTSIDE:
                    v.setPressed(false);
                    DimensionUtils.applyPressedState(label, false, false);
                    DimensionUtils.setSubLabelState(subLabel, false);
                    DimensionUtils.dispatcher.release(keyMappingItem, controller);
                    return true;
            }}
        // Reached when the action matches no case of the active mode, which leaves the event
        // unconsumed.
        return false;
    }

    public enum Status {
        UNKNOWN,
        INTERCEPT,
        NOT_INTERCEPT,
    }

    public @Nullable
    KeyMappingItem keyMappingItem;

    /**
     * Acts only on a lock-type item that is toggled on, turning it off through updateState so a
     * release is sent; the other modes are left alone.
     */
    public void release() {
        if (keyMappingItem != null && keyMappingItem.isLock()) {
            // 处理锁定释放
            if (pressed) {
                pressed = false;
                updateState();
            }
        }
    }

    /**
     * A pressed key is released through updateState while the old item is still set, so the
     * release goes to the key that was pressed.
     */
    public void setMappingItem(KeyMappingItem mappingItem) {
        if (pressed) {
            pressed = false;
            updateState();
        }
        // Once the new item is stored, both flags are recomputed from it; a null item turns both
        // off and leaves plain mode.
        keyMappingItem = mappingItem;
        pressed = false;
        lockEnabled = (keyMappingItem != null && keyMappingItem.isLock());
        mouseMoveEnabled = (keyMappingItem != null && keyMappingItem.isMouseMove());
    }
}
