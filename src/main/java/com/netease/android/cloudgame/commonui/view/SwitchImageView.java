package com.netease.android.cloudgame.commonui.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * An image toggle: each tap flips it between on and off, shown as the selected state.
 */
public class SwitchImageView extends AppCompatImageView {
    public interface OnSwitchChangeListener {
        void onSwitchChanged(SwitchImageView view, boolean fromClick, boolean isOn);
    }

    private boolean isOn;
    private OnSwitchChangeListener listener;

    public SwitchImageView(Context context) {
        this(context, null);
    }

    public SwitchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnClickListener(v -> {
            if (isEnabled()) {
                setOn(!isOn, true);
            }
        });
    }

    public boolean isOn() {
        return isOn;
    }

    /**
     * Sets the state without it counting as a click; the listener still hears the change.
     */
    public void setIsOn(boolean on) {
        setOn(on, false);
    }

    public void setOnSwitchChangeListener(OnSwitchChangeListener listener) {
        this.listener = listener;
    }

    private void setOn(boolean on, boolean fromClick) {
        if (isOn == on) {
            return;
        }
        isOn = on;
        setSelected(on);
        if (listener != null) {
            listener.onSwitchChanged(this, fromClick, on);
        }
    }
}
