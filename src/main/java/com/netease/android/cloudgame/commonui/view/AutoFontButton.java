/*
 * A button that keeps its label on one line and lets the platform shrink the text size uniformly
 * until the label fits inside the button.
 */
package com.netease.android.cloudgame.commonui.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatButton;
import androidx.core.widget.TextViewCompat;

/**
 * A button whose text shrinks to fit its width.
 */
public class AutoFontButton extends AppCompatButton {
    public AutoFontButton(Context context) {
        this(context, null);
    }

    public AutoFontButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setMaxLines(1);
        TextViewCompat.setAutoSizeTextTypeWithDefaults(this, TextViewCompat.AUTO_SIZE_TEXT_TYPE_UNIFORM);
    }
}
