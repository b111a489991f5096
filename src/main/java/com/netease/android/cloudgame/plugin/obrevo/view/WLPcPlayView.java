/*
 * Game view for PC-style games that routes local input into the gaming runtime and swaps the
 * on-screen control overlay. While attached it listens on the event bus. Keyboard-type changes
 * reuse or build a cached overlay (mouse-only, key-mouse mapping or joypad mapping) and repost the
 * effective settings, while alpha and key-name events restyle the cached layouts. Key,
 * generic-motion and captured-pointer events go first to GamingInputHandler, and touches go to the
 * child views; most dispatch paths also notify the runtime's net checker. Detaching undoes the bus
 * registration and the input-device listener, and releases pointer capture.
 */
package com.netease.android.cloudgame.plugin.obrevo.view;

import android.content.Context;
import android.hardware.input.InputManager;
import android.os.Build;
import android.util.AttributeSet;
import android.view.InputEvent;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.netease.android.cloudgame.gaming.Input.KeyBoardType;
import com.netease.android.cloudgame.gaming.Input.MouseType;
import com.netease.android.cloudgame.gaming.core.RuntimeRequest;
import com.netease.android.cloudgame.gaming.ws.data.ServerInputData;
import com.netease.android.cloudgame.pc.R;
import com.netease.android.cloudgame.pc.input.InputView;
import com.netease.android.cloudgame.pc.input.VirtualSimpleKeyBoardView;

import app.gaming.netstats.CommandHelper;
import app.gaming.netstats.GamingContext;
import app.gaming.netstats.InputMode;
import app.gaming.netstats.TouchEventCallback;
import app.gaming.bridge.GameInfoLoader;
import app.gaming.bridge.PcCommandHandler;
import d.a.a.a.a.streamconfig.InputConfig;
import d.a.a.a.a.streamconfig.EnabledFlag;
import d.a.a.a.a.streamconfig.InputSettingsHolder;
import app.gaming.core.view.loading.LoadingLayer;
import app.gaming.input.keymap.GamingInputHandler;
import app.gaming.input.keymap.MouseTouchHandler;
import app.gaming.input.keymap.MouseCursorOverlay;
import app.gaming.input.keymap.KeyMappingLayout;
import app.gaming.input.keymap.OnlyMouseLayout;
import app.event.EventBus2;
import app.event.EventBusHolder;
import app.event.Subscribe;
import gaming.util.GamingUtil;

/**
 * PC游戏渲染View
 */
public final class WLPcPlayView extends FrameLayout {

    /**
     * Last applied keyboard config other than SIMPLE_KEYBOARD. isGamePadEvent, the hardware-change
     * handler and the refresh event all read it. It starts as KEY_MOUSE with MOBILE_MOVE_MOUSE.
     */
    public InputConfig keyBoardConfig;

    public OnlyMouseLayout touchInputView;

    public KeyMappingLayout keyMouseView;

    public KeyMappingLayout joyPadView;

    /**
     * Latest alpha event, null until the first one arrives; it is kept so layouts created later in
     * getKeyBoardView get the same alpha as existing ones.
     */
    public InputView.JoyPadAlpha joyPadAlpha;

    public VirtualSimpleKeyBoardView simpleKeyBoardView;

    /**
     * Recomputed on every keyboard change from the runtime request's onlyGamePad flag, and false
     * when there is no request.
     */
    public boolean onlyGamePadMode;

    public final MouseTouchHandler touchDispatcher = new MouseTouchHandler();

    public final GamingInputHandler inputDispatcher = new GamingInputHandler();

    public GameInfoLoader stateUpdater = new GameInfoLoader();

    public PcCommandHandler commandHandler;

    public TouchEventCallback inputListener;

    public GamingContext runtime;

    {
        GamingContext it = GamingUtil.getRuntime(getContext());
        runtime = it;
        inputDispatcher.bind(it);
        inputListener = runtime.getNetChecker();
        commandHandler = new PcCommandHandler();

        on(keyBoardConfig = new InputConfig(KeyBoardType.KEY_MOUSE, MouseType.MOBILE_MOVE_MOUSE));
    }

