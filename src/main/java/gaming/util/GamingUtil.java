/*
 * Gathers the helpers that the gaming screens share. getRuntime and getRtcClient walk from any
 * Context up to its Activity with findActivity, then search the fragment tree with findFragment
 * for the object that provides the running game or its RTC session. The static KEYS table, filled
 * once when the class loads, maps lower-cased mapping names to KeyInfo entries; getKeyInfo, the
 * type tests and createKeyView read it, and createKeyView places the views it builds through
 * DimensionUtils. The other helpers stand alone: toasts posted to the main thread, coloured spans,
 * SharedPreferences flags kept in several files, network and decoder capability checks,
 * little-endian byte packing, and WebRTC stats converted to JSON.
 */
package gaming.util;

import android.app.Activity;
import android.app.ActivityThread;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Point;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.netease.android.cloudgame.gaming.net.KeyMappingItem;
import com.netease.android.cloudgame.network.SimpleHttp;
import com.netease.android.cloudgame.plugin.export.data.UserInfoResponse;
import com.netease.android.cloudgame.utils.DevicesUtils;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.webrtcncg.MediaCodecWrapper;
import org.webrtcncg.MediaConstraints;
import org.webrtcncg.PeerConnection;
import org.webrtcncg.RTCStats;
import org.webrtcncg.RTCStatsReport;
import org.webrtcncg.StatsReport;
import org.webrtcncg.VideoDecoder;

import app.mini.game.core.common.DialogAction;
import app.gaming.input.keymap.KeyMappingLayout;
import app.gaming.netstats.GamingContext;
import app.gaming.netstats.GamingContextProvider;
import app.gaming.netstats.GamingRuntime;
import app.gaming.netstats.MobileRunningContext;
import app.norsavio.CombineKeyView;
import app.norsavio.DirectionPadView;
import app.norsavio.DirectionPadView2;
import app.norsavio.GamepadKeyView;
import app.norsavio.HalfScreenProvider;
import app.norsavio.IconKeyView;
import app.norsavio.KeyItemView;
import app.norsavio.KeyVisibilityListener;
import app.norsavio.NormalKeyView;
import app.norsavio.NorsaVioContainer;
import app.norsavio.NorsaVioPart;
import app.norsavio.NorsaVioView;
import app.norsavio.ShowAllKeysView;
import app.rtc.client.RtcClient;
import com.netease.android.cloudgame.pc.virtualview.JoyPadBallView;
import app.download.DownloadTask;
import app.download.DownloadTask2;
import gaming.mobile.core.input.keyboard.keys.KeyInfo;
import gaming.mobile.util.DimensionUtils;
import ui.contract.AccountContract;
import ui.contract.ConnectionListener;
import ui.contract.DialogContract;

/**
 * Utilities of the gaming screens: finding the running game and the activity of a view, dp/px
 * conversion, toasts, highlighted texts, key-mapping helpers (key table, key views by type),
 * gaming preferences, device capability checks, little-endian byte helpers for the APK channel
 * block, and a few WebRTC helpers.
 */
public final class GamingUtil {

    private static final String TAG = "GamingUtil";

    /** Preferences of the PC gaming screen. */
    private static final String PC_PREFS = "gaming_keyboard_shortcut";
    /** Preferences of the mobile gaming screen. */
    private static final String MOBILE_PREFS = "mobile_gaming_keyboard_shortcut";
    /** Preferences of the in-game download menu. */
    private static final String MENU_PREFS = "mini_download_cache";

    /**
     * Opaque colour (alpha FF), used by both createHighlightedText and highlight.
     */
    private static final int HIGHLIGHT_COLOR = 0xFF42C1FC;

    /** Device id, refreshed whenever the connection type changes. */
    @Nullable
    public static volatile String deviceId;

    /** Cached "menu_new" flag of the PC floating menu; null until first read. */
    @Nullable
    public static Boolean menuNew;

    private GamingUtil() {
    }

    /**
     * Gets the process's Application from the framework's ActivityThread, so helpers without a
     * Context parameter can still reach strings, preferences and system services.
     */
    private static Context appContext() {
        return ActivityThread.currentApplication();
    }

    @Nullable
    // ---- running game ----

    /** The running game of the screen that hosts the context, or null outside a gaming screen. */
    public static GamingContext getRuntime(@Nullable Context context) {
        // Lookup order: the activity itself as the provider first, then a depth-first search of
        // its fragments, where the first match wins. A null context or one with no Activity in its
        // chain ends with null.
        Activity activity = findActivity(context);
        if (activity instanceof GamingContextProvider) {
            return ((GamingContextProvider) activity).get();
        }
        Object provider = activity instanceof FragmentActivity
                ? findFragment(((FragmentActivity) activity).getSupportFragmentManager().getFragments(), GamingContextProvider.class)
                : null;
        return provider == null ? null : ((GamingContextProvider) provider).get();
    }

    public static GamingContext getGamingContext(@Nullable Context context) {
        return getRuntime(context);
    }

    public static GamingContext getRunningContext(@Nullable Context context) {
        return getRuntime(context);
    }

    /**
     * Pre-order depth-first search: each fragment is tested before its children. Child managers
     * are searched only for fragments that are added. A null list returns null, and a null entry
     * never matches, because isInstance(null) is false.
     */
    @Nullable
    private static Object findFragment(@Nullable Iterable<Fragment> fragments, Class<?> type) {
        if (fragments == null) {
            return null;
        }
        for (Fragment fragment : fragments) {
            if (type.isInstance(fragment)) {
                return fragment;
            }
            if (fragment != null && fragment.isAdded()) {
                Object child = findFragment(fragment.getChildFragmentManager().getFragments(), type);
                if (child != null) {
                    return child;
                }
            }
        }
        return null;
    }

