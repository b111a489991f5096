/*
 * A blocking overlay shown only while the key selector is in combine mode. It follows CombineState
 * events on the shared bus between attach and detach. Its empty click handler makes it clickable,
 * so it absorbs taps and views beneath it get none.
 */
package com.netease.android.cloudgame.pc.view.menu;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;

import app.event.EventBus2;
import app.event.EventBusHolder;
import app.event.Subscribe;

/**
 * 按键组合，在弹出组合按键选择UI的时候，屏蔽其他布局事件
 *
 */

public final class KeySelectorCombineDisableView extends View {

	@Subscribe("watch Key selector combine status change")
	public void on(final KeySelectorButton.CombineState state) {
		// GONE rather than INVISIBLE, so the overlay takes no space and receives no touches when
		// not combining.
		this.setVisibility(state.combined ? View.VISIBLE : View.GONE);
	}

	@Override
	public void onAttachedToWindow() {
		super.onAttachedToWindow();
		((EventBus2) EventBusHolder.bus).register(this);
		// 消费点击事件，不向下层传递
		this.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(final View v) {
			}
		});
	}

	@Override
	public void onDetachedFromWindow() {
		((EventBus2) EventBusHolder.bus).unregister(this);
		super.onDetachedFromWindow();
	}

	public KeySelectorCombineDisableView(final Context context, @Nullable final AttributeSet attrs) {
		super(context, attrs);
	}
}
