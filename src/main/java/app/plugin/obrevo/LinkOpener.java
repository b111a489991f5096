/*
 * Opens a URL from the running game in whatever app handles it, copies the same URL to the
 * clipboard, then shows a toast. Both steps find the activity through the runtime's game
 * container. If the container or its activity is absent, neither the view intent nor the clipboard
 * copy happens, but the toast still shows.
 */
package app.plugin.obrevo;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.net.Uri;
import android.widget.FrameLayout;

import com.netease.android.cloudgame.plugin.obrevo.WLRuntime;
import com.netease.android.cloudgame.utils.ExtFunctionsKt;

import app.log.Logger;
import gaming.util.GamingUtil;

public final class LinkOpener implements Runnable {
    public final WLRuntime runtime;
    public final String url;

    public LinkOpener(WLRuntime runtime, String url) {
        this.runtime = runtime;
        this.url = url;
    }

    @Override
    public final void run() {
        Activity activity;
        Object systemService;
        try {
            Intent intent = new Intent("android.intent.action.VIEW");
            intent.setData(Uri.parse(this.url));
            intent.addFlags(268435456);
            FrameLayout container = this.runtime.gameContainer;
            if (container != null) {
                activity = ExtFunctionsKt.getActivity(container);
                if (activity != null) {
                    activity.startActivity(intent);
                }
            }
        } catch (Exception e) {
            // A failure to start the activity, such as no app handling the link, is only logged,
            // so the clipboard step below still runs.
            Logger.printThrowable(e);
        }
        // The link is also copied to the clipboard
        FrameLayout container2 = this.runtime.gameContainer;
        // The container is read again here. With no container or no activity, the clipboard
        // service stays null and the copy is skipped.
        if (!(container2 == null || (activity = ExtFunctionsKt.getActivity(container2)) == null)) {
            systemService = activity.getSystemService("clipboard");
        } else {
            systemService = null;
        }
        // The type check leaves clipboardManager null when the service is missing or is not a
        // ClipboardManager.
        ClipboardManager clipboardManager = (ClipboardManager) (systemService instanceof ClipboardManager ? systemService : null);
        if (clipboardManager != null) {
            clipboardManager.setPrimaryClip(ClipData.newPlainText("", this.url));
        }
        // The toast is shown whether or not the copy took place.
        GamingUtil.showToastText("链接内容已复制到粘贴版");
    }
}
