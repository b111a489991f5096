package gaming.mobile.util;

import android.content.res.Resources;
import android.graphics.Rect;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.HapticFeedbackConstants;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;
import android.widget.TextView;

import androidx.annotation.Nullable;


import com.netease.android.cloudgame.gaming.net.KeyMappingItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.gaming.netstats.GamingContext;
import gaming.mobile.core.input.keyboard.keys.KeyInfo;
import gaming.util.GamingUtil;

/**
 * Screen and game-area dimensions of the gaming screens and the conversions built on them: dp to
 * px, key positions to layout margins and back, touch positions to remote coordinates. It also
 * holds the input state shared by the key views and the sender they use for key, mouse and pad
 * input.
 * <p>
 * Key items and absolute pointer positions use a remote space of 0..65535 on each axis, laid over
 * the game container (left, top, width, height); 32767, the position of a new item, is the centre.
 */
public final class DimensionUtils {

    private static final float REMOTE_RANGE = 65535f;

    /** Game container in its parent, written by the container's layout listeners. */
    public static volatile int left;
    public static volatile int top;
    public static volatile int width;
    public static volatile int height;

    /** Display size taken as landscape, since the gaming screens run in landscape. */
    public static int screenWidth;
    public static int screenHeight;
    public static float density;
    /** Height the soft cursor may move in. */
    public static int viewHeight;

    /** Relative mouse sensitivity from the settings, 0.1 to 2.0. */
    public static volatile float mouseSensitivity = 1f;
    public static volatile boolean hapticFeedback = true;
    public static volatile boolean localMouseEnabled;
    /** Whether touch mouse input sends absolute positions rather than relative moves. */
    public static volatile boolean absoluteMode;
    public static volatile boolean softCursorEnabled;
    public static volatile boolean softCursorReady;
    @Nullable
    public static volatile String cursorStyle;
    /** Last cursor message from the server: "100 hotspotX hotspotY base64Image". */
    @Nullable
    public static volatile String cursorInfo;
    public static volatile boolean isEditing;
    public static volatile boolean keyMappingCached;
    public static volatile boolean keyMappingLoaded;
    public static long lastBackDownTime;
    @Nullable
    public static volatile Object cachedValue;

    public static final InputSource inputConfig = new InputSource();
    public static final KeyStateCache keyStateCache = new KeyStateCache();

    public static final InputSender dispatcher = new InputSender();

    static {
        DisplayMetrics metrics = Resources.getSystem().getDisplayMetrics();
        screenWidth = Math.max(metrics.widthPixels, metrics.heightPixels);
        screenHeight = Math.min(metrics.widthPixels, metrics.heightPixels);
        density = metrics.density;
        viewHeight = screenHeight;
    }

    private DimensionUtils() {
    }

    // ---- dp / px ----

    public static int dp(int dp) {
        return dpToPx((float) dp);
    }

    public static int dpToPx(int dp) {
        return dpToPx((float) dp);
    }

