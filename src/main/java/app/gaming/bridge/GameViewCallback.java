/*
 * Callback for loaded game info: display flags, then overlay JSON with its target container.
 */
package app.gaming.bridge;

import android.widget.FrameLayout;

public interface GameViewCallback {

    void onState(boolean showFloating, boolean hideFullscreen);

    void onShow(FrameLayout content, String json);
}
