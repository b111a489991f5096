/*
 * Hands a fetched user info reply to the account module once a task finishes. The task's own
 * result is ignored; a runnable posted through CGApp.c() stores the saved reply in the module's
 * live data and then runs the module's account setup check.
 */
package app.account;

import com.netease.android.cloudgame.application.CGApp;
import com.netease.android.cloudgame.plugin.export.data.UserInfoResponse;

import app.task.TaskExecutor;

public final class UserInfoSyncCallback implements TaskExecutor.Callback<Object> {
    public final UserInfoCallback<?> owner;
    public final UserInfoResponse response;

    public UserInfoSyncCallback(UserInfoCallback<?> owner, UserInfoResponse response) {
        this.owner = owner;
        this.response = response;
    }

    @Override
    public void onResult(Object r) {
        CGApp cGapp = CGApp.d;
        CGApp.c().post(new Runnable() {
            @Override
            public final void run() {
                // With no module here the reply is dropped, but initAccountIfNeeded below still
                // runs.
                AccountModule dataHost = UserInfoSyncCallback.this.owner.owner.loginStateHolder;
                if (dataHost != null) {
                    UserInfoResponse info = UserInfoSyncCallback.this.response;
                    dataHost.dataStore.liveData.setValue(info);
                }
                UserInfoSyncCallback.this.owner.owner.initAccountIfNeeded();
            }
        });
    }
}
