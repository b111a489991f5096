/*
 * Success handler for one history page: it appends the new items to the presenter's list, moves
 * the page counter forward and works out whether more pages remain.
 */
package app.faq.ui;

import com.netease.android.cloudgame.gaming.data.FeedbacksResponse;
import com.netease.android.cloudgame.gaming.faq.FaqHistoryFragment;
import com.netease.android.cloudgame.network.SimpleHttp;
import com.netease.android.cloudgame.presenter.RefreshLoadListDataPresenter;

import java.util.ArrayList;
import java.util.List;

import kotlin.collections.EmptyList;

public final class HistoryLoadCallback<T> implements SimpleHttp.SuccessListener {
    public final FaqHistoryFragment.FaqHistoryPresenter presenter;

    public HistoryLoadCallback(FaqHistoryFragment.FaqHistoryPresenter faqHistoryPresenter) {
        this.presenter = faqHistoryPresenter;
    }

    @Override // com.netease.android.cloudgame.network.SimpleHttp.SuccessListener
    public void onSuccess(Object obj) {
        FeedbacksResponse feedbacksResponse = (FeedbacksResponse) obj;
        if (feedbacksResponse == null) {
            kotlin.jvm.internal.Intrinsics.throwNpe("response");
            throw null;
        }
        List<FeedbacksResponse.Item> items = feedbacksResponse.getItems();
        // The ternary gives 0 only for a non-null, non-empty item list, so an empty page leaves
        // the list as it is. A non-empty page replaces the list with a copy that has the new items
        // at the end.
        if ((items != null && !items.isEmpty() ? 0 : 1) == 0) {
            RefreshLoadListDataPresenter listPresenter = this.presenter;
            ArrayList arrayList = new ArrayList(this.presenter.getDataList());
            List<FeedbacksResponse.Item> items2 = feedbacksResponse.getItems();
            arrayList.addAll(items2 == null ? EmptyList.INSTANCE : items2);
            listPresenter.setDataList(arrayList);
        }
        FaqHistoryFragment.FaqHistoryPresenter historyPresenter = this.presenter;
        // page moves forward even when the page was empty.
        historyPresenter.page = historyPresenter.page + 1;
        historyPresenter.loading = false;
        // Example: a total of 25 against an adapter size of 20 gives hasMore true; once 25 are
        // held, 25 > 25 is false.
        historyPresenter.hasMore = feedbacksResponse.getTotal() > this.presenter.listAdapter.getDataSize();
    }
}
