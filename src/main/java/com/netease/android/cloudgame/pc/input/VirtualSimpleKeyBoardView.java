/*
 * Shows an on-screen simple keyboard over its container in one of three pads: an inflated text
 * pad, an inflated number pad, or a LocalKeyboardView that drives the system soft keyboard.
 * InputSettingsHolder posts from the event bus show and hide it. Each show calls setPadType with
 * the remembered pad type, which inflates that pad on first use and makes only that pad visible. A
 * nested ShortcutButton places a floating icon in the same container; the icon asks for the
 * keyboard by posting a SIMPLE_KEYBOARD InputConfig and keeps its enabled flag in
 * SharedPreferences. The first pad type can come from synced common settings, and bus
 * subscriptions last only while the view is attached.
 */
package com.netease.android.cloudgame.pc.input;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Point;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.netease.android.cloudgame.commonui.view.SwitchButton;
import com.netease.android.cloudgame.gaming.Input.KeyBoardType;
import com.netease.android.cloudgame.gaming.Input.MouseType;
import com.netease.android.cloudgame.gaming.net.CommonSettingResponse;
import com.netease.android.cloudgame.pc.R;
import com.netease.android.cloudgame.pc.virtualview.VirtualButton;

import app.mibetix.MiniV1Config;
import app.event.EventBusHolder;
import app.event.Subscribe;
import app.cloud.game.lib.gaming.modifier.KeyModifiers;
import app.gaming.netstats.FpsSupport;
import app.gaming.netstats.GamingContext;
import d.a.a.a.a.streamconfig.InputConfig;
import d.a.a.a.a.streamconfig.InputSettingsHolder;
import app.gaming.input.flag.FlagHolder;
import app.gaming.input.keymap.LocalKeyboardView;
import app.gaming.input.keymap.VirtualKeyBoardCallback;
import app.cloud.game.lib.keyboard.KeyboardUtils;
import app.context.AppContextHolder;

import gaming.util.GamingUtil;

/**
 * The lint suppression is there because the only constructor takes a container instead of the
 * standard View constructor arguments.
 */
@SuppressLint("ViewConstructor")
public final class VirtualSimpleKeyBoardView extends FrameLayout {
    public final GamingContext gameSession;
    public @Nullable
    View textPadView;
    /**
     * Holds the root of the inflated number pad, set the first time the NUMBER pad is used.
     */
    public @Nullable
    View icon;
    public @Nullable
    View localKeyboardParent;
    public @Nullable
    LocalKeyboardView localKeyboardView;
    public final @NonNull
    ShortcutButton shortcutButton;
    /**
     * Remembered across hides, so the next show reopens the same pad. It starts as LOCAL until
     * setFirstPadType or a pad switch changes it.
     */
    public PadType padType = PadType.LOCAL;
    /**
     * Local caps state. It is pushed to KeyModifiers when the caps button is pressed and again
     * each time the keyboard is shown.
     */
    public boolean capsLockOn = false;
    /**
     * Last state passed through setShown, used so that only changes are logged.
     */
    public boolean shown = false;
    /**
     * Set once setFirstPadType has picked a pad, so settings synced later do not override the
     * user's pad.
     */
    public boolean firstPadTypeSet = false;

    /**
     * Floating icon that opens the simple keyboard; its enabled flag is stored in
     * SharedPreferences.
     */
    public static final class ShortcutButton {
        /**
         * The preferences file name and the boolean key use the same string, and FIRST_SHOW is a
         * second key in that file.
         */
        private static final String SHARED_PREFERENCES_KEY = "gaming_keyboard_shortcut";
        private static final String SHARED_PREFERENCES_VALUE = "gaming_keyboard_shortcut";
        private static final String FIRST_SHOW = "f";

        public boolean shortcutEnabled = false;
        public boolean pendingHint = false;
        public final @NonNull
        ImageView icon;

