package app.account.api;

import com.netease.android.cloudgame.network.SimpleHttp;

import org.json.JSONException;
import org.json.JSONObject;

import app.log.Logger;
import app.task.TaskExecutor;

/**
 * Parses the single-config reply into a JSONObject for the result callback. A reply that is not
 * a JSON object is logged and dropped.
 */
public final class UserSingleConfigCallback implements SimpleHttp.SuccessListener<String> {
    public final AccountService service;
    public final TaskExecutor.Callback callback;

    public UserSingleConfigCallback(AccountService service, TaskExecutor.Callback callback) {
        this.service = service;
        this.callback = callback;
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onSuccess(String response) {
        Logger.info(service.tag, "get user config success, " + response);
        JSONObject json;
        try {
            json = new JSONObject(response);
        } catch (JSONException e) {
            Logger.error(service.tag, e);
            return;
        }
        callback.onResult(json);
    }
}