    public WLPcPlayView(final Context context, final AttributeSet attr) {
        super(context, attr, 0);
    }

    @Override
    public void onAttachedToWindow() {
        // Focus is requested so hardware keys reach dispatchKeyEvent. The bus registration made
        // here is undone in onDetachedFromWindow.
        super.onAttachedToWindow();

        setFocusable(true);
        requestFocus();
        ((EventBus2) EventBusHolder.bus).register(this);
        GamingContext it = runtime;
        CommandHelper inputController = it.getInputController();
        Context context = getContext();
        inputController.registerListener(context);
        inputDispatcher.attachCursorView(this);
    }

    @Override
    public void onLayout(boolean changed, final int left, final int top, final int right,
        final int bottom) {
        // Each layout pass pushes the current size to the runtime's input config, so input mapping
        // follows resizes. It is skipped when runtime or its config is null.
        super.onLayout(changed, left, top, right, bottom);
        int width = getWidth();
        int height = getHeight();
        GamingContext it = runtime;
        InputMode config;
        if (it != null) {
            config = it.getConfig();
        } else {
            config = null;
        }

        if (config != null) {
            config.updateSize(width, height);
        }
    }

    /**
     * Picks the overlay by ordinal, so the cases depend on the declaration order of KeyBoardType:
     * 0 has no view, 1 is mouse-only, 2 is key-mouse mapping and 3 is joypad mapping. Each layout
     * is built once and cached, and the stored alpha is reapplied on every call. The simple
     * keyboard view is created whatever the type, so dispatchKeyEvent has a fallback after the
     * first call. A null type, or an ordinal outside 0–3, throws IllegalArgumentException.
     */
    public final View getKeyBoardView(final InputSettingsHolder config) {
        KeyBoardType keyboardType = config.inputConfig.keyboardType;
        if (keyboardType == null) {
            throw new IllegalArgumentException("unknown keyboard event");
        }

        View view;
        switch (keyboardType.ordinal()) {
            case 0:
                // this keyboard type has no overlay view
                view = null;
                break;
            case 1:
                if (touchInputView == null) {
                    touchInputView = new OnlyMouseLayout(this);
                }

                view = touchInputView.getMouseView();
                break;
            case 2:
                if (keyMouseView == null) {
                    keyMouseView = new KeyMappingLayout(this, KeyBoardType.KEY_MOUSE);
                }

                InputView.JoyPadAlpha keyMouseAlpha = joyPadAlpha;
                if (keyMouseAlpha != null) {
                    keyMouseView.setAlpha(keyMouseAlpha.alpha);
                }

                view = keyMouseView.getMouseView();
                break;
            case 3:
                if (joyPadView == null) {
                    joyPadView = new KeyMappingLayout(this, KeyBoardType.JOY_PAD);
                }

                InputView.JoyPadAlpha joyPadViewAlpha = joyPadAlpha;
                if (joyPadViewAlpha != null) {
                    joyPadView.setAlpha(joyPadViewAlpha.alpha);
                }

                view = joyPadView.getMouseView();
                break;
            default:
                throw new IllegalArgumentException("unknown keyboard event");
        }

        if (simpleKeyBoardView == null) {
            simpleKeyBoardView = new VirtualSimpleKeyBoardView(this);
        }

        return view;
    }

    /**
     * True only in JOY_PAD mode, and only when the event's device is either tracked by the input
     * controller or recognised as a gamepad by CommandHelper.
     */
    public final boolean isGamePadEvent(final InputEvent event) {

        return KeyBoardType.JOY_PAD == keyBoardConfig.keyboardType &&
               (GamingUtil.getRuntime(getContext()).getInputController().deviceStates.devices.get(event.getDeviceId()) != null ||
                CommandHelper.isGamePad(event.getDevice()));
    }

    /**
     * Notifies the net checker, then lets the input handler consume captured motion. super is not
     * called, so child views get no generic motion through this path.
     */
    @Override
    public boolean dispatchGenericMotionEvent(final MotionEvent event) {
        TouchEventCallback listener = inputListener;
        if (listener != null) {
            listener.onReset();
        }

        boolean handled = inputDispatcher.handleCaptureMotion(this, event);

        if (event != null && handled && this.isGamePadEvent(event)) {
            // evaluated for its checks only; nothing is forwarded to the joypad view
        }

        return handled;
    }

