/*
 * Robolectric tests for the mini launcher. They cover the quick screen's disclaimers, failure and
 * quota dialogs, the full-game install prompt and the return from a game screen, as well as the
 * mini screen's user-info panel and the home screen's top toasts. Set-up starts the local server,
 * marks the privacy terms as accepted and empties FileProvider's root cache. Teardown settles,
 * logs out and stops the server. The other test classes reuse settle and waitFor from here.
 * quickScreenAwaitingUpgrade makes the quick screen stop at an upgrade prompt instead of signing
 * in.
 */
package com.netease.android.cloudgame.mini;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.netease.android.cloudgame.activity.HomeActivity;
import com.netease.android.cloudgame.activity.MiniActivity;
import com.netease.android.cloudgame.activity.QuickActivity;
import com.netease.android.cloudgame.gaming.MobileActivity;
import com.netease.android.cloudgame.gaming.core.RuntimeRequest;
import com.netease.android.cloudgame.gaming.core.launcher.GameLauncher;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import app.event.EventBusHolder;
import app.mibetix.MiniV1Config;
import app.plugin.ServiceLocator;
import app.ui.dialog.CommonDialog2;
import standin.StandInServer;
import ui.contract.PlatformContract;
import ui.popup.config.IntBoolPair;
import ui.popup.config.PopupConfig;

/** The mini launcher: quick screen, its callbacks, user-info panel, top toasts, full-package prompt. */
@RunWith(RobolectricTestRunner.class)
public class MiniLauncherTest {
    private StandInServer server;

    @Before
    public void startServer() {
        server = StandInServer.start(0).pointAppHere();
        // The user agreed to the privacy terms at an earlier start.
        gaming.util.l.A(RuntimeEnvironment.getApplication());
    }

    @Before
    public void forgetFileProviderRoots() throws Exception {
        // Each test gets new app directories, but FileProvider keeps the roots it first read.
        java.lang.reflect.Field cache = androidx.core.content.FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((java.util.Map<?, ?>) cache.get(null)).clear();
    }

    @After
    public void stopServer() throws InterruptedException {
        // Nothing of this test may reach the next one: open dialogs would get their pending
        // answers there, and a signed-in user would stay signed in. Answers on their way land
        // here, and the sign-in SDK forgets this test's login callback, which each later logout
        // would call (a closed screen's quick view would check for upgrades again).
        settle();
        // Logs the user out and refreshes the account state, so no test starts signed in.
        ServiceLocator.get(PlatformContract.class).logout();
        ServiceLocator.get(ui.contract.AccountContract.class).refresh();
        settle();
        uni.callback.UniManager.uniCallback.delegate = null;
        server.stop();
    }

