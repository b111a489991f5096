package com.netease.android.cloudgame.activity;

import static com.netease.android.cloudgame.mini.MiniLauncherTest.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import com.netease.android.cloud.push.data.ResponseMicroGuidedPayToast;
import com.netease.android.cloudgame.home.HomeFragment;
import com.netease.android.cloudgame.libapp.R;
import com.netease.android.cloudgame.plugin.pay.dialog.RechargeDialog;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import app.event.EventBusHolder;
import com.netease.android.cloudgame.gaming.MobileActivity;
import com.netease.android.cloudgame.gaming.core.RuntimeRequest;
import gaming.mobile.MobileFragment;
import standin.StandInServer;
import ui.popup.config.ModalFlag;

/** The home shell: home page, loading view, game fragment switch, guided-pay toast. */
@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {
    private StandInServer server;

    @Before
    public void startServer() {
        // pointAppHere returns the server itself, so the field keeps the running instance that
        // stopServer later stops.
        server = StandInServer.start(0).pointAppHere();
    }

    @After
    public void stopServer() throws InterruptedException {
        settle();
        server.stop();
    }

    @Test
    public void homeOpensWithItsPageAndShowsLoadingOnRequest() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();

        // The home page fragment is the first one added, and its login control is already in the
        // view tree once setup returns.
        assertTrue(home.getSupportFragmentManager().getFragments().get(0) instanceof HomeFragment);
        assertNotNull(home.findViewById(R.id.mini_go_login));
        // Each assertion follows its post with no looper idle, so the test relies on the bus
        // delivering the ModalFlag on the posting thread: true shows the loading view and false
        // hides it again.
        assertEquals(View.GONE, home.mLoadingView.getVisibility());
        EventBusHolder.instance.post(new ModalFlag(true));
        assertEquals(View.VISIBLE, home.mLoadingView.getVisibility());
        EventBusHolder.instance.post(new ModalFlag(false));
        assertEquals(View.GONE, home.mLoadingView.getVisibility());
    }

    @Test
    public void guidedPayToastShowsAndItsButtonOpensPay() throws Exception {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        ResponseMicroGuidedPayToast toast = new ResponseMicroGuidedPayToast();
        // With guided_type 2 and a pay_type, the toast that stays up is expected to show, not the
        // one that fades; the message leads its text, which also carries at least one
        // ClickableSpan.
        toast.fromJson(new JSONObject("{\"data\":{\"msg\":\"VIP time is over\",\"pay_type\":1,"
                + "\"btn\":\"Buy\",\"coupons\":\" -50%\",\"guided_type\":2}}"));

        EventBusHolder.instance.post(toast);

        assertEquals(View.VISIBLE, home.mNotDisappearTopToastView.getVisibility());
        assertEquals(View.GONE, home.mAnimDisappearTopToastView.getVisibility());
        TextView text = home.mNotDisappearTopToastView.findViewById(R.id.mini_top_toast_text);
        assertTrue(text.getText().toString().startsWith("VIP time is over"));
        ClickableSpan[] buttons = ((Spanned) text.getText()).getSpans(0, text.length(), ClickableSpan.class);
        // The first ClickableSpan is the button; calling its onClick directly replaces a touch and
        // is expected to open the recharge dialog.
        buttons[0].onClick(text);
        assertTrue(ShadowDialog.getLatestDialog() instanceof RechargeDialog);
        // Closed here, so its goods request's late failure finds it closed, not in the next test.
        ShadowDialog.getLatestDialog().dismiss();
    }

    @Test
    public void guidedPayToastWithoutACouponShowsJustItsButtonText() throws Exception {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        ResponseMicroGuidedPayToast toast = new ResponseMicroGuidedPayToast();
        // Same payload without coupons: the missing field must not reach the text as the word
        // null.
        toast.fromJson(new JSONObject("{\"data\":{\"msg\":\"VIP time is over\",\"pay_type\":1,"
                + "\"btn\":\"Buy\",\"guided_type\":2}}"));

        EventBusHolder.instance.post(toast);

        TextView text = home.mNotDisappearTopToastView.findViewById(R.id.mini_top_toast_text);
        assertFalse(text.getText().toString().contains("null"));
    }

    @Test
    public void startingAMobileGameShowsItsFragmentInTheHome() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        RuntimeRequest request = RuntimeRequest.create();
        request.userId = "u1";
        request.token = "t1";
        request.gameCode = "qrsj_mini_cn_1";
        request.socketUrl = server.gatewayUrl();
        request.quality = "high";
        request.width = 1280;
        request.height = 720;

        MobileActivity.start(home, request, true);
        // The fragment transaction is committed but not yet run; executing pending transactions
        // lets the fragment list reflect it before the assertion.
        home.getSupportFragmentManager().executePendingTransactions();

        assertTrue(home.getSupportFragmentManager().getFragments().get(0) instanceof MobileFragment);
        // With the home as host, the start is expected to swap in MobileFragment rather than
        // launch MobileActivity, so no activity intent is queued.
        assertNull(shadowOf(home).getNextStartedActivity());
    }
}
