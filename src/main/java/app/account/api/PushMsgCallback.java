/*
 * On each push-message page, logs the unread count, then stores it in the account plugin's
 * AccountKvStore under the PUSH_NOTIFY_UNREAD constant's name. Only then does it hand the page to
 * the optional listener, so that listener runs after the new count is already in the store.
 */
package app.account.api;

import com.netease.android.cloudgame.db.AccountKey;
import com.netease.android.cloudgame.network.SimpleHttp;
import com.netease.android.cloudgame.plugin.account.http.PushNotifyResponse;

import app.account.AccountKvStore;
import app.log.Logger;
import app.plugin.ServiceLocator;

/**
 * Stores the unread push message count, then hands the page to the optional listener.
 */
public final class PushMsgCallback<T> implements SimpleHttp.SuccessListener<PushNotifyResponse> {
    public final AccountService service;
    public final SimpleHttp.SuccessListener<PushNotifyResponse> listener;

    public PushMsgCallback(AccountService service, SimpleHttp.SuccessListener<PushNotifyResponse> listener) {
        this.service = service;
        this.listener = listener;
    }

    @Override
    public void onSuccess(PushNotifyResponse response) {
        Logger.info(service.tag, "push msgs, unread " + response.getUnreadCount());
        // The store is looked up by the "account" name on every reply, and the count is written as
        // decimal text, e.g. 3 becomes "3".
        ServiceLocator.getService("account", AccountKvStore.class)
                .putValue(AccountKey.PUSH_NOTIFY_UNREAD.name(), String.valueOf(response.getUnreadCount()), false);
        if (listener != null) {
            listener.onSuccess(response);
        }
    }
}
