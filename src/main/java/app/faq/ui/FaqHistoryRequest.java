/*
 * Request for history pages, typed to parse into FeedbacksResponse; only the string argument is
 * passed to the base request.
 */
package app.faq.ui;

import com.netease.android.cloudgame.gaming.data.FeedbacksResponse;
import com.netease.android.cloudgame.gaming.faq.FaqHistoryFragment;
import com.netease.android.cloudgame.network.SimpleHttp;

public final class FaqHistoryRequest extends SimpleHttp.BaseRequest<FeedbacksResponse> {
    public FaqHistoryRequest(FaqHistoryFragment.FaqHistoryPresenter faqHistoryPresenter, String str) {
        super(str);
    }
}
