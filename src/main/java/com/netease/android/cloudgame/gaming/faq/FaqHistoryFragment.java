/*
 * The fragment links a HistoryAdapter and a FaqHistoryPresenter to each other, attaches the
 * presenter to the view lifecycle and requests the first page. After that, any scroll that leaves
 * the list unable to move further down asks for another page. loadNextPage sends one request of 20
 * items at a time, guarded by the loading and hasMore flags, and passes the presenter to both
 * callbacks. The adapter reads both its row count and its rows from the presenter's data list.
 */
package com.netease.android.cloudgame.gaming.faq;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.netease.android.cloudgame.gaming.R;
import com.netease.android.cloudgame.gaming.data.FeedbacksResponse;
import com.netease.android.cloudgame.network.SimpleHttp;
import com.netease.android.cloudgame.presenter.RefreshLoadListDataPresenter;

import app.faq.ui.FaqFragment;
import app.faq.ui.FaqHistoryRequest;
import app.faq.ui.HistoryErrorCallback;
import app.faq.ui.HistoryItemClickListener;
import app.faq.ui.HistoryLoadCallback;
import app.gaming.databinding.GamingFaqHistoryItemBinding;
import app.network.ApiPaths;

/**
 * The user's own feedback, loaded page by page from /api/v2/feedbacks as the list is scrolled to
 * its end. A row with an unread reply shows a red dot; tapping a row opens its detail.
 */
public final class FaqHistoryFragment extends Fragment {
    /**
     * Set by the host; while null, the back button does nothing.
     */
    public View.OnClickListener backClickListener;
    public FaqFragment.ActionListener actionListener;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.gaming_faq_history, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        view.findViewById(R.id.gaming_mobile_faq_back).setOnClickListener(v -> {
            if (backClickListener != null) {
                backClickListener.onClick(v);
            }
        });
        HistoryAdapter adapter = new HistoryAdapter(this);
        // Adapter and presenter refer to each other. presenter must be set before rows are bound,
        // because onBindViewHolder uses it without a null check.
        FaqHistoryPresenter presenter = new FaqHistoryPresenter(adapter);
        adapter.presenter = presenter;
        RecyclerView list = view.findViewById(R.id.gaming_faq_history_list);
        list.setLayoutManager(new LinearLayoutManager(requireContext()));
        list.setAdapter(adapter);
        list.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                // Reaching the end asks for the next page.
                if (!recyclerView.canScrollVertically(1)) {
                    // canScrollVertically(1) is also false when the content fits on screen.
                    // Repeated onScrolled calls are absorbed by the loading flag.
                    presenter.loadNextPage();
                }
            }
        });
        presenter.onAttach(getViewLifecycleOwner());
        presenter.loadNextPage();
    }

    /**
     * Pages of feedback items. page starts at 0 and is advanced by HistoryLoadCallback; loading
     * keeps a second request from starting while one runs.
     */
    public static final class FaqHistoryPresenter extends RefreshLoadListDataPresenter {
        public final HistoryAdapter listAdapter;
        public int page;
        public boolean loading;
        /**
         * Once false, loadNextPage returns at once and no more pages are asked for.
         */
        public boolean hasMore = true;

        public FaqHistoryPresenter(HistoryAdapter adapter) {
            super(adapter);
            this.listAdapter = adapter;
        }

        public void loadNextPage() {
            // Example: while page 0 is loading, a scroll that reaches the end returns here without
            // sending a second request.
            if (loading || !hasMore) {
                return;
            }
            // Set before sending so scroll events during the request are ignored. The request and
            // both callbacks receive this presenter.
            loading = true;
            FaqHistoryRequest request = new FaqHistoryRequest(this, ApiPaths.url("/api/v2/feedbacks"));
            request.params.put("page", page);
            // Each request asks for 20 rows of the given page number.
            request.params.put("per_page", 20);
            request.successListener = new HistoryLoadCallback<FeedbacksResponse>(this);
            request.failListener = new HistoryErrorCallback(this);
            SimpleHttp.GroupRequest.send(request);
        }

        @Override
        public boolean areItemsTheSame(Object item1, Object item2) {
            // Items match by feedbackId, and an item with a null id never matches any item.
            String id = ((FeedbacksResponse.Item) item1).feedbackId;
            return id != null && id.equals(((FeedbacksResponse.Item) item2).feedbackId);
        }

        @Override
        public boolean areContentsTheSame(Object item1, Object item2) {
            FeedbacksResponse.Item a = (FeedbacksResponse.Item) item1;
            FeedbacksResponse.Item b = (FeedbacksResponse.Item) item2;
            // An item counts as unchanged only while its update time and reply status are equal,
            // so a new reply redraws the row.
            return a.updateTime == b.updateTime && a.replyStatus.equals(b.replyStatus);
        }
    }

    public static final class HistoryAdapter extends RecyclerView.Adapter<HistoryViewHolder> {
        public final FaqHistoryFragment fragment;
        public FaqHistoryPresenter presenter;

        public HistoryAdapter(FaqHistoryFragment fragment) {
            this.fragment = fragment;
        }

        public int getDataSize() {
            // Returns 0 before the presenter is set, so an early layout pass shows an empty list.
            return presenter == null ? 0 : presenter.getDataList().size();
        }

        @NonNull
        @Override
        public HistoryViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new HistoryViewHolder(GamingFaqHistoryItemBinding.inflate(LayoutInflater.from(parent.getContext()), parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull HistoryViewHolder holder, int position) {
            FeedbacksResponse.Item item = (FeedbacksResponse.Item) presenter.getDataList().get(position);
            holder.binding.gamingFaqItemDesc.setText(item.description);
            // A reply the user has not read yet is marked with the red dot.
            holder.binding.gamingFaqItemRed.setVisibility("replied".equals(item.replyStatus) ? View.VISIBLE : View.GONE);
            // A new listener for each bind, holding the row's binding, this adapter and the item
            // shown.
            holder.itemView.setOnClickListener(new HistoryItemClickListener(holder.binding, this, item));
        }

        @Override
        public int getItemCount() {
            return getDataSize();
        }
    }

    public static final class HistoryViewHolder extends RecyclerView.ViewHolder {
        public final GamingFaqHistoryItemBinding binding;

        public HistoryViewHolder(GamingFaqHistoryItemBinding binding) {
            super(binding.getRoot());
            this.binding = binding;
        }
    }
}
