package app.plugin.obrevo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.netease.android.cloudgame.activity.HomeActivity;
import com.netease.android.cloudgame.activity.MiniActivity;
import com.netease.android.cloudgame.gaming.R;
import com.netease.android.cloudgame.gaming.core.launcher.GameLauncher;
import com.netease.android.cloudgame.gaming.view.dialog.GameConfirmDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.function.BooleanSupplier;

import app.core.activity.ActivityFinishGuard;
import app.plugin.ServiceLocator;
import app.plugin.account.AccountPref;
import standin.StandInServer;
import com.eldanex.gameplugin.GamePluginStandIn;
import start.Services;
import ui.contract.AccountContract;
import ui.contract.PlatformContract;

/** A "wl_" game from the launcher to the partner SDK's game screen and its session (G-1..G-3, G-18, G-19). */
@RunWith(RobolectricTestRunner.class)
public class WLGameTest {
    private StandInServer server;
    private MiniActivity launcher;
    private HomeActivity home;

    static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue(done.getAsBoolean());
    }

    @Before
    public void signIn() throws Exception {
        server = StandInServer.start(0).pointAppHere();
        server.state().mediaRegion = "wl_local";
        GamePluginStandIn.register(RuntimeEnvironment.getApplication());
        RuntimeEnvironment.getApplication().registerActivityLifecycleCallbacks(ActivityFinishGuard.INSTANCE);
        launcher = Robolectric.buildActivity(MiniActivity.class).setup().get();
        ((GameLauncher.LauncherRegistry) GameLauncher.instance).pushHandler = null;
        ServiceLocator.get(PlatformContract.class).login(launcher, r -> { });
        Services services = new Services(RuntimeEnvironment.getApplication());
        waitFor(() -> {
            services.runStarts();
            return AccountPref.getInstance().isLoggedIn() && server.pushClients() > 0;
        });
    }

    @After
    public void stopServer() {
        ServiceLocator.get(PlatformContract.class).logout();
        ServiceLocator.get(AccountContract.class).refresh();
        server.stop();
    }

    private static boolean click(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view.performClick();
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (click(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    private WLGameFragment gameScreen() {
        for (Fragment f : home.getSupportFragmentManager().getFragments()) {
            if (f instanceof WLGameFragment) {
                return (WLGameFragment) f;
            }
        }
        return null;
    }

    @Test
    public void wlGameFromTheLauncherOpensTheSdkScreenAndStartsTheStream() throws Exception {
        launcher.findViewById(com.netease.android.cloudgame.libapp.R.id.mini_start_game).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof GameConfirmDialog);
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertTrue(click(confirm.getWindow().getDecorView(), confirm.getContext().getString(R.string.gaming_confirm_start)));

        // The launcher offers the screen by its route; no fragment host is open, so its intent
        // starts. The route's fragment gets the intent's extras, as the home screen would give them.
        waitFor(() -> shadowOf(launcher).peekNextStartedActivity() != null);
        Intent intent = shadowOf(launcher).getNextStartedActivity();
        home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        WLGameFragment screen = new WLGameFragment();
        screen.setArguments(intent.getExtras());
        home.showFragment(screen);
        waitFor(() -> screen.getView() != null);
        assertEquals("wl_local", screen.runtime.runtimeRequest.region);
        waitFor(() -> screen.runtime.playingId.length() > 0);
        waitFor(() -> GamePluginStandIn.current != null && GamePluginStandIn.current.video != null);
        assertNotNull(screen.getView().findViewWithTag(GamePluginStandIn.NAME));
    }
}
