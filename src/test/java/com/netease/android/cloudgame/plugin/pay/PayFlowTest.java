/*
 * Drives the recharge and payment flow with Robolectric against a local server started for each
 * test. Each test first signs in on the splash screen. It then opens the recharge dialog from one
 * of three places: the splash VIP button, the in-game menu, or the launcher's out-of-time path.
 * The purchase tests go from the goods list to the pay confirmation dialog. They check both the
 * order the server records and how the dialogs react to that order's status. Replies are awaited
 * by idling the main looper in a polling loop, and each test ends with logout and a server stop.
 */
package com.netease.android.cloudgame.plugin.pay;

import static com.netease.android.cloudgame.mini.MiniLauncherTest.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.netease.android.cloudgame.activity.MiniActivity;
import com.google.gson.Gson;
import com.netease.android.cloudgame.gaming.GamePayActivity;
import com.netease.android.cloudgame.gaming.MobileActivity;
import com.netease.android.cloudgame.gaming.core.launcher.GameLauncher;
import com.netease.android.cloudgame.plugin.pay.dialog.PayConfirmDialog;
import com.netease.android.cloudgame.plugin.pay.dialog.RechargeDialog;
import com.netease.android.cloudgame.plugin.pay.view.MultiTabView;
import com.netease.android.cloudgame.plugin.export.data.TicketResponse;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.function.BooleanSupplier;

import app.event.EventBus2;
import app.event.EventBusHolder;
import app.plugin.ServiceLocator;
import standin.ServerState;
import standin.StandInServer;
import ui.contract.AccountContract;
import ui.contract.PlatformContract;

/** The splash's VIP button, the in-game menu and the launcher's out-of-time path, the recharge dialog, the pay confirmation and the order. */
@RunWith(RobolectricTestRunner.class)
public class PayFlowTest {
    /**
     * The tests both read and edit this server's state, for example marking order o1 paid before
     * the pay page closes.
     */
    private StandInServer server;
    private MiniActivity splash;

    @Before
    public void signIn() throws InterruptedException {
        server = StandInServer.start(0).pointAppHere();
        // The splash activity is fully set up before login because login is called with it as the
        // host activity.
        splash = Robolectric.buildActivity(MiniActivity.class).setup().get();
        // The login callback is ignored; readiness is polled through the account contract instead,
        // since login completes on later looper turns.
        ServiceLocator.get(PlatformContract.class).login(splash, ok -> { });
        await(() -> ServiceLocator.get(AccountContract.class).isAccountReady());
    }

    @After
    public void stopServer() throws InterruptedException {
        // settle runs before logout and again before the server stops, so work still queued from
        // the test drains first.
        settle();
        ServiceLocator.get(PlatformContract.class).logout();
        settle();
        server.stop();
    }

