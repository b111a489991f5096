/*
 * Single-method lookup that returns a View for a string identifier.
 */
package v.c.plugin;

import android.view.View;

public interface ViewFinder {
    View findView(String id);
}
