/*
 * Scales a view up by ten percent about its centre and then back to normal size each time it gains
 * focus. `setupFocusAnimation` makes the view focusable and attaches a `FocusListener`, which owns
 * its own `FocusAnimator`. That listener replays the animator's combined scale set on every focus
 * gain.
 */
package app.upgrade;

import android.view.View;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;

public class FocusAnimator {
    /**
     * Two scale steps that run in sequence inside one set; `true` makes both share the set's
     * interpolator.
     */
    public final AnimationSet animationSet = new AnimationSet(true);

    /**
     * Focusability is switched on so that the view can receive focus-change events; without it the
     * listener would never fire.
     */
    public static void setupFocusAnimation(View view) {
        view.setFocusable(true);
        view.setOnFocusChangeListener(new FocusListener());
    }

    public FocusAnimator() {
        ScaleAnimation upSizeAnimation;
        ScaleAnimation resumeAnimation;

        // Pivots at 0.5 of the view's own width and height keep the growth centred.
        upSizeAnimation = new ScaleAnimation(1, 1.1f, 1, 1.1f,
            ScaleAnimation.RELATIVE_TO_SELF, 0.5f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f);
        upSizeAnimation.setDuration(300L);
        animationSet.addAnimation(upSizeAnimation);

        // Scales by 1 / 1.1 so that the view ends at its original size.
        resumeAnimation = new ScaleAnimation(1f, 0.9090909f, 1f, 0.9090909f,
            ScaleAnimation.RELATIVE_TO_SELF, 0.5f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f);
        resumeAnimation.setDuration(200L);
        // The 300 ms offset matches the first step's duration, so shrinking starts exactly when
        // growing ends; the whole effect lasts 500 ms.
        resumeAnimation.setStartOffset(300L);
        animationSet.addAnimation(resumeAnimation);
    }

    public static class FocusListener implements View.OnFocusChangeListener {
        public final FocusAnimator animator;

        FocusListener() {
            // Each listener builds its own animator, so views set up separately never share one
            // `AnimationSet`.
            animator = new FocusAnimator();
        }

        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            // Only gaining focus animates; losing focus leaves the view as it is.
            if (hasFocus) {
                if (v != null) {
                    v.startAnimation(animator.animationSet);
                }
            }
        }
    }
}
