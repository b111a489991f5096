/*
 * Binding that holds the FAQ activity's root ConstraintLayout and the FrameLayout named
 * fragmentContainer; getRoot returns that root.
 */
package app.gaming.databinding;

import android.view.View;
import android.widget.FrameLayout;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

/** Views of layout gaming_activity_faq. */
public final class GamingActivityFaqBinding implements ViewBinding {
    public final ConstraintLayout root;
    public final FrameLayout fragmentContainer;

    public GamingActivityFaqBinding(ConstraintLayout root, FrameLayout fragmentContainer) {
        this.root = root;
        this.fragmentContainer = fragmentContainer;
    }

    @Override
    public View getRoot() {
        return root;
    }
}
