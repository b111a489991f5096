/*
 * Contract for touch-event consumers; setCallback registers a Callback whose onResult receives a
 * single boolean outcome.
 */
package app.gaming.netstats;

import android.view.MotionEvent;

import androidx.annotation.Nullable;

/**
 * 监听触屏事件
 */
public interface TouchEventCallback {

    void onReset();

    void onTouch(@Nullable MotionEvent e, boolean isOperateNum);

    /**
     * 想要知道Touch结果时回调
     */
    void setCallback(Callback result);

    interface Callback {
        void onResult(boolean ok);
    }
}
