/*
 * Extends MiniBaseContract with payment operations. requestOrder reports through SimpleHttp
 * listeners carrying the raw Response, and startPayment reports through a PayResultListener. The
 * remaining methods act on an Activity or return values directly.
 */
package ui.contract;

import android.app.Activity;
import android.graphics.Point;

import com.netease.android.cloudgame.network.SimpleHttp;

import app.plugin.MiniBaseContract;
import app.mini.game.core.plugin.ui.controller.PayResultListener;

public interface PaymentContract extends MiniBaseContract {
    void close();

    Point getScreenSize();

    void openWebView(Activity activity, String url, String title, String extra);

    void requestOrder(String orderId, SimpleHttp.SuccessListener<SimpleHttp.Response> successListener, SimpleHttp.FailListener failListener);

    void resetState();

    void showShare(Activity activity, String title, String content);

    void startPayment(Activity activity, String orderId, String payload, PayResultListener payResultListener);
}
