/*
 * Gives RefreshLoadListDataPresenter the diff and sort rules for push messages, and keeps the
 * presenter registered on the event bus from attach to detach. Two items are the same entry when
 * isSameText matches their ids, and unchanged when their priorities are equal. compare orders the
 * list.
 */
package com.netease.android.cloudgame.plugin.account.presenter;

import androidx.lifecycle.LifecycleOwner;

import com.netease.android.cloudgame.presenter.RefreshLoadListDataPresenter;
import com.netease.android.cloudgame.utils.ExtFunctionsKt;

import app.event.EventBus2;
import app.event.EventBusHolder;
import app.cloud.client.core.plugin.account.data.PushMessage;

import java.util.Comparator;

import kotlin.jvm.internal.Intrinsics;

public final class PushNotifyPresenter extends RefreshLoadListDataPresenter implements  Comparator{

    @Override 
    public boolean areContentsTheSame(Object oLeft, Object oRight) {
        PushMessage left = (PushMessage) oLeft;
        PushMessage right = (PushMessage) oRight;
        // Only priority is compared, so a message whose other fields change but whose priority
        // stays the same counts as unchanged; two null items are equal.
        return Intrinsics.areEqual((left != null ? Integer.valueOf(left.priority) : null), (right != null ? Integer.valueOf(right.priority) : null));
    }

    @Override 
    public boolean areItemsTheSame(Object objectLeft, Object objectRight) {
        PushMessage left = (PushMessage) objectLeft;
        PushMessage right = (PushMessage) objectRight;
        String id = null;
        // A null item contributes a null id to the text comparison.
        String str = left != null ? left.id : id;
        if (right != null) {
            id = right.id;
        }
        return ExtFunctionsKt.isSameText(str, id);
    }

    /* Newest first: orders by the sort key of the ids in descending order. */
    @Override 
    public int compare(Object objectFirst, Object objectSecond) {
        PushMessage first = (PushMessage) objectFirst;
        PushMessage second = (PushMessage) objectSecond;
        // Putting the second id first reverses the natural order of the sort keys.
        return ExtFunctionsKt.toSortKey(second.id).compareTo(ExtFunctionsKt.toSortKey(first.id));
    }

    @Override
    public void onAttach(LifecycleOwner owner) {
        // super.onAttach runs before registering, and onDetach unregisters after super.onDetach;
        // each attach must be paired with a detach.
        super.onAttach(owner);
        ((EventBus2) EventBusHolder.instance).register(this);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        ((EventBus2) EventBusHolder.instance).unregister(this);
    }

    protected PushNotifyPresenter() {
        super(null);
    }
}
