package gaming.welfare.view;

import android.content.Context;

import com.netease.android.cloudgame.commonui.view.LoaderLayout;

/**
 * Retries loading one tab. It passes the flag the tab was last loaded with (allMode), so each page
 * reloads its own kind of list.
 */
public final class RetryListener implements LoaderLayout.OnRetryListener {
    public final WelfareTabView tabView;

    public RetryListener(WelfareTabView tabView, Context ct) {
        this.tabView = tabView;
    }

    @Override
    public final void onRetryClick() {
        this.tabView.loadGiftPacks(this.tabView.adapter.allMode);
    }
}
