/*
 * Failure handler for the history request: it clears the presenter's loading flag and shows the
 * failure message as a toast.
 */
package app.faq.ui;

import com.netease.android.cloudgame.gaming.faq.FaqHistoryFragment;
import com.netease.android.cloudgame.network.SimpleHttp;

import gaming.util.GamingUtil;

public final class HistoryErrorCallback implements SimpleHttp.FailListener {
    public final FaqHistoryFragment.FaqHistoryPresenter presenter;

    public HistoryErrorCallback(FaqHistoryFragment.FaqHistoryPresenter faqHistoryPresenter) {
        this.presenter = faqHistoryPresenter;
    }

    @Override // com.netease.android.cloudgame.network.SimpleHttp.FailListener
    public final void onFail(int code, String msg) {
        // A null message stops with an exception before loading is cleared.
        if (msg == null) {
            kotlin.jvm.internal.Intrinsics.throwNpe("msg");
            throw null;
        }
        this.presenter.loading = false;
        GamingUtil.showTextToast(msg);
    }
}
