/*
 * Game view that passes every input event to its children as usual and reports activity to the
 * runtime's net checker. Touches are reported with their handled flag, and every other event kind
 * is reported as a reset.
 */
package com.netease.android.cloudgame.plugin.obrevo.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import app.gaming.netstats.GamingContext;
import app.gaming.netstats.TouchEventCallback;

import gaming.util.GamingUtil;

public final class WLPlayView extends FrameLayout {
  public TouchEventCallback inputListener;

  /**
   * The reset comes before the children see the event, and this holds for generic motion, keys,
   * shortcuts and trackball alike.
   */
  @Override
  public boolean dispatchGenericMotionEvent(MotionEvent event) {
    TouchEventCallback listener = inputListener;
    if (listener != null) {
      listener.onReset();
    }

    return super.dispatchGenericMotionEvent(event);
  }

  @Override
  public boolean dispatchKeyEvent(KeyEvent event) {
    TouchEventCallback listener = inputListener;
    if (listener != null) {
      listener.onReset();
    }

    return super.dispatchKeyEvent(event);
  }

  @Override
  public boolean dispatchKeyShortcutEvent(KeyEvent event) {
    TouchEventCallback listener = inputListener;
    if (listener != null) {
      listener.onReset();
    }

    return super.dispatchKeyShortcutEvent(event);
  }

  /**
   * Touches are reported after dispatch, so the listener knows whether a child consumed the event.
   */
  @Override
  public boolean dispatchTouchEvent(MotionEvent event) {
    boolean result = super.dispatchTouchEvent(event);
    TouchEventCallback listener = inputListener;
    if (listener != null) {
      listener.onTouch(event, result);
    }

    return result;
  }

  @Override
  public boolean dispatchTrackballEvent(MotionEvent event) {
    TouchEventCallback listener = inputListener;
    if (listener != null) {
      listener.onReset();
    }

    return super.dispatchTrackballEvent(event);
  }

  /**
   * The listener comes from the runtime found through the context at construction. It may be null,
   * and every dispatch method checks for that.
   */
  public WLPlayView(Context context, AttributeSet attrs) {
    super(context, attrs, 0);
    GamingContext runtime = GamingUtil.getRuntime(context);
    inputListener = runtime.getNetChecker();
  }
}