    /**
     * Keys the input handler leaves unhandled fall back to the simple keyboard's local handling.
     * super is not called, so focused children get no key events from here.
     */
    @Override
    public boolean dispatchKeyEvent(final KeyEvent event) {
        TouchEventCallback listener = inputListener;
        if (listener != null) {
            listener.onReset();
        }

        boolean handled = inputDispatcher.handleKeyEvent(event);

        if (event != null && handled && this.isGamePadEvent(event)) {
            // evaluated for its checks only; nothing is forwarded to the joypad view
        }

        if (!handled) {
            VirtualSimpleKeyBoardView keyBoardView = simpleKeyBoardView;
            if (keyBoardView != null) {
                handled = keyBoardView.dispatchLocalKey(event);
            }
        }

        return handled;
    }

    /**
     * Hiding the loading layer loads game info with the runtime and command handler; showing it
     * does nothing.
     */
    @Subscribe("loading event")
    public final void on(final LoadingLayer.Loading event) {
        if (!event.visible) {
            stateUpdater.load(this, runtime, commandHandler);
        }
    }

    /**
     * Unlike the other dispatch methods, captured pointer events skip the net-checker
     * notification.
     */
    @Override
    public boolean dispatchCapturedPointerEvent(final MotionEvent event) {
        return inputDispatcher.handleGenericMotion(this, event);
    }

    @Override
    public boolean dispatchKeyShortcutEvent(final KeyEvent event) {
        TouchEventCallback listener = inputListener;
        if (listener != null) {
            listener.onReset();
        }

        return super.dispatchKeyShortcutEvent(event);
    }

    /**
     * The listener runs after the children, so it learns whether the touch was consumed.
     */
    @Override
    public boolean dispatchTouchEvent(final MotionEvent event) {
        boolean handled = super.dispatchTouchEvent(event);
        TouchEventCallback listener = inputListener;
        if (listener != null) {
            listener.onTouch(event, handled);
        }

        return handled;
    }

    @Override
    public boolean dispatchTrackballEvent(final MotionEvent event) {
        TouchEventCallback listener = inputListener;
        if (listener != null) {
            listener.onReset();
        }

        return super.dispatchTrackballEvent(event);
    }

    @Subscribe("on_key_name_visible_change")
    public final void on(final EnabledFlag event) {
        KeyMappingLayout layout = keyMouseView;
        if (layout != null) {
            layout.setKeyNameVisible(event.enabled);
        }

        layout = joyPadView;
        if (layout != null) {
            layout.setKeyNameVisible(event.enabled);
        }
    }

    @Subscribe("on_hardware_change")
    public final void on(final CommandHelper.HardwareChangeEvent event) {
        if (KeyBoardType.JOY_PAD == keyBoardConfig.keyboardType && event.device.gamePad) {
            int messageRes;
            // Only for a gamepad in JOY_PAD mode. Connected and enabled shows the plug-in message.
            // Disconnected but still enabled shows nothing. Disabled shows the plug-off message
            // whether connected or not.
            if (event.connected && event.state.enabled) {
                messageRes = R.string.gaming_game_pad_plugin;
            } else {
                if (event.state.enabled) {
                    return;
                }

                messageRes = R.string.gaming_game_pad_plugoff;
            }

            GamingUtil.showToastRes(messageRes);
        }
    }

