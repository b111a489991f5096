package app.gaming.menu;

import static com.netease.android.cloudgame.mini.MiniLauncherTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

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

import app.mibetix.MiniV1Config;
import app.plugin.ServiceLocator;
import app.plugin.account.AccountPref;
import standin.StandInServer;
import ui.contract.AccountContract;
import ui.contract.PlatformContract;

/** The mobile in-game menu over the game screen: its ball, tabs and operations (E-1..E-7, E-9, E-10, E-16). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "zh-rCN")
public class MobileMenuTest {
    private StandInServer server;

    @Before
    public void start() {
        org.robolectric.shadows.ShadowLog.stream = System.out;
        server = StandInServer.start(0).pointAppHere();
    }

    @After
    public void stop() {
        ServiceLocator.get(PlatformContract.class).logout();
        ServiceLocator.get(AccountContract.class).refresh();
        server.stop();
    }

    private MobileActivity openGame() throws InterruptedException {
        com.netease.android.cloudgame.activity.MiniActivity splash = Robolectric.buildActivity(com.netease.android.cloudgame.activity.MiniActivity.class).setup().get();
        ServiceLocator.get(PlatformContract.class).login(splash, result -> { });
        waitFor(() -> AccountPref.getInstance().isLoggedIn());
        RuntimeRequest request = RuntimeRequest.create();
        request.gameCode = "qrsj_mini_cn_1";
        request.regionName = "Local";
        request.userId = AccountPref.getInstance().getUserId();
        request.token = server.state().token;
        request.quality = "high";
        request.width = 1280;
        request.height = 720;
        request.socketUrl = server.gatewayUrl();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MobileActivity.class).putExtra("request", request);
        return Robolectric.buildActivity(MobileActivity.class, intent).setup().get();
    }

    private static MobileMenuView menuOf(MobileActivity game) {
        return game.findViewById(R.id.gaming_mobile_view_menu_host);
    }

    @Test
    public void theBallOpensTheMenuWithRegionAndAnnouncements() throws InterruptedException {
        MiniV1Config.INSTANCE.saveBoolean("mini", "announcement_switch", true);
        MobileActivity game = openGame();
        MobileMenuView menu = menuOf(game);
        assertNotNull(menu);
        View menuView = menu.menuHandler.menuView;
        assertEquals(View.GONE, menuView.getVisibility());
        BallView ball = menu.menuHandler.floatingHandler.ballView;
        assertNotNull(ball);
        ball.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_DOWN, 1, 1, 0));
        ball.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_UP, 1, 1, 0));
        assertEquals(View.VISIBLE, menuView.getVisibility());
        assertEquals("服务器:Local", ((TextView) game.findViewById(R.id.gaming_mobile_view_menu_region)).getText().toString());
        View anno = game.findViewById(R.id.gaming_mobile_view_menu_anno_layout);
        waitFor(() -> anno.getVisibility() == View.VISIBLE);
    }
}
