/*
 * Drives the mobile in-game menu over MobileActivity against a fresh test server per test, with
 * zh-rCN resources so that Chinese label text matches. openGame signs in from a MiniActivity, then
 * builds the game screen with a request whose socket URL ends in a ticket from the server, so the
 * screen can sign in at the gateway. Most tests open the menu by tapping the floating ball, then
 * check views, dialogs, toasts, bus posts and the server's recorded state. stop settles requests,
 * signs out and refreshes the account before stopping the server, so each test starts signed out.
 */
package app.gaming.menu;

import static com.netease.android.cloudgame.mini.MiniLauncherTest.settle;
import static com.netease.android.cloudgame.mini.MiniLauncherTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.netease.android.cloudgame.gaming.MobileActivity;
import com.netease.android.cloudgame.gaming.R;
import com.netease.android.cloudgame.gaming.core.RuntimeRequest;
import com.netease.android.cloudgame.gaming.view.menu.BallView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import android.app.Dialog;

import com.google.gson.JsonObject;
import com.netease.android.cloudgame.gaming.view.dialog.AnnouncementDialog;

import app.event.EventBus2;
import app.event.EventBusHolder;
import app.mibetix.MiniV1Config;
import gaming.model.MultiBoxStore;
import gaming.welfare.view.WelfareView;
import app.plugin.ServiceLocator;
import app.plugin.account.AccountPref;
import standin.StandInServer;
import ui.contract.AccountContract;
import ui.contract.PlatformContract;

