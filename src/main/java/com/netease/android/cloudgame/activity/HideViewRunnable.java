/*
 * Runnable that sets the given view to GONE when run; MiniActivity posts it to hide its cover
 * view.
 */
package com.netease.android.cloudgame.activity;

import android.view.View;

public final class HideViewRunnable implements Runnable {
    public final View view;

    public HideViewRunnable(View view) {
        this.view = view;
    }

    @Override
    public final void run() {
        view.setVisibility(View.GONE);
    }
}