    /**
     * Lets a test end with nothing of its own left to run: the app's requests on their way are
     * answered, what they post to the main thread runs, and the dialogs they open are dismissed,
     * until a pass starts nothing new. Teardowns call it before the stand-in server stops, so no
     * answer lands in the next test's set-up.
     */
    public static void settle() throws InterruptedException {
        okhttp3.Dispatcher calls;
        try {
            // SimpleHttp keeps its client in a private static field named HTTP; that client's
            // dispatcher counts the running and queued calls. A missing field turns into an
            // AssertionError.
            java.lang.reflect.Field http = com.netease.android.cloudgame.network.SimpleHttp.class.getDeclaredField("HTTP");
            http.setAccessible(true);
            calls = ((okhttp3.OkHttpClient) http.get(null)).dispatcher();
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        // Each pass waits until no call is running or queued, runs what the calls posted,
        // dismisses every shown dialog and runs their dismiss work. Dismissing may start new
        // requests, so passes repeat until one ends with none.
        do {
            waitFor(() -> calls.runningCallsCount() + calls.queuedCallsCount() == 0);
            shadowOf(Looper.getMainLooper()).idle();
            for (Dialog dialog : ShadowDialog.getShownDialogs()) {
                dialog.dismiss();
            }
            shadowOf(Looper.getMainLooper()).idle();
        } while (calls.runningCallsCount() + calls.queuedCallsCount() > 0);
    }

    /** The quick screen with an upgrade on offer: it stops at the upgrade prompt instead of signing in by itself. */
    private ActivityController<QuickActivity> quickScreenAwaitingUpgrade() {
        // No version code can be higher than Integer.MAX_VALUE, so the server's latest version is
        // never older than the app's and an upgrade is offered.
        server.state().latestVersionCode = Integer.MAX_VALUE;
        return Robolectric.buildActivity(QuickActivity.class).setup();
    }

    /**
     * The same poll as LaunchPiecesTest.waitFor, except that it sleeps before idling: at most 1200
     * rounds of 25 ms, about 30 seconds.
     */
    public static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 1200 && !done.getAsBoolean(); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    /**
     * Depth-first search of a view tree for the first TextView whose text exactly equals the given
     * text; returns null if none matches. Used to find dialog buttons by their label.
     */
    static View withText(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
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

    @Test
    public void quickScreenShowsTheServersDisclaimers() throws Exception {
        // Only the top disclaimer is configured, so the bottom one is expected to stay hidden.
        server.state().microConfigsV1.put("top_disclaimer", "Played in the cloud");
        QuickActivity quick = quickScreenAwaitingUpgrade().get();
        TextView top = quick.findViewById(R.id.top_disclaimer_text);

        waitFor(() -> top.getVisibility() == View.VISIBLE);

        assertEquals("Played in the cloud", top.getText().toString());
        assertEquals(View.GONE, quick.findViewById(R.id.bottom_disclaimer_text).getVisibility());
    }

    @Test
    public void maintenanceFailureShowsTheMessageUpToItsBracket() {
        QuickActivity quick = quickScreenAwaitingUpgrade().get();

        // The failure message carries a bracketed suffix, and the dialog is expected to show only
        // the text before it: "Closed for maintenance[m1]" becomes "Closed for maintenance".
        quick.quickView.onStatusChanged(GameLauncher.LauncherStatus.FAIL, 0, new GameLauncher.LauncherDetail(
                GameLauncher.LauncherStatus.FAIL, null, null, "Closed for maintenance[m1]", 1409));

        assertEquals("Closed for maintenance", ((CommonDialog2) ShadowDialog.getLatestDialog()).message.toString());
    }

    @Test
    public void registerLimitDialogShowsTheQuotaMessageUntilClosed() {
        QuickActivity quick = quickScreenAwaitingUpgrade().get();
        // The pair of 3117 and a message, posted on the bus, is expected to open a dialog at once
        // that shows that message.
        EventBusHolder.bus.post(new ui.popup.config.IntStringPair(3117, "No places today"));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("No places today", ((CommonDialog2) dialog).message.toString());

        // The cancel button is found by its label, because the dialog's buttons are located
        // through the view tree.
        withText(dialog.getWindow().getDecorView(), quick.getString(R.string.common_cancel)).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertFalse(dialog.isShowing());
    }

    @Test
    public void downloadedFullGameIsOfferedForInstallAtStart() throws Exception {
        server.state().microConfigsV1.put("package_name", "com.example.fullgame");
        // A three-byte file at enhance/cg_mini_game_apk, together with the download-complete flag,
        // stands for a finished full-game download.
        File apk = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "enhance/cg_mini_game_apk");
        apk.getParentFile().mkdirs();
        Files.write(apk.toPath(), new byte[]{1, 2, 3});
        MiniV1Config.INSTANCE.saveBoolean("mini_store", "is_download_complete", true);
        QuickActivity quick = Robolectric.buildActivity(QuickActivity.class).setup().get();

        // The prompt comes up after start-up work, so the test waits for a dialog holding the
        // install button's label.
        waitFor(() -> ShadowDialog.getLatestDialog() != null
                && withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "立即安装") != null);
        withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "立即安装").performClick();