        /**
         * Adds a 40 dp icon to the bottom-end corner of the container. When the remote config
         * gives a positive height percent, the bottom margin is that share of the shorter screen
         * side; for example, 30 on a 1080 by 2340 screen gives 0.30 × 1080 = 324 px. Otherwise the
         * margin is 4 dp.
         */
        public ShortcutButton(final ViewGroup container, final @Nullable VirtualKeyBoardCallback callback) {
            icon = new ImageView(container.getContext());
            icon.setImageResource(R.drawable.gaming_keyboard_shortcut);

            FrameLayout.LayoutParams layoutParams =
                    new FrameLayout.LayoutParams(
                            GamingUtil.dpToPx(40f),
                            GamingUtil.dpToPx(40f),
                            Gravity.BOTTOM | Gravity.END);

            int heightPercent = MiniV1Config.INSTANCE.getInt("mini", "pc_local_keyboard_height_percent", 0);
            if (heightPercent > 0) {
                Point screenSize = GamingUtil.getScreenSize(container.getContext());
                layoutParams.bottomMargin = (int) (heightPercent / 100f * Math.min(screenSize.y, screenSize.x));
            } else {
                layoutParams.bottomMargin = GamingUtil.dpToPx(4f);
            }
            layoutParams.rightMargin = GamingUtil.dpToPx(4f);
            container.addView(icon, layoutParams);

            // The icon starts visible only when the remote config switch is on and the stored
            // preference is enabled. Calling loadShortcutEnabled here also fills shortcutEnabled.
            icon.setVisibility(MiniV1Config.INSTANCE.getBoolean("mini", "show_pc_local_keyboard", false)
                    && loadShortcutEnabled()
                    ? View.VISIBLE : View.GONE);

            // The click goes through InputView.on(InputConfig), which posts the
            // InputSettingsHolder that shows the keyboard unless the mouse is locked.
            icon.setOnClickListener(v ->
                    EventBusHolder.INSTANCE.post(new InputConfig(KeyBoardType.SIMPLE_KEYBOARD, MouseType.NONE)));
        }

        /**
         * Reads the stored flag into shortcutEnabled and returns it; the flag defaults to true
         * when nothing is stored. When the icon has no context it returns false and leaves the
         * field untouched.
         */
        public final boolean loadShortcutEnabled() {
            if (icon.getContext() == null) {
                return false;
            }
            SharedPreferences sharedPreferences
                    = icon.getContext().getSharedPreferences(SHARED_PREFERENCES_KEY, Context.MODE_PRIVATE);
            shortcutEnabled = sharedPreferences.getBoolean(SHARED_PREFERENCES_VALUE, true);
            return shortcutEnabled;
        }

        /**
         * Disabling hides the icon at once, while enabling leaves it hidden until the keyboard
         * next hides in on(InputSettingsHolder). The flag is written with apply, so the write is
         * asynchronous. The first time the shortcut is ever disabled, FIRST_SHOW is cleared and
         * pendingHint is set, which gives a one-time toast on the next hide.
         */
        public void saveShortcutEnabled(final boolean shortcutEnabled) {
            this.shortcutEnabled = shortcutEnabled;
            if (!shortcutEnabled) {
                icon.setVisibility(View.GONE);
            }
            if (icon.getContext() != null) {
                SharedPreferences sharedPreferences = icon.getContext()
                        .getSharedPreferences(SHARED_PREFERENCES_KEY, Context.MODE_PRIVATE);
                sharedPreferences.edit().putBoolean(SHARED_PREFERENCES_VALUE, shortcutEnabled).apply();

                if (!shortcutEnabled) {
                    SharedPreferences sp = icon.getContext().getSharedPreferences(SHARED_PREFERENCES_KEY, Context.MODE_PRIVATE);
                    boolean first = sp.getBoolean(FIRST_SHOW, true);
                    if (first) {
                        sp.edit().putBoolean(FIRST_SHOW, false).apply();
                    }
                    if (first) {
                        pendingHint = true;
                    }
                }
            }
        }
    }

    /**
     * TEXT and NUMBER are drawn by this view and count as virtual. LOCAL uses the system soft
     * keyboard and is the only type that is not virtual.
     */
    public enum PadType {
        TEXT,
        NUMBER,
        LOCAL(false);

        public boolean virtual = true;

        PadType() {
        }

        PadType(boolean virtual) {
            this.virtual = virtual;
        }

        public boolean isVirtual() {
            return virtual;
        }
    }