    // ---- dp / px ----

    public static int dpToPxInt(int dp) {
        return dpToPx((float) dp);
    }

    /**
     * Uses the system resources' metrics, while dpToPxApp uses the application's metrics; the two
     * differ if the app's density differs from the system's. For example, at density 2.75, 10 dp
     * gives 27.5, which rounds to 28 px.
     */
    public static int dpToPx(float dp) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                Resources.getSystem().getDisplayMetrics()));
    }

    public static int dpToPxApp(float dp) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                appContext().getResources().getDisplayMetrics()));
    }

    /** Real size of the display. */
    public static Point getScreenSize(Context context) {
        // getRealSize counts the areas under the system bars as well, and follows the current
        // orientation.
        Point size = new Point();
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getRealSize(size);
        return size;
    }

    // ---- activities ----

    /** The RTC session of the running game, or null. */
    public static RtcClient getRtcClient(@Nullable Context context) {
        // Tries three sources in order: an activity or fragment that is a SessionProvider, then
        // the session field of a GamingRuntime, then that of a MobileRunningContext. Any other
        // runtime, or none at all, gives null.
        Activity activity = findActivity(context);
        Object provider = activity instanceof GamingContext.SessionProvider ? activity
                : activity instanceof FragmentActivity
                ? findFragment(((FragmentActivity) activity).getSupportFragmentManager().getFragments(), GamingContext.SessionProvider.class)
                : null;
        if (provider != null) {
            return ((GamingContext.SessionProvider) provider).getSession();
        }
        GamingContext runtime = getRuntime(context);
        if (runtime instanceof GamingRuntime) {
            return ((GamingRuntime) runtime).rtcSession;
        }
        if (runtime instanceof MobileRunningContext) {
            return ((MobileRunningContext) runtime).rtcClient;
        }
        return null;
    }

    /** Input came back: the player index is sent again so the server maps input to this player. */
    public static void resetInputState(@NonNull GamingContext context) {
        // Sends command 115 with 0 and the request's remoteIdx. If the context has no request yet,
        // nothing is sent.
        if (context.getRequest() != null) {
            context.logNow(115, 0, context.getRequest().remoteIdx);
        }
    }


    /**
     * Unwraps the ContextWrapper chain. The Activity test sits inside the loop because Activity is
     * itself a ContextWrapper. A context that is not a wrapper, or a null context, ends the loop
     * with null.
     */
    public static Activity findActivity(@Nullable Context context) {
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }

    public static Activity getActivity(@Nullable Context context) {
        return findActivity(context);
    }

    public static Activity getActivity(@Nullable View view) {
        return view == null ? null : findActivity(view.getContext());
    }

    public static Activity getViewActivity(@Nullable View view) {
        return getActivity(view);
    }

    public static Activity findViewActivity(@Nullable View view) {
        return getActivity(view);
    }

    public static void finishActivity(@Nullable Activity activity) {
        // The isFinishing test keeps a second call from finishing an activity that is already
        // going away.
        if (activity != null && !activity.isFinishing()) {
            activity.finish();
        }
    }

    /** Hides the status and navigation bars and lays the window out under a display cutout. */
    public static void setFullscreen(Activity activity) {
        Window window = activity.getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // The cutout mode field exists only from API 28, so older devices skip it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            window.getAttributes().layoutInDisplayCutoutMode =
                    WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
        }
        // With IMMERSIVE_STICKY, a swipe from the edge shows the bars only for a short time before
        // they hide again, and the layout flags keep the content from resizing when they do.
        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
    }

    /** Slides the view up into place from below its bottom edge after the given delay. */
    public static void slideOutView(View view, int delayMs) {
        // Before the first layout the height is 0, so the display height is used instead to make
        // sure the view starts off screen.
        float distance = view.getHeight() > 0 ? view.getHeight() : Resources.getSystem().getDisplayMetrics().heightPixels;
        // Cancelling first stops an animation already running on the view from overriding the new
        // start position.
        view.animate().cancel();
        view.setTranslationY(distance);
        view.animate().translationY(0f).setStartDelay(delayMs).setDuration(300L).start();
    }

    /** Slides the view down out of sight. */
    public static void slideInView(View view) {
        view.animate().cancel();
        // The height is read when the call is made; a view that is not yet laid out has height 0,
        // so it does not move.
        view.animate().translationY(view.getHeight()).setStartDelay(0L).setDuration(300L).start();
    }

    // ---- toasts ----

    public static Toast makeToast(Context context, CharSequence text, int duration, boolean center) {
        // Returns the toast without showing it; the caller decides when to show it.
        Toast toast = Toast.makeText(context, text, duration);
        if (center) {
            toast.setGravity(Gravity.CENTER, 0, 0);
        }
        return toast;
    }

    private static void toast(@Nullable CharSequence text, int duration) {
        // Null and empty texts show nothing.
        if (TextUtils.isEmpty(text)) {
            return;
        }
        Runnable show = () -> Toast.makeText(appContext(), text, duration).show();
        // On the main thread the toast shows at once; from any other thread it is posted to the
        // main looper through a new Handler.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            show.run();
        } else {
            new Handler(Looper.getMainLooper()).post(show);
        }
    }

    private static void toastRes(int resId, int duration) {
        toast(appContext().getString(resId), duration);
    }

    /**
     * Every showToast, showTip and similar wrapper below ends in toast, with LENGTH_SHORT unless a
     * duration is passed.
     */
    public static void showToast(int resId) {
        toastRes(resId, Toast.LENGTH_SHORT);
    }

    public static void showToast(int resId, int duration) {
        toastRes(resId, duration);
    }

    public static void showToast(@Nullable String text) {
        toast(text, Toast.LENGTH_SHORT);
    }

    public static void showToastRes(int resId) {
        toastRes(resId, Toast.LENGTH_SHORT);
    }

    public static void showStatusToastRes(int resId) {
        toastRes(resId, Toast.LENGTH_SHORT);
    }

    public static void showStatusToast(@Nullable String text) {
        toast(text, Toast.LENGTH_SHORT);
    }

    public static void showSuccessToastRes(int resId) {
        toastRes(resId, Toast.LENGTH_SHORT);
    }

    public static void showToastText(@Nullable String text) {
        toast(text, Toast.LENGTH_SHORT);
    }

    public static void showTextToast(@Nullable String text) {
        toast(text, Toast.LENGTH_SHORT);
    }

    public static void showToastString(@Nullable String text, int duration) {
        toast(text, duration);
    }

    public static void showTip(int resId) {
        toastRes(resId, Toast.LENGTH_SHORT);
    }

    // ---- highlighted texts ----

    /** Colours the characters [start, start + length) of the string resource. */
    public static SpannableStringBuilder createHighlightedText(int resId, int start, int length) {
        return createColoredText(appContext().getString(resId), start, length, HIGHLIGHT_COLOR);
    }

    /** Colours the characters [start, start + length) of the text. */
    public static SpannableStringBuilder createColoredText(String text, int start, int length, int color) {
        SpannableStringBuilder builder = new SpannableStringBuilder(text);
        // Clamps the range to the text. For example, with a text of length 5, start 3 and length
        // 10, the span covers 3..5; a start past the end gives an empty range and no span.
        int from = Math.max(0, Math.min(start, builder.length()));
        int to = Math.min(builder.length(), from + Math.max(0, length));
        if (to > from) {
            builder.setSpan(new ForegroundColorSpan(color), from, to, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return builder;
    }

    /**
     * Colours every occurrence of word in text found from searchFrom on. text sits in builder at
     * offset.
     */
    public static void highlight(int searchFrom, SpannableStringBuilder builder, String text, int offset, String word) {
        // Null or empty texts and words do nothing. An empty word would otherwise match at every
        // index and never advance.
        if (TextUtils.isEmpty(text) || TextUtils.isEmpty(word)) {
            return;
        }
        int index = text.indexOf(word, searchFrom);
        while (index >= 0) {
            builder.setSpan(new ForegroundColorSpan(HIGHLIGHT_COLOR), offset + index,
                    offset + index + word.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            // The next search starts after the end of the current match, so overlapping matches
            // are skipped; in "aaa" the word "aa" is coloured only at index 0. For example, with
            // builder "Hi: abcab", text "abcab" at offset 4 and word "ab", the spans are 4..6 and
            // 7..9.
            index = text.indexOf(word, index + word.length());
        }
    }

    public static SpannableStringBuilder highlightAll(String text, String... words) {
        SpannableStringBuilder builder = new SpannableStringBuilder(text);
        if (words != null) {
            for (String word : words) {
                // Each word is searched on its own over the whole text, so the colours of
                // different words can overlap.
                highlight(0, builder, text, 0, word);
            }
        }
        return builder;
    }

    public static SpannableStringBuilder highlightText(String text, String word) {
        return highlightAll(text, word);
    }

    // ---- key mapping ----

    /** Scale levels step by 20% around level 3, which is the normal size. */
    public static void scaleView(View view, int scale) {
        // For example, level 1 gives 0.6, level 3 gives 1.0 and level 5 gives 1.4. The pivot is
        // not set here; addCentered places it at the view's centre.
        float factor = 1f + (scale - 3) * 0.2f;
        view.setScaleX(factor);
        view.setScaleY(factor);
    }

    /** Scales the view and, for a wheel, puts its parts back on their sectors. */
    public static void applyScale(View view, int scale) {
        scaleView(view, scale);
        if (view instanceof NorsaVioContainer) {
            NorsaVioContainer container = (NorsaVioContainer) view;
            // Calls onPartSelected once for each part of the wheel, after the scale has been
            // applied.
            for (NorsaVioPart part : container.getNorsaVioPartAbles()) {
                container.onPartSelected(part);
            }
        }
    }

    /**
     * Builds the view for the item's type, adds it to the layout and binds it. Returns null for a
     * type that has no view here.
     */
    @Nullable
    public static KeyItemView createKeyView(KeyMappingLayout layout, KeyMappingItem item, boolean editMode,
                                            boolean showName, HalfScreenProvider provider) {
        // The type numbers match the key table: 0 keyboard, 2..6 mouse buttons and wheel, 8
        // show-all, 10 pad buttons, 11 and 13 sticks, 12 d-pad, 15 combination, 16 wheel, 17 and
        // 18 WASD and arrows.
        KeyItemView view;
        switch (item.type()) {
            case 0:
                view = NormalKeyView.createInLayout(layout, item);
                break;
            case 10: {
                GamepadKeyView keyView = new GamepadKeyView(layout.getContext());
                // Gamepad buttons take their size from the key name and are appended last, so they
                // draw above the views added earlier.
                addCentered(layout, keyView, item, GamepadKeyView.keyWidth(item.name), GamepadKeyView.keyHeight(item.name), -1);
                view = keyView;
                break;
            }
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
                view = IconKeyView.createInLayout(layout, item);
                break;
            case 8: {
                ShowAllKeysView keyView = new ShowAllKeysView(layout.getContext(), null, 0, 0, 0);
                // The show-all button is a fixed 40 dp square, for example 110 px at density 2.75.
                int size = DimensionUtils.dpToPx(40);
                addCentered(layout, keyView, item, size, size, -1);
                view = keyView;
                break;
            }
            case 11:
            case 13:
                view = JoyPadBallView.create(layout, item);
                break;
            case 12:
                view = DirectionPadView.createDirectionPad(layout, item);
                break;
            case 15:
                view = CombineKeyView.createCombineKeyView(layout, item);
                break;
            case 16:
                // Wheels go right above the mouse view, below the keys that become their parts.
                view = NorsaVioView.create(layout, item, layout.indexOfChild(layout.getMouseView()) + 1);
                break;
            case 17:
            case 18:
                view = DirectionPadView2.addTo(layout, item);
                break;
            default:
                // For an unknown type the item is logged and nothing is added to the layout.
                Log.w(TAG, "no key view for " + item.name + ", type " + item.type());
                return null;
        }
        // The name visibility is set before bind, so the bound view starts with the right label
        // state.
        if (view instanceof KeyVisibilityListener) {
            ((KeyVisibilityListener) view).onTextVisibilityChanged(showName);
        }
        // The caller gets whatever bind returns.
        return view.bind(item, editMode, provider);
    }

    /**
     * The margins centre the view on the item's point. For example, x = 32767 in an area with left
     * 0 and width 1000, with w = 100, gives 32767 * 1000 / 65535, about 500, minus 50 = 450. An
     * index of -1 appends the view. The pivot is set at the centre so that scaleView grows the
     * view around that point, which DimensionUtils.clampLeftMargin assumes.
     */
    private static void addCentered(FrameLayout layout, View view, KeyMappingItem item, int w, int h, int index) {
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(w, h);
        lp.leftMargin = DimensionUtils.leftMarginOf(item.x, w);
        lp.topMargin = DimensionUtils.topMarginOf(item.y, h);
        layout.addView(view, index, lp);
        view.setPivotX(w / 2f);
        view.setPivotY(h / 2f);
    }

    /** Places the view at the item's position, keeping its size. */
    public static void syncViewPosition(@Nullable Object target, @Nullable KeyMappingItem item) {
        // Targets that are not Views, null items and views without margin layout params are left
        // alone.
        if (!(target instanceof View) || item == null) {
            return;
        }
        View view = (View) target;
        ViewGroup.LayoutParams params = view.getLayoutParams();
        if (!(params instanceof ViewGroup.MarginLayoutParams)) {
            return;
        }
        ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) params;
        // An explicit size in the params is preferred; WRAP_CONTENT and MATCH_PARENT are negative,
        // so those fall back to the laid-out size.
        int w = lp.width > 0 ? lp.width : view.getWidth();
        int h = lp.height > 0 ? lp.height : view.getHeight();
        lp.leftMargin = DimensionUtils.leftMarginOf(item.x, w);
        lp.topMargin = DimensionUtils.topMarginOf(item.y, h);
        // Setting the params back makes the view request a new layout with the new margins.
        view.setLayoutParams(lp);
    }

    /**
     * Written only in the static initializer below. After class initialization, reads from any
     * thread see the full table.
     */
    private static final Map<String, KeyInfo> KEYS = new HashMap<>();

    private static void key(String name, String text, int type, int keyCode, String extra) {
        // Keys are lower-cased with Locale.ROOT, so "ArrowUp" and "arrowup" find the same entry
        // whatever the device language is. The KeyInfo keeps the name in its original case. A
        // repeated name replaces the earlier entry.
        KEYS.put(name.toLowerCase(Locale.ROOT), new KeyInfo(name, text, type, keyCode, extra));
    }

    static {
        // Keyboard keys (type 0): Windows virtual-key code, and the key string sent with it.
        for (char c = 'a'; c <= 'z'; c++) {
            // For example, "a" gets text "A", code 65 (the value of 'A', also the Windows code for
            // A) and key string "a".
            key(String.valueOf(c), String.valueOf(Character.toUpperCase(c)), 0, Character.toUpperCase(c), String.valueOf(c));
        }
        for (char c = '0'; c <= '9'; c++) {
            // The character value is the Windows code, for example '0' gives 48.
            key(String.valueOf(c), String.valueOf(c), 0, c, String.valueOf(c));
        }
        for (int i = 1; i <= 12; i++) {
            // F1 gives 112 and F12 gives 123, the same range as keyText in ComponentRegistry.
            key("F" + i, "F" + i, 0, 111 + i, "F" + i);
        }
        for (int i = 0; i <= 9; i++) {
            // For example, Numpad0 gives 96 with key string "0", and Numpad9 gives 105.
            key("Numpad" + i, "Num" + i, 0, 96 + i, String.valueOf(i));
        }
        key("escape", "Esc", 0, 27, "Escape");
        key("tab", "Tab", 0, 9, "Tab");
        key("capslock", "Caps", 0, 20, "CapsLock");
        // Shift, control and alt send lower-case key strings, unlike the other named keys.
        key("shift", "Shift", 0, 16, "shift");
        key("control", "Ctrl", 0, 17, "control");
        key("alt", "Alt", 0, 18, "alt");
        key("meta", "Win", 0, 91, "Meta");
        key("contextmenu", "Menu", 0, 93, "ContextMenu");
        key("space", "Space", 0, 32, " ");
        key("enter", "Enter", 0, 13, "Enter");
        key("backspace", "Back", 0, 8, "Backspace");
        key("insert", "Ins", 0, 45, "Insert");
        key("delete", "Del", 0, 46, "Delete");
        key("home", "Home", 0, 36, "Home");
        key("end", "End", 0, 35, "End");
        key("pageup", "PgUp", 0, 33, "PageUp");
        key("pagedown", "PgDn", 0, 34, "PageDown");
        key("printscreen", "PrtSc", 0, 44, "PrintScreen");
        key("scrolllock", "ScrLk", 0, 145, "ScrollLock");
        key("pause", "Pause", 0, 19, "Pause");
        key("numlock", "NumLk", 0, 144, "NumLock");
        key("ArrowUp", "\u2191", 0, 38, "ArrowUp");
        key("ArrowDown", "\u2193", 0, 40, "ArrowDown");
        key("ArrowLeft", "\u2190", 0, 37, "ArrowLeft");
        key("ArrowRight", "\u2192", 0, 39, "ArrowRight");
        key("`", "`", 0, 192, "`");
        key("-", "-", 0, 189, "-");
        key("=", "=", 0, 187, "=");
        key("[", "[", 0, 219, "[");
        key("]", "]", 0, 221, "]");
        key("\\", "\\", 0, 220, "\\");
        key(";", ";", 0, 186, ";");
        key("'", "'", 0, 222, "'");
        key(",", ",", 0, 188, ",");
        key(".", ".", 0, 190, ".");
        key("/", "/", 0, 191, "/");
        key("NumpadMultiply", "Num*", 0, 106, "*");
        key("NumpadAdd", "Num+", 0, 107, "+");
        key("NumpadSubtract", "Num-", 0, 109, "-");
        key("NumpadDecimal", "Num.", 0, 110, ".");
        key("NumpadDivide", "Num/", 0, 111, "/");
        // Mouse (types 2..6): button 0 left, 1 middle, 2 right; wheel step +1 up, -1 down.
        key("mouse_left", "左键", 2, 0, "");
        // For mouse entries the key code is the button index sent with commands 100 and 101: 0
        // left, 1 middle, 2 right. For the wheel it is the step sent with 103, +1 up and -1 down.
        key("mouse_right", "右键", 3, 2, "");
        key("mouse_middle", "中键", 4, 1, "");
        key("mouse_wheel_up", "滚轮上", 5, 1, "");
        key("mouse_wheel_down", "滚轮下", 6, -1, "");
        // Gamepad buttons (type 10) use the standard gamepad button index.
        String[] pad = {"a", "b", "x", "y", "lb", "rb", "lt", "rt", "back", "start", "ls", "rs", "up", "down", "left", "right"};
        // A pad button's index is its position in the array; for example, "button_start" gives 9
        // and "button_right" gives 15.
        for (int i = 0; i < pad.length; i++) {
            key("button_" + pad[i], pad[i].toUpperCase(Locale.ROOT), 10, i, "");
        }
        // The two sticks get types 11 and 13 with codes 1 and 2; the d-pad gets type 12.
        key("left_joystick", "L", 11, 1, "");
        key("dpad", "十字键", 12, 0, "");
        key("right_joystick", "R", 13, 2, "");
        key("show_all_key", "全部按键", 8, 0, "");
        key("combine", "组合键", 15, 0, "");
        key("wheel", "轮盘", 16, 0, "");
        key("wasd", "WASD", 17, 0, "");
        key("arrows", "\u2191\u2190\u2193\u2192", 18, 0, "");
    }

    /** Key table entry for a mapping name; unknown names get type -1 and their name as text. */
    @NonNull
    public static KeyInfo getKeyInfo(@Nullable String name) {
        // A null name is looked up as "". An unknown name gets a new entry on each call with type
        // -1 and code 0, which InputSender.press and release ignore.
        String key = name == null ? "" : name;
        KeyInfo info = KEYS.get(key.toLowerCase(Locale.ROOT));
        return info != null ? info : new KeyInfo(key, key, -1, 0, key);
    }

    /** Name shown for the item: its display text, else the key's text. */
    public static String getKeyName(@Nullable KeyMappingItem item) {
        if (item == null) {
            return "";
        }
        // A non-empty display text set on the item takes precedence over the table text.
        return TextUtils.isEmpty(item.display) ? getKeyInfo(item.name).text : item.display;
    }

    /** Keys that hold other keys: combinations (15) and wheels (16). */
    public static boolean isCombineKey(@Nullable KeyMappingItem item) {
        return item != null && item.oneOfType(15, 16);
    }

    /** Left, right and middle mouse buttons. */
    public static boolean isMouseButton(@Nullable KeyMappingItem item) {
        return item != null && item.oneOfType(2, 3, 4);
    }

    /** Gamepad sticks. */
    public static boolean isJoystickItem(@Nullable KeyMappingItem item) {
        return item != null && item.oneOfType(11, 13);
    }

    /** Gamepad buttons, sticks and d-pad. */
    public static boolean isGamepadKey(@Nullable String name) {
        // Types 10..13 cover pad buttons, the left stick (11), the d-pad (12) and the right stick
        // (13). Unknown names have type -1 and return false.
        int type = getKeyInfo(name).type;
        return type >= 10 && type <= 13;
    }

    /** Shift, Ctrl, Alt and Windows keys, by Windows virtual-key code. */
    public static boolean isModifierKey(int keyCode) {
        // 16..18 are the generic Shift, Ctrl and Alt; 91 and 92 are the two Windows keys; 160..165
        // are the left and right Shift, Ctrl and Alt.
        switch (keyCode) {
            case 16:
            case 17:
            case 18:
            case 91:
            case 92:
            case 160:
            case 161:
            case 162:
            case 163:
            case 164:
            case 165:
                return true;
            default:
                return false;
        }
    }

    /** Android meta state to modifier bits: 1 caps lock, 2 ctrl, 4 shift, 8 alt, 16 meta. */
    public static int toModifierState(int metaState) {
        // META_*_ON covers either side of a modifier. For example, Ctrl with Shift gives 2 | 4 =
        // 6. The bits for Ctrl, Shift, Alt and meta match DimensionUtils.KeyStateCache.
        int state = 0;
        if ((metaState & KeyEvent.META_CAPS_LOCK_ON) != 0) {
            state |= 1;
        }
        if ((metaState & KeyEvent.META_CTRL_ON) != 0) {
            state |= 2;
        }
        if ((metaState & KeyEvent.META_SHIFT_ON) != 0) {
            state |= 4;
        }
        if ((metaState & KeyEvent.META_ALT_ON) != 0) {
            state |= 8;
        }
        if ((metaState & KeyEvent.META_META_ON) != 0) {
            state |= 16;
        }
        return state;
    }

    // ---- preferences ----

    private static SharedPreferences prefs(Context context, String name) {
        return context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    public static boolean isHighFpsEnabled(Context context) {
        // The PC screen's file; isHighFpsEnabledMobile reads the same key from the mobile file,
        // which is the only file setHighFps writes.
        return prefs(context, PC_PREFS).getBoolean("high_fps", false);
    }

    public static boolean isHighFpsEnabledMobile(Context context) {
        return prefs(context, MOBILE_PREFS).getBoolean("high_fps", false);
    }

    public static void setHighFps(Context context, boolean highFps) {
        prefs(context, MOBILE_PREFS).edit().putBoolean("high_fps", highFps).apply();
    }

    public static boolean isFloatingBallHidden(Context context) {
        return prefs(context, MOBILE_PREFS).getBoolean("hide_floating_ball", false);
    }

    public static void setFloatingBallHidden(Context context, boolean hidden) {
        prefs(context, MOBILE_PREFS).edit().putBoolean("hide_floating_ball", hidden).apply();
    }

    public static boolean isKeyNameShown(Context context) {
        // Defaults to true, so key names show until the setting is stored as false.
        return prefs(context, PC_PREFS).getBoolean("show_key_name", true);
    }

    public static SharedPreferences getMenuPreferences() {
        // Read through the application context, so it works without a caller's Context.
        return prefs(appContext(), MENU_PREFS);
    }

    public static SharedPreferences getPreferences() {
        return getMenuPreferences();
    }

    public static boolean hasUserStartedDownload() {
        return getMenuPreferences().getBoolean("user_started", false);
    }

    public static boolean hasAgreedPrivacy(Context context) {
        // Kept in a file of its own, apart from the three gaming preference files.
        return prefs(context, "enhance_sp_privacy").getBoolean("protocol_state", false);
    }

    // ---- permissions and microphone ----

    public static boolean hasPermission(Context context, String permission) {
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }

    public static boolean hasRecordAudioPermission(Context context) {
        return hasPermission(context, android.Manifest.permission.RECORD_AUDIO);
    }

    /**
     * Mutes or unmutes the running game's microphone and remembers the choice. False when there is
     * no session or unmuting is not allowed, which then needs the permission first.
     */
    public static boolean setMicrophoneMute(Context context, boolean mute) {
        RtcClient session = getRtcClient(context);
        // The || short-circuits: with no session, setMicrophoneMute is never called. The choice is
        // stored only when the session accepts it, and it goes to the PC preferences file.
        if (session == null || !session.setMicrophoneMute(mute)) {
            return false;
        }
        prefs(context, PC_PREFS).edit().putBoolean("microphone_mute", mute).apply();
        return true;
    }

    // ---- network and device ----

    /** Cached device id, see deviceId. */
    public static String getDeviceId() {
        // The volatile field is read once into a local, so a null written by another thread
        // between the test and the return cannot be returned. Two threads may both fetch the id;
        // each stores its own result.
        String id = deviceId;
        if (id == null) {
            id = DevicesUtils.getDeviceId();
            deviceId = id;
        }
        return id;
    }

    /** "WIFI", "ETHERNET", "2G" to "5G", "MOBILE" or "NONE". */
    @SuppressWarnings("deprecation")
    public static String getNetworkType() {
        ConnectivityManager cm = (ConnectivityManager) appContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing ConnectivityManager, no active network, or a network that is not connected all
        // give "NONE".
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return "NONE";
        }
        // Connected networks of any other type, for example Bluetooth or VPN, are reported as
        // "MOBILE".
        switch (info.getType()) {
            case ConnectivityManager.TYPE_WIFI:
                return "WIFI";
            case ConnectivityManager.TYPE_ETHERNET:
                return "ETHERNET";
            case ConnectivityManager.TYPE_MOBILE:
                // An unknown or newer cellular subtype falls back to "MOBILE".
                switch (info.getSubtype()) {
                    case TelephonyManager.NETWORK_TYPE_GPRS:
                    case TelephonyManager.NETWORK_TYPE_EDGE:
                    case TelephonyManager.NETWORK_TYPE_CDMA:
                    case TelephonyManager.NETWORK_TYPE_1xRTT:
                    case TelephonyManager.NETWORK_TYPE_IDEN:
                        return "2G";
                    case TelephonyManager.NETWORK_TYPE_UMTS:
                    case TelephonyManager.NETWORK_TYPE_EVDO_0:
                    case TelephonyManager.NETWORK_TYPE_EVDO_A:
                    case TelephonyManager.NETWORK_TYPE_EVDO_B:
                    case TelephonyManager.NETWORK_TYPE_HSDPA:
                    case TelephonyManager.NETWORK_TYPE_HSUPA:
                    case TelephonyManager.NETWORK_TYPE_HSPA:
                    case TelephonyManager.NETWORK_TYPE_HSPAP:
                    case TelephonyManager.NETWORK_TYPE_EHRPD:
                        return "3G";
                    case TelephonyManager.NETWORK_TYPE_LTE:
                        return "4G";
                    case TelephonyManager.NETWORK_TYPE_NR:
                        return "5G";
                    default:
                        return "MOBILE";
                }
            default:
                return "MOBILE";
        }
    }

    /**
     * Starts from the current rate and takes the highest rate of any supported mode. With no
     * window manager or display the result is 0, which fails the 59 test in both callers.
     */
    private static float maxRefreshRate(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm == null ? null : wm.getDefaultDisplay();
        if (display == null) {
            return 0f;
        }
        float max = display.getRefreshRate();
        for (Display.Mode mode : display.getSupportedModes()) {
            max = Math.max(max, mode.getRefreshRate());
        }
        return max;
    }

    /** Whether the display can show 60 fps. */
    public static boolean isHighFpsSupported(Context context) {
        // A threshold of 59 instead of 60 lets a panel that reports slightly under 60, such as
        // 59.94, count.
        return maxRefreshRate(context) >= 59f;
    }

    /** Whether the app can ask the display for a 60 Hz or higher rate (Surface.setFrameRate, API 30). */
    public static boolean canForceDisplayRefreshRate(Context context) {
        // R is API 30; below it the result is false whatever the display can do.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.R && maxRefreshRate(context) >= 59f;
    }

    /**
     * Whether a hardware decoder of the codec ("hevc"/"h265", else H.264) plays width x height at
     * 60 fps. model and cpu only go to the log.
     */
    public static boolean canDecodeAtResolution(String codec, int width, int height, String model, String cpu) {
        // The match uses contains and is case-sensitive. For example, "hevc_main" maps to
        // video/hevc, while "vp9" falls back to video/avc.
        String mime = codec != null && (codec.contains("hevc") || codec.contains("265"))
                ? "video/hevc" : "video/avc";
        for (MediaCodecInfo info : new MediaCodecList(MediaCodecList.REGULAR_CODECS).getCodecInfos()) {
            // Encoders are always skipped. From API 29, software decoders are skipped too; before
            // that, any decoder of the type counts.
            if (info.isEncoder() || (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && !info.isHardwareAccelerated())) {
                continue;
            }
            for (String type : info.getSupportedTypes()) {
                if (!type.equalsIgnoreCase(mime)) {
                    continue;
                }
                MediaCodecInfo.VideoCapabilities caps = info.getCapabilitiesForType(type).getVideoCapabilities();
                // Both orders of the size are tried, so a portrait size such as 1080x1920 also
                // matches a decoder that lists 1920x1080.
                if (caps != null && (caps.areSizeAndRateSupported(width, height, 60)
                        || caps.areSizeAndRateSupported(height, width, 60))) {
                    Log.i(TAG, "60fps " + width + "x" + height + " " + codec + " by " + info.getName() + " on " + model + "/" + cpu);
                    // Returns at the first decoder that passes; the log line is written only on
                    // success.
                    return true;
                }
            }
        }
        return false;
    }

    public static boolean supportsHighFrameRate(String codec, int width, int height, String model, String cpu) {
        return canDecodeAtResolution(codec, width, height, model, cpu);
    }

    // ---- little-endian bytes (APK channel block) ----

    public static long readLong(RandomAccessFile file) throws IOException {
        // readFully throws EOFException when fewer than 8 bytes remain. Byte 0 is the least
        // significant, so the loop starts from byte 7; for example, 01 00 00 00 00 00 00 00 gives
        // 1.
        byte[] bytes = new byte[8];
        file.readFully(bytes);
        long value = 0;
        for (int i = 7; i >= 0; i--) {
            value = (value << 8) | (bytes[i] & 0xFF);
        }
        return value;
    }

    public static byte[] longToBytes(long value) {
        byte[] bytes = new byte[8];
        for (int i = 0; i < 8; i++) {
            // The >>> shift places byte i as the i-th lowest byte. For example, 258 gives 02 01 00
            // 00 00 00 00 00.
            bytes[i] = (byte) (value >>> (8 * i));
        }
        return bytes;
    }

    public static byte[] intToBytes(int value) {
        return new byte[]{(byte) value, (byte) (value >>> 8), (byte) (value >>> 16), (byte) (value >>> 24)};
    }

    public static int bytesToInt(byte b0, byte b1, byte b2, byte b3) {
        // The & 0xFF stops sign extension: without it, a byte of -1 would set all the upper bits.
        // For example, (0x01, 0x02, 0, 0) gives 0x0201 = 513.
        return (b0 & 0xFF) | (b1 & 0xFF) << 8 | (b2 & 0xFF) << 16 | (b3 & 0xFF) << 24;
    }

    public static void writeShort(short value, byte[] target, int offset) {
        // Writes the low byte first. offset + 1 must be inside the array, or an
        // ArrayIndexOutOfBoundsException is thrown.
        target[offset] = (byte) value;
        target[offset + 1] = (byte) (value >>> 8);
    }

    // ---- downloads ----

    public static DownloadTask createDownloadTask() {
        // Each call returns a new instance; the two methods below do the same.
        return new DownloadTask2();
    }

    public static DownloadTask createDownloader() {
        return new DownloadTask2();
    }

    public static DownloadTask createMediaController() {
        return new DownloadTask2();
    }

    // ---- contract calls with default arguments (bit i of mask: argument i takes its default) ----

    /** AccountContract.fetchUserInfo; both listeners default to null. */
    public static void applyDefaults(AccountContract contract,
                                     @Nullable SimpleHttp.SuccessListener<UserInfoResponse> successListener,
                                     @Nullable SimpleHttp.FailListener failListener, int mask, Object unused) {
        // Bit 0 clears the success listener and bit 1 the fail listener. For example, a mask of 3
        // passes null for both. The last parameter is not read.
        if ((mask & 1) != 0) {
            successListener = null;
        }
        if ((mask & 2) != 0) {
            failListener = null;
        }
        contract.fetchUserInfo(successListener, failListener);
    }

    /** AccountContract.addListener; the flag defaults to false. */
    public static void setFlagWithDefaults(AccountContract contract, ConnectionListener listener, boolean flag,
                                           int mask, Object unused) {
        // Bit 0 would stand for the listener, which has no default, so only bit 1 is tested. For
        // example, a mask of 2 passes false.
        if ((mask & 2) != 0) {
            flag = false;
        }
        contract.addListener(listener, flag);
    }

    /** DialogContract.showAlert; message and actions default to null, style to -1. */
    public static void performWithDefaults(DialogContract contract, Activity activity, @Nullable String message,
                                           @Nullable DialogAction firstAction, @Nullable DialogAction secondAction,
                                           @Nullable Integer style, int mask, Object unused) {
        // Bit 0 stands for the activity, which has no default. Bits 1 to 4 reset message,
        // firstAction, secondAction and style. For example, a mask of 24 keeps the message and
        // first action, passes a null second action and a style of -1.
        if ((mask & 2) != 0) {
            message = null;
        }
        if ((mask & 4) != 0) {
            firstAction = null;
        }
        if ((mask & 8) != 0) {
            secondAction = null;
        }
        if ((mask & 16) != 0) {
            style = -1;
        }
        contract.showAlert(activity, message, firstAction, secondAction, style);
    }

    // ---- WebRTC ----

    /** Peer connection settings; loopback turns DTLS-SRTP off. */
    public static PeerConnection.RTCConfiguration createRtcConfiguration(boolean loopback) {
        // Starts with an empty ICE server list. TCP candidates are off, media are bundled on one
        // transport with RTCP multiplexed on it, and gathering goes on after the first candidates
        // so network changes can yield new ones.
        PeerConnection.RTCConfiguration config = new PeerConnection.RTCConfiguration(new java.util.ArrayList<>());
        config.tcpCandidatePolicy = PeerConnection.TcpCandidatePolicy.DISABLED;
        config.bundlePolicy = PeerConnection.BundlePolicy.MAXBUNDLE;
        config.rtcpMuxPolicy = PeerConnection.RtcpMuxPolicy.REQUIRE;
        config.continualGatheringPolicy = PeerConnection.ContinualGatheringPolicy.GATHER_CONTINUALLY;
        config.keyType = PeerConnection.KeyType.ECDSA;
        // Only a loopback connection turns DTLS-SRTP off.
        config.enableDtlsSrtp = !loopback;
        config.sdpSemantics = PeerConnection.SdpSemantics.UNIFIED_PLAN;
        return config;
    }

    /** Microphone constraints: echo cancellation, gain control, high-pass and noise suppression on. */
    public static MediaConstraints createMediaConstraints() {
        MediaConstraints constraints = new MediaConstraints();
        // Each pair is added to the constraints' list field a, and each one turns on the named
        // audio processing step.
        constraints.a.add(new MediaConstraints.KeyValuePair("googEchoCancellation", "true"));
        constraints.a.add(new MediaConstraints.KeyValuePair("googAutoGainControl", "true"));
        constraints.a.add(new MediaConstraints.KeyValuePair("googHighpassFilter", "true"));
        constraints.a.add(new MediaConstraints.KeyValuePair("googNoiseSuppression", "true"));
        return constraints;
    }

    /** {"timestampUs":..,"stats":{id:{"id","type","timestampUs", members...}}}. */
    public static String statsReportToJson(@Nullable RTCStatsReport report) {
        JSONObject result = new JSONObject();
        // A null report gives "{}".
        if (report == null) {
            return result.toString();
        }
        // A JSONException stops the loop and is only logged; the result then holds what was added
        // before the failure, without the "stats" key.
        try {
            result.put("timestampUs", report.getTimestampUs());
            JSONObject stats = new JSONObject();
            for (Map.Entry<String, RTCStats> entry : report.getStatsMap().entrySet()) {
                RTCStats stat = entry.getValue();
                JSONObject item = new JSONObject();
                item.put("id", stat.getId());
                item.put("type", stat.getType());
                item.put("timestampUs", stat.getTimestampUs());
                for (Map.Entry<String, Object> member : stat.getMembers().entrySet()) {
                    // JSONObject.wrap converts collections, maps, arrays and boxed primitives; for
                    // a value it cannot wrap it returns null, and put with null removes the key,
                    // so such members are left out.
                    item.put(member.getKey(), JSONObject.wrap(member.getValue()));
                }
                stats.put(entry.getKey(), item);
            }
            result.put("stats", stats);
        } catch (JSONException e) {
            Log.w(TAG, "stats to json", e);
        }
        return result.toString();
    }

    /** [{"id","type","timestamp","values":{name:value}}]. */
    public static String statsReportsToJson(@Nullable StatsReport[] reports) {
        JSONArray result = new JSONArray();
        // A null array gives "[]".
        if (reports == null) {
            return result.toString();
        }
        try {
            for (StatsReport report : reports) {
                JSONObject item = new JSONObject();
                item.put("id", report.id);
                item.put("type", report.type);
                item.put("timestamp", report.timestamp);
                JSONObject values = new JSONObject();
                if (report.values != null) {
                    for (StatsReport.Value value : report.values) {
                        // Each value is keyed by its name, so a repeated name keeps only its last
                        // value.
                        values.put(value.name, value.value);
                    }
                }
                item.put("values", values);
                result.put(item);
            }
        } catch (JSONException e) {
            Log.w(TAG, "stats to json", e);
        }
        return result.toString();
    }

    /**
     * Super-resolution output: the decoded buffer is rendered straight to the codec's output
     * surface, which the super-resolution view supplies and renders from.
     */
    public static void deliverSrFrame(int index, MediaCodec.BufferInfo info, int width, int height,
                                      @Nullable VideoDecoder.Callback callback, @Nullable Integer rotation,
                                      MediaCodecWrapper codec) {
        // With render set to true, the buffer goes to the surface the codec was configured with
        // and is returned to the codec. The index must come from dequeueOutputBuffer and must not
        // have been released yet.
        codec.releaseOutputBuffer(index, true);
    }
}
