/*
 * Hooks of a web view client: the usual WebView loading callbacks, plus URL checks and dispatch of
 * named callbacks with string data.
 */
package app.gaming.bridge;

import android.graphics.Bitmap;
import android.webkit.WebView;

public interface WebViewDelegate {
    void onLoadResource(WebView view, String url);
    void onPageStarted(WebView view, String url, Bitmap favicon);
    void onReceivedError(WebView view, int errorCode, String description, String failingUrl);
    boolean shouldOverrideUrlLoading(WebView view, String url);
    boolean interceptUrl(String url);
    void onPageFinished(WebView view, String url);

    boolean canHandleUrl(String url);

    void dispatchCallback(String methodName, String data);
}
