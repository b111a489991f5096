package com.netease.android.cloudgame.plugin.gift.presenter;

import androidx.appcompat.app.AppCompatActivity;

import com.netease.android.cloudgame.plugin.export.data.GiftPackInfo;

import java.util.ArrayList;
import java.util.List;

import app.common.base.core.ui.adapter.WelfareItem;
import ui.adapter.WelfareAdapter;
import ui.binding.ListBinding;

/**
 * State of one welfare list: the loaded packs, the loading flags and the rows shown by the
 * adapter. Results arrive through WelfareGiftPackCallback and WelfareErrorCallback.
 */
public final class WelfarePresenter {
    public final ListBinding mViewBinding;
    public final WelfareAdapter adapter;
    public final List<GiftPackInfo> giftPacks = new ArrayList<>();
    public boolean allMode;
    public boolean isLoading;
    /** Carried by the first unread-gift notice only; cleared once it has been posted. */
    public boolean cancelable = true;
    public AppCompatActivity activity;

    public WelfarePresenter(ListBinding viewBinding, boolean allMode, WelfareAdapter adapter) {
        this.mViewBinding = viewBinding;
        this.allMode = allMode;
        this.adapter = adapter;
    }

    public void attach(AppCompatActivity activity) {
        this.activity = activity;
    }

    public void detach() {
        this.activity = null;
    }

    /** Shows the given rows in place of the current ones. */
    public void setList(List<WelfareItem> items) {
        adapter.setList(items);
        adapter.notifyDataSetChanged();
    }
}
