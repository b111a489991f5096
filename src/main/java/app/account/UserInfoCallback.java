package app.account;

import com.netease.android.cloudgame.application.CGApp;
import com.netease.android.cloudgame.plugin.export.data.UserInfoResponse;

import app.task.TaskExecutor;

/**
 * Ignores the task result. It publishes the response to the module's liveData, then calls
 * initAccountIfNeeded.
 */
public final class UserInfoCallback implements TaskExecutor.Callback<Object> {
    public final AccountPlugin.UserInfoHandler owner;
    public final UserInfoResponse response;

    public UserInfoCallback(AccountPlugin.UserInfoHandler owner, UserInfoResponse response) {
        this.owner = owner;
        this.response = response;
    }

    @Override
    public void onResult(Object r) {
        CGApp cGapp = CGApp.d;
        CGApp.c().post(new Runnable() {
            @Override
            public final void run() {
                AccountModule dataHost = UserInfoCallback.this.owner.plugin.loginStateHolder;
                // liveData is updated only when loginStateHolder exists. initAccountIfNeeded runs
                // either way.
                if (dataHost != null) {
                    UserInfoResponse info = UserInfoCallback.this.response;
                    dataHost.dataStore.liveData.setValue(info);
                }
                UserInfoCallback.this.owner.plugin.initAccountIfNeeded();
            }
        });
    }
}