        Intent install = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals("content", install.getData().getScheme());
    }

    @Test
    public void returnFromAGameScreenStartsANewLogin() throws Exception {
        ActivityController<QuickActivity> controller = quickScreenAwaitingUpgrade();
        QuickActivity quick = controller.get();
        RuntimeRequest request = RuntimeRequest.create();
        request.gameCode = "qrsj_mini_cn_1";
        // Points the game screen at the local server's gateway.
        request.socketUrl = server.gatewayUrl();
        MobileActivity.start(quick, request, true);
        // The quick screen is paused and the game activity is created from the intent it started;
        // the quick view is expected to mark itself as behind a game screen, and resuming is
        // expected to clear that mark and sign in again.
        controller.pause();
        Robolectric.buildActivity(MobileActivity.class, shadowOf(quick).getNextStartedActivity()).create();

        assertTrue(quick.quickView.getFragmentLife().isGameScreen);
        controller.resume();
        assertFalse(quick.quickView.getFragmentLife().isGameScreen);
        waitFor(() -> app.plugin.account.AccountPref.getInstance().isLoggedIn());
    }

    @Test
    public void signingInShowsTheAccountAndTimeHelpInTheUserInfoPanel() throws Exception {
        server.state().microConfigsV2.put("name", "Free time");
        server.state().microConfigsV2.put("help_text", "Two hours a day");
        MiniActivity splash = Robolectric.buildActivity(MiniActivity.class).setup().get();
        TextView account = splash.findViewById(R.id.mini_account);
        View info = splash.findViewById(R.id.mini_user_info_layout);

        // The callback is empty; the test reads the outcome from the panel's views instead.
        ServiceLocator.get(PlatformContract.class).login(splash, result -> { });

        // The account text must match the server's account and the panel must be visible; the
        // login button is expected to be INVISIBLE, not GONE.
        waitFor(() -> account.getText().toString().equals(server.state().account) && info.getVisibility() == View.VISIBLE);
        assertEquals(View.INVISIBLE, splash.findViewById(R.id.mini_go_login).getVisibility());
        View help = splash.findViewById(R.id.mini_free_time_help);
        // The help button appears only after the configs arrive; its dialog is expected to use the
        // config's name as title and help_text as message.
        waitFor(() -> help.getVisibility() == View.VISIBLE);
        help.performClick();
        CommonDialog2 helpDialog = (CommonDialog2) ShadowDialog.getLatestDialog();
        assertEquals("Free time", helpDialog.title.toString());
        assertEquals("Two hours a day", helpDialog.message.toString());
    }

    @Test
    public void userInfoPanelShowsLiteVideoSaveProgress() {
        MiniActivity splash = Robolectric.buildActivity(MiniActivity.class).setup().get();
        View layout = splash.findViewById(R.id.mini_lite_video_layout);

        // The post updates the panel during the call itself, so it is checked without idling.
        EventBusHolder.bus.post(new IntBoolPair(40, true));

        assertEquals(View.VISIBLE, layout.getVisibility());
        assertEquals(splash.getString(R.string.gaming_lite_video_save_progress, 40),
                ((TextView) splash.findViewById(R.id.mini_lite_video_text)).getText().toString());
        splash.findViewById(R.id.mini_lite_video_close).performClick();
        assertEquals(View.GONE, layout.getVisibility());
    }

    @Test
    public void topToastsQueueAndEachFadesAfterItsTime() {
        ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class).setup();
        HomeActivity home = controller.get();
        TextView text = home.mAnimDisappearTopToastView.findViewById(R.id.mini_top_toast_text);

        // Two toasts of 2000 ms each; the second waits in the queue while the first is shown.
        EventBusHolder.bus.post(new PopupConfig("First", 2000));
        EventBusHolder.bus.post(new PopupConfig("Second", 2000));
        assertEquals("First", text.getText().toString());

        // 3.1 s of looper time covers the first toast's 2 s and its fade, and the second is then
        // shown; another 3.1 s is expected to hide the toast view.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3100));
        assertEquals("Second", text.getText().toString());
        assertEquals(View.VISIBLE, home.mAnimDisappearTopToastView.getVisibility());

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3100));
        assertEquals(View.GONE, home.mAnimDisappearTopToastView.getVisibility());
        // Its quick view, registered on the app's bus, would otherwise sign in and check for upgrades in later tests.
        controller.pause().stop().destroy();
    }
}
