package app.core.result;

import android.content.Intent;

import uni.callback.UniManager;

/** Hands a game screen's activity results on to the platform SDK, as the home screen's delegate does. */
public final class AppContextHolder {
    public static final AppContextHolder instance = new AppContextHolder();

    private AppContextHolder() {
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        UniManager.activityCallback.handleActivityResult(requestCode, resultCode, data);
    }
}
