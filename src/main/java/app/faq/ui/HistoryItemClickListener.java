/*
 * Click handler for one history row: it hides the row's red dot at once, then asks the FaqFragment
 * behind the history page to open that row's reply thread.
 */
package app.faq.ui;

import android.view.View;

import com.netease.android.cloudgame.gaming.data.FeedbacksResponse;
import com.netease.android.cloudgame.gaming.faq.FaqHistoryFragment;

import app.gaming.databinding.GamingFaqHistoryItemBinding;

public final class HistoryItemClickListener implements View.OnClickListener {
    public final GamingFaqHistoryItemBinding binding;
    public final FaqHistoryFragment.HistoryAdapter adapter;
    public final FeedbacksResponse.Item item;

    public HistoryItemClickListener(GamingFaqHistoryItemBinding itemBinding, FaqHistoryFragment.HistoryAdapter historyAdapter, FeedbacksResponse.Item item) {
        this.binding = itemBinding;
        this.adapter = historyAdapter;
        this.item = item;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        View redDot = this.binding.gamingFaqItemRed;
        kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(redDot, "gamingFaqItemRed");
        // 8 is View.GONE, so the dot also gives up its layout space.
        redDot.setVisibility(8);
        FaqHistoryFragment faqHistoryFragment = this.adapter.fragment;
        FeedbacksResponse.Item clickItem = this.item;
        FaqFragment.ActionListener actionListener = faqHistoryFragment.actionListener;
        // With no actionListener set, only the dot is hidden; otherwise the listener is cast to
        // FaqNavListener to reach the host fragment.
        if (actionListener != null) {
            FaqFragment.showQuestionDetailFromItem(((FaqFragment.FaqNavListener) actionListener).host, clickItem);
        }
    }
}
