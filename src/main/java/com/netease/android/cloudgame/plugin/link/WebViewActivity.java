/*
 * Loads one web page in a WebView whose client and chrome handlers are given this activity, which
 * exposes its binding, title bar and main-thread handler through public members. onCreate builds
 * the binding before anything else uses it, and onDestroy cancels the pending hide before
 * destroying the view.
 */
package com.netease.android.cloudgame.plugin.link;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.netease.android.cloudgame.libapp.R;

import app.ui.layout.TitleBar;
import app.web.WebChromeHandler;
import app.web.WebViewClientHandler;
import app.web.binding.WebViewBinding;

/**
 * Shows the web page the "URL" extra names (the routes /link/WebViewActivity and
 * /link/LandscapeWebViewActivity), with a title bar and a progress bar that hides a second after
 * the page has loaded.
 */
public class WebViewActivity extends Activity {
    private WebViewBinding binding;
    private TitleBar titleBar;
    public boolean showTitle = true;
    /** Message 0 hides the progress bar. */
    public final Handler handler = new Handler(Looper.getMainLooper(), msg -> {
        // The null check covers a message handled before onCreate has built the binding.
        if (msg.what == 0 && binding != null) {
            binding.progressBar.setVisibility(View.GONE);
        }
        return true;
    });

    public static WebViewBinding getBinding(WebViewActivity activity) {
        return activity.binding;
    }

    public TitleBar getTitleBar() {
        return titleBar;
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.link_web_view);
        // The layout must hold these three ids; the root must be a ConstraintLayout or the cast
        // fails.
        binding = new WebViewBinding((ConstraintLayout) findViewById(R.id.link_web_root),
                findViewById(R.id.link_web_progress), findViewById(R.id.link_web_view));
        titleBar = findViewById(R.id.link_web_title);
        binding.webView.getSettings().setJavaScriptEnabled(true);
        binding.webView.setWebViewClient(new WebViewClientHandler(this));
        binding.webView.setWebChromeClient(new WebChromeHandler(this));
        String url = getIntent().getStringExtra("URL");
        // A null or empty URL closes the screen unloaded; the binding is already set, so onDestroy
        // can still destroy the web view.
        if (TextUtils.isEmpty(url)) {
            finish();
            return;
        }
        binding.webView.loadUrl(url);
    }

    @Override
    protected void onDestroy() {
        // Drops a queued hide so it cannot reach the views after the activity is gone.
        handler.removeMessages(0);
        binding.webView.destroy();
        super.onDestroy();
    }
}
