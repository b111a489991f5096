/*
 * Hosts the in-game input layer for a streamed PC session. It takes key, motion and touch events,
 * passes them to a GamingInputHandler, and swaps in the on-screen control layout for the current
 * keyboard type. Layout changes arrive as InputConfig posts on the event bus. on(InputConfig)
 * records the config, builds or reuses the matching layout through getKeyboardView, attaches it to
 * the MouseTouchHandler, and reposts the result as an InputSettingsHolder for other subscribers
 * such as VirtualSimpleKeyBoardView. Server input data feeds a PcCommandHandler and a round-trip
 * probe, and layout passes push the view size into the session config. Bus subscriptions exist
 * only between onAttachedToWindow and onDetachedFromWindow.
 */
package com.netease.android.cloudgame.pc.input;

import android.content.Context;
import android.hardware.input.InputManager;
import android.os.Build;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.InputEvent;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.netease.android.cloudgame.gaming.Input.KeyBoardType;
import com.netease.android.cloudgame.gaming.Input.MouseType;
import com.netease.android.cloudgame.gaming.R;
import com.netease.android.cloudgame.gaming.core.IRtcReporter;
import com.netease.android.cloudgame.gaming.ws.data.ServerInputData;
import com.netease.android.cloudgame.utils.ExtFunctionsKt;

import app.gaming.bridge.EventThrottle;
import app.gaming.bridge.GameInfoLoader;
import app.gaming.bridge.PcCommandHandler;
import app.event.EventBusHolder;
import app.event.Subscribe;
import app.gaming.netstats.CommandHelper;
import app.gaming.netstats.GamingContext;
import app.gaming.netstats.StatsReporter;
import app.gaming.netstats.TouchEventCallback;
import d.a.a.a.a.streamconfig.EnabledFlag;
import d.a.a.a.a.streamconfig.InputConfig;
import d.a.a.a.a.streamconfig.InputSettingsHolder;
import app.gaming.notify.InputStateEvent;
import app.gaming.input.keymap.GamingInputHandler;
import app.gaming.input.keymap.KeyMappingLayout;
import app.gaming.input.keymap.MouseTouchHandler;
import app.gaming.input.keymap.OnlyMouseLayout;

import gaming.util.GamingUtil;

/**
 * A FrameLayout that is both the focus target for hardware input and the parent of the lazily
 * built layouts. The layout fields stay null until their keyboard type is first applied.
 */
public final class InputView extends FrameLayout {
    public final GamingInputHandler gestureHelper = new GamingInputHandler();
    public final MouseTouchHandler keyEventHelper = new MouseTouchHandler();
    public final GameInfoLoader loadingHandler = new GameInfoLoader();
    /**
     * Receives each server command string, and is handed to the GameInfoLoader once loading ends.
     */
    public @Nullable
    final PcCommandHandler serverCommandHandler;
    /**
     * Created on the first getKeyboardView call, whatever the keyboard type, and reused after
     * that.
     */
    public @Nullable
    VirtualSimpleKeyBoardView simpleKeyBoardView;
    /**
     * Built on the first use of its keyboard type and kept for later switches, as are the two
     * KeyMappingLayout fields, so each layout is created at most once per view.
     */
    public @Nullable
    OnlyMouseLayout keyMouseViewHolder;
    public @Nullable
    KeyMappingLayout keyMouseLayout;
    public @Nullable
    KeyMappingLayout joyPadLayout;
    /**
     * Last alpha received. It is null until the first JoyPadAlpha event, and until then the
     * layouts keep their default alpha.
     */
    public @Nullable
    JoyPadAlpha joyPadAlpha;
    /**
     * Last applied keyboard config other than SIMPLE_KEYBOARD. It stores the requested config, not
     * the gamepad-only remap, and it is what a KeyBoardRefreshEvent reapplies.
     */
    @NonNull
    public InputConfig keyBoardConfig;
    public final TouchEventCallback inputTracker;
    public final GamingContext gameSession;
    /**
     * Read once from the session request; a missing request counts as false.
     */
    public final boolean onlyGamePad;
    public final EventThrottle rttProbe;

