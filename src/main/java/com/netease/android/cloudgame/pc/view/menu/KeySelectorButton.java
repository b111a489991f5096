/*
 * Reads an alias from its XML attributes, shows it as the button text when no text is set, and
 * posts a KeyMappingItem carrying that alias on each click. Buttons whose alias is a gamepad key
 * also listen on the shared event bus for CombineState and turn themselves off while combining is
 * active.
 */
package com.netease.android.cloudgame.pc.view.menu;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import androidx.appcompat.widget.AppCompatButton;

import com.netease.android.cloudgame.gaming.R;
import com.netease.android.cloudgame.gaming.net.KeyMappingItem;

import app.event.EventBus2;
import app.event.EventBusHolder;
import app.event.Subscribe;

import gaming.util.GamingUtil;

/**
 * Key selector button，UI层面逻辑处理
 *
 */
public final class KeySelectorButton extends AppCompatButton implements View.OnClickListener {

	public final String alias; // 按键别名

	/**
	 * Only reaches gamepad-key buttons, since only they register. While combined, the button is
	 * disabled and its text takes the first of two fixed colours; otherwise it is enabled with the
	 * second.
	 */
	@Subscribe("watch Key selector combine status change")
	public void on(final CombineState state) {
		this.setEnabled(!state.combined);
		this.setTextColor(state.combined ? 0xFF47494B : 0xFFB4C0C9);
	}

	@Override
	public void onAttachedToWindow() {
		super.onAttachedToWindow();

	}

	@Override
	public final void onClick(final View v) {
		((EventBus2) EventBusHolder.bus).post(new KeyMappingItem(this.alias));
	}

	@Override
	public void onDetachedFromWindow() {
		// Uses the same condition as the registration in the constructor, so only buttons that
		// registered are unregistered.
		if (!TextUtils.isEmpty(this.alias) && GamingUtil.isGamepadKey(this.alias)) {
			((EventBus2) EventBusHolder.bus).unregister(this);
		}
		super.onDetachedFromWindow();
	}

	public KeySelectorButton(final Context context, final AttributeSet attrs) {
		super(context, attrs, 0);

		final TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.KeySelectorButton);
		this.alias = ta.getString(R.styleable.KeySelectorButton_alias);
		ta.recycle();

		this.setOnClickListener(this);

		// Text set in XML wins, and the alias is used only as a fallback label.
		if (TextUtils.isEmpty(this.getText())) {
			this.setText(this.alias);
		}

		if (!TextUtils.isEmpty(this.alias) && GamingUtil.isGamepadKey(this.alias)) {
			((EventBus2) EventBusHolder.bus).register(this);
		}


	}

	public static final class CombineState {
		public final boolean combined;

		public CombineState(final boolean combined) {
			this.combined = combined;
		}
	}
}
