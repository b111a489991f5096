/*
 * setDataList copies the new list, sorts it if this object is a Comparator, and diffs it against a
 * copy of the current items. It then swaps the contents and sends the changes to the adapter if
 * there is one. The lifecycle owner is held between onAttach and onDetach for subclasses to use.
 */
package com.netease.android.cloudgame.presenter;

import androidx.annotation.Nullable;
import androidx.lifecycle.LifecycleOwner;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Holds the item list shown by a RecyclerView adapter. setDataList replaces the list and tells the
 * adapter only what changed, judged by areItemsTheSame and areContentsTheSame. A presenter that is
 * also a Comparator gets its lists sorted by itself first.
 */
public abstract class RefreshLoadListDataPresenter {
    @Nullable
    public final RecyclerView.Adapter<?> adapter;
    /**
     * Replaced only by setDataList.
     */
    protected final ArrayList<Object> dataList = new ArrayList<>();
    @Nullable
    protected LifecycleOwner lifecycleOwner;

    public RefreshLoadListDataPresenter(@Nullable RecyclerView.Adapter<?> adapter) {
        this.adapter = adapter;
    }

    public abstract boolean areItemsTheSame(Object item1, Object item2);

    public abstract boolean areContentsTheSame(Object item1, Object item2);

    public void onAttach(LifecycleOwner owner) {
        lifecycleOwner = owner;
    }

    public void onDetach() {
        lifecycleOwner = null;
    }

    public final List<Object> getDataList() {
        // A read-only view rather than a copy: it reflects later setDataList calls, and writes
        // through it throw UnsupportedOperationException.
        return Collections.unmodifiableList(dataList);
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    public void setDataList(List<?> list) {
        // A null list becomes empty, so every old item is dispatched as removed. The copy means
        // the caller's list is never sorted or kept.
        final ArrayList<Object> newList = list == null ? new ArrayList<>() : new ArrayList<>(list);
        if (this instanceof Comparator) {
            // Collections.sort is stable, so items this comparator ranks equal keep their incoming
            // order.
            Collections.sort(newList, (Comparator) this);
        }
        final ArrayList<Object> oldList = new ArrayList<>(dataList);
        // Runs on the calling thread, with move detection on by default, and its cost grows with
        // both list sizes.
        DiffUtil.DiffResult diff = DiffUtil.calculateDiff(new DiffUtil.Callback() {
            @Override
            public int getOldListSize() {
                return oldList.size();
            }

            @Override
            public int getNewListSize() {
                return newList.size();
            }

            @Override
            public boolean areItemsTheSame(int oldPosition, int newPosition) {
                return RefreshLoadListDataPresenter.this.areItemsTheSame(oldList.get(oldPosition), newList.get(newPosition));
            }

            @Override
            public boolean areContentsTheSame(int oldPosition, int newPosition) {
                // DiffUtil asks this only for pairs that areItemsTheSame has matched, and a false
                // answer becomes a change notification.
                return RefreshLoadListDataPresenter.this.areContentsTheSame(oldList.get(oldPosition), newList.get(newPosition));
            }
        });
        // The items are replaced before dispatch, so the adapter reads the new list when it is
        // notified.
        dataList.clear();
        dataList.addAll(newList);
        if (adapter != null) {
            // With no adapter the list is still replaced, but nobody is notified.
            diff.dispatchUpdatesTo(adapter);
        }
    }
}
