/*
 * A menu panel for choosing the keyboard mode and the mouse mode of a gaming session, with two
 * help buttons that post an HtmlLoadEvent holding the string tag on the button. Each choice goes
 * through setKeyBoardType or setMouseType. These store the new type, save a numeric mode in the
 * quality monitor settings, post an InputConfig holding both current types, refresh highlights
 * through updateButtonStates and hide the menu via the optional MenuHandler. Both types live in
 * fields, so each InputConfig carries the latest keyboard type together with the latest mouse
 * type.
 */
package com.netease.android.cloudgame.pc.view.menu;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;

import com.netease.android.cloudgame.enhance.analysis.ReporterImpl;
import com.netease.android.cloudgame.gaming.Input.KeyBoardType;
import com.netease.android.cloudgame.gaming.Input.MouseType;
import com.netease.android.cloudgame.gaming.R;

import app.gaming.netstats.GamingContext;
import app.gaming.netstats.FpsSupport;
import d.a.a.a.a.streamconfig.InputConfig;
import app.context.AppContextHolder;
import app.event.EventBus2;
import app.event.EventBusHolder;

import gaming.menu.MenuHandler;
import gaming.util.GamingUtil;

/**
 * 标准菜单UI的键盘和鼠标选择UI
 * 底部的帮助按钮打开html帮助页
 *
 */
public final class MenuKeyBoardMouseMode extends LinearLayout {

	/**
	 * Set from outside through setHandle and may stay null; choices still apply then, but the menu
	 * is not hidden.
	 */
	public MenuHandler handle;

	/**
	 * Starting values used until a button is pressed; both go into every InputConfig posted.
	 */
	public KeyBoardType keyBoardType = KeyBoardType.KEY_MOUSE;
	public MouseType mouseType = MouseType.NONE;

	public GamingContext config;

	public @Nullable View keyMouseButton;
	public @Nullable View keyMouseEditButton;
	public @Nullable View gamePadButton;
	public @Nullable View gamePadEditButton;
	public @Nullable View keyNoneButton;
	public @Nullable View keyHelpButton;

	public @Nullable View mouseNoneButton;
	public @Nullable View mouseTouchButton;
	public @Nullable View mouseMoveButton;
	public @Nullable View mouseHelpButton;

