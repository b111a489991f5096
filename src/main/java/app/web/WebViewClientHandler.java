/*
 * WebView client for WebViewActivity that cancels pages with SSL errors and decides which URLs the
 * WebView may load.
 */
package app.web;

import android.content.Intent;
import android.net.Uri;
import android.net.http.SslError;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import app.log.Logger;

import com.netease.android.cloudgame.plugin.link.WebViewActivity;

import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

public final class WebViewClientHandler extends WebViewClient {
    public final WebViewActivity activity;

    public WebViewClientHandler(WebViewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
        if (view == null) {
            Intrinsics.throwNpe("view");
            throw null;
        }
        if (handler == null) {
            Intrinsics.throwNpe("handler");
            throw null;
        }
        if (error == null) {
            Intrinsics.throwNpe("error");
            throw null;
        }
        Logger.error("WebViewUtils", "ssl error: " + error);
        // Cancelling makes the WebView stop the load rather than go on past the SSL error.
        handler.cancel();
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        if (view == null) {
            Intrinsics.throwNpe("view");
            throw null;
        }
        if (url == null) {
            Intrinsics.throwNpe("url");
            throw null;
        }
        // WeChat pay links are handed to the system with an ACTION_VIEW intent. A failure, such as
        // no app that handles the link, is ignored, and returning true keeps the WebView from
        // loading the link itself.
        if (StringsKt.startsWith(url, "weixin://wap/pay?", false)) {
            try {
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_VIEW);
                Uri parse = Uri.parse(url);
                intent.setData(parse);
                activity.startActivity(intent);
            } catch (Exception ignored) {
            }
            return true;
        }
        // Alipay links get the same treatment as the WeChat pay links above.
        if (StringsKt.startsWith(url, "alipays://platformapi/startApp?", false)) {
            try {
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_VIEW);
                Uri parse = Uri.parse(url);
                intent.setData(parse);
                activity.startActivity(intent);
            } catch (Exception ignored) {
            }
            return true;
        }
        if (!StringsKt.startsWith(url, "http://", false)) {
            if (!StringsKt.startsWith(url, "https://", false)) {
                return true;
            }
        }
        return false;
    }
}
