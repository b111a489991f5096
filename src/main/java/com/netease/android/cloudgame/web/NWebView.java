package com.netease.android.cloudgame.web;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;

import androidx.annotation.Nullable;

/**
 * A frame hosting one WebView with JavaScript and DOM storage on. get() returns the controller
 * through which pages are loaded.
 */
public class NWebView extends FrameLayout {
    /**
     * Wraps the inner WebView. hbhMode marks a page shown over the game (transparent, on top).
     */
    public static final class Controller {
        public final WebView view;
        public boolean hbhMode;

        Controller(WebView view) {
            this.view = view;
        }

        public void loadUrl(String url) {
            view.loadUrl(url);
        }
    }

    private final Controller controller;

    public NWebView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        WebView webView = new WebView(context);
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        addView(webView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        controller = new Controller(webView);
    }

    public Controller get() {
        return controller;
    }
}