    /**
     * Applies a new keyboard type: store it, work out the effective settings, attach the matching
     * overlay, and repost the settings for other subscribers.
     */
    @Subscribe("on_key_board_change")
    public final void on(final InputConfig config) {
        if (config == null) {
            return;
        }

        KeyBoardType simpleKeyBoard = KeyBoardType.SIMPLE_KEYBOARD;
        // A simple-keyboard request is ignored while the mouse is locked.
        if (simpleKeyBoard == config.keyboardType && keyBoardConfig.mouseLocked) {
            return;
        }

        // SIMPLE_KEYBOARD is never stored, so a later refresh event restores the previous overlay
        // rather than the simple keyboard.
        if (simpleKeyBoard != config.keyboardType) {
            keyBoardConfig = config;
        }

        InputSettingsHolder modified = new InputSettingsHolder(config);
        GamingContext current = runtime;
        boolean gamePadOnly = false;

        if (current.getRequest() != null) {
            current = runtime;

            RuntimeRequest request = current.getRequest();

            if (request.onlyGamePad) {
                gamePadOnly = true;
            }
        }

        onlyGamePadMode = gamePadOnly;
        if (onlyGamePadMode) {
            // gamepad-only games: keyboard and mouse layouts fall back to the joypad
            if (KeyBoardType.ONLY_MOUSE == config.keyboardType) {
                // ONLY_MOUSE keeps its type but drops the mouse, while JOY_PAD and KEY_MOUSE both
                // become JOY_PAD with the incoming lock state. Any other type returns without
                // attaching a view, although keyBoardConfig may already have been replaced above.
                modified = new InputSettingsHolder(new InputConfig(KeyBoardType.ONLY_MOUSE, MouseType.NONE));
            } else if (KeyBoardType.JOY_PAD == config.keyboardType) {
                modified = new InputSettingsHolder(new InputConfig(KeyBoardType.JOY_PAD, MouseType.NONE, config.mouseLocked));
            } else if (KeyBoardType.KEY_MOUSE == config.keyboardType) {
                modified = new InputSettingsHolder(new InputConfig(KeyBoardType.JOY_PAD, MouseType.NONE, config.mouseLocked));
            } else {
                return;
            }
        }

        current = runtime;
        // Input is marked disconnected before the new overlay is attached. The touch dispatcher
        // always gets MOBILE_MOVE_MOUSE here, whatever mouse type the settings carry.
        current.setInputConnected(false);
        touchDispatcher.attachView(this.getKeyBoardView(modified), MouseType.MOBILE_MOVE_MOUSE);
        ((EventBus2) EventBusHolder.bus).post(modified);
    }

    @Subscribe("ServerInputData")
    public final void on(final ServerInputData input) {
        // Server commands go to the command handler together with this view, and are dropped while
        // the handler is null.
        PcCommandHandler handler = commandHandler;
        if (handler != null) {
            handler.handleCommand(input.getCmd(), this);
        }
    }

    @Subscribe("on_joy_pad_alpha_change")
    public final void on(final InputView.JoyPadAlpha event) {
        // Stored first, so layouts not yet created pick up this alpha in getKeyBoardView.
        joyPadAlpha = event;
        KeyMappingLayout layout = keyMouseView;
        if (layout != null) {
            layout.setAlpha(event.alpha);
        }

        layout = joyPadView;
        if (layout != null) {
            layout.setAlpha(event.alpha);
        }
    }

    @Override
    public void onDetachedFromWindow() {
        ((EventBus2) EventBusHolder.bus).unregister(this);
        // The device listener is removed from the system InputManager and its field cleared, so
        // the null check stops a second removal.
        CommandHelper inputController = GamingUtil.getRuntime(getContext()).getInputController();
        InputManager manager = inputController.inputManager;
        if (manager != null) {
            InputManager.InputDeviceListener listener = inputController.deviceListener;
            if (listener != null) {
                manager.unregisterInputDeviceListener(listener);
                inputController.deviceListener = null;
            }
        }

        // Pointer capture exists only from API 26, hence the version check.
        if (Build.VERSION.SDK_INT >= 26 && this.hasPointerCapture()) {
            releasePointerCapture();
        }

        // The cursor overlay must exist by the time the view detaches. It is unregistered from the
        // bus before the superclass detach runs.
        MouseCursorOverlay cursorView = inputDispatcher.mouseHelper.touchListener;
        if (cursorView == null) {
            throw new NullPointerException();
        }
        ((EventBus2) EventBusHolder.bus).unregister(cursorView);
        super.onDetachedFromWindow();
    }

    /**
     * Re-applies the stored config, which is never SIMPLE_KEYBOARD, rebuilding the overlay and
     * reposting its settings.
     */
    @Subscribe("on_key_board_change")
    public final void on(final InputView.KeyBoardRefreshEvent event) {
        on(keyBoardConfig);
    }
}
