/*
 * Animator listener built from a menu handler; the constructor keeps nothing and animation end
 * does nothing.
 */
package app.gaming.menu;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

public class MenuAnimatorListener extends AnimatorListenerAdapter {
    public MenuAnimatorListener(MobileMenuHandler2 menuHandler) {
        
    }

    @Override
    public void onAnimationEnd(Animator animation) {
    }
}
