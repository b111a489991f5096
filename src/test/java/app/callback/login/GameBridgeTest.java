package app.callback.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.util.Base64;

import com.netease.android.cloudgame.plugin.export.interfaces.BizType;
import com.netease.android.cloudgame.plugin.export.interfaces.ConfigKey;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import app.plugin.ServiceLocator;
import standin.StandInServer;
import ui.contract.ActionCallback;
import ui.contract.DialogController;
import ui.contract.PlatformContract;
import uni.callback.UniManager;

/** Jobs I-5, I-7..I-9 (LoginMessageHandler too): the game's business bridge as the platform contract hands it out. */
@RunWith(RobolectricTestRunner.class)
public class GameBridgeTest {
    private StandInServer server;
    private final List<JSONObject> toGame = new ArrayList<>();
    private DialogController bridge;

    @Before
    public void showBridge() {
        server = StandInServer.start(0).pointAppHere();
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        bridge = ServiceLocator.get(PlatformContract.class).getBizHandler(BizType.OFFICIAL);
        bridge.show(game, new ActionCallback() {
            @Override
            public void onMessage(String str) {
                try {
                    toGame.add(new JSONObject(str));
                } catch (Exception e) {
                    throw new AssertionError(e);
                }
            }

            @Override
            public void onResult(boolean success, Runnable next) {
                next.run();
            }
        });
    }

    @After
    public void stopServer() {
        bridge.dismiss();
        server.stop();
    }

    private JSONObject last() {
        return toGame.get(toGame.size() - 1);
    }

    private void awaitMessages(int n) throws InterruptedException {
        for (int i = 0; i < 500 && toGame.size() < n; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertEquals(n, toGame.size());
    }

    @Test
    public void gameMessagesAreAnsweredThroughThePayClient() throws Exception {
        bridge.reportError("{\"m\":\"dataChannelReady\"}");
        bridge.reportError("{\"m\":\"dataChannelReady\"}");
        assertEquals(1, toGame.size());
        assertEquals("onNewClientConnected", last().getString("m"));

        bridge.reportError("{\"m\":\"getAbility\",\"p1\":\"ABILITY_SHARE\"}");
        assertEquals("onGetAbility", last().getString("m"));
        assertEquals("FileToken", last().getString("p1"));

        bridge.reportError("{\"m\":\"share\",\"p1\":\"{}\"}");
        assertEquals("onShare", last().getString("m"));
        assertEquals(-2, last().getInt("result"));

        UniManager.uniReceiver.sendMessage("{\"methodId\":\"x\"}");
        assertEquals("onReceiveUniResp", last().getString("m"));
        assertEquals("{\"methodId\":\"x\"}", last().getString("p1"));
    }

    @Test
    public void fileTokenRequestWithoutAUserAnswersEmpty() throws Exception {
        bridge.reportError("{\"m\":\"sendGeneralMessage\",\"p1\":\"k1\",\"p2\":\"_share_getFileToken\"}");
        awaitMessages(1);
        assertEquals("onGeneralMessage", last().getString("m"));
        assertEquals("k1", last().getString("p1"));
        assertEquals("", last().getString("p2"));
    }

    @Test
    public void theSdksCloudInitMessageIsKeptForThePlatformConfig() {
        PlatformContract platform = ServiceLocator.get(PlatformContract.class);
        platform.preloadSdk(RuntimeEnvironment.getApplication());
        String init = "{\"methodId\":\"cloudInit\",\"a\":1}";
        UniManager.uniReceiver.sendMessage(init);
        assertEquals(Base64.encodeToString(init.getBytes(), Base64.NO_WRAP), platform.getConfigValue(ConfigKey.CLOUD_INIT));
    }

    @Test
    public void afterDismissNothingReachesTheGame() {
        bridge.dismiss();
        UniManager.uniReceiver.sendMessage("{}");
        bridge.reportError("{\"m\":\"getAbility\",\"p1\":\"ABILITY_GENERAL_MESSAGE\"}");
        assertTrue(toGame.isEmpty());
    }
}
