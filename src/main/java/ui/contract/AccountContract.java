/*
 * Extends MiniBaseContract with account operations: asynchronous lookups that report through a
 * TaskExecutor callback or a SimpleHttp success and fail listener pair, getters whose boxed Long
 * results can be null, key-value reads and writes keyed by AccountKey, and registration of
 * ConnectionListener callbacks. The interface fixes no order of calls and no threading.
 */
package ui.contract;

import com.netease.android.cloudgame.db.AccountKey;
import com.netease.android.cloudgame.network.SimpleHttp;
import com.netease.android.cloudgame.plugin.export.data.UserInfoResponse;

import app.plugin.MiniBaseContract;
import app.task.TaskExecutor;

public interface AccountContract extends MiniBaseContract {
    /**
     * Each listener added here should be passed to removeListener when it is no longer needed.
     */
    void addListener(ConnectionListener connectionListener, boolean immediate);

    void clearCache();

    void fetchAccountName(TaskExecutor.ResultCallbackItem<String> resultCallbackItem);

    void fetchUserInfo(SimpleHttp.SuccessListener<UserInfoResponse> successListener, SimpleHttp.FailListener failListener);

    Long getExpireTime();

    String getToken();

    Long getUserId();

    boolean isAccountReady();

    boolean isLoggedIn();

    boolean isVip();

    int readKeyInt(AccountKey accountKey, int defaultValue);

    String readKeyString(AccountKey accountKey);

    void refresh();

    void removeListener(ConnectionListener connectionListener);

    void requestToken(String type, String data, SimpleHttp.SuccessListener<String> successListener);

    void saveKeyFlag(AccountKey accountKey, boolean value);

    void saveKeyInt(AccountKey accountKey, int value);

    void saveKeyString(AccountKey accountKey, String value);

    /**
     * Unlike saveKeyFlag, this returns a boolean to the caller.
     */
    boolean updateKeyFlag(AccountKey accountKey, boolean value);
}