	public MenuKeyBoardMouseMode(final Context context, @Nullable final AttributeSet attrs) {
		super(context, attrs, 0);

		// Session runtime state, the source of the quality monitor, the request and the
		// input-connected flag used below.
		this.config = GamingUtil.getRuntime(context);
		LayoutInflater.from(context).inflate(R.layout.gaming_menu_mouse_mode, this);
		this.keyMouseButton = this.findViewById(R.id.gaming_view_menu_key_mouse);
		this.keyMouseButton.setOnClickListener((v) -> setKeyBoardType(KeyBoardType.KEY_MOUSE, false));

		this.keyMouseEditButton = this.findViewById(R.id.gaming_view_menu_key_mouse_edit);
		// The edit variant reports a click event first, then selects keyboard-and-mouse with
		// editKey set. The menu is then closed through applyMenuVisibility, and no toast is shown.
		this.keyMouseEditButton.setOnClickListener((v) -> {
			((ReporterImpl) AppContextHolder.getReporter()).report("diykey_click", null);
			setKeyBoardType(KeyBoardType.KEY_MOUSE, true);
		});

		this.gamePadButton = this.findViewById(R.id.gaming_view_menu_key_game_pad);
		this.gamePadButton.setOnClickListener((v) -> setKeyBoardType(KeyBoardType.JOY_PAD, false));

		this.gamePadEditButton = this.findViewById(R.id.gaming_view_menu_key_game_pad_edit);
		this.gamePadEditButton.setOnClickListener((v) -> {
			((ReporterImpl) AppContextHolder.getReporter()).report("diygamepad_click", null);
			setKeyBoardType(KeyBoardType.JOY_PAD, true);
		});

		this.keyNoneButton = this.findViewById(R.id.gaming_view_menu_key_none);
		this.keyNoneButton.setOnClickListener((v) -> setKeyBoardType(KeyBoardType.ONLY_MOUSE, false));

		this.keyHelpButton = this.findViewById(R.id.gaming_view_menu_key_help);
		// A help button posts only when its tag is a String; without such a tag the click does
		// nothing.
		this.keyHelpButton.setOnClickListener((v) -> {
			final View help = (View) v;
			if (help.getTag() instanceof String) {
				((EventBus2) EventBusHolder.bus).post(new MenuHandler.HtmlLoadEvent((String)help.getTag()));
			}
		});

		this.mouseNoneButton = this.findViewById(R.id.gaming_view_menu_mouse_none);
		this.mouseNoneButton.setOnClickListener((v) -> setMouseType(MouseType.NONE));

		this.mouseTouchButton = this.findViewById(R.id.gaming_view_menu_mouse_touch);
		this.mouseTouchButton.setOnClickListener((v) -> setMouseType(MouseType.TOUCH_MOUSE));

		this.mouseMoveButton = this.findViewById(R.id.gaming_view_menu_mouse_move);
		this.mouseMoveButton.setOnClickListener((v) -> setMouseType(MouseType.MOVE_MOUSE));

		this.mouseHelpButton = this.findViewById(R.id.gaming_view_menu_mouse_help);
		this.mouseHelpButton.setOnClickListener((v) -> {
			final View help = (View)v;
			if (help.getTag() instanceof String) {
				((EventBus2) EventBusHolder.bus).post(new MenuHandler.HtmlLoadEvent((String)help.getTag()));
			}
		});

	}
	private void setMouseType(final MouseType mouseType) {

		this.mouseType = mouseType;
		// 记录本次鼠标状态
		final FpsSupport monitor = this.config.getQualityMonitor();
		// The saved mode equals the ordinal for ordinals 1 and 2 and is 0 for any other ordinal.
		// For example, ordinal 2 saves 2, and ordinal 0 saves 0.
		final int mode;
		switch (mouseType.ordinal()) {
		case 1:
			mode = 1;
			break;
		case 2:
			mode = 2;
			break;
		default:
			mode = 0;
			break;
		}
		// The mode is kept both in memory and, through saveSetting, under the key mouse_mode.
		monitor.settings.pcMouseMode = mode;
		monitor.saveSetting(this.config, "mouse_mode", mode);

		((EventBus2) EventBusHolder.bus).post(new InputConfig(this.keyBoardType, this.mouseType));

		// Recomputes the input-connected flag and the highlights from the mouseType just stored.
		this.updateButtonStates();
		if (this.handle != null) {
			this.handle.setMenuVisibility(View.GONE);
		}

		// Each check compares against a single constant, so one toast at most matches the chosen
		// type.
		if (MouseType.NONE.equals(mouseType)) {
			GamingUtil.showToastRes(R.string.gaming_menu_none_mouse);
		}
		if (MouseType.TOUCH_MOUSE.equals(mouseType)) {
			GamingUtil.showToastRes(R.string.gaming_menu_touch_mouse);
		}
		if (MouseType.MOVE_MOUSE.equals(mouseType)) {
			GamingUtil.showToastRes(R.string.gaming_menu_move_mouse);
		}
	}

