/*
 * Tracks the load state of a page in an NWebView and routes its callbacks back to the page host. A
 * load moves the host to state 1 when it starts. It moves to 2 on an error concerning the current
 * URL or an intercepted one. On finish it moves to 2 or 3, depending on whether such an error was
 * seen. Only http and https navigations are allowed, and each allowed one becomes the host's
 * current URL.
 */
package app.gaming.bridge;

import android.graphics.Bitmap;
import android.text.TextUtils;
import android.webkit.WebView;

import com.netease.android.cloudgame.web.NWebView;

import app.log.Logger;

/**
 * 嵌入网页加载情况检测
 */
public class NWebViewClient extends BaseWebViewClient {
    public final NWebView.PageHost host;
    private final NWebView outer;
    public boolean hasError;

    public NWebViewClient(NWebView.PageHost host, NWebView outer) {
        super();
        this.host = host;
        this.outer = outer;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        Logger.print("NWebView", "onPageFinished", url);
        NWebView.PageHost.setLoadState(host, hasError ? 2 : 3);
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        PageState tracker = host.pageState;
        if (tracker != null) tracker.reset();

        Logger.print("NWebView", "onPageStarted", url);
        // Cleared for each load, so an error from an earlier page does not mark the new one as
        // failed.
        hasError = false;
        NWebView.PageHost.setLoadState(host, 1);
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        Logger.warn("NWebView", "onReceivedError", failingUrl, errorCode, description);
        if (!TextUtils.isEmpty(failingUrl)) {
            String newUrl = failingUrl.replace("/?", "?");
            boolean isCurrent = host.currentUrl.equals(newUrl);
            if (isCurrent) {
                hasError = true;
                NWebView.PageHost.setLoadState(host, 2);
                return;
            }

            UrlInterceptor interceptor = outer.urlInterceptor;
            if (interceptor != null) {
                // An error on any other URL counts only when the outer view's interceptor claims
                // it; otherwise it is ignored.
                boolean ret = interceptor.shouldIntercept(newUrl);
                if (ret) {
                    hasError = true;
                    NWebView.PageHost.setLoadState(host, 2);
                    return;
                }
            }
        }
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        Logger.debug("NWebView", "shouldOverrideUrlLoading", url);
        if (TextUtils.isEmpty(url)) {
            Logger.print("NWebView", "invalid url,skipping", url);
            return true;
        } else {
            boolean check1 = url.startsWith("https://");
            boolean check2 = url.startsWith("http://");
            if (check1 || check2) {
                host.currentUrl = url;
                // Returning false lets the WebView load the URL itself; returning true, as the
                // other branches do, blocks the load.
                return false;
            }
            Logger.print("NWebView", "invalid url,skipping", url);
            return true;
        }
    }

    @Override
    public boolean interceptUrl(String url) {
        NWebView.UrlListener listener = host.urlListener;
        return listener != null && listener.intercept(url);
    }

    @Override
    public void dispatchCallback(String name, String msg) {
        Runnable task = () -> {
            NWebView.PageHost.invokeCallback(host, name, msg);
        };

        // The callback is posted onto the host's handler and handed there to runWhenReady.
        host.handler.post(() -> {
            host.runWhenReady(task);
        });
    }
}