    /**
     * Field order matters here. Every handler and the default KEY_MOUSE config must exist before
     * on(keyBoardConfig) builds and attaches the first layout.
     */
    public InputView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs, 0);
        gameSession = GamingUtil.getRuntime(getContext());
        onlyGamePad = gameSession.getRequest() != null && gameSession.getRequest().onlyGamePad;

        gestureHelper.bind(gameSession);
        inputTracker = gameSession.getNetChecker();
        serverCommandHandler = new PcCommandHandler();
        rttProbe = new EventThrottle(gameSession);
        keyBoardConfig = new InputConfig(KeyBoardType.KEY_MOUSE, MouseType.MOBILE_MOVE_MOUSE);
        // Runs the normal config path once so a layout is attached before the view is shown. The
        // post it makes goes out before this view registers on the bus.
        on(keyBoardConfig);
    }

    /**
     * Returns the mouse view of the layout for the holder's keyboard type, creating the layout on
     * first use. SIMPLE_KEYBOARD returns null and an unknown type throws IllegalArgumentException.
     * In every case that does not throw, the simple keyboard view is also made to exist.
     */
    public final @Nullable
    View getKeyboardView(InputSettingsHolder keyBoardConfig) {
        View mouseView = null;
        switch (keyBoardConfig.inputConfig.keyboardType) {
            case ONLY_MOUSE:
                if (keyMouseViewHolder == null) {
                    keyMouseViewHolder = new OnlyMouseLayout(this);
                }
                mouseView = keyMouseViewHolder.getMouseView();
                break;
            case KEY_MOUSE:
                if (keyMouseLayout == null) {
                    keyMouseLayout = new KeyMappingLayout(this, KeyBoardType.KEY_MOUSE);
                }
                // Reapplying the alpha here lets a layout built after the last JoyPadAlpha event
                // still get that alpha.
                if (joyPadAlpha != null) {
                    keyMouseLayout.setAlpha(joyPadAlpha.alpha);
                }
                mouseView = keyMouseLayout.getMouseView();
                break;
            case JOY_PAD:
                if (joyPadLayout == null) {
                    joyPadLayout = new KeyMappingLayout(this, KeyBoardType.JOY_PAD);
                }
                if (joyPadAlpha != null) {
                    joyPadLayout.setAlpha(joyPadAlpha.alpha);
                }
                mouseView = joyPadLayout.getMouseView();
                break;
            case SIMPLE_KEYBOARD:
                break;
            default:
                throw new IllegalArgumentException("unknown keyboard event");
        }
        if (simpleKeyBoardView == null) {
            simpleKeyBoardView = new VirtualSimpleKeyBoardView(this);
        }
        return mouseView;
    }

    @Subscribe("ServerInputData")
    public void on(ServerInputData data) {
        if (serverCommandHandler != null) {
            serverCommandHandler.handleCommand(data.getCmd(), this);
        }
        EventThrottle probe = rttProbe;
        if (probe != null) {
            String cmd = data.getCmd();
            // an echoed "0 <uptime millis>" command gives the round trip time
            if (probe.enabled && probe.ready && cmd != null && cmd.startsWith("0 ")) {
                // Clearing ready makes one echo give one sample; later echoes are ignored until
                // ready is set again. Example: the command "0 1000" read at uptime 1250 reports an
                // rtt of 250 ms.
                probe.ready = false;
                long sentAt = ExtFunctionsKt.toLongSafe(cmd.substring(2));
                long rtt = SystemClock.uptimeMillis() - sentAt;
                probe.runtime.getRtcReporter().reportProp(IRtcReporter.RtcProp.air_rtt, rtt);
            }
        }
    }

    @Subscribe("on_hardware_change")
    public void on(CommandHelper.HardwareChange change) {
        if (!KeyBoardType.JOY_PAD.equals(keyBoardConfig.keyboardType)) {
            return;
        }
        if (change.connected && change.device.gamePad) {
            GamingUtil.showToastRes(R.string.gaming_game_pad_plugin);
            return;
        }
        if (!change.connected && change.device.gamePad) {
            GamingUtil.showToastRes(R.string.gaming_game_pad_plugoff);
        }
    }

    @Subscribe("on_key_name_visible_change")
    public void on(EnabledFlag flag) {
        if (keyMouseLayout != null) {
            keyMouseLayout.setKeyNameVisible(flag.enabled);
        }
        if (joyPadLayout != null) {
            joyPadLayout.setKeyNameVisible(flag.enabled);
        }
    }

    @Subscribe("on_key_board_change")
    public void on(KeyBoardRefreshEvent event) {
        on(keyBoardConfig);
    }

    /**
     * True only in JOY_PAD mode, and only when the event's device is either in the runtime's
     * device registry by id or recognized by CommandHelper.isGamePad.
     */
    public boolean isJoyPadEvent(InputEvent event) {
        return KeyBoardType.JOY_PAD.equals(keyBoardConfig.keyboardType)
                && (GamingUtil.getRuntime(getContext()).getCommandHelper().deviceRegistry.devices.get(event.getDeviceId()) != null
                || CommandHelper.isGamePad(event.getDevice()));
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        inputTracker.onReset();
        if (rttProbe != null) {
            rttProbe.onInputEvent(event);
        }
        boolean handled = gestureHelper.handleKeyEvent(event);
        if (!handled && simpleKeyBoardView != null && simpleKeyBoardView.dispatchLocalKey(event)) {
            return true;
        }
        return handled;
    }

    @Override
    public boolean dispatchGenericMotionEvent(MotionEvent event) {
        inputTracker.onReset();
        if (rttProbe != null) {
            rttProbe.onInputEvent(event);
        }
        return gestureHelper.handleCaptureMotion(this, event);
    }

    @Override
    public boolean dispatchCapturedPointerEvent(MotionEvent event) {
        return gestureHelper.handleGenericMotion(this, event);
    }

    @Override
    public boolean dispatchKeyShortcutEvent(KeyEvent event) {
        inputTracker.onReset();
        return super.dispatchKeyShortcutEvent(event);
    }

    @Override
    public boolean dispatchTrackballEvent(MotionEvent event) {
        inputTracker.onReset();
        return super.dispatchTrackballEvent(event);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        boolean ret = super.dispatchTouchEvent(ev);
        inputTracker.onTouch(ev, ret);
        if (rttProbe != null) {
            rttProbe.onInputEvent(ev);
        }
        return ret;
    }

    @Override
    public void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (gameSession.getRtcReporter() instanceof StatsReporter) {
            ((StatsReporter) gameSession.getRtcReporter()).displayWidth = getWidth();
            ((StatsReporter) gameSession.getRtcReporter()).displayHeight = getHeight();
        }
        gameSession.getConfig().setDisplaySize(getWidth(), getHeight());
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        setFocusable(true);
        requestFocus();
        EventBusHolder.INSTANCE.register(this);
        gameSession.getCommandHelper().registerListener(getContext());
        gestureHelper.attachCursorView(this);
    }

    @Override
    public void onDetachedFromWindow() {
        // Unregistered first so that no bus event reaches the view while it is being torn down.
        EventBusHolder.INSTANCE.unregister(this);
        CommandHelper inputController = GamingUtil.getRuntime(getContext()).getCommandHelper();
        InputManager inputManager = inputController.inputManager;
        // The device listener is removed and its field nulled, so a later detach finds null and
        // skips the unregister call.
        if (inputManager != null) {
            InputManager.InputDeviceListener deviceListener = inputController.deviceListener;
            if (deviceListener != null) {
                inputManager.unregisterInputDeviceListener(deviceListener);
                inputController.deviceListener = null;
            }
        }
        // hasPointerCapture and releasePointerCapture exist only from API 26 (O), hence the
        // version check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (hasPointerCapture()) {
                releasePointerCapture();
            }
        }
        // The wheel state object has its own bus registration, and it ends here together with the
        // view's.
        EventBusHolder.INSTANCE.unregister(gestureHelper.mouseHelper.wheelState);
        super.onDetachedFromWindow();
    }

    @Subscribe("loading event")
    public void on(InputStateEvent.Loading loading) {
        if (!loading.loading) {
            loadingHandler.loadGameInfo(this, gameSession, serverCommandHandler);
        }
    }

    @Subscribe("on_key_board_change")
    public void on(InputConfig config) {
        if (config == null) {
            return;
        }
        // while the mouse is locked the simple keyboard is ignored
        if (KeyBoardType.SIMPLE_KEYBOARD.equals(config.keyboardType) && keyBoardConfig.mouseLocked) {
            return;
        }
        if (!KeyBoardType.SIMPLE_KEYBOARD.equals(config.keyboardType)) {
            keyBoardConfig = config;
        }
        InputSettingsHolder inputSettingsHolder = new InputSettingsHolder(config);
        // Gamepad-only sessions remap the type with mouse type NONE. ONLY_MOUSE stays as it is,
        // JOY_PAD keeps its lock flag, and KEY_MOUSE becomes JOY_PAD. Any other type,
        // SIMPLE_KEYBOARD included, returns before anything is attached or posted.
        if (onlyGamePad) {
            if (config.keyboardType == KeyBoardType.ONLY_MOUSE) {
                inputSettingsHolder = new InputSettingsHolder(
                        new InputConfig(KeyBoardType.ONLY_MOUSE, MouseType.NONE));
            } else if (config.keyboardType == KeyBoardType.JOY_PAD) {
                inputSettingsHolder = new InputSettingsHolder(
                        new InputConfig(KeyBoardType.JOY_PAD, MouseType.NONE, config.mouseLocked));
            } else if (config.keyboardType == KeyBoardType.KEY_MOUSE) {
                inputSettingsHolder = new InputSettingsHolder(
                        new InputConfig(KeyBoardType.JOY_PAD, MouseType.NONE, config.mouseLocked));
            } else {
                return;
            }
        }
        // Marks input as not connected before the new layout is attached and announced.
        gameSession.setInputConnected(false);
        // For SIMPLE_KEYBOARD, getKeyboardView returns null, so the helper is attached with no
        // mouse view.
        keyEventHelper.attach(getKeyboardView(inputSettingsHolder), MouseType.MOBILE_MOVE_MOUSE);
        // This repost is what shows or hides VirtualSimpleKeyBoardView, and it also reaches any
        // other InputSettingsHolder subscriber.
        EventBusHolder.INSTANCE.post(inputSettingsHolder);
    }

    @Subscribe("on_joy_pad_alpha_change")
    public void on(JoyPadAlpha alpha) {
        joyPadAlpha = alpha;
        if (keyMouseLayout != null) {
            keyMouseLayout.setAlpha(joyPadAlpha.alpha);
        }
        if (joyPadLayout != null) {
            joyPadLayout.setAlpha(joyPadAlpha.alpha);
        }
    }

    /**
     * Event that carries the alpha for the key-mapping layouts.
     */
    public static final class JoyPadAlpha {
        public final float alpha;

        public JoyPadAlpha(float alpha) {
            this.alpha = alpha;
        }
    }

    /**
     * Empty event that asks InputView to reapply its stored keyboard config.
     */
    public static final class KeyBoardRefreshEvent {
    }
}
