/*
 * Holds the idle-detection switch and two value types. IdleEvent is an immutable description of
 * the idle tip, and WLIdleData is a serializable pair of counters for input inactivity.
 */
package com.netease.android.cloudgame.plugin.obrevo.handler;

import java.io.Serializable;

public final class WLUserIdleHandler {
  public boolean idleEnabled;

  /**
   * The idle tip: shown or hidden, whether the game already quit for idleness, the time left in
   * milliseconds, and the user's answer (false: leave the game).
   */
  public static final class IdleEvent {
    public final boolean show;
    public final boolean quit;
    public final long countdownMs;
    public final kotlin.jvm.functions.Function1<Boolean, kotlin.Unit> callback;

    /**
     * The shorter constructors delegate to the full one with a zero countdown and a null callback,
     * so receivers must null-check callback before invoking it.
     */
    public IdleEvent(boolean show, boolean quit) {
      this(show, quit, 0L, null);
    }

    public IdleEvent(boolean show, boolean quit, long countdownMs) {
      this(show, quit, countdownMs, null);
    }

    public IdleEvent(boolean show, boolean quit, long countdownMs, kotlin.jvm.functions.Function1<Boolean, kotlin.Unit> callback) {
      this.show = show;
      this.quit = quit;
      this.countdownMs = countdownMs;
      this.callback = callback;
    }
  }

  public static final class WLIdleData implements Serializable {
    public int noInputTime;
    /**
     * noInputTotal defaults to 10 * 60 = 600 until set, and noInputTime defaults to 0.
     */
    public int noInputTotal = 10 * 60;

    public final int getNoInputTime() {
      return noInputTime;
    }

    public final int getNoInputTotal() {
      return noInputTotal;
    }

    public final void setNoInputTime(int noInputTime) {
      this.noInputTime = noInputTime;
    }

    public final void setNoInputTotal(int noInputTotal) {
      this.noInputTotal = noInputTotal;
    }
  }
}
