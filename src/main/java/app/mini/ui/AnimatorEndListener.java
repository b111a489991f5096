/*
 * Hides the host MiniTopToast's toast once an animation ends, by passing the stored host to the
 * static hideToast.
 */
package app.mini.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

public final class AnimatorEndListener extends AnimatorListenerAdapter {
    public final MiniTopToast host;

    public AnimatorEndListener(MiniTopToast miniTopToast) {
        this.host = miniTopToast;
    }

    @Override
    public void onAnimationEnd(Animator animator) {
        MiniTopToast.hideToast(this.host);
    }
}