	public final void setKeyBoardType(final KeyBoardType keyBoardType, final boolean editKey) {
		this.keyBoardType = keyBoardType;
		// 记录本次键盘状态
		final FpsSupport monitor = this.config.getQualityMonitor();
		final int mode;
		// Keyboard ordinals map differently from mouse ordinals: ordinal 2 saves 1, ordinal 3
		// saves 2, and every other ordinal, including 0 and 1, saves 0.
		switch (keyBoardType.ordinal()) {
		case 2:
			mode = 1;
			break;
		case 3:
			mode = 2;
			break;
		default:
			mode = 0;
			break;
		}
		monitor.settings.pcKeyMode = mode;
		// The mode is kept in memory and saved under key_mode.
		monitor.saveSetting(this.config, "key_mode", mode);

		((EventBus2) EventBusHolder.bus).post(new InputConfig(this.keyBoardType, this.mouseType, editKey));
		// Unlike setMouseType, the InputConfig posted here also carries the editKey flag.
		this.updateButtonStates();

		// Edit mode closes the menu through applyMenuVisibility and a plain choice through
		// setMenuVisibility. Both calls are skipped when no handler is set.
		if (editKey) {
			if (this.handle != null) {
				this.handle.applyMenuVisibility(View.GONE);
			}
		} else {
			if (this.handle != null) {
				this.handle.setMenuVisibility(View.GONE);
			}
		}

		// Toasts announce only plain choices; entering edit mode shows none.
		if (!editKey) {
			if (KeyBoardType.ONLY_MOUSE.equals(keyBoardType)) {
				GamingUtil.showToastRes(R.string.gaming_menu_keyboard_hide);
			}
			if (KeyBoardType.KEY_MOUSE.equals(keyBoardType)) {
				GamingUtil.showToastRes(R.string.gaming_menu_key_mouse);
			}
			if (KeyBoardType.JOY_PAD.equals(keyBoardType)) {
				GamingUtil.showToastRes(R.string.gaming_menu_joy_pad);
			}
		}
	}

	public final void updateButtonStates() {
		// Input counts as connected for every mouse type except NONE. This is written before the
		// null checks, so it applies even when buttons are missing.
		this.config.setInputConnected(!MouseType.NONE.equals(this.mouseType));

		// Mouse highlights are set first; keyboard buttons are handled only when all five exist.
		if (this.mouseTouchButton == null || this.mouseMoveButton == null || this.mouseNoneButton == null) {
			return;
		}
		this.mouseTouchButton.setSelected(MouseType.TOUCH_MOUSE.equals(this.mouseType));
		this.mouseMoveButton.setSelected(MouseType.MOVE_MOUSE.equals(this.mouseType));
		this.mouseNoneButton.setSelected(MouseType.NONE.equals(this.mouseType));

		if (this.keyNoneButton == null
				|| this.keyMouseButton == null
				|| this.keyMouseEditButton == null
				|| gamePadButton == null
				|| gamePadEditButton == null) {
			return;
		}
		this.keyNoneButton.setSelected(KeyBoardType.ONLY_MOUSE.equals(this.keyBoardType));
		this.keyMouseButton.setSelected(KeyBoardType.KEY_MOUSE.equals(this.keyBoardType));
		// Each plain button and its edit button share one highlight, so both light up together.
		this.keyMouseEditButton.setSelected(KeyBoardType.KEY_MOUSE.equals(this.keyBoardType));
		this.gamePadButton.setSelected(KeyBoardType.JOY_PAD.equals(this.keyBoardType));
		this.gamePadEditButton.setSelected(KeyBoardType.JOY_PAD.equals(this.keyBoardType));

		if (this.mouseNoneButton == null || this.mouseMoveButton == null
				|| this.mouseTouchButton == null) {
			return;
		}

		// Gamepad-only sessions lock out the touch and move mouse choices and both
		// keyboard-and-mouse buttons. In other sessions the enabled states are left as they are.
		if (this.config.getRequest() == null || !this.config.getRequest().onlyGamePad) {
			return;
		}

		if (this.mouseTouchButton != null)
			this.mouseTouchButton.setEnabled(false);

		if (this.mouseMoveButton != null)
			this.mouseMoveButton.setEnabled(false);

		if (this.keyMouseButton != null)
			this.keyMouseButton.setEnabled(false);

		if (this.keyMouseEditButton != null)
			this.keyMouseEditButton.setEnabled(false);

	}

	/**
	 * Must be called before a button press for the menu to close after a choice.
	 */
	public final void setHandle(final MenuHandler handler) {
		this.handle = handler;
	}

}
