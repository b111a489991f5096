/*
 * Opens WebViewActivity on a URL under the app's web base, then drives the chrome and view clients
 * that Robolectric recorded on its WebView. The title callback sets the title bar, and progress
 * 100 hides the progress bar once a second of looper time has passed. shouldOverrideUrlLoading
 * hands a custom-scheme URL to an ACTION_VIEW activity, takes an ftp URL without starting
 * anything, and returns false for https so the WebView loads it.
 */
package app.web;

import static com.netease.android.cloudgame.mini.MiniLauncherTest.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.netease.android.cloudgame.plugin.link.WebViewActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;


import app.network.ApiPaths;
import standin.StandInServer;

/** The web page screen with its chrome and view clients. */
@RunWith(RobolectricTestRunner.class)
public class WebPageTest {
    private StandInServer server;

    @Before
    public void startServer() {
        server = StandInServer.start(0).pointAppHere();
    }

    @After
    public void stopServer() throws InterruptedException {
        settle();
        server.stop();
    }

    @Test
    public void pageLoadsShowsTitleHidesProgressAndKeepsOnlyWebSchemes() {
        // The URL comes from the environment's web base, so it is whatever host the app is pointed
        // at.
        String url = ApiPaths.env.webBase + "license/agreement";
        WebViewActivity page = Robolectric.buildActivity(WebViewActivity.class, new Intent().putExtra("URL", url)).setup().get();
        WebView web = WebViewActivity.getBinding(page).webView;
        assertEquals(url, shadowOf(web).getLastLoadedUrl());
        WebChromeClient chrome = shadowOf(web).getWebChromeClient();
        WebViewClient client = shadowOf(web).getWebViewClient();

        chrome.onReceivedTitle(web, "Agreement");
        assertEquals("Agreement", page.getTitleBar().getTitle().toString());
        chrome.onProgressChanged(web, 100);
        // Advances the main looper one second so the delayed hide of the progress bar runs.
        ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
        assertEquals(View.GONE, WebViewActivity.getBinding(page).progressBar.getVisibility());

        // A custom-scheme URL is taken over and opened through ACTION_VIEW with the same data
        // string.
        assertTrue(client.shouldOverrideUrlLoading(web, "weixin://wap/pay?prepayid=1"));
        Intent wallet = shadowOf(page).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, wallet.getAction());
        assertEquals("weixin://wap/pay?prepayid=1", wallet.getDataString());
        // An ftp URL is also taken over, but starts no activity.
        assertTrue(client.shouldOverrideUrlLoading(web, "ftp://files/a"));
        assertNull(shadowOf(page).getNextStartedActivity());
        assertFalse(client.shouldOverrideUrlLoading(web, "https://pages/b"));
    }
}
