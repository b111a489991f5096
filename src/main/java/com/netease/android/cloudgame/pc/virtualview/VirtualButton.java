/*
 * A button that sends one fixed key, set by its VirtualKeyCode, VirtualKeyName and VirtualKeyState
 * attributes, to the runtime context. Touch down presses the key; touch up logs the release and
 * performs a click. Buttons with VirtualCapital set listen on the event bus while attached and
 * switch their text's case when a CapitalState event arrives. Setting a click listener removes the
 * touch handling and turns the view into a plain click button with the press effect.
 */
package com.netease.android.cloudgame.pc.virtualview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;

import com.netease.android.cloudgame.gaming.R;

import app.event.EventBus2;
import app.event.EventBusHolder;
import app.event.Subscribe;
import app.gaming.netstats.GamingContext;
import gaming.mobile.util.DimensionUtils;

import gaming.util.GamingUtil;

@SuppressLint("ClickableViewAccessibility")
public final class VirtualButton extends AppCompatButton implements View.OnTouchListener {

    /**
     * The event carrying the wanted letter case; equals compares only the flag, so on() can skip
     * an event that repeats the current state.
     */
    public static final class CapitalState {

        public final boolean capital;

        public CapitalState(boolean capital) {
            this.capital = capital;
        }

        @Override
        public final boolean equals(Object other) {
            if (other == null) {
                return false;
            }
            else if (other == this) {
                return true;
            }
            else if (other instanceof CapitalState && capital == ((CapitalState) other).capital) {
                return true;
            }
            else {
                return false;
            }
        }
    }

    @Nullable
    public CapitalState capitalState;

    public final int keyCode;

    public final String keyName;

    public final boolean capital;

    /**
     * Passed with every key press along with the code and name.
     */
    public int keyState;

    public final GamingContext controller;

    public VirtualButton(Context context, AttributeSet attributeSet) {
        super(context, attributeSet, 0);
        TypedArray styledAttributes = context.obtainStyledAttributes(attributeSet, R.styleable.VirtualButton);
        capital = styledAttributes.getBoolean(R.styleable.VirtualButton_VirtualCapital, false);
        keyCode = styledAttributes.getInteger(R.styleable.VirtualButton_VirtualKeyCode, 0);
        keyName = styledAttributes.getString(R.styleable.VirtualButton_VirtualKeyName);
        keyState = styledAttributes.getInteger(R.styleable.VirtualButton_VirtualKeyState, 0);
        styledAttributes.recycle();
        // onTouch checks the controller for null on every event, so a button without a runtime
        // context leaves touches to the normal button handling.
        controller = GamingUtil.getRuntime(context);
        // The touch listener is installed only when the key code is nonzero and the key name is
        // nonempty.
        if (keyCode != 0 && !TextUtils.isEmpty(keyName)) {
            super.setOnTouchListener(this);
        }
        setClickable(true);
    }

    @Subscribe("CapitalChange")
    public final void on(CapitalState state) {
        // capitalState starts null, so the first event always applies; two events with capital
        // true in a row change the text only once.
        if (capitalState == null || !capitalState.equals(state)) {
            capitalState = state;
            CharSequence elems = getText();
            if (elems != null) {
                String text = String.valueOf(elems);
                setText(state.capital ? text.toUpperCase() : text.toLowerCase());
            }
        }
    }

    @Override
    public final boolean onTouch(View touchView, MotionEvent motionEvent) {
        if (controller != null && keyCode != 0 && !TextUtils.isEmpty(keyName)) {
            // Uses the masked action, so only the listed single-pointer actions are handled.
            switch (motionEvent.getActionMasked()) {
                case MotionEvent.ACTION_DOWN: {
                    // Down presses through the dispatcher and marks the view selected for its
                    // pressed look.
                    DimensionUtils.dispatcher.pressKey(keyCode, keyName, keyState,controller);
                    touchView.setSelected(true);
                    DimensionUtils.playPressEffect(touchView);
                }
                return true;
                case MotionEvent.ACTION_MOVE:
                    return true;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_OUTSIDE: {
                    // The release path logs through the controller with the dispatcher's
                    // releaseState, clears the selection, then calls performClick so the tap is
                    // still reported as a click.
                    controller.logNow(105, keyCode, keyName, DimensionUtils.dispatcher.releaseState);
                    touchView.setSelected(false);
                    touchView.performClick();
                }
                return true;
            }
        }
        // Returning false leaves the event to the button's own handling, e.g. when there is no
        // controller or key.
        return false;
    }

    @Override
    public final void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Only capital buttons subscribe; they register on attach and unregister on detach, so the
        // bus never holds a detached view.
        if (capital) {
            ((EventBus2) EventBusHolder.instance).register(this);
        }
    }

    @Override
    public final void onDetachedFromWindow() {
        if (capital) {
            ((EventBus2) EventBusHolder.instance).unregister(this);
        }
        super.onDetachedFromWindow();
    }

    @Override
    public final void setOnClickListener(@Nullable final View.OnClickListener clickListener) {
        // Any call drops this view's touch listener, so key presses stop; a non-null listener is
        // wrapped to play the press effect first, and null clears click handling too.
        super.setOnTouchListener(null);
        super.setOnClickListener(clickListener == null ? null : (v) -> {
            DimensionUtils.playPressEffect(v);
            clickListener.onClick(v);
        });
    }
}
