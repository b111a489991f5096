/*
 * Keeps references to ten views of one layout in a single object so they can be passed around
 * together. Every field is public and final and is set only by the constructor, and nothing here
 * checks for null.
 */
package app.mini.ui.view;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * The views of mini_quick_layout that MiniQuickView binds, in layout-id order.
 */
public final class MiniViews {
    public final View root;
    public final TextView bottomDisclaimerText;
    public final ImageView bg;
    public final LinearLayout miniGameStart;
    public final FrameLayout miniGoLogin;
    public final TextView miniGoLoginText;
    public final TextView miniStartDesc;
    public final ProgressBar miniStartProgress;
    public final TextView miniVersion;
    public final TextView topDisclaimerText;

    /**
     * Five of the parameters are TextView, so passing two of them in the wrong order still
     * compiles and silently swaps their texts; keep the arguments in exactly the order the
     * parameters are declared.
     */
    public MiniViews(View root, TextView bottomDisclaimerText, ImageView bg, LinearLayout miniGameStart,
                     FrameLayout miniGoLogin, TextView miniGoLoginText, TextView miniStartDesc,
                     ProgressBar miniStartProgress, TextView miniVersion, TextView topDisclaimerText) {
        this.root = root;
        this.bottomDisclaimerText = bottomDisclaimerText;
        this.bg = bg;
        this.miniGameStart = miniGameStart;
        this.miniGoLogin = miniGoLogin;
        this.miniGoLoginText = miniGoLoginText;
        this.miniStartDesc = miniStartDesc;
        this.miniStartProgress = miniStartProgress;
        this.miniVersion = miniVersion;
        this.topDisclaimerText = topDisclaimerText;
    }
}
