/*
 * Attaches one global-layout listener per Listener to an activity's decor view; on each layout
 * pass it measures how far the visible frame ends above the root view's bottom and reports only
 * changes between shown and hidden. The static map ties each Listener to its layout listener so
 * unregister can detach it.
 */
package app.gaming.client.core.keyboard;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;

import androidx.annotation.Nullable;

import java.util.HashMap;
import java.util.Map;

/**
 * Tells listeners when the system soft keyboard opens or closes over an activity, from the
 * height its window loses to the keyboard.
 */
public final class KeyboardVisibilityHelper {

    public interface Listener {
        void onKeyboardVisibilityChanged(boolean visible, int height);
    }

    /**
     * Keyed by Listener, so one Listener watches only one activity at a time.
     */
    private static final Map<Listener, ViewTreeObserver.OnGlobalLayoutListener> layoutListeners = new HashMap<>();

    private KeyboardVisibilityHelper() {
    }

    public static void register(@Nullable Activity activity, Listener listener) {
        // A Listener already in the map is ignored, even for a different activity.
        if (activity == null || layoutListeners.containsKey(listener)) {
            return;
        }
        View decor = activity.getWindow().getDecorView();
        ViewTreeObserver.OnGlobalLayoutListener layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
            // Starts false, so nothing is reported until the keyboard first appears.
            private boolean visible;

            @Override
            public void onGlobalLayout() {
                Rect frame = new Rect();
                decor.getWindowVisibleDisplayFrame(frame);
                // With a root height of 1920 and a frame bottom of 1100 the height is 820, above
                // 1920/6 = 320, so visible; a frame bottom of 1800 gives 120, so hidden.
                int height = decor.getRootView().getHeight() - frame.bottom;
                // A keyboard takes more than a sixth of the screen; less is a system bar.
                boolean nowVisible = height > decor.getRootView().getHeight() / 6;
                if (nowVisible != visible) {
                    visible = nowVisible;
                    listener.onKeyboardVisibilityChanged(nowVisible, nowVisible ? height : 0);
                }
            }
        };
        layoutListeners.put(listener, layoutListener);
        decor.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
    }

    public static void unregister(@Nullable Activity activity, Listener listener) {
        ViewTreeObserver.OnGlobalLayoutListener layoutListener = layoutListeners.remove(listener);
        if (activity != null && layoutListener != null) {
            activity.getWindow().getDecorView().getViewTreeObserver().removeOnGlobalLayoutListener(layoutListener);
        }
    }

    public static void hideKeyboard(View view) {
        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }
}
