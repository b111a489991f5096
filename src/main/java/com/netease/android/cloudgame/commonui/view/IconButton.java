/*
 * A button that can show one icon on the start side of its text, set either from a drawable or
 * from a drawable resource.
 */
package com.netease.android.cloudgame.commonui.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import androidx.annotation.DrawableRes;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.core.content.ContextCompat;

/**
 * A button with an optional icon drawn before its text.
 */
public class IconButton extends AppCompatButton {
    public IconButton(Context context) {
        super(context);
    }

    public IconButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public IconButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Sets the start icon; null removes it.
     */
    public void setIcon(@Nullable Drawable icon) {
        if (icon != null) {
            // The bounds are set here because the relative compound-drawable setter draws each
            // drawable with its current bounds, and a drawable with empty bounds draws nothing.
            icon.setBounds(0, 0, icon.getIntrinsicWidth(), icon.getIntrinsicHeight());
        }
        setCompoundDrawablesRelative(icon, null, null, null);
    }

    public void setIcon(@DrawableRes int iconRes) {
        // A resource id of 0 counts as no icon and removes the current one.
        setIcon(iconRes == 0 ? null : ContextCompat.getDrawable(getContext(), iconRes));
    }
}
