/*
 * Failure listener that ignores the code and message and sets the quick view's needSyncConfig flag
 * to true, for the view to act on.
 */
package app.mini.ui;

import com.netease.android.cloudgame.mini.MiniQuickView;
import com.netease.android.cloudgame.network.SimpleHttp;

public final class QuickViewErrorHandler implements SimpleHttp.FailListener {
    public final MiniQuickView quickView;

    public QuickViewErrorHandler(MiniQuickView miniQuickView) {
        this.quickView = miniQuickView;
    }

    @Override
    public final void onFail(int code, String message) {
        this.quickView.needSyncConfig = true;
    }
}
