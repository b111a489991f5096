/*
 * Shared click listener that does nothing, usable where a listener is required; INSTANCE is the
 * single instance.
 */
package app.gaming.notify;

import android.view.View;

public final class NoopClickListener implements View.OnClickListener {
    public static final NoopClickListener INSTANCE = new NoopClickListener();

    private NoopClickListener(){
    }

    @Override
    public final void onClick(View view) {
        // 无效果的点击侦听
    }
}
