/*
 * Chrome client for WebViewActivity: it drives the activity's progress bar and title bar from page
 * events and shows JavaScript alerts as toasts instead of dialogs. Every callback throws a
 * NullPointerException on a null argument.
 */
package app.web;

import android.content.Context;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ProgressBar;

import app.ui.layout.TitleBar;

import com.netease.android.cloudgame.plugin.link.WebViewActivity;

import gaming.util.GamingUtil;

import kotlin.jvm.internal.Intrinsics;

public final class WebChromeHandler extends WebChromeClient {
    public final WebViewActivity activity;

    public WebChromeHandler(WebViewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        if (view == null) {
            Intrinsics.throwNpe("view");
            throw null;
        }
        ProgressBar progressBar = WebViewActivity.getBinding(activity).progressBar;
        Intrinsics.checkNotNullExpressionValue(progressBar, "viewBinding.progressBar");
        progressBar.setProgress(newProgress);
        // On reaching 100, message 0 is sent to the activity's handler after a delay of 1000 ms.
        if (newProgress == 100) {
            activity.handler.sendEmptyMessageDelayed(0, 1000);
        } else {
            // Any lower value cancels that pending message and shows the bar again. For example, a
            // redirect that drops from 100 back to 30 within the second keeps the bar visible.
            activity.handler.removeMessages(0);
            ProgressBar progressBar2 = WebViewActivity.getBinding(activity).progressBar;
            Intrinsics.checkNotNullExpressionValue(progressBar2, "viewBinding.progressBar");
            progressBar2.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
        if (view == null) {
            Intrinsics.throwNpe("view");
            throw null;
        }
        if (url == null) {
            Intrinsics.throwNpe("url");
            throw null;
        }
        if (message == null) {
            Intrinsics.throwNpe("message");
            throw null;
        }
        if (result == null) {
            Intrinsics.throwNpe("result");
            throw null;
        }
        // The result is confirmed first so the page's script continues without waiting for a user.
        result.confirm();
        Context context = view.getContext();
        if (context != null) {
            GamingUtil.showToastText(message);
            // Returns true on both paths, which tells WebView the alert is handled and it shows no
            // dialog of its own.
            return true;
        }
        return true;
    }

    @Override
    public void onReceivedTitle(WebView view, String title) {
        if (view == null) {
            Intrinsics.throwNpe("view");
            throw null;
        }
        if (title == null) {
            Intrinsics.throwNpe("title");
            throw null;
        }
        WebViewActivity webViewActivity = activity;
        // Titles are applied only when the activity was opened with showTitle; a missing title bar
        // then throws a NullPointerException.
        if (webViewActivity.showTitle) {
            TitleBar titleBar = webViewActivity.getTitleBar();
            if (titleBar == null) {
                Intrinsics.throwNpe();
                throw null;
            }
            titleBar.setTitle(title);
        }
    }
}