    /**
     * Polls up to 500 rounds, each idling the main looper and then sleeping 10 ms, so roughly five
     * seconds plus idle time; the final assert fails the test if the condition never became true.
     */
    static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(done.getAsBoolean());
    }

    /** The splash's VIP button, once the dialog shows the goods. */
    private RechargeDialog openRecharge() throws InterruptedException {
        // The VIP button's id comes from the libapp resources, not this plugin's, because it sits
        // on the splash layout.
        splash.findViewById(com.netease.android.cloudgame.libapp.R.id.entry_vip).performClick();
        RechargeDialog recharge = (RechargeDialog) ShadowDialog.getLatestDialog();
        // Both checks are needed: the pay button is looked up afresh each round and must be
        // non-null and shown before the goods are usable.
        await(() -> recharge.findViewById(R.id.launchpay_recharge_pay) != null
                && recharge.findViewById(R.id.launchpay_recharge_pay).isShown());
        return recharge;
    }

    private static View row(RecyclerView list, int index) {
        // Robolectric does not lay views out by itself, so the list is measured and laid out at
        // 2000 by 300 before getChildAt can return rows; an index past the laid-out rows gives
        // null.
        list.measure(0, 0);
        list.layout(0, 0, 2000, 300);
        return list.getChildAt(index);
    }

    /** Pays the selected goods: the confirm dialog with its pay type row at the given index. */
    private PayConfirmDialog openConfirm(RechargeDialog recharge, int payType) {
        recharge.findViewById(R.id.launchpay_recharge_pay).performClick();
        // The latest dialog is the confirm dialog just opened by the pay click on the recharge
        // dialog.
        PayConfirmDialog confirm = (PayConfirmDialog) ShadowDialog.getLatestDialog();
        row(confirm.findViewById(R.id.pay_type_rv), payType).performClick();
        return confirm;
    }

    @Test
    public void vipButtonOrdersAndPaysOnTheH5PageUntilTheServerSaysPaid() throws Exception {
        // Installs a package under this name in the shadow package manager before the dialog
        // opens, so any installed-package check the app makes finds it; pay type row 0 is chosen
        // below.
        PackageInfo wechat = new PackageInfo();
        wechat.packageName = "com.tencent.mm";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(wechat);
        RechargeDialog recharge = openRecharge();
        TextView pay = recharge.findViewById(R.id.launchpay_recharge_pay);
        // Selecting goods row 1 changes the pay button's text to a price containing 27, and the
        // order created later records recharge_id time_1800 for it.
        row(recharge.findViewById(R.id.launchpay_recharge_goods), 1).performClick();
        assertTrue(pay.getText().toString().contains("27"));
        PayConfirmDialog confirm = openConfirm(recharge, 0);

        confirm.findViewById(R.id.pay_btn).performClick();
        // The pay click creates the order on the server before the pay page is started, so the
        // started activity is awaited rather than read at once.
        await(() -> shadowOf(splash).peekNextStartedActivity() != null);
        Intent page = shadowOf(splash).getNextStartedActivity();
        assertEquals(GamePayActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("time_1800", server.state().orders.get("o1").get("recharge_id").getAsString());

        // The order is marked paid on the server before the pay page closes, so when the flow
        // resumes it finds the order paid and both dialogs close.
        server.state().orders.get("o1").addProperty("status", "paid");
        // The pay page is built from the captured intent, finished, and driven through pause, stop
        // and destroy to mimic the user leaving it.
        ActivityController<GamePayActivity> payPage = Robolectric.buildActivity(GamePayActivity.class, page).setup();
        payPage.get().finish();
        payPage.pause().stop().destroy();
        await(() -> !confirm.isShowing());
        assertTrue(recharge.confirmed);
        assertFalse(recharge.isShowing());
    }

    @Test
    public void channelPaymentAnswersUnpaidAndTheDialogStaysOpen() throws Exception {
        // Pay type row 1 is the channel the server records as alipay below.
        PayConfirmDialog confirm = openConfirm(openRecharge(), 1);

        confirm.findViewById(R.id.pay_btn).performClick();
        // The loading dialog exists only once the pay request starts, so waiting for it to be
        // non-null and hidden marks that the reply has been handled.
        await(() -> confirm.getLoadingDialog() != null && !confirm.getLoadingDialog().isShowing());

        assertEquals("alipay", server.state().orders.get("o1").get("pay_method").getAsString());
        // The server leaves the order unpaid, so the confirm dialog stays open and the
        // not-finished toast is the latest one.
        assertEquals("unpaid", server.state().orders.get("o1").get("status").getAsString());
        assertTrue(confirm.isShowing());
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.pay2_pay_not_finished),
                ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void inGameMenuVipButtonOpensTheRechargeDialogOnTheVipCards() throws Exception {
        // Issues a ticket for this game id at 1280 by 720 and parses the server's ticket JSON into
        // the same response type the launcher takes.
        ServerState.Ticket ticket = server.state().issueTicket("qrsj_mini_cn_1", null, 1280, 720);
        TicketResponse response = new Gson().fromJson(server.state().ticketJson(ticket, server.gatewayUrl()), TicketResponse.class);
        ((GameLauncher.LauncherRegistry) GameLauncher.instance).launchRuntime(splash, response);
        // launchRuntime starts the game activity from the splash; that started intent is used to
        // build it.
        MobileActivity game = Robolectric.buildActivity(MobileActivity.class, shadowOf(splash).getNextStartedActivity()).setup().get();
        // The user info is fetched and posted on the event bus; the wait below then polls until
        // the menu's VIP button has a click listener.
        ServiceLocator.get(AccountContract.class).fetchUserInfo(info -> ((EventBus2) EventBusHolder.bus).post(info), null);
        View vip = game.findViewById(com.netease.android.cloudgame.gaming.R.id.gaming_mobile_view_menu_pay_vip_btn);
        await(vip::hasOnClickListeners);

        vip.performClick();

        RechargeDialog recharge = (RechargeDialog) ShadowDialog.getLatestDialog();
        MultiTabView tabs = recharge.findViewById(R.id.recharge_tab);
        // Tabs are filled asynchronously; from the in-game menu there are two and the second,
        // index 1, is selected.
        await(() -> tabs.getTabCount() == 2);
        assertEquals(1, tabs.getTabLayout().getSelectedTabPosition());
    }

    @Test
    public void launcherOutOfTimeOffersRechargeAndClosingItCancelsTheLaunch() {
        // The delegate flips the flag, so the test can see whether closing the dialog cancelled
        // the launch.
        GameLauncher.CancelHandle handle = new GameLauncher.CancelHandle();
        boolean[] cancelled = {false};
        handle.delegate = () -> cancelled[0] = true;
        ((GameLauncher.LauncherRegistry) GameLauncher.instance).showObtainTime(splash, handle);

        RechargeDialog recharge = (RechargeDialog) ShadowDialog.getLatestDialog();
        recharge.dismiss();
        // Dismissing the dialog without paying; idling runs whatever the dismissal posted to the
        // main looper before the flag is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(cancelled[0]);
    }
}