/** The mobile in-game menu over the game screen: its ball, tabs and operations. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "zh-rCN")
public class MobileMenuTest {
    /**
     * One server per test, so its token, gift packs, transmissions and playing state start fresh.
     */
    private StandInServer server;

    @Before
    public void start() {
        server = StandInServer.start(0).pointAppHere();
    }

    @After
    public void stop() throws InterruptedException {
        settle();
        ServiceLocator.get(PlatformContract.class).logout();
        ServiceLocator.get(AccountContract.class).refresh();
        settle();
        server.stop();
    }

    private MobileActivity openGame() throws InterruptedException {
        com.netease.android.cloudgame.activity.MiniActivity splash = Robolectric.buildActivity(com.netease.android.cloudgame.activity.MiniActivity.class).setup().get();
        ServiceLocator.get(PlatformContract.class).login(splash, result -> { });
        waitFor(() -> AccountPref.getInstance().isLoggedIn());
        RuntimeRequest request = RuntimeRequest.create();
        request.gameCode = "qrsj_mini_cn_1";
        request.regionName = "Local";
        // The user id comes from the account just signed in, and the token is the server's current
        // one.
        request.userId = AccountPref.getInstance().getUserId();
        request.token = server.state().token;
        request.quality = "high";
        request.width = 1280;
        request.height = 720;
        // The launcher's ticket lets the screen sign in at the game gateway.
        request.socketUrl = server.gatewayUrl() + "/" + server.state().issueTicket("qrsj_mini_cn_1", null, 1280, 720).id;
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MobileActivity.class).putExtra("request", request);
        return Robolectric.buildActivity(MobileActivity.class, intent).setup().get();
    }

    private static MobileMenuView menuOf(MobileActivity game) {
        return game.findViewById(R.id.gaming_mobile_view_menu_host);
    }

    /** Opens the menu the way a player does: a tap on the floating ball. */
    private static MobileMenuView openMenu(MobileActivity game) {
        MobileMenuView menu = game.findViewById(R.id.gaming_mobile_view_menu_host);
        // The ball is reached through the menu handler's floating handler and touched directly.
        BallView ball = menu.menuHandler.floatingHandler.ballView;
        // A DOWN and an UP at the same point and time make a tap with no movement, which opens the
        // menu.
        ball.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_DOWN, 1, 1, 0));
        ball.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_UP, 1, 1, 0));
        return menu;
    }

    /**
     * Depth-first search in child order for the first TextView whose text equals text; returns
     * null when no view matches.
     */
    private static View withText(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = withText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Fails with the text as the message when no view in the dialog shows it.
     */
    private static void click(Dialog dialog, String text) {
        View button = withText(dialog.getWindow().getDecorView(), text);
        assertNotNull(text, button);
        button.performClick();
    }

    @Test
    public void theBallOpensTheMenuWithRegionAccountAndAnnouncements() throws InterruptedException {
        // Switches are saved before openGame, so the screen sees them when it is built.
        MiniV1Config.INSTANCE.saveBoolean("mini", "announcement_switch", true);
        MobileActivity game = openGame();
        MobileMenuView menu = game.findViewById(R.id.gaming_mobile_view_menu_host);
        // The menu stays hidden until the ball is tapped.
        assertEquals(View.GONE, menu.menuHandler.menuView.getVisibility());

        openMenu(game);

        assertEquals(View.VISIBLE, menu.menuHandler.menuView.getVisibility());
        // The region line puts the region name after a Chinese label, which is why the class runs
        // with zh-rCN.
        assertEquals("服务器:Local", ((TextView) game.findViewById(R.id.gaming_mobile_view_menu_region)).getText().toString());
        View anno = game.findViewById(R.id.gaming_mobile_view_menu_anno_layout);
        waitFor(() -> anno.getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, game.findViewById(R.id.gaming_mobile_view_menu_announcement_red).getVisibility());
        // The account panel fills from the user info the game screen fetches when the menu opens.
        TextView freeTime = game.findViewById(R.id.gaming_mobile_view_menu_mini_free_time_expire_text);
        waitFor(() -> freeTime.getText().length() > 0);
        assertEquals(View.GONE, game.findViewById(R.id.gaming_mobile_view_menu_no_vip_tip).getVisibility());

        anno.performClick();

        // Opening announcements hides the menu, and the dialog is found by its class name used as
        // the fragment tag.
        assertEquals(View.GONE, menu.menuHandler.menuView.getVisibility());
        waitFor(() -> game.getSupportFragmentManager().findFragmentByTag(AnnouncementDialog.class.getName()) != null);
    }

    @Test
    public void backAsksBeforeQuittingAndOkLeavesTheGame() throws InterruptedException {
        MobileActivity game = openGame();

        // Back on the game screen, with the menu closed, asks before quitting.
        game.onBackPressed();

        Dialog quit = ShadowDialog.getLatestDialog();
        assertNotNull(withText(quit.getWindow().getDecorView(), game.getString(R.string.gaming_quit_title_dc)));
        click(quit, game.getString(R.string.common_ok));
        // OK finishes the game activity.
        waitFor(game::isFinishing);
    }

    private static void pressBack(MobileActivity game) {
        // DOWN then UP through dispatchKeyEvent follows the key path, unlike the onBackPressed
        // call in the test above.
        game.dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.KEYCODE_BACK));
        game.dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_UP, android.view.KeyEvent.KEYCODE_BACK));
    }

    @Test
    public void backOnTheMenusHelpStepsBackAPageThenToTheRunningGameThenAsksToQuit() throws InterruptedException {
        MobileActivity game = openGame();
        gaming.mobile.MobileFragment fragment = null;
        // The last MobileFragment found holds the presenter whose signal client shows whether the
        // game is paused.
        for (androidx.fragment.app.Fragment f : game.getSupportFragmentManager().getFragments()) {
            if (f instanceof gaming.mobile.MobileFragment) fragment = (gaming.mobile.MobileFragment) f;
        }
        app.gaming.netstats.MobileRunningContext running = (app.gaming.netstats.MobileRunningContext) fragment.getPresenter();
        // Waits for the signal client before opening help, so its paused flag can be read.
        waitFor(() -> running.signalClient != null);
        openMenu(game);
        game.findViewById(R.id.gaming_mobile_view_menu_faq).performClick();
        waitFor(() -> game.findViewById(R.id.gaming_btn_create_faq) != null);
        // Opening help from the menu pauses the game's signal client.
        assertTrue("paused under the help", running.signalClient.paused);
        game.findViewById(R.id.gaming_btn_create_faq).performClick();
        waitFor(() -> game.findViewById(R.id.gaming_faq_desc_input) != null);

        // The first back closes the feedback form and returns to the FAQ page.
        pressBack(game);
        waitFor(() -> game.findViewById(R.id.gaming_faq_desc_input) == null);
        assertNotNull(game.findViewById(R.id.gaming_btn_create_faq));

        // The second back closes help: the game resumes, the menu stays closed and no dialog is
        // showing.
        pressBack(game);
        waitFor(() -> game.findViewById(R.id.gaming_btn_create_faq) == null);
        assertTrue(!game.isFinishing() && !running.signalClient.paused);
        assertEquals(View.GONE, menuOf(game).menuHandler.menuView.getVisibility());
        assertTrue(ShadowDialog.getLatestDialog() == null || !ShadowDialog.getLatestDialog().isShowing());

        // Only the third back asks to quit.
        pressBack(game);
        assertNotNull(withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), game.getString(R.string.gaming_quit_title_dc)));
    }

    @Test
    public void theFpsSwitchSendsTheChoiceToTheGame() throws InterruptedException {
        MobileActivity game = openGame();
        openMenu(game);

        game.findViewById(R.id.gaming_mobile_view_menu_high_fps_ball).performClick();

        // The switch sends exactly one transmission, with op "change_fps", op_data.fps "high" and
        // the game code.
        waitFor(() -> server.state().transmissions.size() == 1);
        JsonObject sent = server.state().transmissions.get(0);
        assertEquals("change_fps", sent.get("op").getAsString());
        assertEquals("high", sent.getAsJsonObject("op_data").get("fps").getAsString());
        assertEquals("qrsj_mini_cn_1", sent.get("game_code").getAsString());
        // The choice is then also stored locally, where GamingUtil reads it back.
        waitFor(() -> gaming.util.GamingUtil.isHighFpsEnabledMobile(game));
    }

    @Test
    public void aVipUserSeesStoredAccountsAndAddsOneThenIsSignedOut() throws InterruptedException {
        MiniV1Config.INSTANCE.saveBoolean("mini", "support_multiboxing_switch", true);
        // VIP expiry set two hours ahead, counted in seconds here.
        server.state().vipExpire = System.currentTimeMillis() / 1000 + 7200;
        MobileActivity game = openGame();
        // One stored account for user 20002 in the "##"-joined form the app writes; the panel
        // lists it as "player-20002".
        MultiBoxStore.getPrefs(game).edit().putStringSet("multi_box_user_list",
                new java.util.HashSet<>(java.util.Collections.singleton("20002##box-20002##100"))).commit();
        openMenu(game);

        game.findViewById(R.id.gaming_mobile_view_menu_multi_box).performClick();

        // The multi-box panel is reached through the menu's indicator view.
        MultiBoxMenuView boxes = (MultiBoxMenuView) ((MobileMenuView) game.findViewById(R.id.gaming_mobile_view_menu_host)).menuHandler.indicatorView.multiBoxPanel;
        assertEquals(View.VISIBLE, boxes.getVisibility());
        waitFor(() -> withText(boxes, "player-20002") != null);

        boxes.findViewById(R.id.gaming_menu_multi_box_add_account_btn).performClick();
        // Waits until the add button's dialog exists and is the latest dialog shown.
        waitFor(() -> ShadowDialog.getLatestDialog() == boxes.dialog && boxes.dialog != null);
        click(boxes.dialog, game.getString(R.string.general_view_menu_multi_box_change_account));

        String userId = server.state().userId;
        // The current user has been added to the stored list as userId##box-userId## followed by a
        // further field.
        waitFor(() -> MultiBoxStore.getPrefs(game).getStringSet("multi_box_user_list", null).stream()
                .anyMatch(e -> e.startsWith(userId + "##box-" + userId + "##")));
        // The platform sign-in is dropped so that the other account can sign in.
        assertEquals(null, com.netease.ntunisdk.base.SdkMgr.getInst().getPropStr("SESSION"));
    }

    @Test
    public void aFreeUserIsOfferedPayInsteadOfAnotherAccount() throws InterruptedException {
        // No VIP expiry is set here, so the signed-in user is a free user.
        MiniV1Config.INSTANCE.saveBoolean("mini", "support_multiboxing_switch", true);
        MobileActivity game = openGame();
        openMenu(game);
        game.findViewById(R.id.gaming_mobile_view_menu_multi_box).performClick();
        MultiBoxMenuView boxes = (MultiBoxMenuView) ((MobileMenuView) game.findViewById(R.id.gaming_mobile_view_menu_host)).menuHandler.indicatorView.multiBoxPanel;
        // Kept so the new dialog can be told apart from any dialog shown earlier.
        Dialog before = ShadowDialog.getLatestDialog();

        boxes.findViewById(R.id.gaming_menu_multi_box_add_account_btn).performClick();

        waitFor(() -> ShadowDialog.getLatestDialog() != before && ShadowDialog.getLatestDialog() != null);
        Dialog pay = ShadowDialog.getLatestDialog();
        assertNotNull(withText(pay.getWindow().getDecorView(), game.getString(R.string.general_go_pay)));
        // Unlike in the VIP case, the user stays signed in.
        assertTrue(AccountPref.getInstance().isLoggedIn());
    }

    @Test
    public void restartFromTheMenuAsksThenReleasesTheGameAndStartsItAgain() throws InterruptedException {
        MiniV1Config.INSTANCE.saveString("mini", "new_restart_game_switch", "ball");
        MobileActivity game = openGame();
        // Waits until the server holds a playing session, so there is something to release.
        waitFor(() -> server.state().playing != null);
        MobileMenuView menu = openMenu(game);

        game.findViewById(R.id.gaming_mobile_view_menu_restart).performClick();

        // The confirmation is a prompt in the game's notify view rather than a dialog, and its
        // sure button starts the restart.
        shownPrompt(game, game.getString(R.string.gaming_restart_game_title)).sureButton.performClick();
        assertEquals(View.GONE, menu.menuHandler.menuView.getVisibility());
        // The game is released at the server, then started again through the launcher: a new ticket, a new screen.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof com.netease.android.cloudgame.gaming.view.dialog.GameConfirmDialog);
        // By the time the start confirmation shows, the server has released the game and holds no
        // playing session.
        assertEquals(null, server.state().playing);
        com.netease.android.cloudgame.gaming.core.launcher.GameStartTest.click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), game.getString(R.string.gaming_confirm_start));
        waitFor(() -> org.robolectric.Shadows.shadowOf(game).peekNextStartedActivity() != null);
        Intent next = org.robolectric.Shadows.shadowOf(game).getNextStartedActivity();
        String oldUrl = ((RuntimeRequest) game.getIntent().getSerializableExtra("request")).socketUrl;
        // The new screen's request carries a different socket URL, which shows a new ticket was
        // issued.
        assertTrue(!oldUrl.equals(((RuntimeRequest) next.getSerializableExtra("request")).socketUrl));
        assertTrue(game.isFinishing());
        Robolectric.buildActivity(MobileActivity.class, next).setup();
        // Two gateway sign-ins: one by the first screen and one by the new screen.
        waitFor(() -> server.state().gatewayAuths == 2);
        assertNotNull(server.state().playing);
    }

    @Test
    public void onMobileDataTheGameRemindsOfTheTimePlayedOnIt() throws InterruptedException {
        // "{x}" in the reminder text is replaced with the minutes, as the expected "2 min on
        // mobile data" shows.
        MiniV1Config.INSTANCE.saveString("mini", "cellular_increase_switch", "1");
        MiniV1Config.INSTANCE.saveString("mini", "cellular_increase_remind_text", "{x} min on mobile data");
        MobileActivity game = openGame();
        java.util.List<ui.popup.config.PopupConfig> topToasts = topToasts();

        // Wi-Fi first, then mobile data, then 60 seconds of main-looper time; a top toast with the
        // 2-minute text must have been posted.
        onNetwork(game, android.net.ConnectivityManager.TYPE_WIFI);
        onNetwork(game, android.net.ConnectivityManager.TYPE_MOBILE);
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(60));

        assertTrue(topToasts.stream().anyMatch(t -> "2 min on mobile data".contentEquals(t.content)));
    }

    /** The top toasts the game posts from now on (the launcher's home screen shows them). */
    private static java.util.List<ui.popup.config.PopupConfig> topToasts() {
        // Collects every PopupConfig posted under "mini top toast" from registration on; the
        // subscriber stays registered after the test ends.
        java.util.List<ui.popup.config.PopupConfig> posted = new java.util.ArrayList<>();
        ((EventBus2) EventBusHolder.bus).register(new Object() {
            @app.event.Subscribe("mini top toast")
            public void on(ui.popup.config.PopupConfig config) {
                posted.add(config);
            }
        });
        return posted;
    }

    @Test
    public void anUnreadGiftPackMarksTheMenuAndItsToastOpensTheWelfareTab() throws InterruptedException {
        JsonObject pack = new JsonObject();
        pack.addProperty("gift_pack_id", "g2");
        pack.addProperty("type", "micro_special_pack");
        // An unread pack is put on the server before the game opens, so the first welfare load
        // finds it.
        server.state().giftPacks.put("g2", pack);
        java.util.List<ui.popup.config.PopupConfig> topToasts = topToasts();
        MobileActivity game = openGame();
        MobileMenuView menu = menuOf(game);
        // The menu loads its welfare page half a second after it is built.
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));

        String unread = game.getString(R.string.general_view_user_quick_mode_has_un_acquire_gift);
        waitFor(() -> topToasts.stream().anyMatch(t -> unread.contentEquals(t.content)));
        // The menu's welfare red dot shows while the pack is unread.
        assertEquals(View.VISIBLE, game.findViewById(R.id.gaming_mobile_view_menu_welfare_red).getVisibility());
        // The last one is this game's (earlier tests' game screens are still on the bus).
        topToasts.stream().filter(t -> unread.contentEquals(t.content)).reduce((a, b) -> b).get().clickListener.onClick(null);

        // Clicking the toast opens the menu on its welfare page, and the red dot then goes away.
        assertEquals(View.VISIBLE, menu.menuHandler.menuView.getVisibility());
        assertEquals(View.VISIBLE, menu.menuHandler.indicatorView.welfareView.getVisibility());
        assertEquals(View.GONE, game.findViewById(R.id.gaming_mobile_view_menu_welfare_red).getVisibility());
    }

    /** The system's broadcast of a change to a network of this type, as the app's receiver gets it. */
    private static void onNetwork(MobileActivity game, int type) {
        // Sets a connected active network of the given type, hands the connectivity broadcast
        // straight to the app's receiver, then runs the main looper.
        org.robolectric.Shadows.shadowOf(game.getSystemService(android.net.ConnectivityManager.class)).setActiveNetworkInfo(
                org.robolectric.shadows.ShadowNetworkInfo.newInstance(android.net.NetworkInfo.DetailedState.CONNECTED,
                        type, 0, true, android.net.NetworkInfo.State.CONNECTED));
        app.network.NetworkMonitor2.connectivityReceiver.onReceive(game, new Intent(android.net.ConnectivityManager.CONNECTIVITY_ACTION));
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    @Test
    public void autoQualityOfferedByTheServerGoesThroughTheUserControlRequest() throws Exception {
        MiniV1Config.INSTANCE.saveString("mini", "auto_image_quality", "1");
        MobileActivity game = openGame();
        // Waits for the gateway's answer so that the quality change goes to a live session.
        waitFor(() -> server.state().gatewayAnswer != null);
        openMenu(game);
        View auto = game.findViewById(R.id.gaming_mobile_view_menu_check_auto);
        // As the push connection hands on "bitrate_control_enabled".
        ((EventBus2) EventBusHolder.bus).post(new com.netease.android.cloud.push.data.ResponseAutoQuality().fromJson(new org.json.JSONObject()));
        // The auto entry shows only after that event arrives.
        assertEquals(View.VISIBLE, auto.getVisibility());

        auto.performClick();

        waitFor(auto::isSelected);
        // Exactly one user-control request is sent, and the gateway and the local request both end
        // up on "auto".
        assertEquals(1, server.state().userControlRequests);
        assertEquals("auto", server.state().gatewayQuality);
        assertEquals("auto", gaming.util.GamingUtil.getRuntime(game).getRequest().quality);
    }

    @Test
    public void aFailedGiftLoadShowsItsErrorAndItsRetrySaysWhenThereAreNone() throws InterruptedException {
        MobileActivity game = openGame();
        // Saved so it can be restored after openWelfareRefused replaces it.
        String token = server.state().token;
        WelfareView welfare = openWelfareRefused(game);
        com.netease.android.cloudgame.commonui.view.LoaderLayout.StateView error =
                (com.netease.android.cloudgame.commonui.view.LoaderLayout.StateView) welfare.welfareList.errorView;
        // The error view is attached to the list once the load fails.
        waitFor(() -> error.getParent() == welfare.welfareList);
        // Restoring the token lets the retry succeed.
        server.state().token = token;

        error.retryButton.performClick();

        View empty = welfare.welfareList.emptyView;
        // The server holds no packs, so the retry shows the empty view with its info text.
        waitFor(() -> empty.getParent() == welfare.welfareList);
        assertNotNull(withText(empty, game.getString(R.string.general_view_welfare_list_empty_info)));
    }

    @Test
    public void retryOnAFailedOwnGiftPageLoadsTheOwnGiftsAgain() throws InterruptedException {
        // One pack is served, which the own-gift tab lists after the retry.
        serveGiftPack("g2", "Login pack", "micro_login_pack");
        MobileActivity game = openGame();
        String token = server.state().token;
        WelfareView welfare = openWelfareRefused(game);
        // Switching to the own-gift tab loads it with the refused token as well, so it fails too.
        welfare.binding.myGiftTab.performClick();
        com.netease.android.cloudgame.commonui.view.LoaderLayout.StateView error =
                (com.netease.android.cloudgame.commonui.view.LoaderLayout.StateView) welfare.myGiftList.errorView;
        waitFor(() -> error.getParent() == welfare.myGiftList);
        server.state().token = token;

        error.retryButton.performClick();

        // Waits for either outcome, empty view or items, then requires exactly one gift.
        waitFor(() -> welfare.myGiftList.emptyView.getParent() == welfare.myGiftList || welfare.myGiftList.adapter.getItemCount() > 0);
        assertEquals(1, welfare.myGiftList.adapter.getItemCount());
    }

    @Test
    public void theWelfareTabListsTheGiftPacks() throws InterruptedException {
        serveGiftPack("g1", "Starter pack", "micro_special_pack");
        MobileActivity game = openGame();
        openMenu(game);

        game.findViewById(R.id.gaming_mobile_view_menu_welfare_layout).performClick();

        WelfareView welfare = (WelfareView) ((MobileMenuView) game.findViewById(R.id.gaming_mobile_view_menu_host)).menuHandler.indicatorView.welfareView;
        assertEquals(View.VISIBLE, welfare.getVisibility());
        // The one pack served gives one gift in the list.
        waitFor(() -> welfare.welfareList.getCurrentGiftList().size() == 1);
    }

    /** Opens the menu's welfare page while the server refuses the session's token. */
    private WelfareView openWelfareRefused(MobileActivity game) {
        openMenu(game);
        // With the server's token changed, the session's token no longer matches, so every load
        // from the page fails.
        server.state().token = "revoked";

        game.findViewById(R.id.gaming_mobile_view_menu_welfare_layout).performClick();

        return (WelfareView) ((MobileMenuView) game.findViewById(R.id.gaming_mobile_view_menu_host)).menuHandler.indicatorView.welfareView;
    }

    /** Puts a named gift pack in the stand-in's list. */
    private void serveGiftPack(String id, String name, String type) {
        JsonObject pack = new JsonObject();
        pack.addProperty("gift_pack_id", id);
        pack.addProperty("name", name);
        pack.addProperty("type", type);
        server.state().giftPacks.put(id, pack);
    }

    /** Waits for the game screen's notify view to show a prompt with text, and returns the prompt. */
    private static app.gaming.notify.QuitPrompt shownPrompt(MobileActivity game, String text) throws InterruptedException {
        com.netease.android.cloudgame.gaming.view.notify.MobileNotifyView notify = game.findViewById(R.id.gaming_mobile_notify_view);
        // Waits for the prompt to exist, for its layout to be visible and for the text to appear
        // anywhere in the notify view.
        waitFor(() -> notify.quitDialog != null && notify.quitDialog.quitLayout.getVisibility() == View.VISIBLE && withText(notify, text) != null);
        return notify.quitDialog;
    }

    @Test
    public void endingAHangUpTellsItsLengthOnceAndAFailureOffersToQuit() throws InterruptedException {
        // 61 seconds is one minute and one second; the toast awaited below shows 2 minutes, so a
        // started minute counts as a whole one.
        server.state().lastHangUpSeconds = 61;
        MobileActivity game = openGame();

        // Enqueued directly; the request reads the last hang-up length, shows it in a toast and
        // marks it read on the server.
        com.netease.android.cloudgame.network.SimpleHttp.GroupRequest.enqueue(new gaming.mobile.MobileHangUpQuitRequest(game,
                app.network.ApiPaths.buildUrl("/api/v2/hang-up"), "qrsj_mini_cn_1"));

        waitFor(() -> game.getString(R.string.gaming_hang_up_last_hang_up_time, 2).equals(org.robolectric.shadows.ShadowToast.getTextOfLatestToast()));
        assertTrue(server.state().lastHangUpRead);

        // A path the server does not serve makes the request fail, which brings up the
        // cancel-failed prompt; its sure button finishes the game.
        com.netease.android.cloudgame.network.SimpleHttp.GroupRequest.enqueue(new gaming.mobile.MobileHangUpQuitRequest(game,
                app.network.ApiPaths.buildUrl("/api/v2/hang-up-missing"), "qrsj_mini_cn_1"));

        shownPrompt(game, game.getString(R.string.gaming_hang_up_cancel_failed)).sureButton.performClick();
        waitFor(game::isFinishing);
    }

    @Test
    public void bluRayForAUserWithoutItOffersVipWhenTheGameKeepsItForVip() throws InterruptedException {
        // With blurayFree false, the game keeps Blu-ray for VIP users.
        server.state().blurayFree = false;
        MobileActivity game = openGame();
        MobileMenuView menu = openMenu(game);

        game.findViewById(R.id.gaming_mobile_view_menu_check_bul_ray).performClick();

        // The menu closes, and the notify view shows the prompt that Blu-ray needs VIP.
        assertEquals(View.GONE, menu.menuHandler.menuView.getVisibility());
        shownPrompt(game, game.getString(R.string.gaming_enjoy_blu_ray_need_vip));
    }

    @Test
    public void aQualityPickedInTheMenuIsSwitchedByTheGameAndOneNotOfferedIsRefused() throws InterruptedException {
        MobileActivity game = openGame();
        waitFor(() -> server.state().gatewayAnswer != null);
        MobileMenuView menu = openMenu(game);

        game.findViewById(R.id.gaming_mobile_view_menu_check_middle).performClick();

        waitFor(() -> game.findViewById(R.id.gaming_mobile_view_menu_check_middle).isSelected());
        // The gateway switched to middle, the success toast showed, and the local request follows
        // the change.
        assertEquals("middle", server.state().gatewayQuality);
        assertTrue(org.robolectric.shadows.ShadowToast.showedToast(game.getString(R.string.gaming_quality_success)));
        assertEquals("middle", gaming.util.GamingUtil.getRuntime(game).getRequest().quality);

        // "ultra" is called straight through the quality view; it fails with a toast, and the
        // gateway and the selected entry stay on middle.
        menu.menuHandler.qualityView.switchQuality(gaming.util.GamingUtil.getRuntime(game), "ultra");

        waitFor(() -> org.robolectric.shadows.ShadowToast.showedToast(game.getString(R.string.gaming_quality_fail)));
        assertEquals("middle", server.state().gatewayQuality);
        assertTrue(game.findViewById(R.id.gaming_mobile_view_menu_check_middle).isSelected());
    }

    @Test
    public void fullSpeedDownloadAsksForMobileDataThenDownloadsInItsDialogAndOffersTheInstall() throws InterruptedException {
        // Turns the download option on and gives the full game's package name and a download URL
        // on the test server.
        MiniV1Config.INSTANCE.saveBoolean("mini", "download_office_switch", true);
        MiniV1Config.INSTANCE.saveString("mini", "full_speed_download_android", "0");
        MiniV1Config.INSTANCE.saveString("mini", "apk_package", "com.example.fullgame");
        MiniV1Config.INSTANCE.saveString("mini", "apk_game_office_url", app.network.ApiPaths.buildUrl("/download/fullgame.apk?package_name=com.example.fullgame"));
        MobileActivity game = openGame();
        MobileMenuView menu = openMenu(game);
        View fullSpeed = game.findViewById(R.id.gaming_mobile_view_menu_full_speed_download_btn);
        assertEquals(View.VISIBLE, fullSpeed.getVisibility());

        fullSpeed.performClick();

        // The test device is on mobile data, so the download first asks to use it.
        Dialog mobileData = ShadowDialog.getLatestDialog();
        // The first dialog is the mobile-data prompt; OK closes the menu and opens the download
        // dialog.
        assertTrue(mobileData instanceof app.ui.dialog.DialogBuilder);
        click(mobileData, game.getString(R.string.common_ok));
        assertEquals(View.GONE, menu.menuHandler.menuView.getVisibility());
        Dialog download = ShadowDialog.getLatestDialog();
        assertTrue(download instanceof com.netease.android.cloudgame.gaming.view.dialog.FullSpeedDownloadDialog);
        // The listener is flagged as downloading while the dialog runs.
        assertTrue(menu.menuHandler.eventListener.isFullSpeedDownloading);
        // The full game downloads from the stand-in at full speed; once it is ready to install the dialog closes.
        waitFor(() -> !download.isShowing());
        // When the download finishes, the listener's title reads already downloaded.
        assertEquals(game.getString(R.string.gaming_download_already_downloaded), menu.menuHandler.eventListener.downloadTitle.getText().toString());

        // Install now starts ACTION_VIEW with the package-archive MIME type, from the application
        // context.
        click(ShadowDialog.getLatestDialog(), game.getString(R.string.gaming_download_install_now));

        Intent install = org.robolectric.Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
    }

    @Test
    public void theConfiguredAdShowsInTheMenuAndOpensItsLink() throws InterruptedException {
        // The image is served by the test server; tapping the ad opens the configured jump link.
        MiniV1Config.INSTANCE.saveString("mini", "ad_pic", app.network.ApiPaths.buildUrl("/ad.png"));
        MiniV1Config.INSTANCE.saveString("mini", "ad_jump_link", "https://example.com/event?id=3");
        MobileActivity game = openGame();
        openMenu(game);
        View ad = game.findViewById(R.id.gaming_mobile_view_menu_ad_pic);
        assertEquals(View.VISIBLE, ad.getVisibility());

        ad.performClick();

        // The tap opens the link as an ACTION_VIEW intent, started from the application context.
        Intent opened = org.robolectric.Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals("https://example.com/event?id=3", opened.getDataString());
    }

    @Test
    public void aPlayingPopupOpensItsPageOverTheGameWithTheUserToken() throws Exception {
        MobileActivity game = openGame();
        MobileMenuView menu = game.findViewById(R.id.gaming_mobile_view_menu_host);

        ((EventBus2) EventBusHolder.bus).post(new com.netease.android.cloud.push.data.ResponsePlayingPopupTime()
                .fromJson(new org.json.JSONObject().put("url", "http://127.0.0.1/popup?id=7")));

        // The popup's URL is loaded in the menu's web view with its query kept (id 7) and uid set
        // to the user token and platform set to "2"; the web view sits inside the menu view.
        android.net.Uri loaded = android.net.Uri.parse(org.robolectric.Shadows.shadowOf(menu.menuHandler.webView.get().view).getLastLoadedUrl());
        assertEquals("7", loaded.getQueryParameter("id"));
        assertEquals(ServiceLocator.get(AccountContract.class).getToken(), loaded.getQueryParameter("uid"));
        assertEquals("2", loaded.getQueryParameter("platform"));
        assertEquals(menu, menu.menuHandler.webView.getParent());
    }
}
