/*
 * A labelled seek bar whose behaviour is chosen in XML. The constructor reads a seek type and hint
 * text from its attributes, inflates a layout with a text view and a seek bar, and attaches a seek
 * listener picked by the type.
 */
package com.netease.android.cloudgame.pc.view.menu;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.netease.android.cloudgame.gaming.R;

import gaming.menu.MouseSensitivitySeekListener;
import gaming.menu.TransparencySeekListener;

/**
 * 标准菜单UI
 * 滚动条控件
 *
 */

public final class MenuSeekBarView extends LinearLayout {

	public SeekBar seekBar = null;
	public TextView hintText = null;
	public int seekType = 1; // 1、2分别对应不同的滚动条监听器

	public MenuSeekBarView(final Context context, @Nullable final AttributeSet attrs) {
		super(context, attrs, 0);
		this.setOrientation(LinearLayout.VERTICAL);

		String hint = "";
		if (attrs != null) {
			final TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.MenuSeekBarView);
			if (typedArray != null) {
				// Falls back to 1 when the attribute is missing, so a view without it gets the
				// transparency listener.
				this.seekType = typedArray.getInt(R.styleable.MenuSeekBarView_seekType, this.seekType);
				final String temp = typedArray.getString(R.styleable.MenuSeekBarView_seekHint);
				// When the hint attribute is absent, the hint keeps its initial value.
				if (temp != null) {
					hint = temp;
				}
				typedArray.recycle();
			}
		}
		// Attributes are read before inflating, so the type and hint are ready when the child
		// views are looked up.
		LayoutInflater.from(context).inflate(R.layout.gaming_menu_seekbar, this);
		this.hintText = this.findViewById(R.id.gaming_view_menu_seek_bar_text);
		this.hintText.setText(hint);

		this.seekBar = this.findViewById(R.id.gaming_view_menu_seek_bar_seek);
		SeekBar.OnSeekBarChangeListener listener = null;
		// Any type other than 1 or 2 leaves the seek bar with no listener, so moving it triggers
		// nothing from this view.
		switch (this.seekType) {
		case 1:
			listener = new TransparencySeekListener(this);
			break;
		case 2:
			listener = new MouseSensitivitySeekListener(this);
			break;
		default:
			break;
		}
		if (listener != null) {
			this.seekBar.setOnSeekBarChangeListener(listener);
		}
	}

}