    public static int dpToPx(float dp) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                Resources.getSystem().getDisplayMetrics()));
    }

    public static int dpToPxInt(int dp) {
        return dpToPx((float) dp);
    }

    public static int floatDpToPx(float dp) {
        return dpToPx(dp);
    }

    // ---- key item position <-> layout margin ----

    private static int areaWidth() {
        return width > 0 ? width : screenWidth;
    }

    private static int areaHeight() {
        return height > 0 ? height : screenHeight;
    }

    /** Left margin that centres a view of the given width on the item's x. */
    public static int leftMarginOf(int itemX, int size) {
        return Math.round(left + itemX * areaWidth() / REMOTE_RANGE - size / 2f);
    }

    /** Top margin that centres a view of the given height on the item's y. */
    public static int topMarginOf(int itemY, int size) {
        return Math.round(top + itemY * areaHeight() / REMOTE_RANGE - size / 2f);
    }

    public static int leftPosition(int itemX, int size) {
        return leftMarginOf(itemX, size);
    }

    public static int topPosition(int itemY, int size) {
        return topMarginOf(itemY, size);
    }

    public static int leftMarginFor(int itemX, int size) {
        return leftMarginOf(itemX, size);
    }

    public static int topMarginFor(int itemY, int size) {
        return topMarginOf(itemY, size);
    }

    public static int toLeftMargin(int itemX, int size) {
        return leftMarginOf(itemX, size);
    }

    public static int toTopMargin(int itemY, int size) {
        return topMarginOf(itemY, size);
    }

    public static int xToPx(int itemX, int size) {
        return leftMarginOf(itemX, size);
    }

    public static int yToPx(int itemY, int size) {
        return topMarginOf(itemY, size);
    }

    /** Item x of a view of the given width placed at this left margin. */
    public static int toItemX(int leftMargin, int size) {
        return Math.round((leftMargin + size / 2f - left) * REMOTE_RANGE / areaWidth());
    }

    /** Item y of a view of the given height placed at this top margin. */
    public static int toItemY(int topMargin, int size) {
        return Math.round((topMargin + size / 2f - top) * REMOTE_RANGE / areaHeight());
    }

    /** Keeps the scaled view (pivot at its centre) inside its parent horizontally. */
    public static int clampLeftMargin(View view, int leftMargin) {
        int parentWidth = view.getParent() instanceof View ? ((View) view.getParent()).getWidth() : 0;
        if (parentWidth <= 0) {
            parentWidth = screenWidth;
        }
        int w = view.getWidth() > 0 ? view.getWidth() : Math.max(view.getLayoutParams() != null ? view.getLayoutParams().width : 0, 0);
        float scaled = w * view.getScaleX();
        int min = Math.round((scaled - w) / 2f);
        int max = Math.round(parentWidth - (w + scaled) / 2f);
        return Math.max(min, Math.min(leftMargin, Math.max(min, max)));
    }

    /** Keeps the scaled view (pivot at its centre) inside its parent vertically. */
    public static int clampTopMargin(View view, int topMargin) {
        int parentHeight = view.getParent() instanceof View ? ((View) view.getParent()).getHeight() : 0;
        if (parentHeight <= 0) {
            parentHeight = screenHeight;
        }
        int h = view.getHeight() > 0 ? view.getHeight() : Math.max(view.getLayoutParams() != null ? view.getLayoutParams().height : 0, 0);
        float scaled = h * view.getScaleY();
        int min = Math.round((scaled - h) / 2f);
        int max = Math.round(parentHeight - (h + scaled) / 2f);
        return Math.max(min, Math.min(topMargin, Math.max(min, max)));
    }

    public static float getScaledWidth(View view) {
        return view.getWidth() * view.getScaleX();
    }

    /** Half the larger scaled side of the view. */
    public static float getViewRadius(View view) {
        return Math.max(view.getScaleX() * view.getWidth(), view.getScaleY() * view.getHeight()) / 2f;
    }

    public static float getRadius(View view) {
        return getViewRadius(view);
    }

    // ---- pointer conversions ----

    /** Remote x (0..65535) of a position in the container's parent. */
    public static int normalizeX(float x) {
        return clampRemote((x - left) * REMOTE_RANGE / areaWidth());
    }

    /** Remote y (0..65535) of a position in the container's parent. */
    public static int normalizeY(float y) {
        return clampRemote((y - top) * REMOTE_RANGE / areaHeight());
    }

    public static int toRemoteX(float x) {
        return normalizeX(x);
    }

    public static int toRemoteY(float y) {
        return normalizeY(y);
    }

    private static int clampRemote(float value) {
        return Math.round(Math.max(0f, Math.min(REMOTE_RANGE, value)));
    }

    /** Clamps a soft-cursor x to the screen. */
    public static float clampX(float x) {
        return Math.max(0f, Math.min(x, screenWidth));
    }

    /** Relative mouse move for a pixel delta, scaled by the mouse sensitivity. */
    public static int scaleDeltaX(double delta) {
        return (int) Math.round(delta * mouseSensitivity);
    }

    public static int scaleDeltaY(double delta) {
        return (int) Math.round(delta * mouseSensitivity);
    }

    public static int deltaX(double delta) {
        return scaleDeltaX(delta);
    }

    public static int deltaY(double delta) {
        return scaleDeltaY(delta);
    }

    public static int toPixelX(double delta) {
        return scaleDeltaX(delta);
    }

    public static int toPixelY(double delta) {
        return scaleDeltaY(delta);
    }

    /** Stick value limited to -1..1. */
    public static double scaleDelta(double value) {
        return Math.max(-1d, Math.min(1d, value));
    }

    public static double normalize(double value) {
        return Math.max(-1d, Math.min(1d, value));
    }

    public static float toStickValue(float axis) {
        return Math.max(-1f, Math.min(1f, axis));
    }

    // ---- key label styles ----

    /** Label size in sp: shorter labels get larger text, and a pressed key shrinks a little. */
    public static float textSizeOf(CharSequence text, boolean pressed) {
        int length = text == null ? 0 : text.length();
        float size;
        if (length <= 1) {
            size = 15.3f;
        } else if (length == 2) {
            size = 13.4f;
        } else if (length == 3) {
            size = 11.5f;
        } else if (length == 4) {
            size = 10f;
        } else {
            size = 8.6f;
        }
        return pressed ? size * 0.87f : size;
    }

    /** Main label of a key; it is smaller when a second line shows under it. */
    public static void setNameStyle(TextView view, boolean pressed, boolean withSubLine) {
        float size = textSizeOf(view.getText(), pressed);
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, withSubLine ? Math.min(size, 10f) : size);
    }

    /** Second line of a key. */
    public static void setValueStyle(TextView view, boolean pressed) {
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, pressed ? 7f : 8f);
    }

    public static void styleMainText(TextView view, boolean pressed, boolean withSubLine) {
        setNameStyle(view, pressed, withSubLine);
    }

    public static void styleSubText(TextView view, boolean pressed) {
        setValueStyle(view, pressed);
    }

    public static void applyPressedState(TextView view, boolean pressed, boolean withSubLine) {
        setNameStyle(view, pressed, withSubLine);
    }

    public static void applyPressState(TextView view, boolean pressed, boolean withSubLine) {
        setNameStyle(view, pressed, withSubLine);
    }

    public static void setSubLabelState(TextView view, boolean pressed) {
        setValueStyle(view, pressed);
    }

    // ---- touch feedback ----

    /** Haptic tick for a key press, when enabled in the settings. */
    public static void performFeedback(View view) {
        if (hapticFeedback && view != null) {
            view.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
        }
    }

    public static void performKeyFeedback(View view) {
        performFeedback(view);
    }

    public static void performHaptic(View view) {
        performFeedback(view);
    }

    public static void playPressEffect(View view) {
        performFeedback(view);
    }

    public static void markTouched(View view) {
        performFeedback(view);
    }

    /** Keeps the parents from taking over a touch that this view has started handling. */
    public static void disallowIntercept(View view) {
        ViewParent parent = view.getParent();
        if (parent != null) {
            parent.requestDisallowInterceptTouchEvent(true);
        }
    }

    // ---- types ----

    /** Half-screen controls: the area they answer in, and the touches they get there. */
    public interface ScopeProvider {
        @Nullable
        Rect getScope();

        void onHalfScreenTouch(MotionEvent event);
    }

    /** Input source sent with virtual key input. */
    public static final class InputSource {
        public volatile int source;
    }

    /**
     * Keyboard keys held by on-screen controls, by key name and hold count, so a key shared by
     * two controls is released only when both let go. refresh recomputes the modifier bits.
     */
    public static final class KeyStateCache {
        public final Map<String, Integer> entries = new HashMap<>();
        /** Modifier bits of the held keys, as in GamingUtil.toModifierState. */
        public volatile int modifiers;

        public synchronized void refresh() {
            int state = 0;
            for (String name : entries.keySet()) {
                state |= modifierBit(GamingUtil.getKeyInfo(name).keyCode);
            }
            modifiers = state;
        }

        synchronized boolean hold(String name) {
            Integer count = entries.get(name);
            entries.put(name, count == null ? 1 : count + 1);
            refresh();
            return count == null;
        }

        synchronized boolean letGo(String name) {
            Integer count = entries.get(name);
            if (count != null && count > 1) {
                entries.put(name, count - 1);
                return false;
            }
            entries.remove(name);
            refresh();
            return true;
        }

        private static int modifierBit(int keyCode) {
            switch (keyCode) {
                case 16:
                case 160:
                case 161:
                    return 4;
                case 17:
                case 162:
                case 163:
                    return 2;
                case 18:
                case 164:
                case 165:
                    return 8;
                case 91:
                case 92:
                    return 16;
                default:
                    return 0;
            }
        }
    }

    /**
     * Sends key, mouse and pad input to the running game through GamingContext.logNow. Commands:
     * 104/105 key down/up, 100/101 mouse button down/up (0 left, 1 middle, 2 right), 102 mouse
     * move, 103 wheel, 112/114 gamepad button down/up. A null context sends nothing.
     */
    public static final class InputSender {
        /** Modifier state to send with the key-up that matches the last pressKey. */
        public volatile int releaseState;

        InputSender() {
        }

        public void sendKey(@Nullable GamingContext context, int command, int a, int b, int c, int d) {
            if (context != null) {
                context.logNow(command, a, b, c, d);
            }
        }

        public void sendMove(@Nullable GamingContext context, int command, int flag, int x, int y) {
            if (context != null) {
                context.logNow(command, flag, x, y);
            }
        }

        /** Same as sendKey, but queued after what is sent now. */
        public void sendMouseEventSecondary(@Nullable GamingContext context, int command, int a, int b, int c, int d) {
            if (context != null) {
                context.logDelayed(command, a, b, c, d);
            }
        }

        /** Key down for a virtual keyboard button; releaseState keeps its state for the key-up. */
        public void pressKey(int keyCode, String keyName, int keyState, @Nullable GamingContext context) {
            releaseState = keyState;
            if (context != null) {
                context.logNow(104, keyCode, keyName, keyState);
            }
        }

        /** Presses what the mapping item stands for: a key, a mouse button, a wheel step, a pad button or each key of a combination. */
        public void press(@Nullable KeyMappingItem item, @Nullable GamingContext context) {
            if (item == null || context == null) {
                return;
            }
            KeyInfo info = GamingUtil.getKeyInfo(item.name);
            switch (info.type) {
                case 0:
                    if (keyStateCache.hold(info.name)) {
                        context.logNow(104, info.keyCode, info.extra, keyStateCache.modifiers);
                    }
                    break;
                case 2:
                case 3:
                case 4:
                    context.logNow(100, info.keyCode, 0, 0, 0);
                    break;
                case 5:
                case 6:
                    context.logNow(103, 0, 0, 0, info.keyCode);
                    break;
                case 10:
                    context.logNow(112, 0, 0, info.keyCode);
                    break;
                case 15:
                    if (item.keys != null) {
                        for (KeyMappingItem key : item.keys) {
                            press(key, context);
                        }
                    }
                    break;
                default:
                    break;
            }
        }

        /** Releases what press pressed; wheel steps have nothing to release. */
        public void release(@Nullable KeyMappingItem item, @Nullable GamingContext context) {
            if (item == null || context == null) {
                return;
            }
            KeyInfo info = GamingUtil.getKeyInfo(item.name);
            switch (info.type) {
                case 0:
                    if (keyStateCache.letGo(info.name)) {
                        context.logNow(105, info.keyCode, info.extra, keyStateCache.modifiers);
                    }
                    break;
                case 2:
                case 3:
                case 4:
                    context.logNow(101, info.keyCode, 0, 0, 0);
                    break;
                case 10:
                    context.logNow(114, 0, 0, info.keyCode);
                    break;
                case 15:
                    if (item.keys != null) {
                        List<KeyMappingItem> keys = new ArrayList<>(item.keys);
                        for (int i = keys.size() - 1; i >= 0; i--) {
                            release(keys.get(i), context);
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    }
}
