/*
 * Checks that the game status service fetches what is playing when a VIP user's app returns to the
 * foreground. The test logs in from a MiniActivity and repeats Services' start steps until the
 * account is logged in and a push client is connected. It then fetches user info until the account
 * counts as VIP, and marks a session as playing on the server. Stopping and restarting the
 * activity triggers the fetch, which is seen through the service's LiveData.
 */
package app.game.status;

import static com.netease.android.cloudgame.mini.MiniLauncherTest.settle;
import static com.netease.android.cloudgame.gaming.core.launcher.LaunchPiecesTest.waitFor;
import static org.junit.Assert.assertEquals;

import com.netease.android.cloudgame.activity.MiniActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import app.plugin.ServiceLocator;
import app.plugin.account.AccountPref;
import standin.StandInServer;
import start.Services;
import ui.contract.AccountContract;
import ui.contract.PlatformContract;

/** The status service: a VIP user's app fetches what is playing when it comes back to the foreground. */
@RunWith(RobolectricTestRunner.class)
public class GameStatusTest {
    /**
     * Started inside the test, so stopServer settles requests before stopping it.
     */
    private StandInServer server;

    @After
    public void stopServer() throws InterruptedException {
        settle();
        server.stop();
    }

    @Test
    public void aVipUserBackInTheForegroundFetchesWhatIsPlaying() throws Exception {
        server = StandInServer.start(0).pointAppHere();
        // VIP expiry set one hour ahead: 3 600 000 ms added to the current time.
        server.state().vipExpire = System.currentTimeMillis() + 3_600_000L;
        ActivityController<MiniActivity> screen = Robolectric.buildActivity(MiniActivity.class).setup();
        ServiceLocator.get(PlatformContract.class).login(screen.get(), r -> { });
        Services services = new Services(RuntimeEnvironment.getApplication());
        waitFor(() -> {
            // runStarts is repeated on every poll until both the login and at least one push
            // connection are seen by the server.
            services.runStarts();
            return AccountPref.getInstance().isLoggedIn() && server.pushClients() > 0;
        });
        ServiceLocator.get(AccountContract.class).fetchUserInfo(u -> { }, null);
        waitFor(() -> ServiceLocator.get(AccountContract.class).isVip());
        // A ticket for 1280x720 is issued, and its id is recorded as playing this game code.
        server.state().startPlaying(server.state().issueTicket("qrsj_mini_cn_1", null, 1280, 720).id, "qrsj_mini_cn_1");
        GamePlayingService status = ServiceLocator.getNamed("gaming", GamePlayingService.class);

        // pause, stop and start take the app out of the foreground and back in, which makes the
        // service ask the server what is playing.
        screen.pause().stop().start();

        waitFor(() -> status.getPlayingLiveData().getValue() != null);
        assertEquals("qrsj_mini_cn_1", status.getPlayingLiveData().getValue().gameCode);
    }
}
