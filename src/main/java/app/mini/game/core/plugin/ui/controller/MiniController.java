package app.mini.game.core.plugin.ui.controller;

import android.app.Application;

import androidx.lifecycle.MutableLiveData;

import com.netease.android.cloudgame.plugin.export.data.UserInfoResponse;

/**
 * The account module's observable state: the last user info fetched (liveData, also named
 * userInfo) and the login state, which logout clears.
 */
public final class MiniController {
    public final Application application;
    public final MutableLiveData<UserInfoResponse> liveData = new MutableLiveData<>();
    public final MutableLiveData<UserInfoResponse> userInfo = liveData;
    public final MutableLiveData<Object> loginState = new MutableLiveData<>();

    public MiniController(Application application) {
        this.application = application;
    }
}