    /**
     * The shortcut icon is added to the container before this view, so it sits below the keyboard
     * in drawing order. on(InputSettingsHolder) brings it to the front when the keyboard hides.
     */
    public VirtualSimpleKeyBoardView(@NonNull ViewGroup container) {
        super(container.getContext());
        gameSession = GamingUtil.getRuntime(getContext());
        shortcutButton = new ShortcutButton(container, null);
        setBackgroundResource(R.drawable.gaming_hardware_bg);
        container.addView(this, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        // Starts hidden. The forced setShown logs the initial hidden state even though shown is
        // already false.
        setVisibility(View.GONE);
        setShown(false, true);
    }

    /**
     * Forwards a hardware key to the local keyboard's text field only when the local pad is
     * visible, selected and focused. It reports true only if the field took the key. InputView
     * calls this for keys its handler left unhandled.
     */
    public boolean dispatchLocalKey(KeyEvent event) {
        if (localKeyboardView != null
                && localKeyboardView.getVisibility() == View.VISIBLE
                && padType == PadType.LOCAL
                && localKeyboardView.inputField.hasFocus()
                && localKeyboardView.inputField.dispatchKeyEvent(event)) {
            return true;
        }
        return false;
    }

    public final void setPadType(PadType padType) {
        // An input-mode report is sent when the keyboard is hidden, or when switching between a
        // virtual and a non-virtual pad. Switching TEXT to NUMBER while visible sends nothing;
        // TEXT to LOCAL sends owninput.
        if ((getVisibility() == View.GONE || this.padType.isVirtual() != padType.isVirtual())) {
            AppContextHolder.getReporter().report(padType.isVirtual() ? "virtualinput" : "owninput", null);
        }
        this.padType = padType;

        if (padType == PadType.TEXT) {
            // The text pad is inflated and wired only once. Its caps button flips capsLockOn,
            // pushes it to KeyModifiers, and posts CapitalState for the virtual buttons.
            if (textPadView == null) {
                LayoutInflater.from(getContext()).inflate(R.layout.gaming_view_keyborad_text, this);
                textPadView = findViewById(R.id.gaming_view_keyboard_text);

                findViewById(R.id.gaming_view_keyboard_text_caps_lock).setOnClickListener((v) -> {
                    capsLockOn = !capsLockOn;
                    KeyModifiers.getState().setCapsLock(capsLockOn, GamingUtil.getRuntime(getContext()));
                    EventBusHolder.INSTANCE.post(new VirtualButton.CapitalState(capsLockOn));
                });
                findViewById(R.id.gaming_view_keyboard_text_quit).setOnClickListener(this::onQuitClick);
                findViewById(R.id.gaming_view_keyboard_text_number).setOnClickListener((v) -> useTextOrNumberPad(false));
                findViewById(R.id.gaming_view_keyboard_text_shift).setOnClickListener((v) -> sendControlKey(v));

                findViewById(R.id.gaming_view_keyboard_text_use_local).setOnClickListener((v) -> {
                    useLocalPad();
                });
                localKeyboardParent = findViewById(R.id.gaming_view_keyboard_text_use_local_parent);

                // The switch to the local pad is offered only when native IME is enabled in the
                // current common settings. Later settings syncs update it through
                // on(CommonSettingEvent).
                localKeyboardParent.setVisibility(
                        gameSession.getQualityMonitor().commonSettings.enableNativeIme ?
                                View.VISIBLE : View.GONE
                );
                SwitchButton shortCutSwitch = findViewById(R.id.gaming_view_keyboard_text_short_cut);
                // This switch mirrors and edits the same stored flag as the floating icon.
                shortCutSwitch.setChecked(shortcutButton.loadShortcutEnabled());
                shortCutSwitch.setOnCheckedChangeListener((view, b, fromUser) -> shortcutButton.saveShortcutEnabled(b));
            }
        }
        // Each built pad's visibility follows padType, so only the selected pad shows; calling
        // with the current type just refreshes it.
        if (textPadView != null) {
            textPadView.setVisibility(this.padType == PadType.TEXT ? View.VISIBLE : View.GONE);
        }
        if (this.padType == PadType.NUMBER) {
            // The number pad is inflated once, and its back button returns to the text pad.
            if (icon == null) {
                LayoutInflater.from(getContext()).inflate(R.layout.gaming_view_keyborad_number, this);
                icon = findViewById(R.id.gaming_view_keyboard_number);
                findViewById(R.id.gaming_view_keyboard_number_quit).setOnClickListener(this::onQuitClick);
                findViewById(R.id.gaming_view_keyboard_number_back).setOnClickListener((v) -> useTextOrNumberPad(true));
            }
        }

        if (icon != null) {
            icon.setVisibility(this.padType == PadType.NUMBER ? View.VISIBLE : View.GONE);
        }

        if (this.padType == PadType.LOCAL) {
            if (localKeyboardView == null) {
                localKeyboardView = new LocalKeyboardView(this);
                localKeyboardView.setOnLocalKeyboardListener(new VirtualKeyBoardCallback(this));
            }
        }
        // Choosing LOCAL focuses the field and raises the soft keyboard; any other pad calls hide
        // on the local view.
        if (localKeyboardView != null) {
            if (this.padType == PadType.LOCAL) {
                localKeyboardView.setVisibility(View.VISIBLE);
                localKeyboardView.inputField.requestFocus();
                KeyboardUtils.showSoftInput(localKeyboardView.inputField);
            } else {
                localKeyboardView.hide();
            }
        }
    }

    public final void useTextOrNumberPad(boolean text) {
        setPadType(text ? PadType.TEXT : PadType.NUMBER);
    }

    public final void useLocalPad() {
        setPadType(PadType.LOCAL);
    }

    /**
     * Clears caps lock and releases any active modifiers for the session, then posts
     * KeyBoardRefreshEvent. InputView reapplies its last non-simple config, and the resulting post
     * hides this view. capsLockOn itself is kept and is pushed again on the next show.
     */
    public final void onQuitClick(@Nullable View view) {
        KeyModifiers.ModifierState modifierState = KeyModifiers.state;
        GamingContext runtime = GamingUtil.getRuntime(getContext());
        modifierState.setCapsLock(false, runtime);
        if (modifierState.isActive()) {
            modifierState.release(runtime);
        }
        EventBusHolder.INSTANCE.post(new InputView.KeyBoardRefreshEvent());
    }

    /**
     * Static because it needs only the view's context. It resets the modifier state, sends the
     * control key and logs it, then logs shift with the flags after the value-4 bit is cleared.
     */
    public static void sendControlKey(View view) {
        KeyModifiers.ModifierState modifierState = KeyModifiers.state;
        GamingContext runtime = GamingUtil.getRuntime(view.getContext());
        modifierState.reset(runtime);
        modifierState.sendKey(17, "control", 6, runtime);
        runtime.logDelayed(105, 17, "control", modifierState.flags);
        // clear bit 4 of the modifier flags
        modifierState.flags |= 4;
        modifierState.flags ^= 4;
        runtime.logDelayed(105, 16, "shift", modifierState.flags);
    }

    /**
     * Logs the shown state only when it changes, or always when force is true.
     */
    public final void setShown(boolean shown, boolean force) {
        if (this.shown != shown || force) {
            this.shown = shown;
            gameSession.logNow(136, shown ? 1 : 0);
        }
    }

    /**
     * Runs at most once, and only while the keyboard is not visible, so an open pad is never
     * switched. LOCAL is picked only when native IME is both enabled and preferred first;
     * otherwise the pick is TEXT. It sets the field without calling setPadType, so the pad appears
     * on the next show.
     */
    private void setFirstPadType(CommonSettingResponse commonSettings) {
        if (firstPadTypeSet) {
            return;
        }

        if (getVisibility() == View.VISIBLE) {
            return;
        }

        firstPadTypeSet = true;
        padType = commonSettings.enableNativeIme && commonSettings.nativeImeFirst ? PadType.LOCAL : PadType.TEXT;
    }

    @Subscribe("on_common_setting_sync_event")
    public void on(FpsSupport.CommonSettingEvent event) {
        if (localKeyboardParent != null) {
            localKeyboardParent.setVisibility(
                    event.setting.enableNativeIme ? View.VISIBLE : View.GONE);
        }
        setFirstPadType(event.setting);
    }

    @Subscribe("on_show_local_keyboard")
    public void on(FlagHolder flagHolder) {
        if (this.padType != PadType.LOCAL) {
            return;
        }
        if (flagHolder.value) {
            EventBusHolder.INSTANCE.post(new InputConfig(KeyBoardType.SIMPLE_KEYBOARD, MouseType.NONE));
        }
    }

    @Subscribe("on_apply_key_board_change")
    public void on(InputSettingsHolder inputSettings) {
        final boolean show = KeyBoardType.SIMPLE_KEYBOARD.equals(inputSettings.inputConfig.keyboardType);
        if (show) {
            setPadType(padType);
            if (getVisibility() == GONE) {
                KeyModifiers.state.setCapsLock(capsLockOn, GamingUtil.getRuntime(getContext()));
                GamingUtil.slideOutView(this, padType == PadType.LOCAL ? 0 : 300);
                setShown(true, false);
            }
        } else {
            // Should hide, but only works when current show
            if (getVisibility() == View.VISIBLE) {
                GamingUtil.slideInView(this);
            }
            setShown(false, false);
        }
        // Visibility is set after the checks above so that they see the previous state.
        setVisibility(show ? View.VISIBLE : View.GONE);
        final boolean hidden = !show;
        // With the shortcut disabled, a pending hint toast is shown once on the next hide. With it
        // enabled, the icon is raised and shown whenever the keyboard hides, animated only if it
        // was gone, and hidden whenever the keyboard shows.
        if (!shortcutButton.shortcutEnabled) {
            if (hidden && shortcutButton.pendingHint) {
                shortcutButton.pendingHint = false;
                GamingUtil.showToastText("悬浮球菜单中可以唤起虚拟键盘");
            }
        } else {
            if (hidden) {
                shortcutButton.icon.bringToFront();
                if (shortcutButton.icon.getVisibility() == GONE) {
                    GamingUtil.slideOutView(shortcutButton.icon, 300);
                }
                shortcutButton.icon.setVisibility(VISIBLE);
            } else {
                if (shortcutButton.icon.getVisibility() == VISIBLE) {
                    GamingUtil.slideInView(shortcutButton.icon);
                }
                shortcutButton.icon.setVisibility(GONE);
            }
        }
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        EventBusHolder.INSTANCE.register(this);
    }

    @Override
    public void onDetachedFromWindow() {
        EventBusHolder.INSTANCE.unregister(this);
        super.onDetachedFromWindow();
    }
}
