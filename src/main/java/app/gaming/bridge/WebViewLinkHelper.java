/*
 * Reloads a web controller's current url, and does nothing when that url is null or empty.
 */
package app.gaming.bridge;

import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;

import com.netease.android.cloudgame.web.NWebView;

public final class WebViewLinkHelper {
    @Nullable
    public LinearLayout container;


    /**
     * 地址不为空时加载
     */
    public static void openLink(NWebView.Controller webView, View v) {
        if (!TextUtils.isEmpty(webView.url)) {
            webView.load(webView.url);
        }
    }
}
