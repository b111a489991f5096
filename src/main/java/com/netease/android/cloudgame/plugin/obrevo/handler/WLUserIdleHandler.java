package com.netease.android.cloudgame.plugin.obrevo.handler;

import java.io.Serializable;

public final class WLUserIdleHandler {
  public boolean idleEnabled;

  public static final class WLIdleData implements Serializable {
    public int noInputTime;
    /**
     * The default limit is 10 * 60 = 600, in the same unit as noInputTime, which starts at 0.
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
