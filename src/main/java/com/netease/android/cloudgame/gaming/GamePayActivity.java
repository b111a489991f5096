/*
 * A callback cannot travel in an Intent, so launch stores the close callback in a static map under
 * a fresh id and passes only the id as an extra. onDestroy takes it out and runs it only when the
 * activity is really finishing. Every navigation goes through openUrl, which loads http and https
 * URLs in place with the Referer and passes any other scheme to ACTION_VIEW.
 */
package com.netease.android.cloudgame.gaming;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import app.log.Logger;
import gaming.util.GamingUtil;

/**
 * Shows an H5 pay page in a WebView, sent with the given Referer. Links to other apps (e.g.
 * weixin://) are handed to those apps. The listener given to start is told once, when the
 * screen closes.
 */
public class GamePayActivity extends Activity {
    private static final String TAG = "GamePayActivity";
    private static final String EXTRA_URL = "url";
    private static final String EXTRA_REFERRER = "referrer";
    private static final String EXTRA_LISTENER = "listener_id";

    /** Told when the pay screen closes. */
    public interface OnFinishListener {
        void onFinish();
    }

    /**
     * Ids start at 1, so the default 0 that onDestroy reads for a launch without a listener never
     * matches an entry.
     */
    private static final AtomicInteger nextId = new AtomicInteger(1);
    /**
     * Every access synchronizes on the map itself.
     */
    private static final Map<Integer, Runnable> listeners = new HashMap<>();

    private WebView webView;
    private String referrer;

    public static void start(Activity activity, String referrer, String url, OnFinishListener listener) {
        // start takes referrer before url, while launch takes url before referrer.
        launch(activity, url, referrer, listener == null ? null : listener::onFinish);
    }

    private static void launch(Activity activity, String url, String referrer, Runnable onClose) {
        Intent intent = new Intent(activity, GamePayActivity.class)
                .putExtra(EXTRA_URL, url)
                .putExtra(EXTRA_REFERRER, referrer);
        // With no callback, no id extra is written and onDestroy finds nothing to run.
        if (onClose != null) {
            int id = nextId.getAndIncrement();
            synchronized (listeners) {
                listeners.put(id, onClose);
            }
            intent.putExtra(EXTRA_LISTENER, id);
        }
        activity.startActivity(intent);
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.pay2_pay_page_title);
        String url = getIntent().getStringExtra(EXTRA_URL);
        referrer = getIntent().getStringExtra(EXTRA_REFERRER);
        webView = new WebView(this);
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        // openUrl always returns true, so the WebView never navigates on its own. http and https
        // targets are loaded again through loadUrl so the Referer header goes with every page.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String target) {
                return openUrl(target);
            }
        });
        // The view is set before the empty-URL check, so even an immediate finish leaves a WebView
        // for onDestroy to destroy.
        setContentView(webView);
        if (TextUtils.isEmpty(url)) {
            finish();
            return;
        }
        openUrl(url);
    }

    /** Loads http(s) pages here with the Referer; hands any other scheme to the app for it. */
    private boolean openUrl(String url) {
        // A URL with no scheme gives a null scheme and falls through to the ACTION_VIEW branch.
        Uri uri = Uri.parse(url);
        String scheme = uri.getScheme();
        if ("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme)) {
            // Headers are built per call because loadUrl takes them for that one load. An empty
            // referrer sends no Referer at all.
            Map<String, String> headers = new HashMap<>();
            if (!TextUtils.isEmpty(referrer)) {
                headers.put("Referer", referrer);
            }
            webView.loadUrl(url, headers);
            return true;
        }
        try {
            // If no app handles the URI, only a toast is shown and the page stays as it is.
            startActivity(new Intent(Intent.ACTION_VIEW, uri));
        } catch (ActivityNotFoundException e) {
            Logger.w(TAG, "no app for " + url);
            GamingUtil.showToastRes(R.string.gaming_weixinpay_weixin_not_install);
        }
        return true;
    }

    @Override
    public void onBackPressed() {
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        if (webView != null) {
            webView.destroy();
        }
        super.onDestroy();
        // isFinishing separates a real close from a recreation such as rotation. The callback
        // therefore survives recreation, and remove makes it run at most once.
        if (isFinishing()) {
            Runnable onClose;
            synchronized (listeners) {
                onClose = listeners.remove(getIntent().getIntExtra(EXTRA_LISTENER, 0));
            }
            if (onClose != null) {
                onClose.run();
            }
        }
    }
}
