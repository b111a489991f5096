package gaming.welfare.view;

import android.content.Context;

import com.netease.android.cloudgame.commonui.view.LoaderLayout;

/**
 * Retries loading one tab. It passes that tab's own isMyGift flag, so each page reloads its own
 * kind of list.
 */
public final class RetryListener implements LoaderLayout.OnRetryListener {
    public final WelfareTabView tabView;

    public RetryListener(WelfareTabView tabView, Context ct) {
        this.tabView = tabView;
    }

    @Override
    public final void onRetryClick() {
        this.tabView.loadGiftPacks(this.tabView.adapter.isMyGift);
    }
}
