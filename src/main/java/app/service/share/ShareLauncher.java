package app.service.share;

import android.app.Activity;

import com.netease.android.cloudgame.enhance.share.ShareStruct;

import app.log.Logger;

/**
 * Starts a share asked for by the game. No share channel is set up in this client (the platform
 * ids are empty), so each share ends as failed.
 */
public final class ShareLauncher {
    public static final ShareLauncher INSTANCE = new ShareLauncher();

    public void share(Activity activity, String data, ShareStruct.ShareListener listener) {
        Logger.info("ShareLauncher", "share " + data);
        if (listener != null) {
            listener.onResult(new ShareStruct.ShareResult("", "fail", "no share channel"));
        }
    }
}
